package com.soldanor.kernel;

/**
 * A failure of the kernel while it serves a session request.
 */
public class KernelException extends Exception {

    public KernelException(String message) {
        super(message);
    }
}
