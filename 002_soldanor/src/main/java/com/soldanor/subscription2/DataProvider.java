package com.soldanor.subscription2;

/**
 * The source of the data that a session's transport carries.
 */
public interface DataProvider {
}
