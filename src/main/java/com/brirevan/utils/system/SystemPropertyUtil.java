package com.brirevan.utils.system;

import java.lang.reflect.Method;

/**
 * Reads system properties (android.os.SystemProperties, a hidden API) through reflection.
 */
public class SystemPropertyUtil {

    private static final String CLASS_NAME = "android.os.SystemProperties";

    private SystemPropertyUtil() {
    }

    /**
     * Reads a boolean property: "1", "y", "yes", "on", "true" are true; "0", "n", "no", "off",
     * "false" are false; anything else, a missing property or a failed lookup gives def.
     */
    public static boolean getBoolean(String key, boolean def) {
        try {
            // The method is looked up on every call. A missing class or method, or an exception
            // thrown inside, returns def.
            Method method = Class.forName(CLASS_NAME).getMethod("getBoolean", String.class, boolean.class);
            // SystemProperties methods are static, so invoke takes null as its target.
            return (Boolean) method.invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }

    /**
     * Reads a string property; a missing/empty property or a failed lookup gives def.
     */
    public static String get(String key, String def) {
        try {
            Method method = Class.forName(CLASS_NAME).getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
