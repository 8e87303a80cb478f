/*
 * Status, code and shutdown operations of a stream, with finish combining drain and a conditional
 * shutdown.
 */
package com.soldanor.push.connection;

import java.io.IOException;

public interface StreamHandler {

    void setStatus(int paramInt, boolean paramBoolean);

    void setCode(int paramInt);

    void drain();

    boolean isPending();

    void shutdown();

    /**
     * Calls shutdown only if isPending is still true after drain has run.
     */
    default void finish() {
        drain();
		if (isPending()) {
			shutdown();
		}
    }

    void fail(IOException paramIOException);

	void fail(Throwable paramThrowable);
}
