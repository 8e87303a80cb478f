package com.soldanor.o.g.adapters;

import com.soldanor.init.ProxyLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * The class loader of adapters: it loads classes from the folders and jars added to it, after its
 * parent.
 */
public class DirectoryWatcher extends URLClassLoader {

    public DirectoryWatcher(String name, ClassLoader parent) {
        super(name, new URL[0], parent);
    }

    public DirectoryWatcher(String name, DirectoryWatcher parent) {
        this(name, (ClassLoader) parent);
    }

    /**
     * Adds a folder or a jar; for another file, the folder it is in.
     */
    public void addRoot(File root) throws MalformedURLException {
        File added = root.isFile() && !root.getName().endsWith(".jar") ? root.getAbsoluteFile().getParentFile() : root;
        addURL(added.toURI().toURL());
    }

    public String describe() {
        return getName() + " " + Arrays.toString(getURLs());
    }

    public boolean hasOpenFiles() {
        return getURLs().length > 0;
    }

    public void logOpenFiles(ProxyLogger logger, String prefix) {
        for (URL url : getURLs()) {
            logger.debug(prefix + url);
        }
    }
}
