/*
 * An immutable pairing of an integer code with an arbitrary payload object, describing one UI
 * event.
 */
package org.brirevan.sportpk.bluetooth;

public class AddFriendUiEvent {

    public final int what;
    public final Object obj;

    public AddFriendUiEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
