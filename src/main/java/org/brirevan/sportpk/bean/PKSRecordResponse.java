package org.brirevan.sportpk.bean;

import com.brirevan.httplib.bean.NetBaseResult;

import java.util.List;

/**
 * Server answer to a step report or a result request: the PK's winner and its accounts. The
 * data part alone is also the content of the IM push carrying a result.
 */
public class PKSRecordResponse extends NetBaseResult<PKSRecordResponse.DataBean> {

    public static class DataBean {
        /**
         * accountId of the winner; null on a draw or while undecided
         */
        private String winner;

        /**
         * Null when the JSON has no accounts, so test it with CollectionUtil.isEmpty.
         */
        private List<AccountsBean> accounts;

        public String getWinner() {
            return winner;
        }

        public List<AccountsBean> getAccounts() {
            return accounts;
        }

        /**
         * One entry per watch. A non-null winner equals one of these accountIds.
         */
        public static class AccountsBean {
            private String accountId;

            /**
             * 本次PK得失的分数
             */
            private int score;

            private int step;

            /**
             * 运动用时（秒）
             */
            private int cast;

            public String getAccountId() {
                return accountId;
            }

            public int getScore() {
                return score;
            }

            public int getStep() {
                return step;
            }

            public int getCast() {
                return cast;
            }
        }
    }
}
