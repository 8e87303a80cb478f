package com.soldanor.init;

import java.io.File;
import java.util.Map;

/**
 * A named set of configuration settings.
 */
public interface ConfigStore {

    String getName();

    boolean contains(String key);

    /**
     * @throws ProxyException if the setting is missing
     */
    String getString(String key) throws ProxyException;

    String getStringOrDefault(String key, String defaultValue);

    /**
     * @throws ProxyException if the setting is missing
     * @throws SettingsException if it is not a number
     */
    int getInt(String key) throws ProxyException, SettingsException;

    /**
     * @throws SettingsException if the setting is not a number
     */
    int getIntOrDefault(String key, int defaultValue) throws SettingsException;

    /**
     * @return the file the setting names, relative to the store's folder
     */
    File getFile(String key) throws ProxyException;

    /**
     * @return the address of the server the settings are for (the setting {@code server_address})
     */
    String getServerAddress();

    /**
     * @return the settings, by name
     */
    Map<String, String> asProperties(String checksum);
}
