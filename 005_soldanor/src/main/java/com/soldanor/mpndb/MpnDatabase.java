package com.soldanor.mpndb;

import com.soldanor.mpndb.types.SizeableProperty;

import java.io.File;

import javax.persistence.PersistenceException;

import org.hibernate.Session;

/**
 * The store of the MPN module: its configuration is loaded on first use, and each transaction
 * is a {@link StatusRecord} that is committed or rolled back, then released.
 */
public class MpnDatabase {

    private final ConfigLoader loader; // loads the configuration of the DB
    private final File baseDir; // root for the relative paths in the configuration
    private final DatabaseLock lock = DatabaseLock.getInstance(); // null when locking is not enabled
    private Config config; // the loaded configuration, null until first use

    /**
     * @param loader the loader of the configuration of the DB
     * @param baseDir the folder to be used as root for relative paths in the configuration
     */
    public MpnDatabase(ConfigLoader loader, File baseDir) {
        this.loader = loader;
        this.baseDir = baseDir;
    }

    private synchronized Config getConfig() throws StoreException, ConfigException {
        if (config == null) {
            config = loader.load(baseDir);
        }
        return config;
    }

    /**
     * Opens the database now rather than on first use; its tables are created as the configuration says.
     */
    public void open() throws StoreException, ConfigException {
        getConfig();
    }

    /**
     * Closes the database; a later use opens it again.
     */
    public synchronized void close() {
        if (config != null) {
            config.sessionFactory.close();
            config = null;
        }
    }

    /**
     * @param property a value whose length the store limits
     *
     * @return the longest length that the store keeps for the value
     *
     * @throws StoreException when the configuration cannot be loaded
     */
    public int getMaxLength(SizeableProperty property) throws StoreException {

        switch (SizeablePropertyMap.ordinalMap[property.ordinal()]) {
            case 1:
                // each field name is kept within the schema
                return getMaxLength(SizeableProperty.SCHEMA_NAME);
            default:
                try {
                    return getConfig().getColumnLength(property.getBeanClass(), property.getPropertyName());
                } catch (ConfigException e) {
                    throw new StoreException(e.getMessage(), e);
                }
        }
    }

    /**
     * Begins a transaction.
     *
     * @param contextName the context name of the transaction
     *
     * @return the record of the transaction, to be committed or rolled back and then released
     */
    public StoredRecord begin(String contextName) throws StoreException, ConfigException {

        Config cfg = getConfig();
        if (lock != null) {
            lock.lock2();
        }
        Session session = null;
        try {
            session = cfg.openSession();
            session.beginTransaction();
            return new StatusRecord(session, contextName);
        } catch (PersistenceException e) {
            if (session != null) {
                session.close();
            }
            if (lock != null) {
                lock.unlock2();
            }
            throw new StoreException("Cannot begin " + contextName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Stores a new bean in a transaction.
     */
    public void save(StoredRecord tr, Object bean) throws StoreException {
        StatusRecord record = (StatusRecord) tr;
        try {
            record.session.save(bean);
        } catch (PersistenceException e) {
            throw new StoreException("Cannot save in " + record.contextName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads a bean in a transaction.
     *
     * @return the bean with the given identifier, or null if none is stored
     */
    public <T> T get(StoredRecord tr, Class<T> beanClass, String id) throws StoreException {
        StatusRecord record = (StatusRecord) tr;
        try {
            return record.session.get(beanClass, id);
        } catch (PersistenceException e) {
            throw new StoreException("Cannot read in " + record.contextName + ": " + e.getMessage(), e);
        }
    }

    public void commit(StoredRecord tr) throws StoreException {
        StatusRecord record = (StatusRecord) tr;
        try {
            record.session.getTransaction().commit();
            record.status = RecordStatus.committed;
        } catch (PersistenceException e) {
            throw new StoreException("Cannot commit " + record.contextName + ": " + e.getMessage(), e);
        }
    }

    public void rollback(StoredRecord tr) throws StoreException {
        StatusRecord record = (StatusRecord) tr;
        try {
            record.session.getTransaction().rollback();
            record.status = RecordStatus.rolledBack;
        } catch (PersistenceException e) {
            throw new StoreException("Cannot roll back " + record.contextName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Ends a transaction: one still pending is rolled back. A null record, left by a failed
     * {@link #begin(String)}, is ignored.
     */
    public void release(StoredRecord tr) {
        StatusRecord record = (StatusRecord) tr;
        if (record == null) {
            return;
        }
        try {
            if (record.status == RecordStatus.pending && record.session.getTransaction().isActive()) {
                record.session.getTransaction().rollback();
                record.status = RecordStatus.rolledBack;
            }
        } finally {
            try {
                record.session.close();
            } finally {
                if (lock != null) {
                    lock.unlock2();
                }
            }
        }
    }
}
