/*
 * Obtains one committed socket connection, either by dialing a remote endpoint again and again or
 * by listening for incoming ones, and hands it over once a Validator accepts it. Each connector
 * runs connect on its own thread, started by start. A candidate socket passes the TLS handshake
 * and, when listening, an address check. It then goes to the Validator, which shares the
 * one-permit commitToken and returns null when that token is already taken, so only the winning
 * attempt fills committedSocket and committedQuittable, releases the caller's waiter and calls
 * stop. Later, discard quits or closes that committed connection, and AttemptLogger tags every log
 * line with its attempt number.
 */
package com.soldanor.adapters.proxy.transport;

import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.InitException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.RemotingException;
import com.soldanor.adapters.proxy.request_reply.Quittable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;

/**
 * Subclasses supply connect, stop and discard, while this base holds the commit state that those
 * methods and AttemptLogger share.
 */
public abstract class SocketConnector {

    protected final String type;

    /**
     * Has a single permit, which is handed to the Validator on every attempt; once no permit is
     * left, AttemptLogger treats further attempts as late, and the listening side's failure path
     * also takes it so that nothing can commit afterwards.
     */
    protected final Semaphore commitToken;
    /**
     * Volatile because these are written by the connecting thread or an executor task and read by
     * discard on whatever thread calls it.
     */
    protected volatile Socket committedSocket;
    protected volatile Quittable committedQuittable;

    /**
     * Flips to true on the first stop; compareAndSet makes the stop message log only once, and the
     * dialing loop polls this flag to end.
     */
    protected final AtomicBoolean closeMutex = new AtomicBoolean(false);
    /**
     * Only decides whether the discard warning is logged; the quit or close in discard runs on
     * every call.
     */
    protected final AtomicBoolean discardMutex = new AtomicBoolean(false);

    protected final Logger _log;


    public SocketConnector(String type, Logger suitableLogger) {
        _log = suitableLogger;
        this.type = type;
        this.commitToken = new Semaphore(1);
    }


    /**
     * Returns at once; the caller blocks on waiter, which connect releases when a connection
     * commits (and, on the listening side, also when listening fails before any commit).
     */
    public void start(Semaphore waiter) {
        new Thread(type + " Socket Connector") {
            public void run() {
                connect(waiter);
            }
        }.start();
    }


    protected abstract void connect(Semaphore waiter);

    public abstract void stop();

    public abstract void discard(String publicReason);



    /**
     * Implementations run any protocol setup on the socket and decide whether this attempt becomes
     * the committed one, using the semaphore passed in.
     */
    public static interface Validator {

        /**
         * @return the Quittable that can gently stop the connection, or null if the commit token was already taken
         */
        public Quittable validate(String callerName, Socket clientSocket, Semaphore commitToken) throws ConnectionException, InitException, IOException, ProtocolException;
    }


    /**
     * Dials addr repeatedly until one attempt is committed or stop is called; the waiter is
     * released only on a commit, never on failure.
     */
    public static class ClientSocketConnector extends SocketConnector {

        private final SimpleClientSocketFactory socketFactory;
        private final InetSocketAddress addr;
        private final boolean skipHostnameCheck;
        /**
         * Milliseconds between the starts of two attempts, not a pause after each failure.
         */
        private final long retryTimeout;

        private final Validator validator;


        public ClientSocketConnector(String hostname, int port, String type,
                SimpleClientSocketFactory socketFactory, boolean skipHostnameCheck, long retryTimeout,
                Validator validator, Logger suitableLogger) {
            super(type, suitableLogger);
            this.addr = new InetSocketAddress(hostname, port);
            this.socketFactory = socketFactory;
            this.skipHostnameCheck = skipHostnameCheck;
            this.retryTimeout = retryTimeout;
            this.validator = validator;
        }

