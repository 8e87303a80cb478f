package com.soldanor.push;

/**
 * A failure of the queue that a session writes to its transport through.
 */
public class QueueNode extends Exception {

    public QueueNode(String message) {
        super(message);
    }
}
