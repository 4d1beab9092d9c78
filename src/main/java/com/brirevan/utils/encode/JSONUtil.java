package com.brirevan.utils.encode;

import com.google.gson.Gson;

/**
 * JSON conversion with Gson.
 */
public class JSONUtil {

    /**
     * One shared instance serves all calls. Gson is thread-safe, so concurrent callers can use it.
     */
    private static final Gson GSON = new Gson();

    private JSONUtil() {
    }

    /**
     * Parses JSON text into an object of the given class.
     *
     * @throws com.google.gson.JsonSyntaxException when the text is not valid JSON for the class
     */
    public static <T> T fromJSON(String json, Class<T> clazz) {
        // Null JSON text gives null.
        return GSON.fromJson(json, clazz);
    }

    /**
     * @return the object as JSON text ("null" for null)
     */
    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }
}
