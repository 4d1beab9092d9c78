package com.brirevan.utils.storage;

import android.os.Environment;

import java.io.File;

/**
 * The shared folders of the watch apps on external storage (sdcard):
 * <ul>
 * <li>{@code <sdcard>/brirevan/config/domain_config.json}: the route (domain) config file that a
 * normal app keeps;</li>
 * <li>{@code <sdcard>/brirevan/log/}: saved log files.</li>
 * </ul>
 * Each getter creates its folder when it is missing.
 */
public class FolderManager {

    private static final String ROOT_FOLDER = "brirevan";
    private static final String CONFIG_FOLDER = "config";
    private static final String LOG_FOLDER = "log";
    private static final String DOMAIN_CONFIG_FILE = "domain_config.json";

    /**
     * Created eagerly and holds no state, so every caller shares it without locking.
     */
    private static final FolderManager INSTANCE = new FolderManager();

    private FolderManager() {
    }

    public static FolderManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return absolute path of the route config file for a normal (non-system) app
     */
    public String getConfigFilePathForNormalApp() {
        // The config folder is created here but the file is not, so callers must handle a missing
        // file.
        return new File(getFolder(CONFIG_FOLDER), DOMAIN_CONFIG_FILE).getAbsolutePath();
    }

    /**
     * @return absolute path of the folder saved logs go to
     */
    public String getLogFolderPath() {
        return getFolder(LOG_FOLDER).getAbsolutePath();
    }

    private File getFolder(String name) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER), name);
        if (!folder.exists()) {
            // mkdirs also creates the brirevan root when that is missing too.
            folder.mkdirs();
        }
        return folder;
    }
}
