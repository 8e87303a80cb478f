package com.soldanor.init;

import java.io.File;

/**
 * Resolves the files that the main configuration names, as {@link ConfigUtils} does.
 */
public class ConfigPaths {

    /**
     * @return the file named by a setting, relative to the configuration folder, or the default
     *         when the setting is missing
     */
    public static File resolve(String key, File defaultFile) {
        return ConfigUtils.getConfigDirectory(key, defaultFile);
    }
}
