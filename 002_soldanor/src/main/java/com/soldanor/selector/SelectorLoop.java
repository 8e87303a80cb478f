/*
 * Runs a Java NIO Selector for ChannelHandler attachments and keeps it healthy. select() blocks in
 * Selector.select(), feeds loop and select timings into the caller's LoopStats, and raises flags
 * on the SelectorMonitor. When checkTimeouts or batching is on and nextCleanupTime has passed,
 * select() also sweeps the registered keys: it cancels keys whose handler is invalid or expired,
 * cancels keys with foreign attachments, and then drains the deferred-flush list that deferFlush
 * fills and flushDeferred and flushAndQueue trim. reopen moves every handler onto a fresh Selector
 * and closes the handlers that cannot be registered there. Log texts and configuration keys come
 * from a packed string table that the static initializer unpacks and decode resolves lazily, so
 * both tables must be assigned before the first decode call.
 */
package com.soldanor.selector;

import com.soldanor.init.Config;
import com.soldanor.init.LogLevel;
import com.soldanor.init.DiagnosticLogger;
import com.soldanor.init.ProxyLogger;
import com.soldanor.net.channel.ChannelError;
import com.soldanor.net.channel.ChannelException;
import com.soldanor.codec.IntrusiveList;
import com.soldanor.util.logging.SocketLog;
import com.soldanor.util.timer.LoopObserver;
import com.soldanor.threading.Scheduler;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * SelectorLoop calls <tt>Selector.select()</tt> and, every <tt>cleanupInterval</tt> ms,
 * runs a cleanup phase over the registered keys, notifying the ChannelHandler
 * attached to each key.
 * <p>
 * A scheduled LoopTask is started for each instance.
 */
public class SelectorLoop {
    
    /** When set, the cleanup phase closes the ChannelHandlers whose timeout has expired. */
    private final boolean checkTimeouts;
    
    /** The period (ms) between two cleanup phases. */
    private static final int cleanupInterval;
    
    /** The period (ms) of the scheduled LoopTask. */
    private static final int timerPeriod;
    
    /**
     * When set, each sweep moves live handlers into a replacement deferred list, drains what is
     * left of the old list by flushing it, and removes closed handlers from the list; reopen
     * removes closed handlers too.
     */
    private final boolean batching;
    
    /**
     * Prefix passed to logKeys after every select() that has a listener.
     */
    private final String host;
    
    /** (ms) the <tt>System.currentTimeMillis()</tt> when the last <tt>select()</tt> returned */
    private long lastSelectTime = 0L;
    
    /**
     * List of ChannelHandlers queued by <tt>deferFlush()</tt>,
     * handled during the next cleanup phase.
     */
    private IntrusiveList deferredKeys = new IntrusiveList();

    /** (ms) the <tt>System.currentTimeMillis()</tt> of next cleanup */
    private long nextCleanupTime = 0L;
    
    /** The Selector */
    private Selector selector;
    
    /**
     * Collects counters about this loop; may be null.
     */
    public final SelectorMonitor monitor;
    
    /**
     * Receives errors thrown by handlers during sweeps and reopen; also returned by getLogger.
     */
    private static final ProxyLogger logger;
    
    /**
     * Socket-level log for the per-handler warnings and the loop's status messages.
     */
    private static final SocketLog log;
    
    /**
     * Marks the start of the cleanup and flush phases; also returned by getTraceLog.
     */
    private static final DiagnosticLogger debugLog;
    
    /**
     * Target of the quiet key listing that select() writes after each wakeup when a listener is
     * given.
     */
    private static final DiagnosticLogger keyLog;
    
    /**
     * Gates all statistics: while it is muted, select() ignores the caller's LoopStats. It also
     * receives the periodic stats report and the sweep summary.
     */
    private static final DiagnosticLogger selectLog;
    
    /** Timer task executor */
    private static final Scheduler timer;
    
    /**
     * Opens the selector, stores the flags and schedules one LoopTask for this instance on the
     * shared timer. Selector.open may throw the declared IOException, and in that case nothing is
     * scheduled.
     */
    public SelectorLoop(String host, SelectorMonitor monitor, boolean checkTimeouts, boolean batching)
            throws IOException {
        
        this.host = host;
        this.selector = Selector.open();
        this.monitor = monitor;
        this.checkTimeouts = checkTimeouts;
        this.batching = batching;
        // The first sweep is one interval away rather than immediate. Example: with the default
        // interval of 10000 ms and a start time T, the first sweep runs on the first select() that
        // returns at or after T + 10000.
        nextCleanupTime = System.currentTimeMillis() + cleanupInterval;
        // The task holds this instance and first fires after one timerPeriod, then repeats every
        // timerPeriod. The shared static timer carries the tasks of all instances.
        timer.schedule(new LoopTask(this), timerPeriod, timerPeriod);
        
    }
    
    /**
     * Returns the current selector. After reopen this is the new selector, and a reference taken
     * earlier still points at the old one, which reopen closes.
     */
    public Selector getSelector() {
        return selector;
    }
    
