package com.brirevan.hardware.bluetooth.ble.strategy;

/**
 * isSubset tests the held strategy against the argument, not the argument against the held
 * strategy.
 */
public interface IBleStrategyHolder {

    /**
     * 替换策略
     *
     * @param strategy 策略
     */
    void replace(BleClientStrategy strategy);

    /**
     * 判断当前策略中各Ble子策略实现是否为传入的策略的子集
     *
     * @param strategy 传入的策略
     * @return 是否为子集
     */
    boolean isSubset(BleClientStrategy strategy);

    /**
     * 获取当前策略ID
     * @return 当前策略ID
     */
    int getId();

}
