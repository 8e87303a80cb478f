package com.soldanor.j.batch;

class ResultTask implements Runnable {

    final BufferedSink slot;
    final String prompt;
    final boolean silent;

    ResultTask(BufferedSink slot, String prompt, boolean silent) {
        this.slot = slot;
        this.prompt = prompt;
        this.silent = silent;
    }

    /**
     * The slot's buffer is read here, at run time, and the prompt and silent flag go to that
     * sink's sendResult.
     */
    @Override
    public void run() {
        CommandBuffer.getDirectSink(this.slot.buffer).sendResult(this.prompt, this.silent);
    }
}