        @Override
        public void connect(Semaphore waiter) {
            String hostname = addr.getHostName();
            int port = addr.getPort();
            int attemptCounter = 0;

            // infinite loop incapsulated into closeMutex value
            while (! closeMutex.get()) {
                // Measured from the start of the attempt: with retryTimeout 5000 and an attempt
                // that fails after 1200 ms, the loop sleeps 3800 ms; if the attempt took over 5000
                // ms, the next one starts immediately.
                long nextAttemptTime = System.currentTimeMillis() + retryTimeout;

                int attemptProg = ++attemptCounter;

                AttemptLogger attemptLogger = new AttemptLogger(attemptProg);

                // Closing is the default; each path that must leave the socket open sets this to
                // false before the finally block runs.
                boolean close = true;
                Socket socket = null;
                try {
                    // try to establish a connection
                    socket = socketFactory.createSocket(hostname, port);

                    // impose TLS certificate validation
                    if (socket instanceof SSLSocket) {
                        SSLSocket sslSocket = (SSLSocket) socket;

                        // The hostname is checked during the handshake with HTTPS endpoint
                        // identification; skipHostnameCheck leaves that check out.
                        if (! skipHostnameCheck) {
                            SSLParameters params = sslSocket.getSSLParameters();
                            params.setEndpointIdentificationAlgorithm("HTTPS");
                            sslSocket.setSSLParameters(params);
                        }

                        sslSocket.startHandshake();
                    }

                    // controls for shut down
                    if (closeMutex.get()) {
                        // stop arrived during socket creation or handshake, so close stays true
                        // and the finally block closes this socket before returning.
                        close = true;
                        return;
                    }

                    // validate the connection
                    Quittable committedQuittable = this.validator.validate(Integer.toString(attemptProg), socket, this.commitToken);


                    // has the socket been committed?
                    if (committedQuittable == null) {
                        // Another attempt already holds the commit token; this socket is not
                        // closed here.
                        _log.warn("Connection (" + attemptProg + ") to " + addr + " succeeded too late: discarded.");
                        close = false;
                    } else {

                        this.committedQuittable = committedQuittable;
                        this.committedSocket = socket;

                        // ok, the socket has been committed
                        _log.info("Connected (" + attemptProg + ")  to " + addr);

                        // Both fields are set before the release, so a thread woken through waiter
                        // finds the committed socket and quittable already filled.
                        waiter.release();

                        // no further attempts
                        stop();

                        // keep the socket
                        close = false;
                        return;
                    }

                } catch (InitException ie) {
                    // Only the exception's text is logged, without a stack trace, and the socket
                    // is left open.
                    attemptLogger.error("Error while trying a connection to " + addr + " " + ie);
                    close = false;

                } catch (IOException ioe) {
                    attemptLogger.error("Error while trying a connection to " + addr, ioe);
                } catch (ProtocolException|ConnectionException protex) {
                    // continue anyway
                    attemptLogger.error("Error while trying a connection to " + addr, protex);
                    close = false;

                } catch (RuntimeException|Error unex) {
                    // unexpected (bug) or Fatal
                    attemptLogger.error("Exception caught while trying a connection on the " + type + " socket to " + addr, unex);

                } finally {
                    // socket is still null when createSocket itself threw, so there is nothing to
                    // close then.
                    if (close && socket != null) {
                        try { socket.close(); }
                        catch (IOException ioe) { attemptLogger.warn("Unexpected failure closing connection to " + addr, ioe); }
                    }
                }

                // check for shut down again
                if (closeMutex.get())
                    break;

                // retry after a while
                long pause = nextAttemptTime - System.currentTimeMillis();
                // A negative or zero pause means the retry interval has already passed.
                if (pause > 0) {
                    _log.info("Retrying connection to " + addr + " in " + pause + " ms ...");
                    // An interrupt is swallowed; the loop checks closeMutex again before the next
                    // attempt, so only stop ends it.
                    try { Thread.sleep(pause); } catch (InterruptedException ie) { }
                }
            }
        }

        @Override
        public void stop() {
            // Only sets the flag: an attempt in progress or a sleep in progress runs to
            // completion, and the loop ends at its next check.
            if (closeMutex.compareAndSet(false, true))
                _log.debug("Finished connecting to " + addr);
        }

        @Override
        public void discard(String publicReason) {
            // no more pending connections
            if (discardMutex.compareAndSet(false, true))
                _log.warn("Must close any pending connection to " + addr);
            // Prefers the Quittable, which can stop the connection gently; the raw socket is
            // closed only when no Quittable was stored.
            try {
                // quit the committed connection
                if (committedQuittable != null) {
                    committedQuittable.quit(publicReason);

                } else if (committedSocket != null) {
                    committedSocket.close();
                }

            } catch (IOException ioe) {
                _log.warn("Unexpected failure closing the pending connection to " + addr, ioe);
            }
        }
    }


    public static class ServerSocketConnector extends SocketConnector {

        /**
         * Decides whether an accepted connection's remote address may proceed to validation.
         */
        public static interface Authorizer {
            boolean authorizeRemoteAddress(InetAddress remoteAddress);

        }


        private final ServerSocket serverSocket;
        /**
         * Set by the factory's invalidation listener, so that connect ends with an exception and
         * the failure path reports invalidation instead of an error.
         */
        private volatile boolean isInvalidated = false;

        private final Validator validator;
        private final Authorizer authorizer;


        public ServerSocketConnector(int port, String type, SimpleServerSocketFactory socketFactory, 
                Validator validator, Authorizer authorizer, Logger logger) throws IOException {

            super(type, logger);
            // The port is bound in the constructor, so a bind failure surfaces here as IOException
            // rather than later in connect.
            this.serverSocket = socketFactory.createServerSocket(port);
            this.validator = validator;
            this.authorizer = authorizer;

            // add an invalidation listener to be able to close the server socket 
            socketFactory.addInvalidationListener(() -> {
                // Closing through stop wakes a blocked accept, and the flag makes the resulting
                // failure log as an invalidation.
                isInvalidated = true;
                stop();
            });
        }