    /**
     * Waits in <tt>select()</tt>, updates the statistics and, when due, runs the cleanup phase
     * over the registered keys and the deferred handlers.
     */
    public int select(LoopStats loopStats, SelectListener listener, LoopObserver observer) throws IOException {
        
        // Works on a local alias, so muting selectLog turns off every statistics update in this
        // call without touching the caller's object.
        LoopStats lStasts = loopStats;
        
        // Statistics timer
        long startTime = System.currentTimeMillis();
        // A null alias makes every later statistics branch in this call a no-op.
        if (selectLog.isMuted()) {
            lStasts = null;
        }
        
        // lastSelectTime is 0 only before the first select() returns. On that first call the stats
        // baseline is reset and the observer is skipped. On later calls the loop time is the gap
        // between the previous return and this entry. Example: a return at 5000 and re-entry at
        // 5030 give 30 ms.
        if (lastSelectTime == 0L) {
            if (lStasts != null) {
                lStasts.reset(startTime);
            }
        } else {
            // The observer is dereferenced without a null check from the second call on, and it is
            // called even when the statistics are muted.
            observer.loopCompleted(startTime - lastSelectTime, startTime, this);
            if (lStasts != null) {
                long loopTime = startTime - lastSelectTime;
                lStasts.totalLoopTime += loopTime;
                if (loopTime > lStasts.maxLoopTime) {
                    lStasts.maxLoopTime = loopTime;
                }
            }
        }
        
        // End of statistics timer
        
        int keysBefore = selector.keys().size();
        // Blocks until a key is ready, wakeup() is called or the thread is interrupted. Cancelled
        // keys are deregistered during this call, which is why the key count can shrink.
        int selected = selector.select();
        int keysAfter = selector.keys().size();
        
        // Quiet mode: only invalid or zero-interest keys are written, and only if keyLog is
        // enabled.
        if (listener != null) {
            logKeys(true, host, keyLog);
        }
        
        // A select() that drops keys without selecting any is reported to the monitor
        if (keysAfter < keysBefore) {
            // A shrinking key set counts as an empty select only when nothing was selected.
            if (selected == 0 && monitor != null) {
                monitor.emptySelect = true;
            }
        } else if (keysAfter > keysBefore) {
            // The key set grew while select() was blocked, because another registration happened
            // during the wait; this is only logged.
            log.message(decode(-24541, -409));
        }
        
        // Thread.interrupted() also clears the interrupt status, so the same interrupt is not seen
        // again on the next call. An interrupted select() with no ready keys is flagged like any
        // other empty select.
        if (Thread.interrupted()) {
            log.message(decode(-24516, 24036));
            if (selected == 0 && monitor != null) {
                monitor.emptySelect = true;
            }
        }

        // The select duration runs from startTime, so it also includes the observer call and the
        // statistics work done before select().
        lastSelectTime = System.currentTimeMillis();
        if (lStasts != null) {
            /** Increment the loop number */
            lStasts.selectCount++;
            // Adds up the key-set size of each select() in the current sampling period.
            lStasts.keyCount += selector.keys().size();
            // Only the longest select duration is kept; shorter ones leave maxSelectTime
            // unchanged.
            long lMs = (lastSelectTime - startTime);
            if (lMs > lStasts.maxSelectTime) {
                lStasts.maxSelectTime = lMs;
            }
            
            // Zero selected keys covers wakeups, interrupts and timeouts alike.
            if (selected == 0) {
                lStasts.emptySelectCount++;
            }
            
            // Reports once more than 1000 ms have passed since the last snapshot. Example: with a
            // snapshot at 10000, a return at 11001 reports and resets, while a return at 11000
            // does not.
            if ((lastSelectTime - lStasts.lastSnapshotTime) > 1000) {
                lStasts.report(selectLog, lastSelectTime, true);
                
                /** Start a new sampling period */
                lStasts.reset(lastSelectTime);
            }
        }
        
        // With both flags off, no sweep ever runs and nextCleanupTime is never advanced.
        if (checkTimeouts || batching) {
            /** Skip the cleanup and flush phases if it is not the moment. */
            if (lastSelectTime >= nextCleanupTime) {
                // Iterates the live key set. Cancelling a key only marks it; the key stays in
                // keys() until the next selection operation, so cancel() inside this loop does not
                // change the set being walked.
                Iterator iter = selector.keys().iterator();
                int i = 0;
                int cleanedCount = 0;
                boolean cancelledFound = false;
                // Stays null when only timeouts are checked; flushAndQueue is reached only under
                // batching.
                IntrusiveList newSnapshot = null;
                if (batching) {
                    /** New list of deferred handlers to replace the old. */
                    newSnapshot = new IntrusiveList();
                }
                
                debugLog.write(decode(-24570, -12307));
                
                // Visits each registered key once. i counts the visits and cleanedCount counts the
                // handler keys that end up cancelled.
                while (iter.hasNext()) {
                    i++;
                    SelectionKey key = (SelectionKey) iter.next();
                    Object attachment = key.attachment();
                    // Handler attachments go through the invalid, expired or live branches. Any
                    // other attachment has its key cancelled directly.
                    if (attachment instanceof ChannelHandler) {
                        try {
                            ChannelHandler channelHandler = (ChannelHandler) attachment;
                            // An invalid key is not closed here. The handler only receives a
                            // ChannelException, then falls through to deferred-list removal,
                            // listener notification and cancellation.
                            if (!key.isValid()) {
                                SocketLog.log(log, LogLevel.WARN, decode(-24546, -27244) + kindOf(key) + decode(-24564, 29552) + channelHandler, channelHandler.getSocket());
                                
                                channelHandler.handle(new ChannelException(kindOf(key) + decode(-24547, -971)));
                            } else if (checkTimeouts && channelHandler.isExpired(lastSelectTime)) {
                                // Only reached when checkTimeouts is set. isExpired is judged
                                // against the time this select() returned, not the current clock.
                                InterestKind interest = kindOf(key);
                                // The event carries the interest kind. Its code decides whether
                                // the expiry is logged at INFO, for the plain timeout code, or at
                                // DEBUG.
                                SelectionEvent selectionEvent = SelectionEvent.forExpiry(interest);
                                if (log.isEnabled()) {
                                    if (selectionEvent.getCode() == ChannelError.TIMEOUT.getCode()) {
                                        SocketLog.log(log, LogLevel.INFO, decode(-24565, -4739) + interest + decode(-24537, -22835) + channelHandler, channelHandler.getSocket());
                                    } else {
                                        SocketLog.log(log, LogLevel.DEBUG, decode(-24551, 6059) + interest + decode(-24564, 29552) + channelHandler, channelHandler.getSocket());
                                    }
                                }
                                
                                // The handler sees the expiry event before it is closed, so it can
                                // react while still open.
                                channelHandler.handle(selectionEvent);
                                channelHandler.close(null, false);
                            } else {
                                // Live handler: under batching it leaves the current deferred list
                                // and joins the replacement list.
                                if (batching) {
                                    flushAndQueue(channelHandler, newSnapshot);
                                }
                                // Skips cancellation and counting, so the key stays registered.
                                continue;
                            }
                            
                            // Takes the handler out of the deferred list so the drain below does
                            // not flush a closed channel. flushDeferred logs a warning if the
                            // handler was never queued.
                            if (batching) {
                                flushDeferred(channelHandler);
                            }
                            
                            // The listener learns the id of each channel this sweep gave up on.
                            if (listener != null) {
                                listener.channelClosed(channelHandler.getChannelId());
                            }
                        } catch (Throwable x) {
                            // Throwable is caught so one failing handler cannot stop the sweep.
                            // The key is still cancelled and counted below.
                            logger.error(decode(-24561, 15751) + kindOf(key) + decode(-24539, 1451), x);
                        }
                        
                        // Cancellation happens for both the invalid and the expired branch, even
                        // when the handler threw.
                        key.cancel();
                        cleanedCount++;
                    } else {
                        // The kind is read before cancel() because kindOf reports every cancelled
                        // key as cancelled.
                        InterestKind kind = kindOf(key);
                        key.cancel();
                        cancelledFound = true;
                        SocketLog.log(log, LogLevel.WARN, decode(-24515, -17298) + kind + decode(-24552, 19059), (Socket) null);
                    }
                }
                
                // Summary of keys visited against handler keys cleaned, written only when a
                // listener is present.
                if (listener != null) {
                    selectLog.writeSummary(decode(-24525, -2419) + i + decode(-24517, -22693) + cleanedCount + decode(-24549, -23089));
                }
                
                // selectNow deregisters the keys cancelled above without blocking. Clearing
                // selectedKeys first means keys picked by the earlier select but no longer ready
                // are dropped, and the value returned to the caller becomes this recount.
                if (cleanedCount > 0 || cancelledFound) {
                    /** Let the selector release the cancelled keys. */
                    selector.selectedKeys().clear();
                    selected = selector.selectNow();
                    if (monitor != null) {
                        monitor.closedCount += cleanedCount;
                        if (selected == 0) {
                            monitor.emptySelect = true;
                        }
                    }
                }
                
                // Handlers still in deferredKeys at this point are the ones the sweep did not
                // remove: those whose keys it did not visit, or whose handling threw before
                // removal.
                if (batching) {
                    debugLog.write(decode(-24572, -11608));
                    
                    int flushCount = 0;
                    
                    while (!deferredKeys.isEmpty()) {
                        // pollFirst removes each entry before it is handled, so the loop ends even
                        // when handlers throw.
                        ChannelHandler flushHandler = (ChannelHandler) deferredKeys.pollFirst();
                        try {
                            Socket socket = flushHandler.getSocket();
                            
                            // A successful flush is only logged, with a text that depends on
                            // whether output is still pending. A failed flush closes the handler.
                            if (flushHandler.flush()) {
                                if (flushHandler.hasPendingOutput()) {
                                    SocketLog.log(log, LogLevel.INFO, decode(-24532, 3227), socket);
                                } else {
                                    SocketLog.log(log, LogLevel.INFO, decode(-24554, -25909), socket);
                                }
                            } else {
                                // A socket with a remote address gets a WARN; an unconnected or
                                // missing socket only gets DEBUG.
                                if (socket != null && socket.getInetAddress() != null) {
                                    SocketLog.log(log, LogLevel.WARN, decode(-24524, 11723), socket);
                                } else {
                                    SocketLog.log(log, LogLevel.DEBUG, decode(-24530, -6421), socket);
                                }
                                
                                flushHandler.handle(new ChannelException(decode(-24543, -21083)));
                                flushHandler.close(null, false);
                                
                                if (listener != null) {
                                    listener.channelClosed(flushHandler.getChannelId());
                                }
                                // Counts only failed flushes that reached this point without
                                // throwing.
                                flushCount++;
                            }
                        } catch (Throwable x) {
                            // A throwing handler is logged and dropped from the list; it is not
                            // counted as closed.
                            logger.error(decode(-24559, 29060), x);
                        }
                    }
                    
                    // Failed flushes are added to the same closed counter as the swept keys.
                    if (monitor != null && flushCount > 0) {
                        monitor.closedCount += flushCount;
                    }
                    
                    /** Replace the emptied list with the one filled during this cleanup. */
                    deferredKeys = newSnapshot;
                }
                
                // Advances by a fixed step, not from the current time. Example: with next at
                // 20000, an interval of 10000 and a return at 45000, this sweep sets 30000, the
                // next select() sweeps again and sets 40000, and one more sets 50000.
                nextCleanupTime += cleanupInterval;
                if (lStasts != null) {
                    // Runs only after a sweep completes without an uncaught exception.
                    lStasts.cleanupDone();
                }
            }
        }   // skip the cleanup and flush phases
        
        // Returns the count from select(), or from selectNow if a sweep cancelled keys.
        return selected;
    }
    
