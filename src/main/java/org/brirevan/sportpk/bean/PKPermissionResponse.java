package org.brirevan.sportpk.bean;

import com.brirevan.httplib.bean.NetBaseResult;

/**
 * Server answer to the PK permission request: whether the watch may start a PK of the asked
 * type, with its PK counts and score.
 */
public class PKPermissionResponse extends NetBaseResult<PKPermissionResponse.DataBean> {

    /**
     * Filled by Gson. Missing fields stay false or 0, so an absent enable reads as not allowed.
     */
    public static class DataBean {
        /**
         * 是否可以参与PK
         */
        private boolean enable;

        /**
         * 兔兔PK次数
         */
        private int tuPkCount;

        /**
         * 面对面PK次数
         */
        private int bluetoothPkCount;

        /**
         * 当前分数
         */
        private int score;

        public boolean isEnable() {
            return enable;
        }

        public int getTuPkCount() {
            return tuPkCount;
        }

        public int getBluetoothPkCount() {
            return bluetoothPkCount;
        }

        public int getScore() {
            return score;
        }
    }
}
