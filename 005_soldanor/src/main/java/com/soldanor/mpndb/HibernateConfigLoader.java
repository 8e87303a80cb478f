/*
 * Loads the DB configuration in three steps, and any HibernateException from a step becomes a
 * checked exception. First a service registry is read from the configuration file, then the
 * mapping metadata is built on that registry, and then the session factory is built from the
 * metadata. An empty Config is created first and handed to the registry builder along with the
 * base directory. Its two fields are filled afterwards, and MpnDatabase later reads them.
 */
package com.soldanor.mpndb;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;

/**
 * Loads the configuration of the DB from a Hibernate configuration file, whose relative mapping
 * file paths are found from the base directory.
 */
public class HibernateConfigLoader implements ConfigLoader {

    private final File configFile; // the Hibernate configuration file

    /**
     * @param configFile the Hibernate configuration file
     */
    public HibernateConfigLoader(File configFile) {
        this.configFile = configFile;
    }

    @Override
    public Config load(File baseDir) throws StoreException, ConfigException {

        Config config = new Config();
        StandardServiceRegistry registry;
        try {
            // The Config goes to the builder before either of its fields is set, so the builder
            // sees it empty.
            registry = new ConfigAwareRegistryBuilder(config, new BootstrapServiceRegistryBuilder().build(), baseDir)
                    .configure(configFile)
                    .build();
        } catch (HibernateException e) {
            throw new ConfigException("Cannot read the DB configuration " + configFile + ": " + e.getMessage(), e);
        }
        try {
            config.metadata = new MetadataSources(registry).buildMetadata();
        } catch (HibernateException e) {
            // The registry has been built by this point, so it is destroyed before the exception
            // leaves. The half-filled Config is dropped.
            StandardServiceRegistryBuilder.destroy(registry);
            throw new ConfigException("Cannot read the DB mappings of " + configFile + ": " + e.getMessage(), e);
        }
        try {
            config.sessionFactory = config.metadata.buildSessionFactory();
        } catch (HibernateException e) {
            StandardServiceRegistryBuilder.destroy(registry);
            // Unlike the two earlier failures, this one is reported as a StoreException. The
            // registry is again destroyed first.
            throw new StoreException("Cannot open the DB of " + configFile + ": " + e.getMessage(), e);
        }
        return config;
    }
}
