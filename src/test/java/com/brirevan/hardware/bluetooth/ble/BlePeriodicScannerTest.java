package com.brirevan.hardware.bluetooth.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import com.brirevan.hardware.bluetooth.ble.operate.BleOperationExecutor;
import com.brirevan.hardware.bluetooth.ble.scan.BlePeriodicScanner;
import com.brirevan.hardware.bluetooth.ble.scan.BleScannerJellybeanMr2;
import com.brirevan.hardware.bluetooth.ble.scan.PeriodicScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Periodic scanning as a GAP operation. The scanner's Timer runs on the wall clock; each scan
 * window is a SystemClock.sleep, which under Robolectric moves the emulated clock by the window.
 */
@RunWith(RobolectricTestRunner.class)
public class BlePeriodicScannerTest {

    @Test
    public void scansPerSettingsThenStopsAndReleasesTheGapQueue() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BlePeriodicScanner scanner = BlePeriodicScanner.buildScanner(adapter,
                new BleScannerJellybeanMr2.IScanResultCallbackJellybeanMr2() { });
        // Scans start at 0, 500 and 1000 ms, 100 ms each; the run ends at 1250 ms.
        scanner.setPeriodicScanSettings(new PeriodicScanSettings.Builder()
                .setStartDelay(0).setScanPeriod(100).setPausePeriod(400).setTotalDuration(1250).build());

        long emulatedStart = SystemClock.uptimeMillis();
        long wallStart = System.nanoTime();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch nextOperation = new CountDownLatch(1);
        // The scan starts inside a GAP operation; ending the run releases the GAP queue, which
        // lets nextOperation run.
        BleOperationExecutor.GAP.schedule(() -> {
            scanner.startScan();
            started.countDown();
        });
        // The 1 ms overtime releases the queue by itself, so this operation holds nothing after it
        // runs.
        BleOperationExecutor.GAP.schedule(nextOperation::countDown, 1);

        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(scanner.isPeriodicScanning());
        scanner.startScan(); // ignored while a run is in progress

        assertTrue(nextOperation.await(10, TimeUnit.SECONDS));
        // The run ends on the Timer near 1250 ms of wall time; 1200 leaves room for timer slack.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - wallStart) >= 1200);
        assertFalse(scanner.isPeriodicScanning());
        assertFalse(scanner.isScanning());
        // No LE scan callback may stay registered once the run is over.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Only the three 100 ms scan windows move the emulated clock, 3 * 100 = 300; the pauses
        // pass on the wall clock.
        assertEquals(3 * 100, SystemClock.uptimeMillis() - emulatedStart);
    }
}
