/*
 * Holds one unkeyed update from a BufferedSink slot. When the buffer runs it, it passes the
 * outcome and text to the buffer's DirectSink, which percent-encodes the text and sends it.
 */
package com.soldanor.j.batch;

import com.soldanor.subscription2.Outcome;

class UpdateTask implements Runnable {

    final BufferedSink owner;
    final Outcome mode;
    final String msg;

    UpdateTask(BufferedSink owner, Outcome mode, String msg) {
        this.owner = owner;
        this.mode = mode;
        this.msg = msg;
    }
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        CommandBuffer.getDirectSink(this.owner.buffer).sendUpdate(this.mode, this.msg);
    }
}
