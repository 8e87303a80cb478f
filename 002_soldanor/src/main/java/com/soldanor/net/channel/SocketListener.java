/*
 * Accepts TCP connections on a non-blocking server channel and hands each one to either a plain
 * client path or a TLS client path. The constructor builds the connection factory and handler. For
 * secure listeners it also builds the listener state, a keystore watcher, a dispatch pool and a
 * session handle. It then binds the channel and registers it with a selector loop for OP_ACCEPT.
 * start2 starts the factory, attaches the pool and handle, and launches an AcceptWorker.
 * acceptLoop is private and runs only through runAcceptLoop: it selects, accepts, refuses sockets
 * when a configured limit is full, and routes the rest to handleConnection, either directly or
 * through an AsyncHandshakeTask when proxy protocol is on.
 */
package com.soldanor.net.channel;

import com.soldanor.init.Config;
import com.soldanor.init.ProxyLogger;
import com.soldanor.component.ComponentBase;
import com.soldanor.net.channel.selector.DispatchPools;
import com.soldanor.selector.SelectorLoop;
import com.soldanor.net.channel.tls.TlsConnection;
import com.soldanor.net.channel.tls.TlsSocket;
import com.soldanor.net.socket.ProtocolException;
import com.soldanor.net.socket.ResponseException;
import com.soldanor.net.socket.ServerAddress;
import com.soldanor.net.socket.SocketClient;
import com.soldanor.net.socket.SocketResponseReader;
import com.soldanor.sampling.Sampler;
import com.soldanor.security.LogAdapter;
import com.soldanor.security.ssl.EngineSettings;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.util.log.ResponseSink;
import com.soldanor.util.log.SocketFactory;
import com.soldanor.util.sync.SessionHandle;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.threading.PoolExecutor;
import com.soldanor.util.threading.ThreadPools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Instance fields are written once in the constructor, except state, serverChannel and selector.
 * Those three are volatile because setState and openServerSocket can replace them while the accept
 * thread and connection tasks read them.
 */
public class SocketListener extends ServerBase {

  /**
   * Holds the 44 entries produced by the static block, indexed by the value decode derives from
   * its first argument.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache parallel to encodedStrings: an index stays null until decode first resolves it, and
   * later calls return the cached string.
   */
  private static final String[] decodedStrings;

  // Builds the encoded string table used by decode()
  static {
    // The table size caps the number of segments the loop below may emit; a 45th segment would
    // throw ArrayIndexOutOfBoundsException during class initialisation.
    String[] strings = new String[44];
    int count = 0;
    String blob = "";
    int length = blob.length();
    // The first segment length comes from a char literal; every later length is read from the blob
    // itself, one char in front of each segment.
    int partLength = '"';
    int key = 95;
    boolean lastBlob = false;
    int index = -1;
    for (;;) {
      // Java evaluates the left argument first, so ++index moves past the length char and the end
      // bound uses the already advanced index. Example: index -1 and length 5 give substring(0,
      // 5).
      String substring = blob.substring(++index, index + partLength);
      char[] cipher = substring.toCharArray();
      int i = 0;
      do {
        // Each char is XORed with the current key and with a pattern char picked by i % 7, so the
        // mask repeats every seven positions within a segment and restarts at zero for the next
        // one.
        cipher[i] ^= key ^ (char) (i % 7 == 0
            ? '.'
            : i % 7 == 1
                ? 'j'
                : i % 7 == 2
                    ? 'w'
                    : i % 7 == 3
                        ? 'b'
                        : i % 7 == 4
                            ? '|'
                            : i % 7 == 5
                                ? ')'
                                : 'm');
        i++;
      } while (i < cipher.length);
      // Interning makes equal table entries share one instance, and count orders entries across
      // both blobs.
      strings[count++] = new String(cipher).intern();
      // Moves index to the char just after the segment, which holds the next length. Example: a
      // 5-char segment read at 0..4 leaves index at 5, and the next pass starts reading at 6.
      if ((index += partLength) < length) {
        partLength = blob.charAt(index);
        continue;
      }
      // Two blobs are processed in sequence. After the first is exhausted, the second is set up
      // with its own start length and key, and lastBlob makes the loop stop once that one is used
      // up too.
      if (lastBlob) {
        break;
      }
      blob = "";
      length = blob.length();
      partLength = '\u001b';
      key = 18;
      lastBlob = true;
      index = -1;
    }
    encodedStrings = strings;
    // Same size as the encoded table so decode can use one index for both arrays.
    decodedStrings = new String[44];
  }

