package com.brirevan.domain;

import com.brirevan.domain.config.http.EnvResp;
import com.brirevan.domain.provider.ChainedDomainProvider;
import com.brirevan.domain.provider.DomainProvider;
import com.brirevan.log.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * A route configuration: the data center and its environments. As a DomainProvider it answers
 * from the environments in their listed order, the first one that knows a value winning.
 */
public class DomainConfig implements DomainProvider {

    private static final String TAG = "DomainConfig";

    private static final Gson GSON = new Gson();

    private final String dataCenterCode;

    private final List<EnvResp> envs;

    public DomainConfig(String dataCenterCode, List<EnvResp> envs) {
        this.dataCenterCode = dataCenterCode;
        // A null list becomes empty, so envChain never gets a null array.
        this.envs = envs == null ? Collections.<EnvResp>emptyList() : envs;
    }

    /**
     * Returns the list as given, not a copy. Changes to it show in later lookups.
     */
    public List<EnvResp> getEnvs() {
        return envs;
    }

    @Override
    public String getDataCenterCode() {
        return dataCenterCode;
    }

    @Override
    public Integer getEnvId() {
        return envChain().getEnvId();
    }

    @Override
    public String getEnvName() {
        return envChain().getEnvName();
    }

    @Override
    public String fetch(String moduleName) {
        return envChain().fetch(moduleName);
    }

    private DomainProvider envChain() {
        // Rebuilt on each call, so lookups follow the current list. List order is priority: the
        // earliest environment that knows a value wins.
        return new ChainedDomainProvider(envs.toArray(new EnvResp[0]));
    }

    /**
     * Writes the configuration as JSON to the file, replacing what it held. A failure is logged
     * and leaves the configuration in memory unaffected.
     */
    public static void write(File file, DomainConfig config) {
        File parent = file.getParentFile();
        // If the directory is missing and cannot be made, the method returns without touching the
        // file.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            LogUtil.e(TAG, "write: cannot create " + parent);
            return;
        }
        // FileOutputStream truncates an existing file at once. A failure partway through can leave
        // a partial file.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Gson writes the instance fields dataCenterCode and envs and skips static fields.
            // Renaming a field changes the file format.
            GSON.toJson(config, writer);
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + file + " failed: " + e);
        }
    }

    @Override
    public String toString() {
        // The same JSON that write puts into the file.
        return GSON.toJson(this);
    }
}
