package org.brirevan.sportpk.bean;

/**
 * Server answer to the face-to-face PK registration; data holds the registered pkId.
 */
public class PkGameResponse {

    private String code;

    private String desc;

    private String data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getData() {
        return data;
    }
}
