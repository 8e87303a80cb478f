package com.soldanor.dispatch.update;

/**
 * An update on its way to a session.
 */
public interface Update {
	/**
	 * @return how many changes the update holds
	 */
	int size();
}