    /**
     * Maps interest ops to one kind by priority: read beats write, zero gives unknown, and any
     * other non-zero set gives accept. Examples: OP_READ|OP_WRITE gives read, and OP_CONNECT alone
     * gives accept. A cancelled key gives cancelled because interestOps() throws on it.
     */
    private static InterestKind kindOf(SelectionKey key) {
        int ops;
        try {
            ops = key.interestOps();
        } catch (CancelledKeyException x) {
            return InterestKind.cancelled;
        }
        if ((ops & SelectionKey.OP_READ) != 0) {
            return InterestKind.read;
        }
        if ((ops & SelectionKey.OP_WRITE) != 0) {
            return InterestKind.write;
        }
        if (ops == 0) {
            return InterestKind.unknown;
        }
        return InterestKind.accept;
    }
    
    /**
     * Close the old selector, and replace it with a new one.
     * All keys of the old selector are registered again on the new one; the handlers
     * that cannot be registered are closed.
     */
    public void reopen(SelectListener listener) {
        
        // Reopen selector
        
        log.message(decode(-24555, 19462));
        
        // The new selector is opened first, and the old one is cleared of cancelled keys with
        // selectNow. If either step fails, the method returns and select() keeps using the old
        // selector.
        Selector newSelector = null;
        try {
            newSelector = Selector.open();
            
            selector.selectNow();
        } catch (IOException x) {
            selector.selectedKeys().clear();
            log.error(decode(-24542, 28141), x);
            return;
        } catch (RuntimeException | Error x) {
            selector.selectedKeys().clear();
            log.error(decode(-24513, 19377), x);
            return;
        }
        
        /** We don't iterate directly over selector.keys(), because we need to modify it */
        Set keySet = new HashSet(selector.keys());
        
        // Logs how many keys are about to be moved.
        log.message(decode(-24558, -25564) + keySet.size() + decode(-24557, -19938));
        
        // Walks a copy, because cancelling and the selectNow calls below change the old selector's
        // key set.
        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
            SelectionKey oldKey = (SelectionKey) it.next();
            ChannelHandler channelHandler = null;
            Object attachment = oldKey.attachment();
            // A non-handler attachment is only logged by its class name. Its key is still
            // cancelled below but never re-registered.
            if (attachment instanceof ChannelHandler) {
                channelHandler = (ChannelHandler) attachment;
                SocketLog.log(log, LogLevel.INFO, decode(-24563, 7077), channelHandler.getSocket());
            } else {
                log.warn(decode(-24521, -13085) + attachment.getClass().getName());
            }
            
            // The interest set must be read before cancel(), because afterwards interestOps()
            // throws CancelledKeyException.
            int interestOps;
            try {
                /** Transfer the interest to the new selector */
                interestOps = oldKey.interestOps();
                // Cancel plus selectNow removes this channel's key from the old selector before
                // the handler registers on the new one.
                oldKey.cancel();
                selector.selectNow();
            } catch (IOException x) {
                /** A problem with the old key does not wreck the loop */
                log.error(decode(-24518, -17264), x);
                // A failure here skips the key entirely. Its handler is neither re-registered nor
                // closed.
                continue;
            } catch (RuntimeException | Error x) {
                log.error(decode(-24514, -6046), x);
                continue;
            }
            if (channelHandler != null) {
                boolean registered;
                // The handler drops its reference to the old key before registering with the same
                // interest set on the new selector.
                channelHandler.releaseKey(oldKey);
                try {
                    // A false result or any exception counts as not registered.
                    registered = channelHandler.register(newSelector, interestOps);
                } catch (ClosedChannelException x) {
                    /** An exception does not wreck the loop */
                    registered = false;
                    log.message(decode(-24535, -2398));
                } catch (RuntimeException | Error x) {
                    /** An exception does not wreck the loop */
                    registered = false;
                    log.error(decode(-24550, -25486), x);
                }
                
                // An unregistered handler is notified, closed, removed from the deferred list
                // under batching and reported to the listener. closedCount is incremented even if
                // that cleanup threw.
                if (!registered) {
                    try {
                        channelHandler.handle(new ChannelException(decode(-24562, 812)));
                        channelHandler.close(null, false);
                        if (batching) {
                            flushDeferred(channelHandler);
                        }
                        if (listener != null) {
                            listener.channelClosed(channelHandler.getChannelId());
                        }
                    } catch (RuntimeException | Error x) {
                        logger.error(decode(-24528, -9294), x);
                    }
                    if (monitor != null) {
                        monitor.closedCount++;
                    }
                }
            }
        }
        
