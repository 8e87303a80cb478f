/*
 * Supplies a PAC script to the proxy search library by reading the whole file as UTF-8 each time
 * the content is asked for.
 */
package com.soldanor.proxy;

import com.github.markusbernhardt.proxy.selector.pac.PacScriptSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A proxy auto-configuration script read from a file.
 */
class PacScriptFile implements PacScriptSource {
    private final File file;

    PacScriptFile(File file) {
        this.file = file;
    }

    @Override
    public String getScriptContent() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public boolean isScriptValid() {
        try {
            // A script counts as valid only when its text contains FindProxyForURL; an unreadable
            // file counts as invalid instead of throwing.
            return getScriptContent().contains("FindProxyForURL");
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
