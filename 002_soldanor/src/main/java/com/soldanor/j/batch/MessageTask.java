/*
 * A Runnable that, when run, sends its message through CommandBuffer's direct sink for the slot's
 * buffer.
 */
package com.soldanor.j.batch;

class MessageTask implements Runnable {

    final BufferedSink slot;
    final String msg;

    MessageTask(BufferedSink slot, String msg) {
        this.slot = slot;
        this.msg = msg;
    }

    @Override
    public void run() {
        CommandBuffer.getDirectSink(this.slot.buffer).sendMessage(this.msg);
    }
}
