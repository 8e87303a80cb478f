package com.soldanor.interfaces.data;

import java.util.Enumeration;

/**
 * An update of an Item in the older form, its field names as an Enumeration.
 */
public interface OldItemEvent {
    Enumeration getNames();

    Object getValue(String fieldName);
}
