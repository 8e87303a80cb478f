/*
 * Consumer of a configuration file that only logs, at info level, which adapter's configuration
 * was read and from which file; the adapter is kept just so its class can be named.
 */
package com.soldanor.mpn.apns;

import com.soldanor.init.Logger;

import java.io.File;
import java.util.function.Consumer;

/**
 * Told when the configuration file of an APNs adapter is read.
 */
class ConfigFileListener implements Consumer<File> {

    private static final Logger logger = Logger.getLogger("com.soldanor.mpn.apns");

    private final ApnsAdapter adapter;

    ConfigFileListener(ApnsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void accept(File file) {
        // getClass gives the adapter's runtime class, so a subclass is logged under its own simple
        // name.
        logger.info("Configuration of " + adapter.getClass().getSimpleName() + " read from " + file);
    }
}
