/*
 * Lets a caller write into one slot of a shared CommandBuffer as if it were a NotificationSink.
 * Each send or flush call stores a Runnable in the buffer's task array at this sink's index,
 * replacing whatever that slot held, and the buffer later runs the slots in index order against
 * its DirectSink. Availability and snapshot queries skip the buffer and ask the DirectSink
 * directly, and client and subscription notices are ignored.
 */
package com.soldanor.j.batch;

import com.soldanor.protocol.tables.SubscriptionInfo;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.session.output.NotificationSink;
import com.soldanor.subscription2.Outcome;

class BufferedSink implements NotificationSink {

    /**
     * Shared buffer whose task array and DirectSink this sink uses; it is also the lock taken for
     * every slot write.
     */
    final CommandBuffer buffer;
    /**
     * Slot in the buffer's task array that this sink writes; it must be below the array length
     * fixed when the buffer was built, or stores throw ArrayIndexOutOfBoundsException.
     */
    final int index;

    BufferedSink(CommandBuffer buffer, int index) {
        this.buffer = buffer;
        this.index = index;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#notifyClient(com.soldanor.reflect.ClientInfo, java.lang.String)
     */
    @Override
    public void notifyClient(ClientInfo info, String sessionId) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#notifySubscription(com.soldanor.protocol.tables.SubscriptionInfo)
     */
    @Override
    public void notifySubscription(SubscriptionInfo sub) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        return CommandBuffer.getDirectSink(this.buffer).isAvailable();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#isSnapshotOnly()
     */
    @Override
    public boolean isSnapshotOnly() {
        return CommandBuffer.getDirectSink(this.buffer).isSnapshotOnly();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendMessage(java.lang.String)
     */
    @Override
    public void sendMessage(String msg) {
        // Locks the buffer, the same monitor that flushAll and isComplete hold, so a slot is not
        // replaced while the buffer is running or checking its slots. Each call overwrites the
        // slot, so only the last call made before the flush is sent.
        synchronized (this.buffer) {
            CommandBuffer.getTasks(this.buffer)[this.index] = new MessageTask(this, msg);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#flush()
     */
    @Override
    public void flush() {
        synchronized (this.buffer) {
            CommandBuffer.getTasks(this.buffer)[this.index] = new FlushTask(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendUpdate(com.soldanor.subscription2.Outcome,
     * java.lang.String)
     */
    @Override
    public void sendUpdate(Outcome mode, String msg) {
        synchronized (this.buffer) {
            CommandBuffer.getTasks(this.buffer)[this.index] = new UpdateTask(this, mode, msg);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendKeyedUpdate(java.lang.String,
     * com.soldanor.subscription2.Outcome, java.lang.String)
     */
    @Override
    public void sendKeyedUpdate(String key, Outcome mode, String msg) {
        synchronized (this.buffer) {
            CommandBuffer.getTasks(this.buffer)[this.index] = new KeyedUpdateTask(this, key, mode, msg);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendResult(java.lang.String, boolean)
     */
    @Override
    public void sendResult(String prompt, boolean silent) {
        synchronized (this.buffer) {
            CommandBuffer.getTasks(this.buffer)[this.index] = new ResultTask(this, prompt, silent);
        }
    }

}
