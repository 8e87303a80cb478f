package com.soldanor.metadata;

/**
 * A Data Adapter of an adapter set, as the subscriptions name it.
 */
public class DataSchema {

    public final String name;

    public DataSchema(String name) {
        this.name = name;
    }
}
