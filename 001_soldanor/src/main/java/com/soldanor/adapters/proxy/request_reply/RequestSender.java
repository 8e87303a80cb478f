/*
 * Sends text requests over an output stream as lines of the form "id|body" and matches the
 * replies, read back by a companion MessageReceiver, to the callers waiting for them. A caller
 * registers a Request in the pending map and enqueues its key. The sender thread drains the queue
 * in batches, writes and flushes, and then either drops the entry (replies to remote requests) or
 * leaves it until a reply, a timeout or quit removes it. Deadlines sit in a list in expiry order
 * that a task on a shared timer sweeps, and the pending map's monitor guards the map, that list
 * and the scheduling flag. The thread must be started for anything to be written; quit wakes it,
 * fails every waiting caller and, on exit, the receiver is stopped.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.RemotingException;
import com.soldanor.adapters.proxy.RemotingProtocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestSender extends Thread implements Quittable {
        
    private final Logger _log;
    private final String _name;
    private final String _fullName;
    private final String _sessionId;
    /**
     * Counter behind nextRequestId, incremented only under this object's monitor.
     */
    private long _requestId;
        
    /**
     * List of request ids accumulated for sending.
     */
    private final List<String> _requestQueue;
    /**
     * Map where keys are ids as sent in the protocol and values are Request
     * instances, representing the pending requests: a request stays in
     * this map until it is written (for replies to remote requests) or until
     * its reply is received or it times out. Any requests still in this map
     * on close are failed as disconnected.
     */
    private final Map<String, Request> _pendingRequests;
    /**
     * Timeout checks of the pending requests, in order of expiration.
     */
    private final MyDoublyLinkedList _pendingChecks;
    /**
     * The timer reference used to place timeout checks. 
     */
    private static Timer checkTimer = new Timer(true);
    /**
     * Set while a timeout check task is scheduled.
     */
    private boolean checkTaskPending = false;

    /**
     * When true, onReplyReceived treats id "1" as the RAC message; remoteCredentialsReceived
     * records that this slot is used up, either by that message or by the first other reply.
     */
    private volatile boolean _supportRemoteCredentials = true;
    private volatile boolean remoteCredentialsReceived = false;

    /**
     * Where requests must be sent.
     */
    private final PrintWriter _requestWriter;
    /**
     * Timeout for waiting a reply. A negative value is interpreted as infinite.
     */
    private final long _timeout;
    /**
     * Keepalive timeout passed to the reply receiver.
     */
    private final long _keepaliveTimeout;
    /**
     * Reader of replies from remote.
     */
    private final MessageReceiver _replyReceiver;
    /**
     * Listener notified of errors.
     */
    private final ExceptionListener _exceptionListener;
    /**
     * Optional listener for statistics.
     */
    private final StatisticsListener _statisticsListener;
    /**
     * Executor to call the StatisticsListener asynchronously.
     */
    private final ExecutorService _statisticsNotifier; 
    /**
     * Quit flag.
     */
    private volatile boolean _stop;
    /**
     * Current quit public reason.
     */
    private volatile String _stopPublicReason;

    /**
     * Read only after the write loop ends; when true, a close message carrying the quit reason is
     * written before the stream is closed.
     */
    private volatile boolean _supportCloseMessage;

    /**
     * Builds an inert sender with no streams: _stop starts true, so run returns at once, isClosed
     * reports true and any sendRequest call fails the request as disconnected instead of queuing
     * it.
     */
    public RequestSender(String name, String suffix) {
        super(name + " Request Sender");
        _name = name;
        _fullName = _name + suffix;
        _log = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".sender");
        String time = Long.toHexString(System.currentTimeMillis());
        // Left-pads the hex time to 16 chars: for a time of "abc", the 19-char string
        // "0000000000000000abc" is cut after 3 chars, leaving 13 zeros then "abc".
        _sessionId = ("0000000000000000" + time).substring(time.length()); // 16
                                                                           // long
                                                                           // hexadecimal
                                                                           // timestamp.
        _requestId = 0;
        
        _keepaliveTimeout = -1;
        _requestQueue = new LinkedList<>();
        _timeout = -1;
        _pendingRequests = new HashMap<>();
        _pendingChecks = null;
        _exceptionListener = null;
        _requestWriter = null;
        _replyReceiver = null;
        _statisticsListener = null;
        _statisticsNotifier = null;
        
        _supportCloseMessage = false;
        _stopPublicReason = null;
        _stop = true;
    }
    
    /**
     * timeout is in milliseconds and a negative value disables timeout checks, so no check list is
     * allocated; kt is handed to the MessageReceiver as its keepalive timeout. Whether
     * remoteMsgListener is null decides which reply listener the receiver gets.
     */
    public RequestSender(String name, String suffix,
            OutputStream requestStream,
            InputStream replyStream,
            MessageListener remoteMsgListener,
            long timeout,
            final ExceptionListener exceptionListener,
            long kt,
            StatisticsListener statisticsListener
    ) {
        super(name + " Request Sender");
        _name = name;
        _fullName = _name + suffix;
        _log = LoggerFactory.getLogger("SoldanorProxyAdapters." + _name + ".sender");
        String time = Long.toHexString(System.currentTimeMillis());
        _sessionId = ("0000000000000000" + time).substring(time.length()); // 16
                                                                           // long
                                                                           // hexadecimal
                                                                           // timestamp.
        _requestId = 0;
        
        _keepaliveTimeout = kt;
        _requestQueue = new LinkedList<>();
        _timeout = timeout;
        _pendingRequests = new HashMap<>();
        // Each later use of _pendingChecks is behind a _timeout >= 0 test or a non-null req.check,
        // so the null list is never touched.
        if (_timeout >= 0) {
            _pendingChecks = new MyDoublyLinkedList();
        } else {
            _pendingChecks = null;
        }
        _exceptionListener = exceptionListener;
        _requestWriter = new PrintWriter(new OutputStreamWriter(requestStream, StandardCharsets.UTF_8));
        // Receiver errors are re-reported with this sender as the source, so the owner sees one
        // Quittable for the whole channel.
        ExceptionListener delegatedExceptionListener = new ExceptionListener() {
            public void onException(Quittable source, String publicReason, RemotingException exception) {
                assert source == _replyReceiver;
                _exceptionListener.onException(RequestSender.this, publicReason, exception);
            }
        };
        MessageListener _repliesListener;
        if (remoteMsgListener != null) {
            _repliesListener = getCompoundRepliesListener(remoteMsgListener);
        } else {
            _repliesListener = getSimpleRepliesListener();
        }
        _replyReceiver = new MessageReceiver(name, suffix, replyStream, _repliesListener, delegatedExceptionListener, _keepaliveTimeout);
        _stop = false;
        _statisticsListener = statisticsListener;
        // A single-thread executor runs statistics callbacks in submission order, off the threads
        // that post them; run shuts it down on exit.
        if (_statisticsListener != null) {
            _statisticsNotifier = Executors.newSingleThreadExecutor();
        } else {
            _statisticsNotifier = null;
        }
    }
    
    /**
     * Takes effect only if set before the sender thread leaves its write loop, because run reads
     * the flag after that loop.
     */
    public void supportCloseMessage(boolean supportCloseMessage) {
        _supportCloseMessage = supportCloseMessage;
    }
    
    public void supportRemoteCredentials(boolean supportRemoteCredentials) {
        _supportRemoteCredentials = supportRemoteCredentials;
    }

    public void startAcceptingRemoteMessages() {
        _replyReceiver.startAcceptingRemoteMessages();
    }
    
    /**
     * Starts the receiver, loops writing batches until quit or a write failure, then optionally
     * sends the close message, closes the stream and stops the receiver.
     */
    public void run() {
        if (_stop) {
            // already closed, or created without streams
            return;
        }
        _log.info("Request sender '" + _fullName + "' starting...");
        
        // start the reply receiver before sending any request
        _replyReceiver.start();
        List<String> requestIds = new LinkedList<>();
        do {
            // The empty test and the wait share the queue monitor with sendRequest's add and
            // notify, so an id added between them cannot be missed; quit's notify ends the wait
            // too.
            synchronized (_requestQueue) {
                try {
                    while (_requestQueue.isEmpty() && !_stop) { 
                        _requestQueue.wait();
                    }
                    if (_stop) { 
                        break;        
                    }
                } catch (InterruptedException ie) {
                    // An interrupt is reported to the listener as a connection failure and ends
                    // the loop.
                    _exceptionListener.onException(this, "interrupted", new ConnectionException(false, "Request sender thread interrupted"));
                    break;
                }
                requestIds.clear();
                // take out all pending request ids at the same time
                while (!_requestQueue.isEmpty()) {
                    // Moving every queued id into a local list lets the writes happen without the
                    // queue lock, so callers can keep enqueuing during a slow write.
                    String requestId = (String)_requestQueue.remove(0);
                    requestIds.add(requestId);
                }
            }
            if (_stop) {
                break;
            }
            // now write the queued requests onto the request stream
            try {
                Iterator<String> iter = requestIds.iterator();
                while (iter.hasNext()) {
                    String requestId = (String)iter.next();
                    Request req = null;
                    synchronized (_pendingRequests) {
                        req = _pendingRequests.get(requestId);
                    }
                    // The key may already be gone because quit cleared the map, a timeout swept
                    // it, or its reply arrived first; such keys are skipped.
                    if (req == null) {
                        continue;
                    }
                    // Entries with no body, made by acceptUnsolicitedMessage, are never written;
                    // they only route an incoming message with that id.
                    if (req.request != null) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(req.id);
                        sb.append('|');
                        sb.append(req.request);
                        
                        // Stamped just before writing, so the duration onReplyReceived reports to
                        // statistics spans from this write to the reply.
                        req.timeStamp = System.nanoTime();
                        
                        _requestWriter.println(sb.toString());
                    }
                    // Responses to remote requests expect nothing back and leave the map once
                    // written; entries with a listener stay until reply, timeout or quit.
                    if (req.replyListener == null) {
                        synchronized (_pendingRequests) {
                            _pendingRequests.remove(requestId);
                        }
                    }
                }
                // One flush per batch. PrintWriter does not throw on I/O errors, so checkError is
                // how a failed write is detected here.
                _requestWriter.flush();
                if (_requestWriter.checkError()) {
                    _exceptionListener.onException(this, "write error", new ConnectionException(false, "Unable to write on the request stream"));
                    break;
                }
            } catch (Throwable t) {
                _exceptionListener.onException(this, "interrupted", new ConnectionException("Exception caught while writing on the request stream: " + t.getMessage(), t));
                break;
            }
        } while (!_stop);
        
        // After a write failure the loop ends with _stop still false and no reason set, so the
        // thread waits one second before reading the reason again; if it is still null, no close
        // message is sent.
        if (_supportCloseMessage) {
            if (_stopPublicReason == null && !_stop) {
                // wait briefly before checking for a close reason
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // nothing to do
                }
            }
            // The close message uses id "0" and is written directly, outside the queue and the
            // pending map; a failed write is only logged, since the stream is closed next.
            Request _closePseudoRequest = generateClosePseudoRequest(_stopPublicReason);
            if (_closePseudoRequest != null) {
                _log.info("Trying to send close message from request sender '" + _fullName + "'");
                StringBuffer sb = new StringBuffer();
                sb.append(_closePseudoRequest.id);
                sb.append('|');
                sb.append(_closePseudoRequest.request);
                
                _requestWriter.println(sb.toString());
                _requestWriter.flush();
                if (_requestWriter.checkError()) {
                    _log.info("Failed to send close message from request sender '" + _fullName + "'");
                }
            }
        }

        try {
            _requestWriter.close();
        } catch (Exception e) {
            ; // ignorable
        }

        _log.info("Request sender '" + _fullName + "' stopped");
        // The receiver is stopped only after the request stream is closed, with the same reason,
        // which is null after a write failure without quit.
        _replyReceiver.quit(_stopPublicReason);
        if (_statisticsNotifier != null) {
            _statisticsNotifier.shutdown();
        }
    }
    
    /**
     * Later calls return at once. The reason is stored before _stop is set, so run, once it sees
     * _stop, also sees the reason for the close message.
     */
    public void quit(String publicReason) {
        if (_stop) {
            return;
        }
        _stopPublicReason = publicReason;
        _stop = true;
        _log.info("Request sender '" + _fullName + "' closed with reason: " + publicReason);
        synchronized (_requestQueue) {
            _requestQueue.notify();
        }
        Thread.yield();
        // Each pending entry is failed with DisconnectedException while the map lock is held, so
        // listener callbacks run under that lock. Once the list is cleared, the next sweep finds
        // it empty and resets checkTaskPending.
        synchronized (_pendingRequests) {
            Iterator<Request> pendings = _pendingRequests.values().iterator();
            while (pendings.hasNext()) {
                Request req = pendings.next();
                DisconnectedException ce = new DisconnectedException("Connection closed while waiting for " + req.getAnswerDescription());
                onSendingError(req, ce);
            }
            _pendingRequests.clear();
            if (_timeout >= 0) {
                _pendingChecks.clear();
            }
        }
    }

    /**
     * Blocks the caller on a BaseReplyListener until the reply body arrives; a timeout,
     * disconnection or interrupt is thrown as ConnectionException instead.
     */
    public String sendRequestAndGetReply(String request) 
            throws ConnectionException 
    {
        Request req = new Request(nextRequestId(), request);
        BaseReplyListener listener = new BaseReplyListener(req.getAnswerDescription());
        req.replyListener = listener;
        sendRequest(req, true);
        return listener.waitReply();
    }
    
    /**
     * Returns at once; the listener later gets the reply or the error, and when timeouts are
     * enabled the request is subject to them.
     */
    public void sendRequest(String request, ReplyListener listener) {
        Request req = new Request(nextRequestId(), request);
        req.replyListener = listener;
        sendRequest(req, true);
    }

    /**
     * Sends a request with a caller-supplied request id.
     */
    public void sendRequest(String request, String requestId, ReplyListener listener) {
        // The id must not start with "R", and a duplicate of a pending key replaces the earlier
        // entry in the map.
        Request req = new Request(requestId, request);
        req.replyListener = listener;
        sendRequest(req, true);
    }
    
    /**
     * Responses reuse the remote request's id, have no listener, are keyed "R"+id, and are written
     * once and then forgotten, never timed.
     */
    public void sendResponse(String request, String remoteReqId) {
        Request req = new Request(remoteReqId, request);
        req.replyListener = null;
        sendRequest(req, false);
    }
    
    /**
     * Registers interest in a message the remote side will send with requestId, without writing
     * anything. With force, the answer description becomes reqType and the timeout applies;
     * without it, the entry waits until the message arrives or quit runs.
     */
    public void acceptUnsolicitedMessage(String requestId, final String reqType, ReplyListener listener, final boolean force) {
        Request req = new Request(requestId) {
            public String getAnswerDescription() {
                if (force) {
                    return reqType; 
                }
                return super.getAnswerDescription();
            }
        };
        req.replyListener = listener;
        boolean checkTimeout = force; // the timeout is checked only when forced
        sendRequest(req, checkTimeout);
    }
    
    /**
     * Returns null when there is no reason or the protocol cannot encode it, and run then sends
     * nothing.
     */
    private Request generateClosePseudoRequest(String publicReason) {
        if (publicReason == null) {
            return null;
        }
        String request;
        try {
            request = (new RemotingProtocol()).writeCloseReason(publicReason);
        } catch (ElaborationException e) {
            e.logError(_log, "Unexpected error while generating a close message");
            return null;
        }
        return new Request("0", request);
    }
    
    /**
     * Entries with a listener are keyed by their id and responses by "R"+id, so answering remote
     * request "5" uses key "R5" and cannot overwrite a local request "5" awaiting its reply.
     */
    private void sendRequest(Request req, boolean checkTimeout) {
        if (req.request != null && _log.isDebugEnabled()) {
            _log.debug("Sending " + req.getRequestDescription() + ": '" + req.request + "'...");
        }
        boolean timeoutCheckNeeded = false;
        String reqUniqueId;
        
        if (req.replyListener == null) {
            reqUniqueId = "R" + req.id;
        } else {
            assert ! req.id.startsWith("R");
            reqUniqueId = req.id;
        }
        // The stop test and the insert share the map lock with quit's sweep, and quit sets _stop
        // before that sweep, so each entry is either failed here or present when quit fails the
        // rest.
        synchronized (_pendingRequests) {
            if (_stop) {
                // No more entries are accepted in _pendingRequests,
                // so report the error
                DisconnectedException ce = new DisconnectedException("Connection closed while facing " + req.getRequestDescription());
                onSendingError(req, ce);
                return;
            }
            // Every check gets the same _timeout and is appended under the lock, so the list stays
            // in deadline order, which the sweep relies on when it stops at the first unexpired
            // head.
            if (checkTimeout && _timeout >= 0) {
                assert req.replyListener != null;
                req.check = new TimeoutCheck();
                req.check.reqId = req.id;
                req.check.timeout = System.currentTimeMillis() + _timeout;
                // now program the timeout checking task
                if (checkTaskPending == false) {
                    timeoutCheckNeeded = true;
                    checkTaskPending = true;
                }
                _pendingChecks.addTail(req.check);
            }    
            _pendingRequests.put(reqUniqueId, req);
        }
        // Scheduled outside the lock, a full _timeout ahead, when at least this check is due.
        if (timeoutCheckNeeded) {
            checkTimer.schedule(new TimerTask() {
                public void run() {
                    dequeueTimeoutChecks();
                }
            }, _timeout);
        }
        // Enqueued after the map insert, so the sender thread finds the entry when it reads the
        // key.
        synchronized (_requestQueue) {
            _requestQueue.add(reqUniqueId);
            _requestQueue.notify();
        }
    }
    
    /**
     * Fails each check whose deadline is not after the time read on entry, then reschedules for
     * the new head, or clears checkTaskPending and stops when the list is empty. The list and map
     * are read under the map lock, while failure callbacks run outside it.
     */
    private void dequeueTimeoutChecks() {
        long firstTimeout;
        long now = System.currentTimeMillis();
        // _pendingRequests is the global lock for timeout checks
        while (true) {
            Request req;
            synchronized (_pendingRequests) {
                TimeoutCheck check = (TimeoutCheck)_pendingChecks.getHead();
                if (check == null) {
                    // no other TimeoutCheck instances in the checks list
                    checkTaskPending = false;
                    return; 
                }
                // now is read once, so a check that expires during the sweep waits for the next
                // run.
                if (check.timeout > now) {
                    firstTimeout = check.timeout - now;
                    break;
                }
                // ok, this request is out of time
                check.detach();
                // The check's reqId equals the map key, because only entries with a listener get
                // checks and those are keyed by their plain id.
                req = _pendingRequests.remove(check.reqId);
            }
            if (req != null) {
                // req may be null if a reply or an error notification
                // has already removed it
                ConnectionException te = new ConnectionException(true, "Timeout while waiting for " + req.getAnswerDescription());
                if (_statisticsListener != null) _statisticsNotifier.execute(() -> _statisticsListener.onReplyTimeot(req.type));
                onSendingError(req, te);
            } 
        }
        // The delay is floored at a tenth of the timeout: with _timeout 10000 and the next head
        // due in 200 ms, the sweep runs again after 1000 ms, so a timeout can fire up to that much
        // late.
        if (firstTimeout < _timeout/10) {
            firstTimeout = _timeout/10;
        }
        checkTimer.schedule(new TimerTask() {
            public void run() {
                dequeueTimeoutChecks();
            }
        }, firstTimeout);
    }

    /**
     * To simulate synchronous protocol with the remote party.
     */
    private static class BaseReplyListener
    implements ReplyListener 
    {
        /**
         * reply and error are only read and written under this object's monitor; the first
         * non-null one ends waitReply.
         */
        public String reply = null;
        public ConnectionException error = null;
        public final String requestDescr;

        public BaseReplyListener(String requestDescr) {
            this.requestDescr = requestDescr;
        }

        /**
         * A null body leaves reply null, so waitReply keeps waiting after it.
         */
        public void onReply(String reply)
                throws ProtocolException
        {
            synchronized(this) {
                this.reply = reply;
                this.notify();
            }
        }

        /**
         * Wrapping the protocol error lets waitReply throw a single exception type.
         */
        public void onReceiveError(ProtocolException re) {
            assert false;
            synchronized(this) {
                this.error = new ConnectionException(requestDescr + " unexpected protocol error", re);
                this.notify();
            }
        }

        public void onReceiveError(ConnectionException re) {
            synchronized(this) {
                this.error = re;
                this.notify();
            }
        }

        /**
         * Loops on the condition to absorb spurious wakeups; if both are set, the error wins. An
         * interrupt leaves the entry pending until reply, timeout or quit.
         */
        public String waitReply() throws ConnectionException {
            synchronized(this) {
                while (reply == null && error == null) {
                    try {
                        this.wait();
                    } 
                    catch (InterruptedException ie) {
                        throw new ConnectionException(false, requestDescr + " wait cycle interrupted");
                    }
                }
                if (error != null) {
                    throw error;
                }
                else {
                    return reply;
                }
            }
        }
    };

    private static class Request {

        public ReplyListener replyListener = null;
        public final String type;
        public final String id;
        public final String request;
        /**
         * Set if this request is subject to a timeout check.
         */
        public TimeoutCheck check = null;
        /**
         * Set by run just before writing; entries with no body are never stamped.
         */
        public long timeStamp;

        /**
         * type is the first "|"-separated token, so "SUB|a|b" gives "SUB"; a body of "|" splits
         * into an empty array and gives "UNKNOWN"; a null body gives a null type, which statistics
         * skip.
         */
        Request(String id, String request) {
            this.id = id;
            this.request = request;
            if (!Objects.isNull(request)) {
                String[] toks = request.split("\\" + '|');
                this.type = toks != null && toks.length > 0 ? toks[0] : "UNKNOWN";
            } else {
                this.type = null;
            }
        }

        Request(String id) {
            this(id, null);
        }

        /**
         * A null listener marks a response to a remote request.
         */
        public String getRequestDescription() {
            if (replyListener != null) {
                return "request " + id;
            } else {
                return "reply to remote request " + id;
            }
        }

        public String getAnswerDescription() {
            if (request != null) {
                return "answer to request " + id;
            } else {
                return "unsolicited reply " + id;
            }
        }
    }
    
    /**
     * List node tying a deadline to the id it guards; detach unlinks it when the entry completes
     * first.
     */
    private static class TimeoutCheck extends MyDoublyLinkedList.Entry {
        
        public long timeout;
        public String reqId;
    }

    /**
     * The hex counter followed by the session id: the 26th call gives "1a" plus the 16 chars, and
     * even the first call gives "1" plus them, never the bare "1" that onReplyReceived treats as
     * RAC.
     */
    public String nextRequestId() {
        String requestId = null;
        synchronized (this) {
            _requestId++;
            requestId = Long.toHexString(_requestId) + _sessionId; 
        }
        return requestId;
    }
    
    
    /**
     * Claims only replies and reports no notifications or remote requests, so the handlers for
     * those end in assert false.
     */
    private class SimpleRepliesChannelListener implements MessageListener {

        public boolean isForReplies() {
            return true;
        }

        public boolean isForNotifies() {
            return false;
        }

        public boolean isForRemoteRequests() {
            return false;
        }

        public void startAcceptingRemoteMessages() {
            // nothing to do
        }

        public boolean isNotify(String prefix, String body)
                throws ProtocolException
        {
            return false;
        }

        public boolean isRemoteRequest(String prefix, String body)
                throws ProtocolException
        {
            return false;
        }

        public void onNotifyReceived(String notifyBody)
                throws ProtocolException
        {
            assert false;
        }

        /**
         * Matches a reply to its pending entry by the prefix id; when remote credentials are
         * supported, the RAC handling runs first.
         */
        public void onReplyReceived(String replyPrefix, String replyBody)
                throws ProtocolException
        {
            String requestId = replyPrefix;
            if (_supportRemoteCredentials) {
                // The first "1" sets the flag and goes on to normal matching; any later "1" throws
                // ProtocolException.
                if (requestId.equals("1")) {
                    // only one RAC message is allowed
                    if (remoteCredentialsReceived) {
                        throw new ProtocolException("Unexpected redundant RAC message");
                    }
                    remoteCredentialsReceived = true;
                } else if (!remoteCredentialsReceived) {
                    // For any other id before the RAC slot is used, a credentials-shaped body is
                    // dropped without changing state. Any other body uses up the slot and
                    // completes a pending "1" entry with a null reply, and the reply itself is
                    // then matched.
                    if (RemotingProtocol.isCredentials(replyBody)) {
                        // we basically ignore this malformed message...
                        _log.warn("Unexpected malformed RAC message ignored");
                        return;
                    }
                    _log.debug("First message is not RAC: message no longer expected");
                    remoteCredentialsReceived = true;
                    Request req = null;
                    synchronized (_pendingRequests) {
                        req = _pendingRequests.remove("1");
                        if (req != null && req.check != null) {
                            req.check.detach();
                            _log.error("Unexpected reply; RAC expected");
                        }
                    }
                    if (req != null) {
                        assert req.replyListener != null;
                        ReplyListener replyListener = req.replyListener; 
                        try {
                            replyListener.onReply(null);
                        } catch (ProtocolException e) {
                            replyListener.onReceiveError(e);
                        }
                    }
                }
            }
            Request req = null;
            synchronized (_pendingRequests) {
                req = _pendingRequests.remove(requestId);
                if (req != null) {
                    
                    // The duration is in nanoseconds, from the write to this match; it is posted
                    // while the lock is held but runs later on the executor.
                    if (_statisticsListener != null) {
                        long duration = System.nanoTime() - req.timeStamp;
                        String requestType = req.type; 
                        if (requestType != null) { // extra cautions
                            _statisticsNotifier.execute(() -> _statisticsListener.onReplyReceived(requestType, duration));
                        }
                    }
                    
                    // Detaching under the map lock keeps the sweep from firing a timeout for an
                    // entry already answered.
                    if (req.check != null) {
                        req.check.detach(); // remove the check request from timeouts. 
                    }
                }
            }
            if (req == null) {
                // the request may already have timed out and been removed
                _log.warn("Reply to request " + requestId + " received too late");
                return;
            }
            assert req.replyListener != null;
            ReplyListener replyListener = req.replyListener; 
            // The listener runs outside the lock; a ProtocolException it throws goes back to the
            // same listener instead of reaching the receiver.
            try {
                replyListener.onReply(replyBody);
            } catch (ProtocolException e) {
                replyListener.onReceiveError(e);
            }
        }

        public void onRemoteRequestReceived(String requestPrefix, String requestBody)
                throws ProtocolException
        {
            assert false;
        }
        
    }
    
    private MessageListener getSimpleRepliesListener() {
        return new SimpleRepliesChannelListener();
    }
    
    /**
     * The remote listener must not claim replies, since replies are always matched against the
     * pending map here.
     */
    private MessageListener getCompoundRepliesListener(final MessageListener remoteMsgListener) {
        assert remoteMsgListener != null;
        assert ! remoteMsgListener.isForReplies();

        return new FullRepliesChannelListener(remoteMsgListener);
    }
    
    /**
     * Delegates notifications, remote requests and their predicates to the remote listener,
     * keeping reply matching from the superclass.
     */
    private final class FullRepliesChannelListener extends SimpleRepliesChannelListener {

        private final MessageListener remoteMsgListener;

        private FullRepliesChannelListener(MessageListener remoteMsgListener) {
            this.remoteMsgListener = remoteMsgListener;
        }

        public boolean isForReplies() {
            return super.isForReplies();
        }

        public boolean isForNotifies() {
            return remoteMsgListener.isForNotifies();
        }

        public boolean isForRemoteRequests() {
            return remoteMsgListener.isForRemoteRequests();
        }

        public void startAcceptingRemoteMessages() {
            remoteMsgListener.startAcceptingRemoteMessages();
        }

        public boolean isNotify(String prefix, String body)
                throws ProtocolException
        {
            return remoteMsgListener.isNotify(prefix, body);
        }

        public boolean isRemoteRequest(String prefix, String body)
                throws ProtocolException
        {
            return remoteMsgListener.isRemoteRequest(prefix, body);
        }

        public void onNotifyReceived(String notifyBody)
                throws ProtocolException
        {
            remoteMsgListener.onNotifyReceived(notifyBody);
        }

        public void onReplyReceived(String replyPrefix,	String replyBody)
                throws ProtocolException
        {
            super.onReplyReceived(replyPrefix, replyBody);
        }

        public void onRemoteRequestReceived(String requestPrefix, String requestBody)
                throws ProtocolException
        {
            remoteMsgListener.onRemoteRequestReceived(requestPrefix, requestBody);
        }
    }

    /**
     * Only entries with a listener learn of failures; responses to remote requests are dropped
     * silently.
     */
    private void onSendingError(Request req, ConnectionException error) {
        // differentiates between request and reply to a remote request
        // sent using the same stream
        if (req.replyListener != null) {
            req.replyListener.onReceiveError(error);
        } 
    }

    /**
     * True after quit, and from construction for the stream-less sender.
     */
    public boolean isClosed() {
        return _stop;
    }
}
