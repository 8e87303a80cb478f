/*
 * One action to run that may fail with a CallbackException.
 */
package com.soldanor.push.connection;

import com.soldanor.subscription2.errors.CallbackException;

public interface Callback {

	void run() throws CallbackException;

}
