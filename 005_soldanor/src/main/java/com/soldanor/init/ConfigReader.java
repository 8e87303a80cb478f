package com.soldanor.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * A configuration file of key=value lines; relative file paths in it are resolved against its folder.
 */
public class ConfigReader {

    private final File file;
    private final Properties properties = new Properties();
    private final Logger logger;

    /**
     * Reads the file; the listener is told of it once read.
     */
    public ConfigReader(File file, Consumer<File> listener, Logger logger) throws IOException, ConfigParseException {
        this.file = file;
        this.logger = logger;
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IllegalArgumentException e) {
            throw new ConfigParseException("Cannot parse " + file + ": " + e.getMessage(), e);
        }
        listener.accept(file);
    }

    public String getFileName() {
        return file.getPath();
    }

    /**
     * @return the value of the key
     * @throws ConfigKeyException when the key is missing
     */
    public String getString(String key) throws ConfigKeyException {
        String value = properties.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ConfigKeyException("Missing key " + key + " in " + file);
        }
        return value.trim();
    }

    /**
     * @return the file that the key names, relative to the folder of the configuration file
     */
    public File getFile(String key) throws ConfigKeyException {
        File named = new File(getString(key));
        return named.isAbsolute() ? named : new File(file.getAbsoluteFile().getParentFile(), named.getPath());
    }

    public int getInt(String key, int defaultValue) throws ConfigKeyException {
        return (int) getLong(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) throws ConfigKeyException {
        if (properties.getProperty(key) == null) {
            logger.debug(key + " not set in " + file + ": " + defaultValue);
            return defaultValue;
        }
        String value = getString(key);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ConfigKeyException("Not a number in " + key + " of " + file + ": " + value);
        }
    }
}
