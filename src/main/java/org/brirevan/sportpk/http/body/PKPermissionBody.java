/*
 * Plain request body holding a numeric type and a watch id, each read and written through its
 * getter and setter.
 */
package org.brirevan.sportpk.http.body;

public class PKPermissionBody {

    private int type;

    private String watchId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWatchId() {
        return watchId;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }
}
