/*
 * Request body of the face-to-face PK registration, carrying the account, the sport type and the
 * pkId that both watches share. Each setter stores its value unchanged and without checks, and
 * type stays 0 until it is set.
 */
package org.brirevan.sportpk.http.body;

/**
 * Body of the face-to-face PK registration.
 */
public class PKGameBody {

    /**
     * accountId
     */
    private String accountId;

    /**
     * 运动类型
     */
    private int type;

    /**
     * pkId shared by both watches
     */
    private String pkId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }
}
