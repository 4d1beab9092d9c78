package com.brirevan.utils.common;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * @return true when the collection is null or has no elements
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null check comes first, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }
}