  /**
   * Category used to build the per-socket sink for every accepted connection, secure or not.
   */
  private static final SocketFactory socketFactory =
      ResponseSink.getCategory(decode(21567, -16274));

  /**
   * Separate category whose sink is created only in the TLS branch of handleConnection and handed
   * to the TlsConnection.
   */
  private static final SocketFactory secureSocketFactory =
      ResponseSink.getCategory(decode(21555, -28134));

  /**
   * Read once at class load with a default of 600, and passed to the keystore watcher of secure
   * listeners.
   */
  private static final int acceptTimeout =
      Config.getInt(decode(21549, 31260), 600);

  /**
   * Read once at class load with a default of false; exposed to the package only through
   * isVerbose.
   */
  private static final boolean verbose =
      Config.getBoolean(decode(21554, -21989), "", false);

  private final ThreadPools pool =
      ThreadPools.getInstance();

  /**
   * This executor is passed to every selector.select call in acceptLoop.
   */
  private final PoolExecutor executor =
      pool.newExecutor();

  private final String name;

  private final ConnectionFactory connectionFactory;

  private final ConnectionHandler connectionHandler;

  /**
   * Null for plain listeners. handleConnection copies it into a local before building a TLS
   * socket, so one connection uses a single state even if setState swaps it during setup.
   */
  private volatile ListenerState state;

  /**
   * Assigned by openServerSocket; acceptLoop only checks, under assertions, that each selected key
   * belongs to this channel.
   */
  private volatile ServerSocketChannel serverChannel;

  private volatile SelectorLoop selector;

  /**
   * Null for plain listeners. start2 and the TLS branch rely on that null to skip pool
   * registration.
   */
  private final AbstractDispatchPool transportConfig;

  /**
   * Created from the connection factory only for secure listeners, and null otherwise.
   */
  private final SessionHandle sessionHandle;

  /**
   * Order matters: the handler must exist before the secure branch creates the session handle from
   * it, and the socket is opened last. A bind failure therefore surfaces as an IOException out of
   * the constructor, after a fatal log.
   */
  public SocketListener(ServerConfig config, ProxyLogger logger)
        throws IOException {
    super(config);

    // Only checked with assertions enabled: a proxy-protocol listener must be configured with a
    // pool size of zero.
    assert !config.proxyProtocol || config.poolSize == 0;

    connectionFactory = new ConnectionFactory(config, logger);
    connectionHandler = new ConnectionHandler(this);

    if (config.secure) {
      state = new ListenerState(config, logger);
      mainLog.info(decode(21546, -16087)
                  + config.keystore.describe() + decode(21558, 31931));

      KeystoreMonitor acceptor =
          new KeystoreMonitor(this, decode(21541, 12019)
                      + config.port,
                                   new LogAdapter(mainLog),
                                   config);
      // The watcher is given the keystore and the timeout read into acceptTimeout.
      acceptor.watch(config.keystore, acceptTimeout);

      // The dedicated pool takes precedence over the shared one, and the standard pool is the
      // fallback when neither is configured.
      if (config.threading.dedicatedPool) {
        transportConfig = DispatchPools.dedicated(logger);
      }
      else if (config.usesSharedPool()) {
        transportConfig = DispatchPools.shared(logger);
      }
      else {
        transportConfig = DispatchPools.standard(logger);
      }

      sessionHandle = connectionFactory.createHandle(connectionHandler,
                                                          transportConfig);

      name = decode(21505, -29065)
              + config.name + "";
    }
    else {
      // All secure-only fields are explicitly null here, and the rest of the class tests for that
      // null instead of re-reading config.secure.
      state = null;
      transportConfig = null;
      sessionHandle = null;

      name = decode(21560, -24944)
              + config.name + "";
    }

    // Registers the handler with the sampler before the channel is opened, so it is registered
    // even if binding then fails.
    Sampler.register(connectionHandler);

    openServerSocket(logger, name, true);
  }

  public static void init(ProxyLogger logger) {
    ConnectionFactory.init(logger);
  }

  /**
   * Registration and attachment steps run only for secure listeners, because both values are null
   * otherwise. The worker receives both semaphores, which acceptLoop uses to sync with the
   * starter.
   */
  @Override
  public void start2(Semaphore done, Semaphore ready, ProxyLogger logger) {
    connectionFactory.start();

    if (transportConfig != null) {
      connectionFactory.register(transportConfig);
    }

    if (sessionHandle != null) {
      connectionFactory.attach(sessionHandle);
    }

    AcceptWorker laucher = new AcceptWorker(this, name, done, ready);
    laucher.start();
  }

