package com.soldanor.metadata;

import java.util.Objects;

/**
 * Names a Data Adapter: by its name within an Adapter Set, or by its own name for one that stands
 * alone (shared by the Adapter Sets that link it).
 */
public final class DataSchema {

    /** The Adapter Set, or null for a Data Adapter that stands alone. */
    public final String adapterSet;

    /** The Data Adapter's name. */
    public final String name;

    private DataSchema(String adapterSet, String name) {
        this.adapterSet = adapterSet;
        this.name = name;
    }

    public static DataSchema forAdapterSet(String adapterSet, String name) {
        return new DataSchema(adapterSet, name);
    }

    public static DataSchema forName(String name) {
        return new DataSchema(null, name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DataSchema && Objects.equals(adapterSet, ((DataSchema) obj).adapterSet)
                && name.equals(((DataSchema) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adapterSet, name);
    }

    @Override
    public String toString() {
        return adapterSet == null ? name : adapterSet + "/" + name;
    }
}
