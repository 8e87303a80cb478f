package com.soldanor.metadata;

/**
 * A data adapter, by its name (within its adapter set when it has one): the source of the items
 * that a subscription names.
 */
public final class DataSchema {
    public final String name;
    private final String adapterSet;

    private DataSchema(String adapterSet, String name) {
        this.adapterSet = adapterSet;
        this.name = name;
    }

    public static DataSchema forName(String name) {
        return new DataSchema(null, name);
    }

    public static DataSchema forAdapterSet(String adapterSet, String name) {
        return new DataSchema(adapterSet, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DataSchema)) {
            return false;
        }
        DataSchema other = (DataSchema) obj;
        return name.equals(other.name) && java.util.Objects.equals(adapterSet, other.adapterSet);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return adapterSet == null ? name : adapterSet + "." + name;
    }
}
