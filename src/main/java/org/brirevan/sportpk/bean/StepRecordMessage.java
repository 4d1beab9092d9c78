package org.brirevan.sportpk.bean;

/**
 * EventBus message carrying the step counter's current value.
 */
public class StepRecordMessage {

    /**
     * Stays 0 until setStep is called.
     */
    private int step;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
