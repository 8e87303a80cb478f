/*
 * Holds one keyed update from a BufferedSink slot. When the buffer runs it, it passes the key,
 * outcome and text to the buffer's DirectSink, which sends a plain update instead if the key is
 * null.
 */
package com.soldanor.j.batch;

import com.soldanor.subscription2.Outcome;

class KeyedUpdateTask implements Runnable {

    final BufferedSink slot;
    final String key;
    final Outcome mode;
    final String msg;

    KeyedUpdateTask(BufferedSink slot, String key, Outcome mode, String msg) {
        this.slot = slot;
        this.key = key;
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
        CommandBuffer.getDirectSink(this.slot.buffer).sendKeyedUpdate(this.key, this.mode, this.msg);
    }

}
