/*
 * Builds log tags that put the shared "HTTP" base tag in front of a caller's name.
 */
package com.brirevan.httplib;

public class LogTag {

    private static final String BASE_LOG_TAG = "HTTP";

    /**
     * For example, tag("Client") gives "HTTP-Client", and a null argument gives "HTTP-null".
     */
    public static String tag(String tag) {
        return BASE_LOG_TAG + "-" + tag;
    }

    public static String tag() {
        return BASE_LOG_TAG;
    }
}
