package org.brirevan.sportpk.bean;

/**
 * JSON of the IM push broadcast ("data" extra): wraps the pushed message.
 */
public class ImMessageData {

    /**
     * Null when the JSON has no message field; check it before reading.
     */
    private ImMessage message;

    public ImMessage getMessage() {
        return message;
    }
}
