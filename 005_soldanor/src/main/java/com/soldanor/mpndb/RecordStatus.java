package com.soldanor.mpndb;

/**
 * The status of a {@link StatusRecord}: pending until it is committed or rolled back.
 */
enum RecordStatus {
    pending,
    committed,
    rolledBack
}
