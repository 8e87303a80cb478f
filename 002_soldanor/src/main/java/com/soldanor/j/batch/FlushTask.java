/*
 * Buffered flush request; running it calls flush on the buffer's DirectSink, which does nothing.
 */
package com.soldanor.j.batch;

class FlushTask implements Runnable {

    final BufferedSink slot;

    FlushTask(BufferedSink slot) {
        this.slot = slot;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        CommandBuffer.getDirectSink(this.slot.buffer).flush();
    }

}
