/*
 * Holds the string constants used as log tags, grouping output by area such as scanning,
 * connection, client, server and transmission.
 */
package org.brirevan.sportpk.bluetooth.util;

public final class Tag {

    /**
     * WaitingThread logs under this tag, which is the single colon character.
     */
    public static final String Empty = ":";
    public static final String Ui = "Ui";
    public static final String Scan = "Scan";
    public static final String Role = "Role";
    public static final String Connection = "Connection";
    public static final String Client = "Client";
    public static final String Server = "Server";
    public static final String Transmission = "Transmission";
    public static final String Finish = "Finish";
    public static final String PrepareBytes = "PrepareBytes";
    public static final String BleService = "BleService";
    public static final String Debug = "Debug";
}
