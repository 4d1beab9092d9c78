/*
 * Defines sentinel classify ids: -1 for non-H5 resources, -2 for H5.
 */
package org.brirevan.sportpk.constant;

public interface ClassifyIdConstants {

    /**
     * 非H5资源默认分类id为：-1
     */
    int DEFAULT_CLASSIFY_ID = -1;

    /**
     * h5接口分类id为：-2
     */
    int H5_CLASSIFY_ID = -2;

}