        try {
            // The old selector is closed after all keys have moved. A failure is only logged and
            // the swap still happens.
            selector.close();
        } catch (Throwable x) {
            log.warn(decode(-24545, -4262), x);
        }
        // From here on, select(), getSelector and selectorOf all use the new selector.
        selector = newSelector;
    }
    
    /**
     * Lists the current keys by remote port. quiet suppresses the count and the per-port lines,
     * leaving only invalid and zero-interest keys.
     */
    public void logKeys(boolean quiet, String s, DiagnosticLogger targetLog) {
        if (!targetLog.isEnabled()) {
            return;
        }
        
        try {
            Set<SelectionKey> keySet = selector.keys();
            if (!quiet) {
                targetLog.write(s + decode(-24556, -31737) + keySet.size());
            }
            
            for (Iterator it = keySet.iterator(); it.hasNext(); ) {
                SelectionKey key = (SelectionKey) it.next();
                // Casts the channel to SocketChannel. A key on another channel type throws
                // ClassCastException, which the catch below logs and which ends the listing.
                int port = ((SocketChannel) key.channel()).socket().getPort();
                if (!quiet) {
                    targetLog.write(s  + decode(-24522, -7072) + port);
                }
                
                // Validity is checked first, so interestOps() is only called on keys that are
                // still valid.
                if (!key.isValid()) {
                    targetLog.write(s + decode(-24548, -427) + port);
                } else {
                    int ops = key.interestOps();
                    if (ops == 0) {
                        targetLog.write(s + decode(-24553, 26261) + port);
                    }
                }
            }
        } catch (RuntimeException | Error x) {
            // Any runtime failure is written as one error line, and the rest of the keys are
            // skipped.
            targetLog.writeError(s + decode(-24560, 26262), x);
        }
    }
    
    /** Queue the handler, to be handled in the next cleanup phase */
    public void deferFlush(ChannelHandler channelHandler) {
        // Queues the handler for the drain in the next sweep. If add reports failure, only a
        // warning is logged.
        boolean added = deferredKeys.add(channelHandler);
        if (!added) {
            SocketLog.log(log, LogLevel.WARN, decode(-24533, 5319), channelHandler.getSocket());
        }
    }
    
    /**
     * Removes the handler from the deferred list and returns whether it was there. A miss is
     * logged at WARN, with a different text for closed and for open handlers.
     */
    public boolean flushDeferred(ChannelHandler channelHandler) {
        // Remove key from the list of those to be flushed in cleanup()
        
        boolean removed = deferredKeys.remove(channelHandler);
        // The miss branch does not change the list; it only chooses which warning to log.
        if (!removed) {
            if (channelHandler.isClosed()) {
                SocketLog.log(log, LogLevel.WARN, decode(-24523, -21967), channelHandler.getSocket());
            } else {
                SocketLog.log(log, LogLevel.WARN, decode(-24529, 12209), channelHandler.getSocket());
            }
        }
        
        return removed;
    }
    
    /**
     * Moves a live handler from the current list to the replacement list. The removal result is
     * ignored, so a handler that was not queued is still added, after flushDeferred has logged its
     * warning.
     */
    private void flushAndQueue(ChannelHandler channelHandler, IntrusiveList newSnapshot) {
        flushDeferred(channelHandler);
        boolean ok = newSnapshot.add(channelHandler);
        if (!ok) {
            // Only a failed add to the replacement list is logged; the handler stays out of that
            // list.
            SocketLog.log(log, LogLevel.WARN, decode(-24571, 27738), channelHandler.getSocket());
        }
    }
    
    /**
     * Package-level access to the trace log used for the phase markers.
     */
    static DiagnosticLogger getTraceLog() {
        return debugLog;
    }
    
    /**
     * Reads the field directly, so the caller gets whichever selector is current after any reopen.
     */
    static Selector selectorOf(SelectorLoop loop) {
        return loop.selector;
    }
    
    /**
     * Package-level access to the error logger.
     */
    static ProxyLogger getLogger() {
        return logger;
    }
    
    static {
        // Unpacks the string table into 59 slots; pos counts the slots filled so far.
        String[] data = new String[59];
        int pos = 0;
        String blocks = "";
        int blockLen = blocks.length();
        // id holds the current chunk length as a char, and key is the XOR base for the first
        // packed table.
        char id = '1';
        int key = 23;
        boolean lastBlocks = false;
        int offset = -1;
        
        // Split the packed tables into chunks, each preceded by its length, and unmask each chunk
        while (true) {
            // Steps past the length char, so the chunk starts right after it.
            offset++;
            // offset + id adds the char's numeric value, so the substring is exactly one chunk
            // long.
            char[] buffer = blocks.substring(offset, offset + id).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position. Position 8 uses the same mask
                // as position 1, since 8 % 7 = 1.
                switch (i % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // Each char is XORed with key ^ mask. XOR is its own inverse, so applying the same
                // mask again would restore the packed value.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                i++;
            } while (i < buffer.length);
            // Each unmasked chunk fills the next slot in order, so the slot index equals the
            // chunk's position in the packed data.
            data[pos++] = new String(buffer).intern();
            
            // Moves to the char just after the chunk, which holds the next chunk's length if any
            // data remains.
            offset += id;
            if (offset < blockLen) {
                id = blocks.charAt(offset);
            } else if (!lastBlocks) {
                blocks = "";
                blockLen = blocks.length();
                id = ' ';
                offset = -1;
                key = 100;
                lastBlocks = true;
            } else {
                break;
            }
        }
        
        // Both tables are assigned before the first decode call below. decode indexes these
        // arrays, so this order is required.
        encodedStrings = data;
        decodedStrings = new String[59];
        // The logger name comes from the table like every other string here.
        logger = ProxyLogger.getLogger(decode(-24527, 30182));
        // The sweep interval and the timer period are read from Config, with defaults of 10000 ms
        // and 2500 ms.
        cleanupInterval = Config.getInt(decode(-24536, 2762), 10000);
        timerPeriod = Config.getInt(decode(-24531, -20882), 2500);
        // The socket log is built from three table strings.
        log = SocketLog.create(decode(-24540, -5791), decode(-24566, 7414), decode(-24520, -8784));
        // The debug, key and select logs share their first table string and differ in the other
        // two.
        debugLog = DiagnosticLogger.getLogger(decode(-24544, -26291), decode(-24519, 5541), decode(-24567, -14631));
        keyLog = DiagnosticLogger.getLogger(decode(-24544, -26291), decode(-24534, 16303), decode(-24568, -6799));
        selectLog = DiagnosticLogger.getLogger(decode(-24544, -26291), decode(-24538, 5402), decode(-24567, -14631));
        // One Scheduler serves every instance; each constructor adds its own LoopTask to it.
        timer = new Scheduler(decode(-24526, -26122));
    }
    
    /**
     * Returns the string for a slot, building and caching it on first use. The seed only matters
     * on that first call for a given slot; later calls return the cached string whatever seed they
     * pass.
     */
    private static String decode(int code, int seed) {
        
        // The slot is the low 16 bits of code XOR 0xa03c. Example: a code equal to 0xffffa03c
        // selects slot 0. The result must fall below 59, or the array access throws.
        int index = (code ^ 0xffffa03c) & 0xffff;
        // A null slot means this string has not been built yet.
        if (decodedStrings[index] == null) {
            int counter = 0;
            
            // Works on a fresh char array, so the packed table entry itself is never changed.
            char[] chars = encodedStrings[index].toCharArray();
            int part2;
            // The low byte of the first char selects part2 from the 256-entry table.
            switch (chars[counter] & 255) {
                case 0:
                    part2 = 220;
                    break;
                case 1:
                    part2 = 56;
                    break;
                case 2:
                    part2 = 70;
                    break;
                case 3:
                    part2 = 181;
                    break;
                case 4:
                    part2 = 20;
                    break;
                case 5:
                    part2 = 4;
                    break;
                case 6:
                    part2 = 84;
                    break;
                case 7:
                    part2 = 127;
                    break;
                case 8:
                    part2 = 174;
                    break;
                case 9:
                    part2 = 188;
                    break;
                case 10:
                    part2 = 107;
                    break;
                case 11:
                    part2 = 160;
                    break;
                case 12:
                    part2 = 221;
                    break;
                case 13:
                    part2 = 158;
                    break;
                case 14:
                    part2 = 37;
                    break;
                case 15:
                    part2 = 44;
                    break;
                case 16:
                    part2 = 159;
                    break;
                case 17:
                    part2 = 14;
                    break;
                case 18:
                    part2 = 63;
                    break;
                case 19:
                    part2 = 108;
                    break;
                case 20:
                    part2 = 55;
                    break;
                case 21:
                    part2 = 71;
                    break;
                case 22:
                    part2 = 134;
                    break;
                case 23:
                    part2 = 245;
                    break;
                case 24:
                    part2 = 171;
                    break;
                case 25:
                    part2 = 237;
                    break;
                case 26:
                    part2 = 144;
                    break;
                case 27:
                    part2 = 15;
                    break;
                case 28:
                    part2 = 40;
                    break;
                case 29:
                    part2 = 103;
                    break;
                case 30:
                    part2 = 50;
                    break;
                case 31:
                    part2 = 86;
                    break;
                case 32:
                    part2 = 184;
                    break;
                case 33:
                    part2 = 94;
                    break;
                case 34:
                    part2 = 247;
                    break;
                case 35:
                    part2 = 67;
                    break;
                case 36:
                    part2 = 167;
                    break;
                case 37:
                    part2 = 179;
                    break;
                case 38:
                    part2 = 131;
                    break;
                case 39:
                    part2 = 104;
                    break;
                case 40:
                    part2 = 16;
                    break;
                case 41:
                    part2 = 64;
                    break;
                case 42:
                    part2 = 145;
                    break;
                case 43:
                    part2 = 222;
                    break;
                case 44:
                    part2 = 223;
                    break;
                case 45:
                    part2 = 136;
                    break;
                case 46:
                    part2 = 224;
                    break;
                case 47:
                    part2 = 214;
                    break;
                case 48:
                    part2 = 198;
                    break;
                case 49:
                    part2 = 66;
                    break;
                case 50:
                    part2 = 85;
                    break;
                case 51:
                    part2 = 183;
                    break;
                case 52:
                    part2 = 113;
                    break;
                case 53:
                    part2 = 156;
                    break;
                case 54:
                    part2 = 75;
                    break;
                case 55:
                    part2 = 157;
                    break;
                case 56:
                    part2 = 139;
                    break;
                case 57:
                    part2 = 81;
                    break;
                case 58:
                    part2 = 218;
                    break;
                case 59:
                    part2 = 152;
                    break;
                case 60:
                    part2 = 203;
                    break;
                case 61:
                    part2 = 89;
                    break;
                case 62:
                    part2 = 233;
                    break;
                case 63:
                    part2 = 164;
                    break;
                case 64:
                    part2 = 30;
                    break;
                case 65:
                    part2 = 3;
                    break;
                case 66:
                    part2 = 80;
                    break;
                case 67:
                    part2 = 239;
                    break;
                case 68:
                    part2 = 230;
                    break;
                case 69:
                    part2 = 227;
                    break;
                case 70:
                    part2 = 195;
                    break;
                case 71:
                    part2 = 69;
                    break;
                case 72:
                    part2 = 246;
                    break;
                case 73:
                    part2 = 121;
                    break;
                case 74:
                    part2 = 31;
                    break;
                case 75:
                    part2 = 129;
                    break;
                case 76:
                    part2 = 205;
                    break;
                case 77:
                    part2 = 191;
                    break;
                case 78:
                    part2 = 58;
                    break;
                case 79:
                    part2 = 201;
                    break;
                case 80:
                    part2 = 111;
                    break;
                case 81:
                    part2 = 226;
                    break;
                case 82:
                    part2 = 212;
                    break;
                case 83:
                    part2 = 238;
                    break;
                case 84:
                    part2 = 235;
                    break;
                case 85:
                    part2 = 140;
                    break;
                case 86:
                    part2 = 92;
                    break;
                case 87:
                    part2 = 147;
                    break;
                case 88:
                    part2 = 194;
                    break;
                case 89:
                    part2 = 74;
                    break;
                case 90:
                    part2 = 99;
                    break;
                case 91:
                    part2 = 163;
                    break;
                case 92:
                    part2 = 168;
                    break;
                case 93:
                    part2 = 91;
                    break;
                case 94:
                    part2 = 79;
                    break;
                case 95:
                    part2 = 170;
                    break;
                case 96:
                    part2 = 234;
                    break;
                case 97:
                    part2 = 124;
                    break;
                case 98:
                    part2 = 155;
                    break;
                case 99:
                    part2 = 138;
                    break;
                case 100:
                    part2 = 38;
                    break;
                case 101:
                    part2 = 135;
                    break;
                case 102:
                    part2 = 255;
                    break;
                case 103:
                    part2 = 100;
                    break;
                case 104:
                    part2 = 122;
                    break;
                case 105:
                    part2 = 236;
                    break;
                case 106:
                    part2 = 97;
                    break;
                case 107:
                    part2 = 43;
                    break;
                case 108:
                    part2 = 82;
                    break;
                case 109:
                    part2 = 42;
                    break;
                case 110:
                    part2 = 166;
                    break;
                case 111:
                    part2 = 211;
                    break;
                case 112:
                    part2 = 165;
                    break;
                case 113:
                    part2 = 78;
                    break;
                case 114:
                    part2 = 204;
                    break;
                case 115:
                    part2 = 109;
                    break;
                case 116:
                    part2 = 176;
                    break;
                case 117:
                    part2 = 87;
                    break;
                case 118:
                    part2 = 102;
                    break;
                case 119:
                    part2 = 48;
                    break;
                case 120:
                    part2 = 252;
                    break;
                case 121:
                    part2 = 126;
                    break;
                case 122:
                    part2 = 10;
                    break;
                case 123:
                    part2 = 241;
                    break;
                case 124:
                    part2 = 62;
                    break;
                case 125:
                    part2 = 219;
                    break;
                case 126:
                    part2 = 199;
                    break;
                case 127:
                    part2 = 24;
                    break;
                case 128:
                    part2 = 27;
                    break;
                case 129:
                    part2 = 45;
                    break;
                case 130:
                    part2 = 154;
                    break;
                case 131:
                    part2 = 110;
                    break;
                case 132:
                    part2 = 47;
                    break;
                case 133:
                    part2 = 5;
                    break;
                case 134:
                    part2 = 34;
                    break;
                case 135:
                    part2 = 17;
                    break;
                case 136:
                    part2 = 112;
                    break;
                case 137:
                    part2 = 186;
                    break;
                case 138:
                    part2 = 232;
                    break;
                case 139:
                    part2 = 250;
                    break;
                case 140:
                    part2 = 114;
                    break;
                case 141:
                    part2 = 105;
                    break;
                case 142:
                    part2 = 185;
                    break;
                case 143:
                    part2 = 32;
                    break;
                case 144:
                    part2 = 33;
                    break;
                case 145:
                    part2 = 175;
                    break;
                case 146:
                    part2 = 26;
                    break;
                case 147:
                    part2 = 36;
                    break;
                case 148:
                    part2 = 77;
                    break;
                case 149:
                    part2 = 180;
                    break;
                case 150:
                    part2 = 60;
                    break;
                case 151:
                    part2 = 11;
                    break;
                case 152:
                    part2 = 132;
                    break;
                case 153:
                    part2 = 52;
                    break;
                case 154:
                    part2 = 19;
                    break;
                case 155:
                    part2 = 29;
                    break;
                case 156:
                    part2 = 90;
                    break;
                case 157:
                    part2 = 244;
                    break;
                case 158:
                    part2 = 182;
                    break;
                case 159:
                    part2 = 187;
                    break;
                case 160:
                    part2 = 6;
                    break;
                case 161:
                    part2 = 149;
                    break;
                case 162:
                    part2 = 88;
                    break;
                case 163:
                    part2 = 193;
                    break;
                case 164:
                    part2 = 213;
                    break;
                case 165:
                    part2 = 0;
                    break;
                case 166:
                    part2 = 53;
                    break;
                case 167:
                    part2 = 229;
                    break;
                case 168:
                    part2 = 150;
                    break;
                case 169:
                    part2 = 59;
                    break;
                case 170:
                    part2 = 101;
                    break;
                case 171:
                    part2 = 21;
                    break;
                case 172:
                    part2 = 231;
                    break;
                case 173:
                    part2 = 68;
                    break;
                case 174:
                    part2 = 13;
                    break;
                case 175:
                    part2 = 28;
                    break;
                case 176:
                    part2 = 153;
                    break;
                case 177:
                    part2 = 206;
                    break;
                case 178:
                    part2 = 51;
                    break;
                case 179:
                    part2 = 25;
                    break;
                case 180:
                    part2 = 151;
                    break;
                case 181:
                    part2 = 9;
                    break;
                case 182:
                    part2 = 196;
                    break;
                case 183:
                    part2 = 240;
                    break;
                case 184:
                    part2 = 177;
                    break;
                case 185:
                    part2 = 119;
                    break;
                case 186:
                    part2 = 146;
                    break;
                case 187:
                    part2 = 172;
                    break;
                case 188:
                    part2 = 169;
                    break;
                case 189:
                    part2 = 209;
                    break;
                case 190:
                    part2 = 248;
                    break;
                case 191:
                    part2 = 202;
                    break;
                case 192:
                    part2 = 137;
                    break;
                case 193:
                    part2 = 143;
                    break;
                case 194:
                    part2 = 83;
                    break;
                case 195:
                    part2 = 254;
                    break;
                case 196:
                    part2 = 173;
                    break;
                case 197:
                    part2 = 253;
                    break;
                case 198:
                    part2 = 242;
                    break;
                case 199:
                    part2 = 251;
                    break;
                case 200:
                    part2 = 49;
                    break;
                case 201:
                    part2 = 207;
                    break;
                case 202:
                    part2 = 72;
                    break;
                case 203:
                    part2 = 18;
                    break;
                case 204:
                    part2 = 46;
                    break;
                case 205:
                    part2 = 1;
                    break;
                case 206:
                    part2 = 210;
                    break;
                case 207:
                    part2 = 216;
                    break;
                case 208:
                    part2 = 128;
                    break;
                case 209:
                    part2 = 93;
                    break;
                case 210:
                    part2 = 217;
                    break;
                case 211:
                    part2 = 73;
                    break;
                case 212:
                    part2 = 243;
                    break;
                case 213:
                    part2 = 39;
                    break;
                case 214:
                    part2 = 35;
                    break;
                case 215:
                    part2 = 57;
                    break;
                case 216:
                    part2 = 116;
                    break;
                case 217:
                    part2 = 208;
                    break;
                case 218:
                    part2 = 95;
                    break;
                case 219:
                    part2 = 96;
                    break;
                case 220:
                    part2 = 200;
                    break;
                case 221:
                    part2 = 22;
                    break;
                case 222:
                    part2 = 76;
                    break;
                case 223:
                    part2 = 130;
                    break;
                case 224:
                    part2 = 2;
                    break;
                case 225:
                    part2 = 249;
                    break;
                case 226:
                    part2 = 115;
                    break;
                case 227:
                    part2 = 120;
                    break;
                case 228:
                    part2 = 192;
                    break;
                case 229:
                    part2 = 117;
                    break;
                case 230:
                    part2 = 65;
                    break;
                case 231:
                    part2 = 142;
                    break;
                case 232:
                    part2 = 228;
                    break;
                case 233:
                    part2 = 23;
                    break;
                case 234:
                    part2 = 125;
                    break;
                case 235:
                    part2 = 225;
                    break;
                case 236:
                    part2 = 54;
                    break;
                case 237:
                    part2 = 178;
                    break;
                case 238:
                    part2 = 141;
                    break;
                case 239:
                    part2 = 148;
                    break;
                case 240:
                    part2 = 12;
                    break;
                case 241:
                    part2 = 7;
                    break;
                case 242:
                    part2 = 215;
                    break;
                case 243:
                    part2 = 189;
                    break;
                case 244:
                    part2 = 123;
                    break;
                case 245:
                    part2 = 161;
                    break;
                case 246:
                    part2 = 106;
                    break;
                case 247:
                    part2 = 41;
                    break;
                case 248:
                    part2 = 98;
                    break;
                case 249:
                    part2 = 61;
                    break;
                case 250:
                    part2 = 8;
                    break;
                case 251:
                    part2 = 162;
                    break;
                case 252:
                    part2 = 133;
                    break;
                case 253:
                    part2 = 118;
                    break;
                case 254:
                    part2 = 197;
                    break;
                default:
                    part2 = 190;
                    break;
            }
            
            // Splits the seed into its low and high bytes and subtracts part2 from each, wrapping
            // into 0..255. Example: a low byte of 10 with part2 of 20 gives -10, which becomes
            // 246.
            int key1a = seed & 255, key1b = (seed & 65535) >>> 8, key2a = key1a - part2, key2b = key1b - part2;
            if (key2a < 0) {
                key2a += 256;
            }
            if (key2b < 0) {
                key2b += 256;
            }
            
            // Even positions use key2a and odd positions use key2b. After each char, its key is
            // rotated right by three bits within a byte and XORed with the char just produced, so
            // each key depends on all earlier output of its parity. Example: a key of 0x01 rotates
            // to 0x20.
            while (counter < chars.length) {
                int i = counter % 2;
                switch (i) {
                    case 0:
                        chars[counter] = (char) (chars[counter] ^ key2a);
                        int d = chars[counter];
                        key2a = (key2a >>> 3 | key2a << 5) ^ d;
                        key2a &= 0xff;
                        break;
                    case 1:
                        chars[counter] = (char) (chars[counter] ^ key2b);
                        int d1 = chars[counter];
                        key2b = (key2b >>> 3 | key2b << 5) ^ d1;
                        key2b &= 0xff;
                        break;
                }
                
                ++counter;
            }
            
            // The interned result is cached, so every later call for this slot returns the same
            // instance.
            decodedStrings[index] = new String(chars).intern();
        }
        
        // Returns the cached string whether it was built on this call or an earlier one.
        return decodedStrings[index];
    }
    
    /** Look up table for decoded strings */
    private static final String[] decodedStrings;
    
    /** Look up table for encoded strings */
    private static final String[] encodedStrings;
}
