package com.soldanor.init;

/**
 * Where the parts of the server tell that they are loaded while the server starts.
 */
public class Startup {

    private static final Logger logger = Logger.getLogger("com.soldanor.init.startup");

    public static void register(String name) {
        logger.debug("Loaded: " + name);
    }
}
