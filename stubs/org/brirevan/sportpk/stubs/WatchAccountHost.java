package org.brirevan.sportpk.stubs;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the watch account app (org.brirevan.bridge) and the system properties the watch
 * sets: it installs that package into Robolectric's package manager (with a data folder, so
 * createPackageContext and the package context's getDatabasePath work) and keeps its shared
 * database i3launcher.db with the tables the app reads:
 * <pre>
 * watch_account(watch_id TEXT, name TEXT, number TEXT)          the bound account, one row
 * module_switch(module_id INTEGER PRIMARY KEY, enable INTEGER)  module on (1) / off (0)
 * app_info(enc_switch INTEGER, grey INTEGER, rsa_public_key TEXT, version TEXT)   one row
 * </pre>
 * The bind status is the boolean property persist.sys.bindstatus, the sales region the property
 * ro.product.locale.region. Use inside a Robolectric test: {@code WatchAccountHost.install(app)}.
 */
public class WatchAccountHost {

    public static final String PACKAGE = "org.brirevan.bridge";
    public static final String DB_NAME = "i3launcher.db";
    public static final String PROPERTY_BIND_STATUS = "persist.sys.bindstatus";
    public static final String PROPERTY_REGION = "ro.product.locale.region";

    private final File dbFile;

    private WatchAccountHost(File dbFile) {
        this.dbFile = dbFile;
    }

    /**
     * Installs the host package and creates its database with empty tables.
     *
     * @param context the app under test (its package manager gets the host package)
     */
    public static WatchAccountHost install(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Beside the app's own data folder, like /data/data/<package> on the watch.
        info.applicationInfo.dataDir =
                new File(context.getDataDir().getParentFile(), PACKAGE + "-dataDir").getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);

        Context hostContext = context.createPackageContext(PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
        File dbFile = hostContext.getDatabasePath(DB_NAME);
        dbFile.getParentFile().mkdirs();
        WatchAccountHost host = new WatchAccountHost(dbFile);
        SQLiteDatabase db = host.open();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS watch_account (watch_id TEXT, name TEXT, number TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS module_switch (module_id INTEGER PRIMARY KEY, enable INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS app_info (enc_switch INTEGER, grey INTEGER,"
                    + " rsa_public_key TEXT, version TEXT)");
        } finally {
            db.close();
        }
        return host;
    }

    /**
     * Makes this the bound account (replacing any other).
     */
    public WatchAccountHost setAccount(String watchId, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("watch_id", watchId);
        values.put("name", name);
        values.put("number", number);
        replaceSingleRow("watch_account", values);
        return this;
    }

    /**
     * Removes the bound account.
     */
    public WatchAccountHost clearAccount() {
        SQLiteDatabase db = open();
        try {
            db.delete("watch_account", null, null);
        } finally {
            db.close();
        }
        return this;
    }

    /**
     * Switches a module on or off, e.g. 64 face-to-face PK, 65 rabbit PK.
     */
    public WatchAccountHost setModuleSwitch(int moduleId, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("module_id", moduleId);
        values.put("enable", enabled ? 1 : 0);
        SQLiteDatabase db = open();
        try {
            db.insertWithOnConflict("module_switch", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
        return this;
    }

    /**
     * Sets the app info the HTTP layer sends with each request.
     */
    public WatchAccountHost setAppInfo(int encSwitch, int grey, String rsaPublicKey, String version) {
        ContentValues values = new ContentValues();
        values.put("enc_switch", encSwitch);
        values.put("grey", grey);
        values.put("rsa_public_key", rsaPublicKey);
        values.put("version", version);
        replaceSingleRow("app_info", values);
        return this;
    }

    /**
     * Sets whether the watch is bound to a phone account (property persist.sys.bindstatus).
     */
    public static void setBindStatus(boolean bound) {
        ShadowSystemProperties.override(PROPERTY_BIND_STATUS, String.valueOf(bound));
    }

    /**
     * Sets the watch's sales region, e.g. "CN", "HK", "TH".
     */
    public static void setRegion(String region) {
        ShadowSystemProperties.override(PROPERTY_REGION, region);
    }

    /**
     * @return the host database file
     */
    public File getDatabaseFile() {
        return dbFile;
    }

    private void replaceSingleRow(String table, ContentValues values) {
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            try {
                db.delete(table, null, null);
                db.insert(table, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
