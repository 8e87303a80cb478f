package com.soldanor.logback;

import ch.qos.logback.core.FileAppender;

import com.soldanor.logback_bridge.RelativeFileAppenderBridge;

import java.io.File;

/**
 * Logback file appender that resolves a relative <code>file</code> against the server's
 * configuration folder, as set in {@link RelativeFileAppenderBridge}; with no folder set, the
 * name stays as given.
 */
/*
 <appender name="file" class="com.soldanor.logback.RelativeFileAppender">
  <file>../logs/server.log</file>
  <encoder>
   <pattern>%d [%thread] %-5level %logger{35} - %msg%n</pattern>
  </encoder>
 </appender>
*/
public class RelativeFileAppender<E> extends FileAppender<E> {

    @Override
    public void start() {
        String file = getFile();
        String confDir = RelativeFileAppenderBridge.getMyInstance().getLsConfDir();
        if (file != null && confDir != null && !new File(file).isAbsolute()) {
            setFile(new File(confDir, file).getPath());
        }
        super.start();
    }
}
