/*
 * Singleton that listens to the step counter sensor and posts each reading on the default EventBus
 * as a StepRecordMessage. init stores the context and registers the listener. It finds the sensor
 * through a cached list of all sensors and retries registration when it fails. unregisterSensor
 * detaches the listener.
 */
package org.brirevan.sportpk.stepsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.brirevan.log.LogUtil;
import com.brirevan.utils.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.brirevan.sportpk.bean.StepRecordMessage;

public class Motion {
    private Context mContext;

    private SensorManager sensorManager;
    private Sensor counterSensor;

    private final int STEP_COUNTER = Sensor.TYPE_STEP_COUNTER;

    private List<Sensor> sensors = new ArrayList<>();

    /**
     * This counter is shared by every registerSensor call and is not reset, so the three-attempt
     * limit spans the singleton's lifetime.
     */
    private int retryCount = 0;

    private StepRecordMessage stepRecord;

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == STEP_COUNTER) {
                // The step counter reports a running total since boot as a float, and the cast
                // truncates it, so 1234.0 becomes 1234.
                stepRecord.setStep((int) event.values[0]);
                // The same object is changed and posted each time, so a subscriber holding an
                // earlier event sees later step values.
                EventBus.getDefault().post(stepRecord);
                LogUtil.d("SportPKTag", "sportPK currentStep:" + stepRecord.getStep());
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {


        }
    };


    private Motion() {
        stepRecord = new StepRecordMessage();
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * loading makes that happen only once.
     */
    private static class InstanceHolder {
        private static final Motion INSTANCE = new Motion();
    }

    public static Motion getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        registerSensor(context);
    }

    public Context getContext() {
        return mContext;
    }


    private void registerSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (counterSensor == null) {
            counterSensor = findSensor(STEP_COUNTER);
        }
        // On failure the listener is removed and registration is retried. Starting from zero,
        // retryCount 1 and 2 recurse and 3 logs an error, so there are at most three attempts.
        if (sensorManager.registerListener(sensorEventListener, counterSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            LogUtil.d("SportPKTag", "传感器注册成功");
        } else {
            retryCount++;
            if (retryCount < 3) {
                unregisterSensor();
                registerSensor(context);
            } else {
                Log.e("SportPKTag", "传感器注册失败");
            }
        }
    }


    public void unregisterSensor() {
        if (sensorManager != null) {
            LogUtil.d("SportPKTag", "传感器取消注册");
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private Sensor findSensor(int type) {
        Sensor foundSensor = null;
        // The sensor list is fetched once and reused, and only an empty list triggers a new query.
        // The loop returns the first sensor of the type, or null if there is none.
        if (CollectionUtil.isEmpty(sensors)) {
            sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        }
        for (Sensor sensor : sensors) {
            if (sensor.getType() == type) {
                foundSensor = sensor;
                break;
            }
        }
        return foundSensor;
    }





}
