/*
 * Holds a list of tables and hands out a fresh iterator over it on each call to getTables.
 */
package com.soldanor.protocol;

import com.soldanor.session.tables.TableInfo;

import java.util.Iterator;
import java.util.List;

/**
 * The tables of a request.
 */
public class TableParams {

    private final List<TableInfo> tables;

    public TableParams(List<TableInfo> tables) {
        this.tables = tables;
    }

    public Iterator<TableInfo> getTables() {
        return tables.iterator();
    }
}
