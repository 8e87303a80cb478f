/*
 * Filters incoming requests against a threshold, turns those that pass into pending requests held
 * in a cache, and later writes them one at a time to a session through an UpdateBuilder. deliver
 * fills the cache and sendPending drains it. Both share snapshotEnd, the last sequence already
 * covered, so gaps become skip counts and repeats are dropped. setThreshold must run before
 * deliver lets anything through. createSender must run before sendPending or setReplay, because
 * both use the builder it creates.
 */
package com.soldanor.buffer;

import com.soldanor.metadata.ProtocolException;
import com.soldanor.common.metadata.UpdateException;
import com.soldanor.push.DeliveryMode;
import com.soldanor.push.Session;
import com.soldanor.core.sender.Sender;
import com.soldanor.subscription.Context;
import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.diff.ControlRequest;
import com.soldanor.diff.MarkerRequest;
import com.soldanor.diff.Request;
import com.soldanor.init.Platform;
import com.soldanor.util.codec.SchemaSelector;
import com.soldanor.util.io.Sink;

public class SnapshotSubscription extends BaseSender {    
    
    private final static String prefix = "";
    
    private final SnapshotCache cache;

    /**
     * Created by createSender and null until then; sendPending and setReplay dereference it.
     */
    private UpdateBuilder snapshotSender;
    
    /**
     * Threshold value for "old" events.
     */
    private long threshold = -1L;

    /**
     * Last sequence covered so far; -1 until the first update is handled.
     */
    private long snapshotEnd;
    
    /**
     * Number of full replays performed.
     */
    private long replayCount;
    
    public SnapshotSubscription(final SubscriptionTable table,
                                   final int index, 
                                   final SchemaSelector selector) {        
        super(table, index, selector);
        this.cache = new SnapshotCache(table.getBufferSize(), false);
        this.snapshotEnd = -1L;
        this.replayCount = 0;
    }
    
    @Override
    public void createSender(Sender newSender, Sink sink) {
        this.snapshotSender = UpdateBuilder.create(table.getItem(), index, table.getState(), newSender, sink);
    }

    @Override
    protected long computeBase() {
        return table.getState().getBaseSequence();
    }
    
    /**
     * Sets the threshold.
     */
    @Override
    public synchronized void setThreshold(long updateSeq) {
        this.threshold = updateSeq;
    }
    
    /**
     * Does nothing here.
     */
    @Override
    public void recordSequence(long seq, Sink sink) {        
        // nop
    }    


    /**
     * Decides whether to forward the given update.
     */
    @Override
    public void deliver(Request request, boolean fromBuffer, Context context, Sender newSender, Sink sink)
    throws UpdateException, ProtocolException { 
        long updateSeq = request.getSequence();
        synchronized (this) {
            // -1 doubles as the unset marker, so a threshold of -1 passed to setThreshold also
            // blocks every delivery.
            if (threshold == -1L) {
                // No threshold recorded yet
                return;
            }
            if (updateSeq < threshold &&
                !fromBuffer)  {
                // Older than the threshold
                return;
            }
        }
        
        if ((fromBuffer || request.isSnapshot()) && !table.getState().isSnapshotRequested()) {
            // No snapshot wanted: report the event and drop it
            sink.write(prefix + request.describe());
            return;
        }

        // On the first accepted update, say sequence 40, snapshotEnd becomes 39 and the threshold
        // moves up to 40, so computeCount later counts from 40.
        if (snapshotEnd == -1L) {
            // First update: everything before it is covered
            snapshotEnd = updateSeq - 1;
            
            assert threshold != -1L && updateSeq >= 0;
            
            threshold = updateSeq;
        } else if (updateSeq <= snapshotEnd) {
            // Already covered
            return;
        }
        
        // A null result queues nothing for this request.
        Request pendingRequest = createSnapshot(request, newSender, sink);
        if (pendingRequest != null) {
            cache.add(pendingRequest);
        }                
    }

    @Override
    public boolean hasPending() {
        return !cache.isEmpty();
    }

    @Override
    public void sendPending(Session session) {
        Platform[] flags = SnapshotBuffer.getFlags();
        assert !cache.isEmpty();
        Request r = cache.poll();
        assert !(r instanceof MarkerRequest);
        assert !(r instanceof ControlRequest);
        
        // The session mode is switched to SNAPSHOT only while no full replay has happened yet.
        boolean isNewSnapshot = replayCount == 0L && table.getState().isSnapshotRequested();
        if (isNewSnapshot) {
            session.setMode(DeliveryMode.SNAPSHOT);
        }
        
        snapshotSender.load(r);        
        snapshotSender.writeTo(session.buffers, getSelector().getSchema());

        // Example: snapshotEnd 39 and a polled request at 43 give count 3, so sequences 40 to 42
        // are reported as skipped; consecutive sequences give 0 and add nothing.
        int count = (int) (r.getSequence() - 1L - snapshotEnd);
        if (count > 0) {
            session.addSkip(count);
        }
        snapshotEnd = r.getSequence();

        if (snapshotSender.isFinished()) {
            if (session.getMode() == DeliveryMode.REALTIME) {
                // With flags set, only the first buffer is examined; otherwise every buffer must
                // be a skip entry. An empty buffer list also switches the mode to EMPTY.
                int i = 0;
                while (i < session.buffers.size()) {
                    if (session.buffers.get(i) != Session.SKIP) {
                        return;
                    }
                    i++;
                    if (flags != null) {
                        break;
                    }
                }
                // All buffered events are skip events: switch to EMPTY
                session.setMode(DeliveryMode.EMPTY);
            }
        }

        if (Platform.getMode() != 0) {
            SnapshotBuffer.setFlags(new Platform[4]);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setReplay(boolean fullReset) {       
        assert !cache.isEmpty();
        // Rewinds the covered position to the oldest cached request, so resending it computes a
        // count of -1 and adds no skip.
        snapshotEnd = cache.peek().getSequence();
        if (fullReset) {
            replayCount++;
        }
        snapshotSender.reset();
    }
    
    @Override
    public void flushHook() {
    }
    
    /**
     * Returns the number of replays, not counting the snapshot one.
     * 
     * @return the number of replays
     */
    @Override
    public long getReplayCount() {
        // Example: after two full replays with a snapshot requested, 1 is returned; with no
        // snapshot requested, 2 is returned.
        if (replayCount >= 1L && table.getState().isSnapshotRequested()) {
            return replayCount - 1;
        }
        return replayCount;
    }
    
    @Override
    public long getLimit() {
        return 0L;
    }
    
    private final long computeCount() {
        if (snapshotEnd == -1L) {
            return 0L;
        }
        // Example: threshold 40 and snapshotEnd 45 give 6 covered sequences.
        return (snapshotEnd - threshold + 1);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getBacklog() {        
        // Full replays are subtracted from the covered count; for example, 6 covered and 1 replay
        // give 5.
        return computeCount() - replayCount;
    }
}
