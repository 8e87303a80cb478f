/*
 * Collects one pending output task per index and replays them in index order against a single
 * DirectSink built from the session. Callers get a BufferedSink per index from getSink and fill
 * the slots, then check isComplete and call flushAll. Those two methods and every slot write lock
 * this buffer.
 */
package com.soldanor.j.batch;

import com.soldanor.push.Session;
import com.soldanor.session.output.NotificationSink;
import com.soldanor.session.output.SinkGroup;

public class CommandBuffer implements SinkGroup {

    /**
     * Real sink that all buffered tasks run against; created once per buffer.
     */
    private final DirectSink directSink;
    /**
     * One slot per index; a null entry means that index has not produced output yet.
     */
    private Runnable[] tasks;
    private static int[] sentinel;

    static 
    {
  		// Gives the shared sentinel a non-null value at class load unless one was already set.
  		if (CommandBuffer.getSentinel() == null ) CommandBuffer.setSentinel(new int[3]);
    }

    public CommandBuffer(Session session, boolean allowSnapshot, boolean cookieFound, int bufSize) {
        this.directSink = new DirectSink(session, allowSnapshot, cookieFound);
        this.tasks = new Runnable[bufSize];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.SinkGroup#flushAll()
     */
    @Override
    public synchronized void flushAll() {
        int []sent = CommandBuffer.getSentinel();
        // Runs the tasks in index order, and a null slot throws NullPointerException, so
        // isComplete should be true first. A null sentinel stops the loop after the first task.
        for (int i = 0; i < this.tasks.length; i++) {
            this.tasks[i].run();
            if ( sent == null) break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.SinkGroup#getSink(int)
     */
    @Override
    public NotificationSink getSink(int index) {
        return new BufferedSink(this, index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.SinkGroup#isComplete()
     */
    @Override
    public synchronized boolean isComplete() {
        int []sent = CommandBuffer.getSentinel();
        for (int i = 0; i < this.tasks.length; i++) {
            // An empty slot means some index has not sent anything yet, so the batch is not ready.
            if (this.tasks[i] == null) {
                return false;
            }
            if ( sent == null) break;
        }
        return true;
    }

    static DirectSink getDirectSink(CommandBuffer buffer) {
        return buffer.directSink;
    }

    static Runnable[] getTasks(CommandBuffer buffer) {
        return buffer.tasks;
    }

	public static void setSentinel( int[] sentinel ) {
		CommandBuffer.sentinel = sentinel;
	}

	public static int[] getSentinel() {
		return CommandBuffer.sentinel;
	}
}
