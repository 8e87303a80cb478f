package com.soldanor.mpndb;

import java.util.Iterator;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;

/**
 * A loaded configuration of the DB: the mapping of the beans and the factory of the sessions.
 */
public class Config {

    // the mapping of the beans, as read from the mapping files
    Metadata metadata;
    // the factory of the sessions on the configured database
    SessionFactory sessionFactory;

    /**
     * @return a new session on the database
     */
    Session openSession() {
        return sessionFactory.openSession();
    }

    /**
     * @param beanClass a mapped bean
     * @param propertyName a property of the bean kept in one column
     *
     * @return the length of the column that keeps the property
     */
    int getColumnLength(Class<?> beanClass, String propertyName) {
        PersistentClass entity = metadata.getEntityBinding(beanClass.getName());
        Iterator<?> columns = entity.getProperty(propertyName).getColumnIterator();
        return ((Column) columns.next()).getLength();
    }
}
