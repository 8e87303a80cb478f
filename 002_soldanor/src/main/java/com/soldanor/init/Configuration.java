package com.soldanor.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's main configuration: a properties file, whose folder is the configuration folder.
 */
public class Configuration {

    private static File configFile;

    private static final Properties settings = new Properties();

    /**
     * Reads the main configuration file.
     */
    public static synchronized void load(File file) throws IOException {
        Properties read = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            read.load(in);
        }
        settings.clear();
        settings.putAll(read);
        configFile = file.getAbsoluteFile();
    }

    /**
     * @return the path of the main configuration file, or null before it is read
     */
    public static synchronized String getConfigFile() {
        return configFile == null ? null : configFile.getPath();
    }

    static synchronized File getConfigFolder() {
        return configFile.getParentFile();
    }

    public static synchronized String getSetting(String key) {
        String value = settings.getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
