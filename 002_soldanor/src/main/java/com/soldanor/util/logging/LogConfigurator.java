package com.soldanor.util.logging;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

/**
 * Adds logback configurations to the running one.
 */
public class LogConfigurator {

    /**
     * Applies a logback configuration text on top of the loaded configuration, which is not reset.
     */
    public static void addConfiguration(String config) throws Exception {
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext((LoggerContext) LoggerFactory.getILoggerFactory());
        configurator.doConfigure(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
    }
}
