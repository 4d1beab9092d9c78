/*
 * Marker type for strategies; each nested ISubstrategy piece reports an int ID.
 */
package com.brirevan.hardware.bluetooth.ble.strategy;

public interface IStrategy {

    interface ISubstrategy {

        /**
         * 获取子策略ID
         *
         * @return ID
         */
        int getId();
    }

}