        @Override
        public void connect(Semaphore waiter) {
            // Handshake and validation run on pooled threads, so a slow client never blocks accept
            // from taking the next connection.
            final ExecutorService executor = Executors.newCachedThreadPool();

            int attemptCounter = 0;
            int localPort = serverSocket.getLocalPort();
            try {
                if (serverSocket instanceof SSLServerSocket)
                    _log.info("Waiting for a TLS connection on port " + localPort + "...");
                else
                    _log.info("Waiting for a connection on port " + localPort + "...");

                while (true) { // Make sure to always throw an exception when "isInvalidated == true" !
                    if (isInvalidated)
                        throw new IOException("Server socket invalidated; will be reopened");

                    // wait for connections ...
                    final Socket socket = serverSocket.accept();

                    // accepted!
                    assert (socket != null);

                    // prepare attempt's progressive
                    int attemptProg = ++attemptCounter;

                    // and logger
                    AttemptLogger attemptLogger = new AttemptLogger(attemptProg);

                    // Each accepted socket races the others for the commit token; socket,
                    // attemptProg and attemptLogger are captured per connection.
                    executor.execute(() -> {

                        InetAddress remoteAddress = null;
                        int remotePort = -1;
                        boolean close = true;
                        try {
                            remoteAddress = socket.getInetAddress();
                            remotePort = socket.getPort();

                            attemptLogger.info("Accepted connection on the " + type + " socket on port " + localPort + " from " + remoteAddress + ":" + remotePort);

                            // The handshake runs before the address check, so a TLS failure
                            // arrives as IOException and closes the socket.
                            if (socket instanceof SSLSocket)
                                ((SSLSocket) socket).startHandshake();

                            // Returning with close still true makes the finally block close the
                            // refused socket.
                            if (! authorizer.authorizeRemoteAddress(remoteAddress)) {
                                attemptLogger.warn("Connection from " + remoteAddress + " is not permitted.");
                                // the socket must be discarded
                                return;
                            }

                            // validate the connection
                            Quittable committedQuittable = this.validator.validate(Integer.toString(attemptProg), socket, this.commitToken);

                            // The token was already taken by another connection or by the
                            // acceptor's failure path.
                            if (committedQuittable == null) {
                                // Late success...
                                _log.warn("Connection (" + attemptProg + ") on port " + localPort + " from " + remoteAddress + " succeeded too late: discarded.");
                                close = false;
                                return;
                            }

                            this.committedQuittable = committedQuittable;
                            // Won the commitment.
                            // Keep socket open. It will be closed by discard.
                            this.committedSocket = socket;
                            // From here on this task never closes the socket; discard is the only
                            // place that does.
                            close = false;

                            _log.info("Connected (" + attemptProg + ")  on port " + localPort + " from " + remoteAddress + ":" + remotePort);
                            // Calling stop closes the server socket, which makes the blocked
                            // accept throw and ends the loop.
                            waiter.release();

                            // close the server socket
                            stop();

                        } catch (InitException ie) {
                            attemptLogger.error("Error while trying a connection from " + remoteAddress + ":" + remotePort + " " + ie);
                            close = false;

                        } catch (IOException ioe) {
                            //connection needs to be discarded
                            attemptLogger.error("Error while trying a connection from " + remoteAddress + ":" + remotePort, ioe);

                        } catch (ProtocolException|ConnectionException pe) {
                            attemptLogger.error("Error while trying a connection from " + remoteAddress + ":" + remotePort, pe);
                            close = false;

                        } catch (RuntimeException|Error unex) {
                            // unexpected exception: ignore the socket
                            attemptLogger.error("Exception caught while trying a connection on the " + type + " socket from " + remoteAddress + ":" + remotePort, unex);

                        } finally {
                            if (close) {
                                try { socket.close(); }
                                catch (IOException ioe) {
                                    attemptLogger.warn("Unexpected failure closing connection on " + remoteAddress + ":" + remotePort, ioe);
                                }
                            }
                        }
                    });
                }

            } catch (IOException|RuntimeException|Error ae) {
                // accept() failed or unexpected acceptor failure
                // trying acquire commit token
                if (this.commitToken.tryAcquire()) {
                    // not committed yet
                    committedSocket = null;

                    // The tryAcquire above succeeds only when nothing has committed, and it also
                    // keeps the permit, so tasks still validating get null and become late. An
                    // IOException seen after a commit is the expected result of stop closing the
                    // server socket, which is why the else branch logs only other failures.
                    if (isInvalidated) {
                        _log.warn("Server socket invalidated; will be reopened");
                    } else {
                        _log.error("Exception caught while waiting for connections on the " + type + " socket", ae);
                    }

                    // this is reachable only if error occurred before commit: release the waiter
                    waiter.release();
                } else if (! (ae instanceof IOException)) {
                    // a connection has been validated, thus the serverSocket exhausted its role...
                    // ...whatever the type of failure take note anyway
                    _log.info("Exception caught while waiting for connections on the " + type + " socket", ae);
                }

            } finally {
                // ensure the server socket is closed
                stop();

                // interrupt running tasks if any
                executor.shutdownNow();
            }
        }

