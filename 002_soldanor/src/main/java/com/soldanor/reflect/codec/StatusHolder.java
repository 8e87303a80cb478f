package com.soldanor.reflect.codec;

/**
 * The status that a table is bound to.
 */
public class StatusHolder {
}
