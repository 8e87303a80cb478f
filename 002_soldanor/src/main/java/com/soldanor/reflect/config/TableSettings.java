package com.soldanor.reflect.config;

/**
 * The settings a table's description carries to the metadata adapter.
 */
public class TableSettings {
}
