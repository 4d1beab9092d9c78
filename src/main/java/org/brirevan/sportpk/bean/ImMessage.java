package org.brirevan.sportpk.bean;

/**
 * A pushed IM message: its type (34, 410, ...) and its content text.
 */
public class ImMessage {

    /**
     * Boxed, so a message without a type parses to null. Compare it with equals, not ==.
     */
    private Integer type;

    private String content;

    public Integer getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
