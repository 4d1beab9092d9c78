/*
 * Holds one push message's integer type behind a plain getter and setter.
 */
package org.brirevan.sportpk.bean;

public class IMPushMessage {

    int pushType;

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
}
