package com.soldanor.engine;

import com.soldanor.kernel.KernelException;

/**
 * An error that the server reports on a session stream.
 */
public class ServerError extends KernelException {

    public ServerError(String message) {
        super(message);
    }
}
