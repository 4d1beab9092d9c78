package com.brirevan.httplib.bean;

/**
 * App information that HttpManager adds as headers to each request.
 */
public class AppInfo {

    /**
     * Encryption switch of the server connection.
     */
    private int encSwitch;

    /**
     * Grey (staged release) flag of the watch.
     */
    private int grey;

    /**
     * Server public key that belongs to the encryption switch.
     */
    private String rsaPublicKey;

    /**
     * Version of the calling app.
     */
    private String version;

    public int getEncSwitch() {
        return encSwitch;
    }

    public void setEncSwitch(int encSwitch) {
        this.encSwitch = encSwitch;
    }

    public int getGrey() {
        return grey;
    }

    public void setGrey(int grey) {
        this.grey = grey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
