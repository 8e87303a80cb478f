package com.soldanor.reflect;

/**
 * The client of a session as it is reported to the listeners and sinks.
 */
public interface ClientInfo {

	boolean containsGroup(String group);

	boolean containsItem(String item);

	boolean containsTag(String tag);
}