        @Override
        public void stop() {
            // Unlike the dialing variant, this stop closes the server socket on every call; the
            // log line appears only on the first.
            final int localPort = serverSocket.getLocalPort();
            if (closeMutex.compareAndSet(false, true))
                _log.info("Stopped waiting on port " + localPort);

            try {
                // NB: this will interrupt the blocking accept() in connect()
                serverSocket.close();
            } catch (IOException ioe) {
                _log.warn("Unexpected failure of listening socket close on " + localPort, ioe);
            }
        }

        @Override
        public void discard(String publicReason) {
            // Same order as the dialing variant: quit the committed Quittable if there is one,
            // otherwise close the raw socket.
            final int localPort = serverSocket.getLocalPort();
            if (discardMutex.compareAndSet(false, true))
                _log.warn("Must close any pending connection on " + localPort);

            try {
                // quit the committed connection
                if (committedQuittable != null) {
                    committedQuittable.quit(publicReason);

                } else if (committedSocket != null) {
                    committedSocket.close();
                }

            } catch (IOException ioe) {
                _log.warn("Unexpected failure closing the pending connection on " + localPort, ioe);
            }
        }

    }


    /**
     * Inner class bound to its connector, so it reads that connector's _log and commitToken; prog
     * is the attempt number it writes into each message.
     */
    class AttemptLogger {

        private final int prog;

        public AttemptLogger(int attemptProg) {
            this.prog = attemptProg;
        }

        public void info(String message) {
            logAttempt(message, null, (msg,thr) -> _log.info(msg, thr));
        }

        public void warn(String message) {
            logAttempt(message, null, (msg,thr) -> _log.warn(msg, thr));
        }

        /**
         * With debug enabled the full throwable goes to the log; otherwise only the chain of
         * messages is appended, without a stack trace.
         */
        public void warn(String message, Throwable t) {
            if (_log.isDebugEnabled())
                logAttempt(message, t, (msg,thr) -> _log.warn(msg, thr));
            else
                logAttempt(message + extractMsg(t), null, (msg,thr) -> _log.warn(msg, thr));
        }

        public void error(String message) {
            logAttempt(message, null, (msg,thr) -> _log.error(msg, thr));
        }

        /**
         * When debug is enabled the exception logs itself through logError, with the rewritten
         * message.
         */
        public void error(String message, RemotingException t) {
            if (_log.isDebugEnabled())
                logAttempt(message, t, (msg,thr) -> ((RemotingException) thr).logError(_log, msg));
            else
                logAttempt(message + extractMsg(t), null, (msg,thr) -> _log.error(msg, thr));
        }

        public void error(String message, Throwable t) {
            if (_log.isDebugEnabled())
                logAttempt(message, t, (msg,thr) -> _log.error(msg, thr));
            else
                logAttempt(message + extractMsg(t), null, (msg,thr) -> _log.error(msg, thr));
        }

        /**
         * Each "connection" in the message becomes "connection (prog)": with prog 3, "Error while
         * trying a connection to h" becomes "Error while trying a connection (3) to h".
         */
        private void logAttempt(String message, Throwable t, BiConsumer<String,Throwable> logAction) {

            String conn = "connection (" + prog + ")";

            // No permit left means some connection is already committed (or the acceptor failed),
            // so this attempt's output becomes "late connection (3)", is logged at info level, and
            // has its throwable folded into the text.
            if (SocketConnector.this.commitToken.availablePermits() == 0) {
                conn = "late " + conn;
                logAction = (msg,thr) -> _log.info(msg, thr);
                if (t != null) {
                    message += extractMsg(t);
                    t = null;
                }
            }

            message = message.replaceAll("connection", conn);
            // The capitalized form covers messages that start with "Connection", giving for
            // example "Late connection (3) from ...".
            message = message.replaceAll("Connection", conn.substring(0, 1).toUpperCase() + conn.substring(1));

            logAction.accept(message, t);
        }

        /**
         * Walks the cause chain: a throwable with message "refused" whose cause says "timeout"
         * yields ": refused: timeout".
         */
        private String extractMsg(Throwable t) {
            String suffix = ": " + t.getMessage();
            if (t.getCause() != null)
                // if present, append the cause message text
                suffix += extractMsg(t.getCause());

            return suffix;
        }
    }

}
