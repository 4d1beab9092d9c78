/*
 * Checks the services the application starts under Robolectric: LogUtil output to logcat and to a
 * file, capture of uncaught exceptions, behaviour events stored by BehaviorCollector, HTTP request
 * headers and the domain config file. setUp installs a watch account through WatchAccountHost and
 * clears AppInfoImpl's static instance so that each test's new application is used. Events are
 * read straight from the collector's SQLite table. Headers are caught by a JDK HttpServer on a
 * loopback port, and DomainManager is pointed at it through a system property.
 */
package org.brirevan.sportpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.brirevan.bigdata.collector.BehaviorCollector;
import com.brirevan.bigdata.common.utils.SharedPrefUtils;
import com.brirevan.domain.Domain;
import com.brirevan.domain.DomainManager;
import com.brirevan.log.LogConfig;
import com.brirevan.log.LogUtil;
import com.brirevan.system.account.AppInfoImpl;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.brirevan.sportpk.activity.MainActivity;
import org.brirevan.sportpk.bluetooth.behavior.BleAddFriendBeh;
import org.brirevan.sportpk.stubs.SportPKServer;
import org.brirevan.sportpk.stubs.WatchAccountHost;
import org.brirevan.sportpk.stubs.WatchScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The services SportPKApplication starts: logging, crash capture, behaviour events, the headers
 * of every HTTP request and the domain config file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {

    private Application app;
    private WatchAccountHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host is kept so the header test can change the app info between two requests.
        host = WatchAccountHost.install(app).setAccount("watch-1", "Lily", "13800000001");
        // AppInfoImpl keeps the first application it saw; each test has a new one.
        Field appInfo = AppInfoImpl.class.getDeclaredField("sDefaultInstance");
        appInfo.setAccessible(true);
        // The field is static, so it is set with a null receiver.
        appInfo.set(null, null);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** "type|event_id|label|value|ext" of each recorded behaviour event. */
    private List<String> events() {
        List<String> rows = new ArrayList<>();
        // Opened read-only at the collector's database path; try-with-resources closes the cursor
        // and the database even if a read fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(BehaviorCollector.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT type, event_id, label, value, ext, host_app_id FROM events", null)) {
            while (c.moveToNext()) {
                // Joins six columns with '|', host_app_id last. A SQL NULL comes back from
                // getString as null and is joined as the text "null", which the crash and play
                // checks expect.
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
                        + "|" + c.getString(4) + "|" + c.getString(5));
            }
        }
        return rows;
    }

    @Test
    public void logsPrintEveryLevelAndSaveFromDebugUp() throws Exception {
        LogUtil.v("StartTag", "verbose line");
        LogUtil.d("StartTag", "debug line");
        // The Throwable overload must write the exception's class and message, as the error line
        // check expects.
        LogUtil.e("StartTag", new IllegalStateException("broken"));

        assertEquals(3, ShadowLog.getLogsForTag("StartTag").size());
        File file = new File(Environment.getExternalStorageDirectory(),
                "brirevan/log/" + Application.getProcessName() + ".log");
        String saved = read(file);
        assertFalse(saved.contains("verbose line"));
        assertTrue(saved.contains(" D/StartTag: debug line\n"));
        assertTrue(saved.contains(" E/StartTag: java.lang.IllegalStateException: broken"));
    }

    @Test
    public void uncaughtExceptionIsRecordedAsCrashEvent() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("pk crashed");
        }, "pk-worker");
        thread.start();
        // The uncaught exception handler runs on the dying thread, so join ensures the crash is
        // recorded before the database is read.
        thread.join();

        String crash = events().get(0);
        assertTrue(crash, crash.startsWith("crash|java.lang.IllegalStateException|null|"
                + "java.lang.IllegalStateException: pk crashed"));
        assertTrue(read(LogConfig.getLogFile()).contains("uncaught exception in thread pk-worker"));
    }

    @Test
    public void mainScreenCountsPlaySportPkAndCustomEventsAreRecorded() {
        SharedPrefUtils.getInstance().saveKeyBooleanValue("PERMISSION_KEY", true);
        new WatchScreen().launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        BleAddFriendBeh.startAppTimeCost(app, 420, 180);

        List<String> events = events();
        String play = events.get(0);
        assertTrue(play, play.matches("count\\|play_sport_pk\\|SportPK\\|null\\|"
                + "\\{\"play_time\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"}\\|org.brirevan.bridge"));
        String custom = events.get(events.size() - 1);
        assertTrue(custom, custom.startsWith("custom|") && custom.contains("420") && custom.contains("180"));
    }

    @Test
    @Config(qualifiers = "th-rTH")
    public void everyRequestCarriesThaiAsThTimeZoneAndCurrentAppInfo() throws Exception {
        List<Headers> headers = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            // The handler runs on the server's own threads, so the list is guarded.
            synchronized (headers) {
                headers.add(exchange.getRequestHeaders());
            }
            // The reply is always an error body; only the request headers matter here.
            byte[] body = "{\"code\":\"500\",\"desc\":\"down\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        try {
            ShadowSystemProperties.override(DomainManager.ROUTE_URL_PROPERTY,
                    "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
            // Two app info settings, one per request: the first request must carry version 1.0.0
            // and grey 1, the second version 1.0.1 and encSwitch 1.
            host.setAppInfo(0, 1, "key-1", "1.0.0");
            DomainManager.getInstance(app).getDomain(Domain.H5);
            host.setAppInfo(1, 0, "key-2", "1.0.1");
            DomainManager.getInstance(app).getDomain(Domain.H5);
        } finally {
            recorder.stop(0);
        }

        ZoneOffset offset = ZonedDateTime.now().getOffset();
        // ZoneOffset's id for UTC is "Z", so zero is written out. For example, +07:00 gives
        // GMT+07:00 and UTC gives GMT+00:00.
        String zone = "GMT" + (offset.getTotalSeconds() == 0 ? "+00:00" : offset.getId());
        assertEquals(2, headers.size());
        for (Headers h : headers) {
            assertEquals("th", h.getFirst("Accept-Language"));
            assertEquals(zone, h.getFirst("Watch-Time-Zone"));
        }
        assertEquals("1.0.0", headers.get(0).getFirst("version"));
        assertEquals("1", headers.get(0).getFirst("grey"));
        assertEquals("1.0.1", headers.get(1).getFirst("version"));
        assertEquals("1", headers.get(1).getFirst("encSwitch"));
    }

    @Test
    public void routeConfigIsWrittenToTheConfigFile() throws Exception {
        SportPKServer server = new SportPKServer();
        server.start();
        try {
            assertEquals(server.baseUrl(), DomainManager.getInstance(app).getDomain(Domain.SPORT_PK));
        } finally {
            server.stop();
        }
        // The file is read after the server stops; it stays on storage.
        String config = read(new File(Environment.getExternalStorageDirectory(), "brirevan/config/domain_config.json"));
        assertTrue(config, config.contains("\"h5\":\"" + server.baseUrl() + "\""));
        assertTrue(config, config.contains("\"sportpk\":\"" + server.baseUrl() + "\""));
    }
}
