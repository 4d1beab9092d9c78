/*
 * Holds the four timings, all in milliseconds, that BlePeriodicScanner uses. They can only be set
 * through the Builder, which starts from defaults of 51 s total, 2 s delay, 15 s scan and 1 s
 * pause. That gives a 16 s timer period.
 */
package com.brirevan.hardware.bluetooth.ble.scan;

/**
 * description: 周期性扫描配置
 *
 */
public final class PeriodicScanSettings {

    /**
     * Delay from startScan to the one-shot task that ends periodic scanning; Timer rejects a
     * negative value with IllegalArgumentException.
     */
    private long mTotalDuration;

    /**
     * Delay before the first window; it must not be negative, for the same reason.
     */
    private long mStartDelay;

    /**
     * Length of each window; together with the pause period it forms the Timer period, so their
     * sum must be greater than 0.
     */
    private long mScanPeriod;

    private long mPausePeriod; // 扫描暂停周期

    private PeriodicScanSettings(long totalDuration, long startDelay, long scanPeriod, long
            pausePeriod) {
        mTotalDuration = totalDuration;
        mStartDelay = startDelay;
        mScanPeriod = scanPeriod;
        mPausePeriod = pausePeriod;
    }

    public long getTotalDuration() {
        return mTotalDuration;
    }

    public long getStartDelay() {
        return mStartDelay;
    }

    public long getScanPeriod() {
        return mScanPeriod;
    }

    public long getPausePeriod() {
        return mPausePeriod;
    }

    /**
     * Ble扫描周期配置类
     */
    public static final class Builder {

        /** Ble扫描持续总周期——>51 s **/
        public static final long DEFAULT_TOTAL_DURATION = 51 * 1000;

        /** Ble扫描任务启动时延——>2 s **/
        public static final long DEFAULT_START_DELAY = 2 * 1000;

        /** Ble扫描任务持续周期——>15 s **/
        public static final long DEFAULT_SCAN_PERIOD = 15 * 1000;

        /** Ble扫描任务暂停周期——>1 s **/
        public static final long DEFAULT_PAUSE_PERIOD = 1 * 1000;

        /** 周期性扫描任务总时长 **/
        private long _totalDuration = DEFAULT_TOTAL_DURATION;

        /** 周期性扫描任务时延 **/
        private long _startDelay = DEFAULT_START_DELAY;

        /** 周期性扫描任务持续时长 **/
        private long _scanPeriod = DEFAULT_SCAN_PERIOD;

        /** 周期性扫描任务暂停时长 **/
        private long _pausePeriod = DEFAULT_PAUSE_PERIOD;

        /**
         * 设置周期性扫描持续总时长
         *
         * @param totalDuration 周期性扫描持续总时长
         */
        public Builder setTotalDuration(long totalDuration) {
            // No value is checked here; bad values only surface when BlePeriodicScanner.startScan
            // schedules them.
            _totalDuration = totalDuration;
            return this;
        }

        /**
         * 设置首次扫描任务时延
         *
         * @param startDelay 首次扫描任务时延
         */
        public Builder setStartDelay(long startDelay) {
            _startDelay = startDelay;
            return this;
        }

        /**
         * 设置扫描持续期
         *
         * @param scanPeriod 扫描持续期
         */
        public Builder setScanPeriod(long scanPeriod) {
            _scanPeriod = scanPeriod;
            return this;
        }

        /**
         * 设置下次扫描任务时延，即两次扫描任务之间的空闲时长
         *
         * @param pausePeriod 下次扫描任务时延
         */
        public Builder setPausePeriod(long pausePeriod) {
            _pausePeriod = pausePeriod;
            return this;
        }

        /**
         * 构建BLE周期性扫描配置对象
         *
         * @return BLE周期性扫描配置对象
         */
        public PeriodicScanSettings build() {
            // Copies the current values, so later setter calls on this Builder do not change
            // objects already built.
            return new PeriodicScanSettings(_totalDuration, _startDelay, _scanPeriod, _pausePeriod);
        }

    }

}
