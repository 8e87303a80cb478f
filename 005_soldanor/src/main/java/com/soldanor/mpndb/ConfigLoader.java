package com.soldanor.mpndb;

import java.io.File;

public interface ConfigLoader {

    /**
     * Loads the configuration for the DB.
     *
     * @param baseDir the folder to be used as root for relative paths in the configuration
     *
     * @return the loaded configuration
     *
     * @throws StoreException on a store error
     * @throws ConfigException on a configuration error
     */
    public Config load(File baseDir) throws StoreException, ConfigException;
}
