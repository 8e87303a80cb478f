/*
 * Runs as a thread that reads UTF-8 lines from a remote stream, drops KEEPALIVE lines, splits the
 * rest at the first '|' and hands prefix and body to a MessageListener as a reply, notify or
 * remote request. The listener's three flags, read once in the constructor, fix the thread name,
 * the logger and the classification. Read failures, end of stream, protocol errors and keepalive
 * timeouts go to the ExceptionListener, which gets this object so it can call quit. quit sets the
 * stop flag, cancels the keepalive timer and closes the stream so a blocked read returns.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ProtocolException;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReceiver extends Thread implements Quittable {

    private final Logger _replyLog;
    private final Logger _notifyLog;
    private final Logger _keepaliveLog;
    private final Logger _statsLog;
        
    private final String _name;
    private final String _fullName;

    private InputStream _remoteStream;
    private LineNumberReader _remoteReader;

    private final boolean _doReplies;
    private final boolean _doNotifies;
    private final boolean _doRemoteReq;
        
    private MessageListener _messageListener;
    private ExceptionListener _exceptionListener;

    /**
     * Last roundtrip samples, at most 100, guarded by synchronizing on the list; filled only while
     * stats trace logging is on.
     */
    private List<Long> _roundtrips;
    /**
     * Total samples taken; each 100th one triggers a stats line.
     */
    private int _roundtripCount;

    /**
     * Configurable timeout to close a connection that is no long responding
     */
    private long _keepaliveTimeout;
    /**
     * Daemon timer, so a pending keepalive check does not keep the JVM alive; quit cancels it.
     */
    private final Timer _keepaliveWaiter = new Timer(true); // daemon=true
    
    /**
     * Time of the last completed read, written by the reading thread and read by the keepalive
     * task, hence volatile.
     */
    private volatile long _lastTime;
    
    /**
     * Set by quit and checked by the read loop and the timer task; once true it is never reset.
     */
    private volatile boolean _stop;

    public MessageReceiver(String connectionName, String streamSuffix, InputStream remoteStream, 
                MessageListener messageListener, ExceptionListener exceptionListener,
                long keepaliveTimeout) {
        // getDescr is static because it runs inside the super call, before any field is assigned.
        super(connectionName + " " + getDescr(messageListener));
        _name = connectionName;
        _fullName = getDescr(messageListener) + " '" + _name + streamSuffix + "'";
        _replyLog = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".receiver.reply");
        _notifyLog = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".receiver.notify");
        _keepaliveLog = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".receiver.keepalive");
        _statsLog = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".receiver.stats");
        
        _remoteStream = remoteStream;
        _remoteReader = new LineNumberReader(new InputStreamReader(remoteStream, StandardCharsets.UTF_8));

        _doReplies = messageListener.isForReplies();
        _doNotifies = messageListener.isForNotifies();
        _doRemoteReq = messageListener.isForRemoteRequests();
        
        // A receiver must handle replies or notifies; getDescr, getStreamDescr and onMessage all
        // assume one of them.
        assert(_doReplies || _doNotifies);

        _messageListener = messageListener;
        _exceptionListener = exceptionListener;
        
        _roundtrips = new LinkedList<Long>();
        _roundtripCount = 0;
        
        _keepaliveTimeout = keepaliveTimeout;
        
            _stop = false;
    }
    
    /**
     * When replies are handled, remote requests take precedence over notifies in the label;
     * without replies only notifies are possible.
     */
    private static String getDescr(MessageListener messageListener) {
        boolean doReplies = messageListener.isForReplies();
        boolean doNotifies = messageListener.isForNotifies();
        boolean doRemoteReq = messageListener.isForRemoteRequests();

        if (doReplies) {
            if (doRemoteReq) {
                return "Reply&Request Receiver";
            } else if (doNotifies) {
                return "Reply&Notify Receiver";
            } else {
                return "Reply Receiver";
            }
            
        } else {
            assert doNotifies;
            return "Notify Receiver";
        }    
    }
    
    /**
     * Lifecycle messages go to the reply logger when replies are handled, otherwise to the notify
     * logger.
     */
    private Logger getLifecycleLogger() {
        if (_doReplies) {
            return _replyLog;
        } else {
            assert _doNotifies;
            return _notifyLog;
        }
    }    
    private String getStreamDescr() {
        if (_doReplies) {
            if (_doRemoteReq) {
                return "reply&request stream";
            } else if (_doNotifies) {
                return "reply&notify stream";
            } else {
                return "reply stream";
            }
        } else {
            assert _doNotifies;
            return "notify stream";
        }    
    }
    
    /**
     * Forwards only when this receiver takes unsolicited input (notifies or remote requests); a
     * pure reply receiver does nothing.
     */
    public void startAcceptingRemoteMessages() {
        if (_doNotifies || _doRemoteReq) {
            _messageListener.startAcceptingRemoteMessages();
        }
    }

    public void run() {
        // quit may already have run before the thread started.
        if (_stop) {
            return;
        }
        getLifecycleLogger().info(_fullName + " starting...");
        
        // Seeds the keepalive clock so the first check measures from thread start.
        _lastTime = System.currentTimeMillis();
        
        if (_keepaliveTimeout > 0) { 
            try {
                // The first check fires after a full timeout and then reschedules itself; if quit
                // already cancelled the timer, schedule throws and the thread exits.
                _keepaliveWaiter.schedule(getRecurrentKeepaliveWaiter(), _keepaliveTimeout);
            } catch (Exception e) {
                if (_stop) {
                    return;
                }
                getLifecycleLogger().warn(_fullName + " keepalive timer issue", e);
            }
        }
        
        // Only the first line can carry a byte order mark.
        boolean starting = true;
        do {
            String line = null;
            try {
                line = _remoteReader.readLine();
                // Any line, keepalive included, counts as activity for the keepalive timer.
                _lastTime = System.currentTimeMillis();
            } catch (Throwable t) {
                // A read failure after quit is the expected result of closing the stream, so it is
                // not reported.
                if (_stop) {
                    break;
                }
                _exceptionListener.onException(this, "read error", new ConnectionException(
                    "Exception caught while reading from the " + getStreamDescr() + ": " + t.getMessage(),t));
                break;
            }
            
            if (_stop) {
                break;
            }
            
            // readLine returns null at end of stream.
            if (line == null) {
                // remote closed connection
                _exceptionListener.onException(this, "input closed", new ConnectionException(
                    "Unexpected end of " + getStreamDescr() + " reached", new EOFException()));
                break;
            }
            
            if (starting) {
                // A leading U+FEFF is stripped from the first line so the prefix parses cleanly.
                if (line.length() > 0 && line.charAt(0) == 0xFEFF) {
                    line = line.substring(1);
                }
                starting = false;
            }
                
            try {
                // An error while handling one line is reported but does not end the loop; reading
                // goes on unless the exception listener calls quit.
                onMessage(line);
            } catch (ProtocolException e) {
                _exceptionListener.onException(this, "protocol error", e);
            } catch (Throwable t) {
                _exceptionListener.onException(this, "interrupted", new ConnectionException(
                    "Exception caught while reading from the " + getStreamDescr() + ": " + t.getMessage(),t));
            }
        } while (!_stop);
        getLifecycleLogger().info(_fullName + " stopped");
    }
    
    /**
     * Returns at once if already stopped, so repeated calls have no effect.
     */
    public void quit(String publicReason) { /* Quittable */
        if (_stop) {
            return;
        }
        // The flag is set before closing so the reader treats the read failure that follows as a
        // normal stop.
        _stop = true;
        getLifecycleLogger().info(_fullName + " closed with reason: " + publicReason);
        _keepaliveWaiter.cancel();
        interrupt();
        Thread.yield();
        try {
            // Closing the stream unblocks a readLine that interruption alone may not end; errors
            // on close are ignored.
            _remoteStream.close();
        } catch(Exception e) {}
    }
    
    /**
     * Each task checks once and, if time remains, schedules a new task for the remainder; after a
     * timeout nothing is rescheduled.
     */
    private TimerTask getRecurrentKeepaliveWaiter() {
        return new TimerTask(){
            public void run() { 
                long elapsedTime = System.currentTimeMillis() - _lastTime;
                // With a 10000 ms timeout and the last line read 4000 ms ago, the next check runs
                // in 6000 ms; after 10000 ms or more of idle time the timeout is reported.
                if (elapsedTime >= _keepaliveTimeout) {
                    if (!_stop) {
                        // closing is left to _exceptionListener
                        _exceptionListener.onException(MessageReceiver.this, "keepalive timeout", 
                            new ConnectionException(true, "Timeout waiting for keepalive"));
                        getLifecycleLogger().info(_fullName + " timed out waiting for keeaplive.");
                    }
                } else {
                    // Removes cancelled tasks from the timer queue before queuing the next one.
                    _keepaliveWaiter.purge();
                    _keepaliveWaiter.schedule(getRecurrentKeepaliveWaiter(), _keepaliveTimeout - elapsedTime);
                }
            }
        };
    }
    
    /**
     * Classifies one line and dispatches it to the listener; exceptions thrown by the listener
     * propagate to run.
     */
    private void onMessage(String message) throws ProtocolException {
        // Keepalive lines are only logged: at debug on reply streams, at trace on notify streams.
        if (message.equals("KEEPALIVE")) {
            // ignore
            if (_doReplies) {
                if (_keepaliveLog.isDebugEnabled()) {
                    _keepaliveLog.debug("Received reply: '" + message + "'...");
                }
            } else {
                if (_keepaliveLog.isTraceEnabled()) {
                    _keepaliveLog.trace("Received notify: '" + message + "'...");
                }
            }
            return;
        }
        
        int sep = message.indexOf('|');
        // sep is -1 when there is no '|' and 0 when the prefix is empty, and both are dropped; for
        // 'abc|x|y' the prefix is 'abc' and the body 'x|y'.
        if (sep < 1) {
            // For now, ignore unclear messages.
            getLifecycleLogger().warn("Discarded malformed Remote Server message: '" + message + "'");
            return;
        }
        String msgPrefix = message.substring(0, sep);
        String msgBody = message.substring(sep+1);

        boolean isNotify = false;
        boolean isRemoteReq = false;
        
        // On a reply stream the listener decides whether a line is a notify or a remote request;
        // anything else is a reply.
        if (_doReplies) {
            if (_doNotifies) {
                isNotify = _messageListener.isNotify(msgPrefix, msgBody);
            }
            if (_doRemoteReq) {
                isRemoteReq = _messageListener.isRemoteRequest(msgPrefix, msgBody); 
            }
            assert (!isNotify || !isRemoteReq);
            
        } else {
            assert _doNotifies;
            
            // A notify-only stream treats every line as a notify.
            isNotify = true;
            isRemoteReq = false;
        }
        
        if (isNotify) {
            if (_notifyLog.isTraceEnabled()) {
                _notifyLog.trace("Received notify: '" + message + "'...");
            }
            if (_statsLog.isTraceEnabled()) {
                // Stats treat the prefix as the sender's timestamp in milliseconds; a non-numeric
                // prefix throws, the catch below swallows it, and no sample is taken.
                try {
                    long millis = Long.parseLong(msgPrefix);
                    long now = System.currentTimeMillis();
                    long roundtrip = now - millis;
                    Long[] trips = null;
                    final int OPERATIVE_WIN = 100;
                    synchronized (_roundtrips) {
                        _roundtrips.add(roundtrip);
                        
                        // Sliding window: the oldest sample is dropped once more than 100 are
                        // held.
                        if (_roundtrips.size() > OPERATIVE_WIN) {
                            _roundtrips.remove(0);
                        }
                        _roundtripCount++;
                        // The count reaches a multiple of 100 only after at least 100 samples, so
                        // the window is full and the copy has exactly 100 entries.
                        if (_roundtripCount % OPERATIVE_WIN == 0) {
                            trips = new Long[OPERATIVE_WIN];
                            trips = _roundtrips.toArray(trips);
                        }
                    }
                    if (trips != null) {
                        // Mean and population standard deviation are computed outside the lock on
                        // the copied window; if all 100 samples are 20 ms, the mean is 20 and
                        // sigma 0.
                        double media = 0;
                        for (int i=0; i<OPERATIVE_WIN; i++) {
                            media += trips[i];
                        }
                        media /= OPERATIVE_WIN;
                        double scarto = 0;
                        for (int i=0; i<OPERATIVE_WIN; i++) {
                            scarto += (trips[i]-media)*(trips[i]-media);
                        }
                        double sigma = Math.sqrt(scarto/OPERATIVE_WIN);
                        _statsLog.trace("Average roundtrip was: " + media + " +/- " + sigma + " msecs");
                    }                    
                } catch (RuntimeException ee) {}
            }
            
            _messageListener.onNotifyReceived(msgBody);
        } else if (isRemoteReq) {
            if (_replyLog.isDebugEnabled()) {
                _replyLog.debug("Received remote request: '" + message + "'...");
            }
            _messageListener.onRemoteRequestReceived(msgPrefix, msgBody);
        } else {
            if (_replyLog.isDebugEnabled()) {
                _replyLog.debug("Received reply: '" + message + "'...");
            }
            _messageListener.onReplyReceived(msgPrefix, msgBody);
        }
    }
    
    /**
     * True once quit has run.
     */
    public boolean isClosed() {
        return _stop;
    }
}