  /**
   * Runs forever on the accept thread and leaves only by throwing AcceptException when select
   * fails. The factory parameter shadows the field on purpose so it can be nulled when no limit
   * applies.
   */
  private void acceptLoop(Semaphore done,
                          Semaphore ready,
                          ConnectionFactory connectionFactory)
        throws AcceptException {
    // Signals the starter first, then blocks until the starter releases ready. Either semaphore
    // may be null, which skips that half of the handshake.
    if (done != null) {
      done.release();
    }

    if (ready != null) {
      ready.acquireUninterruptibly();
    }

    String label = decode(21507, 2181) + config.name
            + "";
    // With no limit the local becomes null, which turns off both the capacity check and the
    // per-key statistics update below.
    connectionFactory
        = (connectionFactory.hasLimit()
              ? connectionFactory
              : null);

    for (;;) {
      try {
        // An IOException here is fatal for the listener: it is logged and rethrown as
        // AcceptException carrying the listener id.
        selector.select(null, null, executor);
      }
      catch (IOException ex) {
        log.error(decode(21548, 5123)
                     + config.name + decode(21512, 32250), ex);
        throw new AcceptException(listenerId);
      }

      // Incremented only when a socket is refused for capacity, so the summary logged after the
      // batch counts refused connections, not accepted ones.
      int accepted = 0;
      Set<SelectionKey> selectedKeys = selector.getSelector()
                                                 .selectedKeys();
      for (SelectionKey sk : selectedKeys) {
        if (sk.isValid() && sk.isAcceptable()) {
          SocketChannel socket = null;

          try {
            ServerSocketChannel serverChannel1 = (ServerSocketChannel) sk
                .channel();
            assert serverChannel1 == serverChannel;
            // On a non-blocking channel accept returns null when no connection is pending, and the
            // null check below skips such keys quietly.
            socket = serverChannel1.accept();
          }
          catch (IOException ex) {
            // An accept failure only drops this key. The continue also skips the statistics update
            // for it, and the remaining keys are still processed.
            handleAcceptFailure(ex);

            continue ;
          }

          if (socket != null) {
            // the connection limit is reached: the socket is refused
            if ((connectionFactory != null)
                    && connectionFactory.isFull()) {
              ++accepted;

              if (log.isDebugEnabled()) {
                log
                    .debug(decode(21559, 12430)
                                 + config.name + decode(21544, 13697));
              }

              try {
                socket.close();
              }
              catch (Throwable t) {
                log.logFailure(decode(21514, 17530)
                             + config.name + "", t);
              }

              continue ;
            }

            ResponseSink sink =
                socketFactory.forSocket(socket.socket(),
                                        null,
                                        config);

            // The sink is made before dispatch so each later step for this socket, including
            // failures, logs through it.
            sink.info(decode(21562, 27087));

            // Registers the socket for cleanup before any dispatch. Every failure path in
            // handleConnection then calls CleanupRef.INSTANCE.release to undo this registration.
            CleanupRef.INSTANCE.register(socket);

            // With proxy protocol the header read runs on the dispatcher pool through
            // AsyncHandshakeTask. The accept thread therefore never blocks for up to proxyTimeout
            // on one slow client, and the task receives the current cleanup reference.
            if (config.proxyProtocol) {
              SocketChannel socket1 = socket;

              SocketClient.dispatcher.pool.execute(new AsyncHandshakeTask(
                          this,
                          CleanupRef.INSTANCE
                              .current(), decode(21564, 24256), socket1, sink));
            }
            else {
              // ResponseException is not expected on this path: the assertion flags it when
              // assertions are on, and otherwise it is swallowed.
              try {
                handleConnection(socket, sink);
              }
              catch (ResponseException ex) {
                assert false;
              }
            }
          }
        }
        else {
          // Reached for keys that are invalid or not acceptable; such keys are logged at severe
          // and skipped.
          log.severe(decode(21553, 24938) + config.name
                                  + decode(21543, -31713));
        }

        // Runs once per selected key, not once per batch, publishing a fresh handler snapshot
        // under the listener label.
        if (connectionFactory != null) {
          connectionFactory.update(label, connectionHandler.snapshot());
        }
      }

      if ((accepted > 0) && log.isInfoEnabled()) {
        log.info(decode(21551, -16485) + accepted
                                    + decode(21516, 2173) + config.name
                                    + decode(21517, -29204));
      }

      // NIO never removes keys from the selected set, so without this clear the same keys would be
      // handled again after the next select.
      selectedKeys.clear();
    }
  }

