package org.brirevan.sportpk.bean;

/**
 * EventBus message telling the PK screens about a call, an alarm or another interruption; the
 * ring text is one of the StringConstants states.
 */
public class PhoneRingMessage {

    /**
     * Fixed at construction, so each interruption is posted as a new message.
     */
    private final String ring;

    public PhoneRingMessage(String ring) {
        this.ring = ring;
    }

    public String getRing() {
        return ring;
    }
}
