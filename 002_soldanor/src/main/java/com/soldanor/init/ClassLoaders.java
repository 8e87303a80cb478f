package com.soldanor.init;

/**
 * The class loaders of the server and of the adapters it loads.
 */
public class ClassLoaders {

    /**
     * The loader of a class; the system loader for the classes of the bootstrap loader.
     */
    public static ClassLoader forClass(Class<?> cls) {
        ClassLoader loader = cls.getClassLoader();
        return loader != null ? loader : ClassLoader.getSystemClassLoader();
    }

    /** The parent of the server's own class loaders: the loader of the server's classes. */
    public static ClassLoader getServerParent() {
        return forClass(ClassLoaders.class);
    }

    /** The parent of the adapters' class loaders: the server's classes are visible to them. */
    public static ClassLoader getAdaptersParent() {
        return getServerParent();
    }
}