  @Override
  public void stop() {
    // Stopping only closes the connection handler; the server channel and selector are not touched
    // here.
    connectionHandler.close();
  }

  /**
   * Three routes: an optional proxy header read, then either TLS setup or a plain SocketClient.
   * Any IOException closes the socket and releases the cleanup registration made in acceptLoop.
   */
  private void handleConnection(SocketChannel socket, ResponseSink sink)
        throws ResponseException {
    try {
      ByteBufferHolder buffer = null;
      ServerAddress address = null;

      // The header reader may consume bytes past the header, so its buffer is carried forward to
      // whichever connection object is built next.
      if (config.proxyProtocol) {
        SocketResponseReader responseReader = null;

        try {
          responseReader = new HandshakeHandler(this,
                                                socket,
                                                sink,
                                                sink);
          // A null address means the reader found no forwarded address. It is logged differently,
          // and later steps fall back to the socket's own peer.
          address = responseReader.readAddress(config.proxyTimeout);

          if (address != null) {
            sink.info(decode(21536, -28504) + address.getAddress()
                                    + decode(21563, -19313) + address.getPort());
          }
          else {
            sink.info(decode(21539, -16469));
          }

          buffer = responseReader.getBuffer();
        }
        catch (ProtocolException ex) {
          assert config.proxyProtocol;

          sink.warn(decode(21513, 1505));
          sink.severe(decode(21515, 7939)
                             + config.name
                                   + decode(21561, -23797) + ex);

          try {
            socket.close();
          }
          catch (Throwable t) {
            sink.trace(decode(21506, -2638)
                             + config.name + "", t);
          }

          CleanupRef.INSTANCE.release();

          return ;
        }
        finally {
          // Runs on every exit from the try, including the early return, so the reader is closed
          // exactly once per proxied connection.
          if (responseReader != null) {
            responseReader.close();
          }
        }
      }

      if (config.secure) {
        ResponseSink sink1 =
            secureSocketFactory.forSocket(socket.socket(),
                                          address,
                                          config);

        // A single read of the volatile field keeps the context, parameters, protocols and suites
        // below from a single state.
        ListenerState state1 = state;
        final InetAddress peerAddress;
        final int peerPort;

        // Peer selection example: forwarding off gives null and 0; forwarding on with a proxy
        // header gives the header's address and port; forwarding on without one gives the socket's
        // remote address and port.
        if (!config.forwardPeerAddress) {
          peerAddress = null;
          peerPort = 0;
        }
        else if (address != null) {
          peerAddress = address.getAddress();
          peerPort = address.getPort();
        }
        else {
          peerAddress = socket.socket().getInetAddress();
          peerPort = socket.socket().getPort();
        }

        TlsSocket tlsSocket =
            new TlsSocket(socket,
                          peerAddress,
                          peerPort,
                          buffer,
                          config.sslProtocol,
                          config.wantClientAuth,
                          config.needClientAuth,
                          state1
                              .sslContext);
        EngineSettings settings = tlsSocket.getEngineSettings();

        // Each setting is applied only when the state defines it, so null fields leave the engine
        // with the values TlsSocket chose.
        if (state1.sslParameters != null) {
          settings.setParameters(state1.sslParameters);
        }

        if (state1.enabledProtocols != null) {
          settings.setEnabledProtocols(state1.enabledProtocols);
        }

        if (state1.enabledCipherSuites != null) {
          try {
            settings.setEnabledCipherSuites
                (state1.enabledCipherSuites);
          }
          catch (java.lang.NoSuchMethodException nsme) {
            assert nsme.getCause() != null;
            assert false;

            sink1.severe(decode(21504, -13268)
                                  + config.name + "", nsme.getCause());
          }
        }

        // The connection is built with the secure sink and the current cleanup reference. It is
        // started before being dispatched, and dispatch still receives the original plain sink.
        TlsConnection tlsConnection =
            new TlsConnection(tlsSocket,
                              transportConfig,
                              address,
                              config,
                              sink1,
                              CleanupRef.INSTANCE
                                  .current());
        tlsConnection.start();

        SocketClient.dispatch(address,
                              tlsConnection,
                              sink);

        return ;
      }

      // Plain path: the connection wraps the socket together with any bytes already buffered by
      // the header reader, so those bytes are not lost.
      SocketConnection connection =
          new SocketConnection(socket,
                               buffer);
      ClientConfig clientConfig =
          new ClientConfig(connection,
                           address,
                           config,
                           null);
      // The client config is tracked by the cleanup registry before the client starts.
      CleanupRef.INSTANCE
          .track(clientConfig);

      SocketClient client = new SocketClient(clientConfig);
      client.start();
    }
    catch (IOException ex) {
      sink.warn(decode(21540, 3125));

      sink.error(decode(21515, 7939)
                         + config.name
                               + decode(21518, -5074), ex);

      try {
        socket.close();
      }
      catch (Throwable t) {
        sink.trace(decode(21506, -2638)
                         + config.name + "", t);
      }

      CleanupRef.INSTANCE.release();
    }
  }

