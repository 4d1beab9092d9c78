/*
 * Request body carrying only a pk id, read and written through its accessors.
 */
package org.brirevan.sportpk.http.body;

public class PKResultBody {
    private String pkId;

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }
}
