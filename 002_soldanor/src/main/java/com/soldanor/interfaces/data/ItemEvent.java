package com.soldanor.interfaces.data;

import java.util.Iterator;

/**
 * An update of an Item, as field names and their values (String or byte[]).
 */
public interface ItemEvent {
    Iterator getNames();

    Object getValue(String fieldName);
}