  /**
   * Creates a fresh channel and selector loop each call and stores them in the volatile fields.
   * throwIfFails only chooses between a fatal log and an error log, and the IOException is
   * rethrown in both cases.
   */
  private void openServerSocket(ProxyLogger logger,
                                   String selectorName,
                                   boolean throwIfFails)
        throws IOException {
    String securityETC;

    // The first matching threading flag wins, in this order; with none set the label is empty.
    if (config.threading.singleThread) {
      securityETC = decode(21550, -13673);
    }
    else if (config.threading.multiThread) {
      securityETC = decode(21545, -6012);
    }
    else if (config.threading.dedicatedPool) {
      securityETC = decode(21552, 28838);
    }
    else {
      securityETC = "";
    }

    logger.info(decode(21542, -1084)
                   + config.name + "" + securityETC + "");

    // Holds any failure from the setup block so one shared path can log it and rethrow.
    IOException error;

    final InetSocketAddress socketAddress;

    try {
      serverChannel = ServerSocketChannel.open();
      selector = new SelectorLoop(selectorName, null, false, false);

      // A null host binds on the wildcard address for the configured port.
      if (config.host != null) {
        socketAddress = new InetSocketAddress(config.host,
                                                 config.port);
      }
      else {
        socketAddress = new InetSocketAddress(config.port);
      }

      // The backlog caps pending connections that the operating system queues before accept.
      serverChannel.socket().bind(socketAddress, config.backlog);
      // Must come before register, since Selector registration of a channel still in blocking mode
      // throws IllegalBlockingModeException.
      serverChannel.configureBlocking(false);
      serverChannel.register(selector.getSelector(),
                                                     SelectionKey.OP_ACCEPT);

      error = null;
    }
    catch (IOException ioex) {
      error = ioex;
    }

    if (error != null) {
      if (throwIfFails) {
        logger.fatal(decode(21556, 4815)
                         + config.port + decode(21538, 252)
                         + config.name + "", error);
      }
      else {
        logger.error(decode(21557, 6087)
                             + config.port + decode(21537, 18985)
                             + config.name + decode(21518, -5074), error);
      }

      throw error;
    }

    // The success message gets a secure prefix only for TLS listeners, and the host part is
    // omitted when binding on the wildcard address.
    logger
        .info(    (config.secure
                     ? decode(21565, 11385)
                     : "") + decode(21566, 8021)
               + config.name + decode(21519, 13987)
               + (config.host != null
                     ? config.host
                     : "") + "" + config.port + decode(21547, -14381));
  }

  private static final ProtocolType registry = ComponentBase.get(ProtocolType.class);

  /**
   * The static package-private methods below give other classes of this package access to private
   * fields and methods, taking the listener as an explicit argument.
   */
  static boolean isVerbose() {
    return verbose;
  }

  /**
   * Swaps the TLS state that later connections snapshot. Connections already past that snapshot
   * keep the previous state. The passed state is returned unchanged.
   */
  static ListenerState setState(SocketListener listener, ListenerState state) {
    listener.state = state;
    return state;
  }

  static ConnectionFactory getConnectionFactory(SocketListener listener) {
    return listener.connectionFactory;
  }

  /**
   * The only route into the private acceptLoop; it carries the same semaphore handshake and never
   * returns normally.
   */
  static void runAcceptLoop(SocketListener listener, Semaphore done, Semaphore ready, ConnectionFactory connectionFactory) throws AcceptException {
    listener.acceptLoop(done, ready, connectionFactory);
  }

  static ConnectionHandler getConnectionHandler(SocketListener listener) {
    return listener.connectionHandler;
  }

  static PoolExecutor getExecutor(SocketListener listener) {
    return listener.executor;
  }

  static SelectorLoop getSelector(SocketListener listener) {
    return listener.selector;
  }

  static ServerSocketChannel getServerChannel(SocketListener listener) {
    return listener.serverChannel;
  }

