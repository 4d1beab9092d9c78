package org.brirevan.sportpk.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;


import org.brirevan.sportpk.R;
import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.bluetooth.service.BleManagerService;
import org.brirevan.sportpk.constant.ModuleSwitch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs Sport PK in Robolectric, its host here, as the watch would. It starts the
 * Sport PK server stand-in and the watch account stand-in, lets Robolectric create
 * SportPKApplication, launches MainActivity as the launcher does, then plays the actions given in
 * -Dsportpk.actions (comma-separated: allow, refuse, rabbit, f2f, about, steps=N, wait=SECONDS,
 * tap, back, peersteps=N) and after each prints the visible texts and writes a PNG of the window
 * to target/screens/. For face-to-face PK a peer watch (PeerWatch) is around, named by
 * -Dsportpk.peer (empty: none) at -Dsportpk.peerAddress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h360dp", shadows = {PeerWatch.AirGattServer.class, PeerWatch.AirLeScanner.class})
public class SportPKLauncher {

    private final SportPKServer server = new SportPKServer();
    private PeerWatch peer;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start();
        WatchAccountHost.install(app)
                .setAccount(System.getProperty("sportpk.watchId", "watch-0001"), "Lily", "13800000001")
                .setModuleSwitch(ModuleSwitch.MODULE_SWITCH_F2F_PK, true)
                .setModuleSwitch(ModuleSwitch.MODULE_SWITCH_TCT_PK, true);
        WatchAccountHost.setBindStatus(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:50");
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        BleManagerService ble = Robolectric.setupService(BleManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleManagerService.class), ble.onBind(null));
        String peerName = System.getProperty("sportpk.peer", "Tom");
        if (!peerName.isEmpty()) {
            peer = new PeerWatch(System.getProperty("sportpk.peerAddress", "00:11:22:33:44:60"), peerName, false)
                    .appear();
        }

        WatchScreen screen = new WatchScreen();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        screen.launch(MainActivity.class, launcher);
        int shot = 0;
        show(screen, shot++, "start");
        String actions = System.getProperty("sportpk.actions", "");
        for (String action : actions.split(",")) {
            action = action.trim();
            if (action.isEmpty()) {
                continue;
            }
            perform(screen, action);
            show(screen, shot++, action);
        }
    }

    private void perform(WatchScreen screen, String action) throws InterruptedException {
        String[] parts = action.split("=", 2);
        switch (parts[0]) {
            case "allow":
            case "refuse":
                Dialog dialog = ShadowDialog.getLatestDialog();
                int button = "allow".equals(parts[0]) ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE;
                ((android.app.AlertDialog) dialog).getButton(button).performClick();
                screen.advance(200);
                break;
            case "rabbit":
                screen.click(R.id.smart_rabbit_pk_title_btn);
                screen.waitFor(() -> !(screen.top() instanceof MainActivity), 5000);
                break;
            case "f2f":
                screen.click(R.id.face2face_title_btn);
                screen.waitFor(() -> !(screen.top() instanceof MainActivity), 5000);
                // The Bluetooth exchange runs on its own threads in real time.
                screen.waitFor(() -> {
                    View connected = screen.top().findViewById(R.id.face2face_contact_suc_rl);
                    return connected != null && connected.isShown();
                }, 15000);
                break;
            case "peersteps":
                // The peer watch reports its own steps of the registered PK.
                server.recordStep(peer.pkId(), "peer-watch", Integer.parseInt(parts[1]), 60,
                        SportPKServer.FACE_TO_FACE);
                break;
            case "about":
                screen.click(R.id.fl_about_sport_pk);
                break;
            case "steps":
                screen.steps(Integer.parseInt(parts[1]));
                break;
            case "wait":
                // Real time passes, as the app's timers, HTTP calls and Bluetooth threads need, and
                // the clock keeps pace with it, a frame at a time.
                long millis = (long) (Double.parseDouble(parts[1]) * 1000);
                long realStart = System.currentTimeMillis();
                long clockStart = SystemClock.uptimeMillis();
                while (SystemClock.uptimeMillis() - clockStart < millis) {
                    long elapsed = Math.min(millis, System.currentTimeMillis() - realStart);
                    screen.advance(Math.max(0, elapsed - (SystemClock.uptimeMillis() - clockStart)));
                    Thread.sleep(5);
                }
                break;
            case "tap":
                screen.tap();
                break;
            case "back":
                screen.top().onBackPressed();
                screen.settle();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void show(WatchScreen screen, int index, String step) throws Exception {
        Activity top = screen.top();
        System.out.println("== " + step + ": " + (top == null ? "(no screen)" : top.getClass().getSimpleName()));
        if (top == null) {
            return;
        }
        for (String text : screen.visibleTexts()) {
            System.out.println("   " + text);
        }
        File png = new File("target/screens/" + index + "-" + step.replace('=', '-') + ".png");
        screen.screenshot(png);
        System.out.println("   png: " + png.getPath());
    }

    @After
    public void tearDown() {
        PeerWatch.leave();
        server.stop();
    }
}
