/*
 * Loads a logback configuration given as XML text through KextLoggingServices and logs through the
 * KextLogger it returns. It then reads the events from the list appender that configuration
 * declared, fetched from the logback context that SLF4J exposes.
 */
package com.soldanor.kext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

class KextLoggingServicesTest {

    @Test
    void pluginLoggerWritesThroughLogbackAtTheConfiguredLevels() throws Exception {
        // additivity false keeps these events to KEXT_LIST, so its list holds exactly what this
        // logger let through at INFO.
        KextLoggingServices.addConfiguration("<configuration>"
                + "<appender name='KEXT_LIST' class='ch.qos.logback.core.read.ListAppender'/>"
                + "<logger name='kext.plugin' level='INFO' additivity='false'><appender-ref ref='KEXT_LIST'/></logger>"
                + "</configuration>");
        KextLogger logger = KextLoggingServices.getLogger("kext.plugin");

        logger.debug("hidden");
        // The array supplies the value for the {} placeholder.
        logger.info("shown {}", new Object[] {1});
        logger.error("failed", new IllegalStateException("boom"));

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        @SuppressWarnings("unchecked")
        List<ILoggingEvent> events = ((ListAppender<ILoggingEvent>) context.getLogger("kext.plugin")
                .getAppender("KEXT_LIST")).list;
        assertFalse(logger.isDebugEnabled());
        assertTrue(logger.isInfoEnabled());
        // The debug call was dropped below INFO.
        assertEquals(2, events.size());
        assertEquals("shown 1", events.get(0).getFormattedMessage());
        assertEquals("boom", events.get(1).getThrowableProxy().getMessage());
    }
}
