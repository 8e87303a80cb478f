package com.soldanor.init;

import java.io.File;

/**
 * Resolves the files and folders that the main configuration names, relative to the configuration
 * folder.
 */
public class ConfigUtils {

    private static File resolve(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(Configuration.getConfigFolder(), path);
    }

    /**
     * @return the file named by a setting, or the file of the default name when the setting is missing
     */
    public static File getConfigFile(String key, String defaultName) {
        String path = Configuration.getSetting(key);
        return resolve(path != null ? path : defaultName);
    }

    /**
     * @return the folder named by a setting, or the default folder when the setting is missing
     */
    public static File getConfigDirectory(String key, File defaultDirectory) {
        String path = Configuration.getSetting(key);
        return path != null ? resolve(path) : defaultDirectory;
    }

    /**
     * @return the folder under which a kernel extension finds its provider configuration: the
     * configuration folder
     */
    public static File getProviderConfigRoot() {
        return Configuration.getConfigFolder();
    }
}
