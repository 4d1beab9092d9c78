/*
 * Immutable request body that Gson serializes, with the keys fixed by SerializedName, including
 * "firemware" exactly as written. accountType is a boxed Integer, so it may be null, and Gson's
 * default settings leave null fields out.
 */
package com.brirevan.domain.config.http;

import com.google.gson.annotations.SerializedName;

public class RouteReq {

    @SerializedName("model")
    private final String model;

    @SerializedName("accountInfo")
    private final String accountInfo;

    @SerializedName("firemware")
    private final String firemware;

    @SerializedName("accountType")
    private final Integer accountType;

    public RouteReq(String model, String accountInfo, String firemware, Integer accountType) {
        this.model = model;
        this.accountInfo = accountInfo;
        this.firemware = firemware;
        this.accountType = accountType;
    }

    public String getModel() {
        return model;
    }

    public String getAccountInfo() {
        return accountInfo;
    }

    public String getFiremware() {
        return firemware;
    }

    public Integer getAccountType() {
        return accountType;
    }
}