  static String getName(SocketListener listener) {
    return listener.name;
  }

  /**
   * Lets a caller rebind with throwIfFails false, which logs an error instead of a fatal message
   * before rethrowing.
   */
  static void openListener(SocketListener listener, ProxyLogger logger, String selectorName, boolean throwIfFails) throws java.io.IOException {
    listener.openServerSocket(logger, selectorName, throwIfFails);
  }

  /**
   * Entry point for tasks such as the proxy handshake task to run the connection routing off the
   * accept thread.
   */
  static void dispatchConnection(SocketListener listener, java.nio.channels.SocketChannel socket, ResponseSink sink) throws ResponseException {
    listener.handleConnection(socket, sink);
  }

  // Resolves an entry of the encoded string table, caching the result
  private static String decode(int k1, int k2) {
    // The first argument is XORed with a fixed constant and masked to 16 bits to form the table
    // index, which must stay below 44. Example: 21567 ^ 0x5428 is 23.
    k1 = (k1 ^ 0x5428) & 0xffff;
    if (decodedStrings[k1] == null) {
      char[] cipher = encodedStrings[k1].toCharArray();
      int base;
      // The low byte of the entry's first char picks a base from a 256-way table, with the default
      // case covering 255.
      switch (cipher[0] & 0xff) {

        case 0:
          base = 98;
          break;
        case 1:
          base = 69;
          break;
        case 2:
          base = 251;
          break;
        case 3:
          base = 59;
          break;
        case 4:
          base = 104;
          break;
        case 5:
          base = 131;
          break;
        case 6:
          base = 39;
          break;
        case 7:
          base = 40;
          break;
        case 8:
          base = 220;
          break;
        case 9:
          base = 14;
          break;
        case 10:
          base = 53;
          break;
        case 11:
          base = 209;
          break;
        case 12:
          base = 253;
          break;
        case 13:
          base = 245;
          break;
        case 14:
          base = 118;
          break;
        case 15:
          base = 167;
          break;
        case 16:
          base = 255;
          break;
        case 17:
          base = 111;
          break;
        case 18:
          base = 151;
          break;
        case 19:
          base = 177;
          break;
        case 20:
          base = 126;
          break;
        case 21:
          base = 90;
          break;
        case 22:
          base = 187;
          break;
        case 23:
          base = 25;
          break;
        case 24:
          base = 47;
          break;
        case 25:
          base = 204;
          break;
        case 26:
          base = 41;
          break;
        case 27:
          base = 106;
          break;
        case 28:
          base = 76;
          break;
        case 29:
          base = 236;
          break;
        case 30:
          base = 6;
          break;
        case 31:
          base = 202;
          break;
        case 32:
          base = 105;
          break;
        case 33:
          base = 42;
          break;
        case 34:
          base = 74;
          break;
        case 35:
          base = 95;
          break;
        case 36:
          base = 58;
          break;
        case 37:
          base = 186;
          break;
        case 38:
          base = 92;
          break;
        case 39:
          base = 249;
          break;
        case 40:
          base = 231;
          break;
        case 41:
          base = 246;
          break;
        case 42:
          base = 11;
          break;
        case 43:
          base = 12;
          break;
        case 44:
          base = 70;
          break;
        case 45:
          base = 175;
          break;
        case 46:
          base = 182;
          break;
        case 47:
          base = 46;
          break;
        case 48:
          base = 127;
          break;
        case 49:
          base = 108;
          break;
        case 50:
          base = 29;
          break;
        case 51:
          base = 112;
          break;
        case 52:
          base = 136;
          break;
        case 53:
          base = 248;
          break;
        case 54:
          base = 80;
          break;
        case 55:
          base = 77;
          break;
        case 56:
          base = 154;
          break;
        case 57:
          base = 20;
          break;
        case 58:
          base = 178;
          break;
        case 59:
          base = 161;
          break;
        case 60:
          base = 156;
          break;
        case 61:
          base = 141;
          break;
        case 62:
          base = 221;
          break;
        case 63:
          base = 125;
          break;
        case 64:
          base = 81;
          break;
        case 65:
          base = 101;
          break;
        case 66:
          base = 18;
          break;
        case 67:
          base = 128;
          break;
        case 68:
          base = 134;
          break;
        case 69:
          base = 79;
          break;
        case 70:
          base = 3;
          break;
        case 71:
          base = 87;
          break;
        case 72:
          base = 222;
          break;
        case 73:
          base = 66;
          break;
        case 74:
          base = 190;
          break;
        case 75:
          base = 62;
          break;
        case 76:
          base = 170;
          break;
        case 77:
          base = 26;
          break;
        case 78:
          base = 24;
          break;
        case 79:
          base = 133;
          break;
        case 80:
          base = 38;
          break;
        case 81:
          base = 122;
          break;
        case 82:
          base = 207;
          break;
        case 83:
          base = 144;
          break;
        case 84:
          base = 32;
          break;
        case 85:
          base = 239;
          break;
        case 86:
          base = 158;
          break;
        case 87:
          base = 215;
          break;
        case 88:
          base = 72;
          break;
        case 89:
          base = 185;
          break;
        case 90:
          base = 23;
          break;
        case 91:
          base = 203;
          break;
        case 92:
          base = 194;
          break;
        case 93:
          base = 162;
          break;
        case 94:
          base = 140;
          break;
        case 95:
          base = 60;
          break;
        case 96:
          base = 57;
          break;
        case 97:
          base = 51;
          break;
        case 98:
          base = 45;
          break;
        case 99:
          base = 44;
          break;
        case 100:
          base = 168;
          break;
        case 101:
          base = 116;
          break;
        case 102:
          base = 252;
          break;
        case 103:
          base = 2;
          break;
        case 104:
          base = 1;
          break;
        case 105:
          base = 217;
          break;
        case 106:
          base = 114;
          break;
        case 107:
          base = 192;
          break;
        case 108:
          base = 165;
          break;
        case 109:
          base = 183;
          break;
        case 110:
          base = 64;
          break;
        case 111:
          base = 75;
          break;
        case 112:
          base = 50;
          break;
        case 113:
          base = 242;
          break;
        case 114:
          base = 97;
          break;
        case 115:
          base = 150;
          break;
        case 116:
          base = 230;
          break;
        case 117:
          base = 210;
          break;
        case 118:
          base = 224;
          break;
        case 119:
          base = 223;
          break;
        case 120:
          base = 36;
          break;
        case 121:
          base = 120;
          break;
        case 122:
          base = 163;
          break;
        case 123:
          base = 7;
          break;
        case 124:
          base = 148;
          break;
        case 125:
          base = 30;
          break;
        case 126:
          base = 49;
          break;
        case 127:
          base = 193;
          break;
        case 128:
          base = 135;
          break;
        case 129:
          base = 228;
          break;
        case 130:
          base = 63;
          break;
        case 131:
          base = 176;
          break;
        case 132:
          base = 78;
          break;
        case 133:
          base = 91;
          break;
        case 134:
          base = 13;
          break;
        case 135:
          base = 171;
          break;
        case 136:
          base = 84;
          break;
        case 137:
          base = 93;
          break;
        case 138:
          base = 142;
          break;
        case 139:
          base = 212;
          break;
        case 140:
          base = 139;
          break;
        case 141:
          base = 164;
          break;
        case 142:
          base = 33;
          break;
        case 143:
          base = 123;
          break;
        case 144:
          base = 67;
          break;
        case 145:
          base = 22;
          break;
        case 146:
          base = 247;
          break;
        case 147:
          base = 117;
          break;
        case 148:
          base = 241;
          break;
        case 149:
          base = 119;
          break;
        case 150:
          base = 27;
          break;
        case 151:
          base = 213;
          break;
        case 152:
          base = 100;
          break;
        case 153:
          base = 153;
          break;
        case 154:
          base = 16;
          break;
        case 155:
          base = 5;
          break;
        case 156:
          base = 28;
          break;
        case 157:
          base = 73;
          break;
        case 158:
          base = 196;
          break;
        case 159:
          base = 96;
          break;
        case 160:
          base = 61;
          break;
        case 161:
          base = 184;
          break;
        case 162:
          base = 137;
          break;
        case 163:
          base = 35;
          break;
        case 164:
          base = 65;
          break;
        case 165:
          base = 15;
          break;
        case 166:
          base = 234;
          break;
        case 167:
          base = 169;
          break;
        case 168:
          base = 229;
          break;
        case 169:
          base = 145;
          break;
        case 170:
          base = 43;
          break;
        case 171:
          base = 124;
          break;
        case 172:
          base = 233;
          break;
        case 173:
          base = 173;
          break;
        case 174:
          base = 52;
          break;
        case 175:
          base = 205;
          break;
        case 176:
          base = 160;
          break;
        case 177:
          base = 243;
          break;
        case 178:
          base = 31;
          break;
        case 179:
          base = 132;
          break;
        case 180:
          base = 214;
          break;
        case 181:
          base = 8;
          break;
        case 182:
          base = 107;
          break;
        case 183:
          base = 179;
          break;
        case 184:
          base = 85;
          break;
        case 185:
          base = 216;
          break;
        case 186:
          base = 227;
          break;
        case 187:
          base = 129;
          break;
        case 188:
          base = 102;
          break;
        case 189:
          base = 130;
          break;
        case 190:
          base = 82;
          break;
        case 191:
          base = 189;
          break;
        case 192:
          base = 174;
          break;
        case 193:
          base = 254;
          break;
        case 194:
          base = 121;
          break;
        case 195:
          base = 191;
          break;
        case 196:
          base = 201;
          break;
        case 197:
          base = 250;
          break;
        case 198:
          base = 34;
          break;
        case 199:
          base = 115;
          break;
        case 200:
          base = 235;
          break;
        case 201:
          base = 37;
          break;
        case 202:
          base = 4;
          break;
        case 203:
          base = 147;
          break;
        case 204:
          base = 180;
          break;
        case 205:
          base = 146;
          break;
        case 206:
          base = 99;
          break;
        case 207:
          base = 157;
          break;
        case 208:
          base = 197;
          break;
        case 209:
          base = 219;
          break;
        case 210:
          base = 143;
          break;
        case 211:
          base = 200;
          break;
        case 212:
          base = 83;
          break;
        case 213:
          base = 237;
          break;
        case 214:
          base = 226;
          break;
        case 215:
          base = 149;
          break;
        case 216:
          base = 68;
          break;
        case 217:
          base = 238;
          break;
        case 218:
          base = 89;
          break;
        case 219:
          base = 188;
          break;
        case 220:
          base = 0;
          break;
        case 221:
          base = 94;
          break;
        case 222:
          base = 113;
          break;
        case 223:
          base = 71;
          break;
        case 224:
          base = 244;
          break;
        case 225:
          base = 232;
          break;
        case 226:
          base = 225;
          break;
        case 227:
          base = 21;
          break;
        case 228:
          base = 166;
          break;
        case 229:
          base = 110;
          break;
        case 230:
          base = 172;
          break;
        case 231:
          base = 208;
          break;
        case 232:
          base = 54;
          break;
        case 233:
          base = 211;
          break;
        case 234:
          base = 9;
          break;
        case 235:
          base = 181;
          break;
        case 236:
          base = 218;
          break;
        case 237:
          base = 103;
          break;
        case 238:
          base = 198;
          break;
        case 239:
          base = 10;
          break;
        case 240:
          base = 199;
          break;
        case 241:
          base = 88;
          break;
        case 242:
          base = 19;
          break;
        case 243:
          base = 152;
          break;
        case 244:
          base = 109;
          break;
        case 245:
          base = 155;
          break;
        case 246:
          base = 206;
          break;
        case 247:
          base = 55;
          break;
        case 248:
          base = 195;
          break;
        case 249:
          base = 17;
          break;
        case 250:
          base = 138;
          break;
        case 251:
          base = 86;
          break;
        case 252:
          base = 48;
          break;
        case 253:
          base = 240;
          break;
        case 254:
          base = 159;
          break;
        default:
          base = 0x38;
      }
      // Both key bytes come from the second argument, shifted down by base modulo 256. Example: a
      // low byte of 0x10 with base 0x20 gives -16, which the wrap turns into 240.
      int m = (k2 & 0xff) - base;
      if (m < 0) {
        m += 256;
      }
      // Masking to 16 bits before the unsigned shift keeps only bits 8 to 15, so negative
      // arguments yield a byte in 0..255 as well.
      int n = (k2 & 0xffff) >>> 8;
      n = n - base;
      if (n < 0) {
        n += 256;
      }
      // Even positions use m and odd positions use n. After each use the key is rotated right by
      // three within eight bits and XORed with the char just produced. Example: m = 0x01 rotates
      // to 0x20 before mixing, so each output depends on the earlier ones of the same parity.
      for (int i = 0; i < cipher.length; i++) {
        if (i % 2 == 0) {
          cipher[i] ^= m;
          m = (m >>> 3 | m << 5) & 0xff;
          m ^= (cipher[i] & 0xff);
        }
        else {
          cipher[i] ^= n;
          n = (n >>> 3 | n << 5) & 0xff;
          n ^= (cipher[i] & 0xff);
        }
      }
      // The result is interned and stored, so later calls with the same index skip the work and
      // return the cached instance.
      decodedStrings[k1] = new String(cipher).intern();
    }
    return decodedStrings[k1];
  }
}
