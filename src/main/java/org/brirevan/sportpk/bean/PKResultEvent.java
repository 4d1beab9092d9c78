package org.brirevan.sportpk.bean;

/**
 * EventBus event with the outcome of a PK: 0 won, 1 lost.
 */
public class PKResultEvent {

    /**
     * Only 0 and 1 have a meaning; the constructor does not check the value.
     */
    private final int result;

    public PKResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
