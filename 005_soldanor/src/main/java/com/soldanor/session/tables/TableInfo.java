package com.soldanor.session.tables;

/**
 * A table of a client's request.
 */
public class TableInfo {

    private final TableSpec spec;

    public TableInfo(TableSpec spec) {
        this.spec = spec;
    }

    public TableSpec getSpec() {
        return spec;
    }
}
