package com.soldanor.o.g.adapters;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.net.MalformedURLException;

/**
 * The class path of an adapter: folders and jars, separated by the platform's path separator,
 * relative to the adapter's configuration folder.
 */
public class AdapterFiles {

    public static void addClassPath(String classPath, File root, DirectoryWatcher watcher) throws ConfigException, MalformedURLException {
        if (classPath == null) {
            return;
        }
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            File file = new File(entry.trim());
            if (!file.isAbsolute()) {
                file = new File(root.isFile() ? root.getParentFile() : root, entry.trim());
            }
            if (!file.exists()) {
                throw new ConfigException("Class path entry not found: " + file);
            }
            watcher.addRoot(file);
        }
    }
}
