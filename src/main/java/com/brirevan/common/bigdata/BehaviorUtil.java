package com.brirevan.common.bigdata;

import android.content.Context;

import com.brirevan.bigdata.collector.BehaviorCollector;

import java.util.Map;

/**
 * The app's entry to behaviour recording: events go to the {@link BehaviorCollector} given to
 * {@link #init}.
 */
public class BehaviorUtil {

    /**
     * volatile, so a collector set by init is seen by threads that record events.
     */
    private static volatile BehaviorCollector sCollector;

    private BehaviorUtil() {
    }

    /**
     * Must run before any event is recorded. A null collector makes later calls throw.
     */
    public static void init(BehaviorCollector collector) {
        sCollector = collector;
    }

    /**
     * Records one occurrence of an event.
     *
     * @param eventId event name, e.g. "play_sport_pk"
     * @param label   module or page the event belongs to
     * @param value   optional value of the event
     * @param ext     optional extra fields
     */
    public static void countEvent(Context context, String eventId, String label, String value,
                                  Map<String, String> ext) {
        // Throws NullPointerException when init has not run yet.
        sCollector.countEvent(context, eventId, label, value, ext);
    }

    /**
     * Records a custom event: a function name with its fields.
     */
    public static void customEvent(Context context, String functionName, Map<String, String> ext) {
        sCollector.customEvent(context, functionName, ext);
    }
}
