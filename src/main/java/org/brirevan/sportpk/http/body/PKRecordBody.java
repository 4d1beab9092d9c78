/*
 * Request body carrying one sport record (pk and account ids, step count, the cast value and the
 * sport type), all filled through setters.
 */
package org.brirevan.sportpk.http.body;

public class PKRecordBody {

    public PKRecordBody() {
        // loseAbbitScore is final and set only here, so every instance carries false, and no
        // setter can change it.
        this.loseAbbitScore = false;
    }

    /**
     * pkId
     */
    private String pkId;

    /**
     * accountId
     */
    private String accountId;

    /**
     * step
     */
    private int step;

    /**
     * 卡路里
     */
    private int cast;


    /**
     * 运动类型
     */
    private int type;


    /**
     * 运动失败后的成绩
     */
    private final boolean loseAbbitScore;


    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getStep() {
        return step;
    }

    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getCast() {
        return cast;
    }

    public void setCast(int cast) {
        this.cast = cast;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
