package com.brirevan.httplib.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Common envelope of the library's server answers: a result code, its description and the data.
 *
 * @param <T> type of the data
 */
public class NetBaseResult<T> {

    /**
     * Code of a successful answer.
     */
    public static final String CODE_SUCCESS = "000001";

    @SerializedName("code")
    private String code;

    @SerializedName("desc")
    private String desc;

    @SerializedName("data")
    private T data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Null when "data" is absent from the answer.
     */
    public T getData() {
        return data;
    }
}
