/*
 * Runs the server side of TLS over a non-blocking SocketChannel, using an SSLEngine plus three
 * working buffers taken from a TlsBufferAllocator: inbound network data, outbound network data and
 * unwrapped plaintext. A selector-driven caller calls doHandshake repeatedly, and it steers the
 * caller through the Trace interest ops and pending flag until it returns true. Only after that
 * may read and write be used, and read throws IllegalStateException before then. Unflushed wrap
 * output stays in netOutBuffer and is sent first by the next doHandshake, write or closeOutbound
 * call. The ensure methods grow buffers on underflow or overflow within fixed limits, past which
 * they throw IOException. Log and exception texts come from a string table unpacked in the static
 * initializer and resolved lazily by decode.
 */
package com.soldanor.net.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.function.ToIntFunction;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.conscrypt.Conscrypt;

import com.soldanor.init.LogLevel;
import com.soldanor.init.DiagnosticLogger;
import com.soldanor.selector.RequestCounter;
import com.soldanor.reflect.logging.ResponseSink;
import com.soldanor.reflect.logging.SocketFactory;

/**
 * Utility class for managing an encrypted connection with {@link SSLEngine}.
 * 
 * <p>
 * An instance of this class is linked to a {@link SocketChannel} and owns an
 * {@link SSLEngine} and its working buffers, which are obtained from a
 * {@link TlsBufferAllocator}.
 * </p>
 */
public final class TlsChannel {
	/**
	 * Both loggers are set once in the static initializer after the string table is ready, because
	 * their names come from decode.
	 */
	private static final DiagnosticLogger diagnostics;
	private static final SocketFactory logger;
	
	/**
	 * Captured once per instance so the many debug branches avoid querying the logger on every
	 * handshake step.
	 */
	private final boolean debugEnabled;
	private final SocketChannel channel;
	private final SSLEngine engine;
	
	private final TlsBufferAllocator bufferAllocator;

	/**
	 * Kept in write mode between calls: bytes are read into it, flipped only around each unwrap
	 * and compacted right after, so position always equals the count of bytes still waiting to be
	 * unwrapped.
	 */
	private ByteBuffer netInBuffer;
	/**
	 * Kept in read mode between calls: after a wrap it is flipped, and any bytes left unflushed
	 * are what the next doHandshake, write or closeOutbound sends first.
	 */
	private ByteBuffer netOutBuffer;
	/**
	 * Unwrap only appends plaintext here and nothing in this class drains it, so the caller must
	 * consume it or ensureAppCapacity keeps doubling it.
	 */
	private ByteBuffer appBuffer;
	
	/**
	 * Zero-length source for wraps that only produce handshake or close records, so no application
	 * bytes are ever consumed by them.
	 */
	private static ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
	
	/** True once the handshake has completed. */
	private boolean wrapPending;
	
	/** Used primarily in HANDSHAKING mode. */
	private HandshakeStatus handshakeStatus;
	/**
	 * Set once by closeOutbound; after that write throws, and wrapData adds extra warnings when a
	 * wrap fails.
	 */
	private volatile boolean outboundClosed;
	/**
	 * Holds an exception created at the moment of closing, only when warn logging is on, so later
	 * write attempts can log where the close happened.
	 */
	private volatile Exception failure;

	/**
	 * Encoded table filled by the static initializer; decodedStrings caches each entry after its
	 * first decode.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// unpacks the encoded string table
		String[] strings = new String[73];
		// The loop walks a packed string in chunks: each chunk's length is the character just
		// before it, and a second packed part is processed once the first is used up.
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001b';
		int pos = -1;
		boolean lastPart = false;
		while (true) {
			pos++;
			// pos was advanced past the length character, so this chunk spans exactly chunkLength
			// characters from there.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles over seven values by position inside the chunk, and each
				// character is XORed with 32 XOR that mask.
				switch (j % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 126;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 19;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 28;
					break;
				}
				chars[j] = (char) (chars[j] ^ (32 ^ mask));
				j++;
			} while (j < chars.length);
			// Entries are stored in the order they are unpacked, and that order is the index space
			// decode addresses.
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			// Another length character means another chunk follows; otherwise the loop switches to
			// the second part once, with a fixed first chunk length, and then stops.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				packedLength = "".length();
				chunkLength = '\'';
				pos = -1;
				lastPart = true;
			} else {
				break;
			}
		}
		// The loggers below are created only after both tables exist, since their names are
		// resolved through decode.
		encodedStrings = strings;
		decodedStrings = new String[73];
		logger = ResponseSink.getLogger(decode(-28415, 18346));
		diagnostics = DiagnosticLogger.getLogger(decode(-28371, -3650), decode(-28414, 28318), decode(-28295, 6644));
		emptyBuffer = ByteBuffer.allocate(0);
	}
	
	/**
	 * Sets the application buffer.
	 */
	public void setAppBuffer(ByteBuffer appBuffer) {
		this.appBuffer = appBuffer;
	}
	
	/**
	 * Sets the inbound network buffer.
	 */
	public void setNetInBuffer(ByteBuffer netInBuffer) {
		this.netInBuffer = netInBuffer;
	}
	
	/**
	 * Sets the outbound network buffer.
	 */
	public void setNetOutBuffer(ByteBuffer netOutBuffer) {
		this.netOutBuffer = netOutBuffer;
	}
	
	/**
	 * Allocates only the two network buffers sized to the engine's packet size; create must
	 * allocate appBuffer before the instance is used. Handshake state starts at NEED_UNWRAP
	 * because a server engine first waits for the client's hello.
	 */
	private TlsChannel(SocketChannel channel, InetAddress sniServer, int sniPort, SSLContext sslContext, TlsBufferAllocator ba)
			throws IOException {
		this.debugEnabled = diagnostics.isDebugEnabled();
		this.outboundClosed = false;
		this.failure = null;
		this.channel = channel;
		// All reads and writes later assume non-blocking mode, where a write may send fewer bytes
		// than requested and a read may return 0.
		channel.configureBlocking(false);
		// With an address, the host string and port are handed to the engine as peer hints;
		// without one, the engine gets no peer information.
		engine = (sniServer != null ? sslContext.createSSLEngine(sniServer.getHostAddress(), sniPort) : sslContext.createSSLEngine());
		engine.setUseClientMode(false);
		handshakeStatus = HandshakeStatus.NEED_UNWRAP;
		this.wrapPending = false;
		bufferAllocator = ba;
		// Taken as the larger of the current session and any handshake session values, so both
		// network buffers fit one full TLS record.
		int networkBufferSize = getBufferSize(SSLSession::getPacketBufferSize);
		netInBuffer = bufferAllocator.allocateNetIn(networkBufferSize);
		netOutBuffer = bufferAllocator.allocateNetOut(networkBufferSize);
		// no appBuffer at this time
	}
	
	/**
	 * Creates a {@link TlsChannel} over the given channel, which is switched
	 * to non-blocking mode.
	 * 
	 * @param channel
	 *            a connected socket channel
	 * @param sniServer
	 *            the peer address passed to the engine, or null
	 * @param sniPort
	 *            the peer port (if sniServer is not null)
	 * @param needClientAuth
	 *            see {@link SSLEngine#setNeedClientAuth(boolean)}
	 * @param wantClientAuth
	 *            see {@link SSLEngine#setWantClientAuth(boolean)}
	 * @param useSessionTickets
	 *            set the UseSessionTickets of {@link Conscrypt} if
	 *            available. Set only when value is not null
	 * @param ba
	 *            the buffer allocator
	 * @throws IOException
	 *             in case of issues while applying configuration.
	 */
	public static TlsChannel create(SocketChannel channel, InetAddress sniServer, int sniPort, boolean needClientAuth,
			boolean wantClientAuth, Boolean useSessionTickets, SSLContext sslContext, TlsBufferAllocator ba) throws IOException {
		// Order matters: session tickets are set before any handshake step, and appBuffer is
		// allocated here because the constructor leaves it null.
		TlsChannel tlsChannel = new TlsChannel(channel, sniServer, sniPort, sslContext, ba);

		// Applied only when a value is given and the engine is a Conscrypt engine; for other
		// engines the flag is ignored.
		if (useSessionTickets != null && Conscrypt.isConscrypt(tlsChannel.engine)) {
			Conscrypt.setUseSessionTickets(tlsChannel.engine, useSessionTickets.booleanValue());
		}

		// application data buffer
		int applicationBufferSize = tlsChannel.getBufferSize(SSLSession::getApplicationBufferSize);
		// Sized to the engine's application buffer size so that one unwrapped record fits.
		// ensureAppCapacity grows it later when needed.
		tlsChannel.appBuffer = tlsChannel.bufferAllocator.allocateApp(applicationBufferSize);
		
		// Only one setter is called because in SSLEngine each of them clears the other, so need
		// takes precedence over want.
		if (needClientAuth) {
			tlsChannel.engine.setNeedClientAuth(true);
		} else if (wantClientAuth) {
			tlsChannel.engine.setWantClientAuth(true);
		}
		
		return tlsChannel;
	}
	
	/**
	 * Reads from the current session, which during a handshake may not yet reflect the negotiated
	 * values.
	 */
	public String getCipherSuite2() {
		return engine.getSession().getCipherSuite();
	}

	public String getProtocol2() {
		return engine.getSession().getProtocol();
	}

	/**
	 * Return the underlying channel.
	 */
	public SocketChannel getChannel() {
		return channel;
	}

	/**
	 * Returns the size the function reports for the current session, or the handshake session's
	 * size when a new handshake is in progress and needs more. Example: 16709 for the session and
	 * 18437 for the handshake session gives 18437.
	 */
	private int getBufferSize(ToIntFunction<SSLSession> func) {
		SSLSession session = engine.getSession();
		SSLSession handshakeSession = engine.getHandshakeSession();
		int size = func.applyAsInt(session);
		// handle subsequent handshakes, may need greater buffer space
		if (handshakeSession != null && handshakeSession != session) {
			int size2 = func.applyAsInt(handshakeSession);
			if (size2 > size) {
				size = size2;
			}
		}
		return size;
	}
	
	/* ****************************
	 *   CAPACITY CHECK FUNCTIONS
	 * ****************************
	 */
	/**
	 * Grows appBuffer when it has not enough room left for an unwrapped
	 * packet.
	 * 
	 * @param hint
	 *            debug informations
	 * @throws IOException
	 *             if the buffer cannot be grown any more
	 */
	private void ensureAppCapacity(String hint) throws IOException {
		// Three cases based on the application size S: less than S free doubles capacity; less
		// than 2S free also doubles but logs a warning; 2S or more free means the overflow cannot
		// be from a small buffer, so it throws. Example with S = 16384: 10000 free doubles, 20000
		// free warns and doubles, 40000 free throws.
		int networkBufferSize = getBufferSize(SSLSession::getApplicationBufferSize);
		if (appBuffer.remaining() < networkBufferSize) {
			appBuffer = bufferAllocator.reallocateApp(appBuffer, appBuffer.capacity() * 2);
		} else if (appBuffer.remaining() < networkBufferSize * 2) {
			int appBufferSize = appBuffer.capacity() * 2;
			logger.log(LogLevel.WARN, decode(-28378, -15362) + hint + decode(-28365, 4423) + appBufferSize, channel.socket(), null);
			appBuffer = bufferAllocator.reallocateApp(appBuffer, appBufferSize);
		} else {
			// Reached only when plenty of room is free yet unwrap still overflowed, so growing
			// again would not help.
			logger.log(LogLevel.ERROR, decode(-28406, -21352) + hint + decode(-28289, 836) + appBuffer.capacity() + decode(-28373, 15759), channel.socket(), null);
			throw new IOException(decode(-28379, -15347));
		}
	}
	
	/**
	 * Returns true when the buffer was grown, so callers count an extra event. False means there
	 * is room and the caller must wait for more socket data to complete the record.
	 */
	private boolean ensureNetInCapacity(String hint) throws IOException {
		int networkBufferSize = getBufferSize(SSLSession::getPacketBufferSize);
		
		// goes beyond capacity, just reallocate
		if (networkBufferSize > netInBuffer.capacity()) {
			// Grows to exactly the needed packet size. Bytes already buffered are carried over by
			// the allocator's reallocate call.
			netInBuffer = bufferAllocator.reallocateNetIn(netInBuffer, networkBufferSize);
			return true;
		}
		
		// A full buffer that still underflows holds a record larger than one packet. Doubling is
		// allowed once, from exactly packet size; at any other capacity it throws. Example: packet
		// size 16709 at capacity 16709 grows to 33418.
		if (!netInBuffer.hasRemaining()) {
			if (networkBufferSize == netInBuffer.capacity()) {
				int netInBufferSize = networkBufferSize * 2;
				logger.log(LogLevel.WARN, decode(-28376, -32702) + hint + decode(-28410, -16302) + netInBufferSize, channel.socket(), null);
				netInBuffer = bufferAllocator.reallocateNetIn(netInBuffer, netInBufferSize);
				return true;
			} else {
				logger.log(LogLevel.ERROR, decode(-28382, 3251) + hint + decode(-28362, -11065) + netInBuffer.capacity() + decode(-28364, -1170), channel.socket(), null);
				assert netInBuffer.capacity() > networkBufferSize;
				throw new IOException(decode(-28394, -9917));
			}
		}
		
		return false;
	}
	
	/**
	 * Called only right after netOutBuffer.clear(), which the assert checks. Growth rules with
	 * packet size P: capacity below P grows to P; capacity equal to P doubles to 2P; above P, a
	 * Conscrypt engine may grow to 2P if capacity is at most 2P, and otherwise it throws.
	 */
	private void ensureNetOutCapacity(String hint) throws IOException {
		assert netOutBuffer.position() == 0;
		int networkBufferSize = getBufferSize(SSLSession::getPacketBufferSize);
		boolean isConscrypt = Conscrypt.isConscrypt(engine);
		
		if (networkBufferSize > netOutBuffer.capacity()) {
			netOutBuffer = bufferAllocator.reallocateNetOut(netOutBuffer, networkBufferSize);
		} else if (networkBufferSize == netOutBuffer.capacity()) {
			networkBufferSize *= 2;
			// The same doubling is logged at INFO for Conscrypt and at WARN for other engines.
			if (isConscrypt) {
				logger.log(LogLevel.INFO, decode(-28389, 20458) + hint + decode(-28392, 3276) + networkBufferSize, channel.socket(), null);
			} else {
				logger.log(LogLevel.WARN, decode(-28353, -3963) + hint + decode(-28387, 4677) + networkBufferSize, channel.socket(), null);
			}
			netOutBuffer = bufferAllocator.reallocateNetOut(netOutBuffer, networkBufferSize);
		} else if (isConscrypt) {
			// with Conscrypt one more doubling is allowed
			if (netOutBuffer.capacity() <= networkBufferSize * 2) {
				// Example: P = 16709 and capacity 20000 on Conscrypt grows to 33418. Capacity
				// 40000 takes the error branch instead.
				networkBufferSize *= 2;
				logger.log(LogLevel.WARN, decode(-28353, -3963) + hint + decode(-28398, 6971) + networkBufferSize, channel.socket(), null);
				netOutBuffer = bufferAllocator.reallocateNetOut(netOutBuffer, networkBufferSize);
			} else {
				logger.log(LogLevel.ERROR, decode(-28353, -3963) + hint + decode(-28292, -22506) + netOutBuffer.capacity() + decode(-28364, -1170), channel.socket(), null);
				assert netOutBuffer.capacity() > networkBufferSize;
				throw new IOException(decode(-28381, -20403));
			}
		} else {
			// Non-Conscrypt engine whose buffer is already larger than one packet yet still
			// overflowed on an empty wrap: it throws.
			logger.log(LogLevel.ERROR, decode(-28353, -3963) + hint + decode(-28292, -22506) + netOutBuffer.capacity() + decode(-28364, -1170), channel.socket(), null);
			assert netOutBuffer.capacity() > networkBufferSize;
			throw new IOException(decode(-28381, -20403));
		}
	}

	/**
	 * Writes a buffer to the socket channel, returning whether it was written
	 * completely.
	 */
	private boolean flushBuffer(ByteBuffer buffer, RequestCounter requestCounter) throws IOException {
		// Callers must only pass a buffer with remaining bytes.
		assert buffer.hasRemaining();
		int bef = buffer.remaining();
		// A single non-blocking write that may send only part of the buffer. The byte count is
		// taken from the change in remaining, not from the return value.
		channel.write(buffer);
		int aft = buffer.remaining();
		RequestCounter.addBytes(requestCounter, bef - aft);
		return !buffer.hasRemaining();
	}
	
	/* ****************************
	 * MAIN INTERACTION FUNCTIONS
	 * ****************************
	 */
	/**
	 * Performs the session handshake.
	 * 
	 * @param requestCounter
	 *            a {@link RequestCounter} to keep track of the data going
	 *            through.
	 * @return true once the handshake has completed.
	 * @throws IOException
	 *             on specific errors from {@link SSLEngine} or on socket errors.
	 */
	public boolean doHandshake(Trace trace, RequestCounter requestCounter, boolean consumeAllowed, boolean produceAllowed) throws IOException {
		// Each call does at most one I/O step and returns. It returns true once the handshake is
		// finished, and false when the caller should wait for the interest ops it set and call
		// again.
		if (debugEnabled) {
			logDebug(decode(-28400, -23436) + handshakeStatus);
		}
		
		// A pending flag means an earlier call deferred work to this one. The asserts require such
		// a resume call to pass both flags false so that the deferred unwrap or task runs here.
		if (trace.isPending()) {
			assert (handshakeStatus == HandshakeStatus.NEED_TASK || handshakeStatus == HandshakeStatus.NEED_UNWRAP);
			assert !consumeAllowed && !produceAllowed;
			
			if ((handshakeStatus == HandshakeStatus.NEED_UNWRAP) && debugEnabled) {
				logDebug(decode(-28359, 7634));
			}
			trace.setPending(false);
		} else {
			assert handshakeStatus != HandshakeStatus.NEED_TASK;
		}
		
		// Once finished, further calls do nothing and keep returning true.
		if (wrapPending) {
			if (debugEnabled) {
				logDebug(decode(-28357, -620));
			}
			return wrapPending;
		}
		
		// A task deferred by an earlier call is run now, before any flush or unwrap can depend on
		// its result.
		if (handshakeStatus == HandshakeStatus.NEED_TASK) {
			assert !consumeAllowed;
			if (debugEnabled) {
				logDebug(decode(-28290, -13940));
			}
			
			handshakeStatus = runDelegatedTasks();
			RequestCounter.increment(requestCounter);
		}
		// Wrap output from the previous call goes out before any new engine step. If it does not
		// all fit in the socket, the call returns false so the caller retries when writable.
		if (netOutBuffer.hasRemaining()) {
			// output of an earlier wrap is flushed first
			assert trace.getInterestOps() == 4;
			if (!flushBuffer(netOutBuffer, requestCounter)) {
				if (debugEnabled) {
					logDebug(decode(-28293, 15909) + handshakeStatus);
				}
				return false;
			}
			
			// After a full flush, FINISHED completes the handshake and NEED_UNWRAP switches the
			// interest ops to 1 to wait for peer data. Other states keep the current interest ops.
			switch (handshakeStatus) {
			case FINISHED:
				wrapPending = true;
				trace.setInterestOps(1);
				break;
			case NEED_UNWRAP:
				trace.setInterestOps(1);
				break;
			default:
				break;
			}
			
			if (debugEnabled) {
				if (wrapPending) {
					logDebug(decode(-28401, 32314));
				} else {
					logDebug(decode(-28416, 1147) + handshakeStatus);
				}
			}
			return wrapPending;
		}
		
		// Dispatches on the engine state. NEED_UNWRAP reads and unwraps, then falls into NEED_WRAP
		// if the engine asks to reply, so one call can consume a client flight and produce the
		// answer.
		switch (handshakeStatus) {
		case FINISHED:
			wrapPending = true;
			trace.setInterestOps(1);
			break;
			
		case NEED_UNWRAP:
			if (!netInBuffer.hasRemaining()) {
			}
			// Appends to whatever partial record is already buffered; a return of 0 still proceeds
			// so that buffered bytes are unwrapped.
			int n = channel.read(netInBuffer);
			// End of stream during the handshake: the inbound side is closed and an IOException is
			// thrown. An SSLException from closeInbound is only logged so it does not hide the
			// real failure.
			if (n == -1) {
				assert !wrapPending;
				if (debugEnabled) {
					logDebug(decode(-28358, 24958));
				}
				try {
					engine.closeInbound();
				} catch (SSLException e) {
					diagnostics.warn(decode(-28403, 28992), e);
				}
				throw new IOException(decode(-28384, -16728));
			}
			RequestCounter.addBytes(requestCounter, n);
			
			// the unwrap is left to a later call
			if (handshakeStatus == HandshakeStatus.NEED_UNWRAP && produceAllowed) {
				// When producing is allowed, the read bytes stay buffered and the unwrap is
				// deferred to the next call, which must pass both flags false.
				trace.setPending(true);
				if (debugEnabled) {
					logDebug(decode(-28366, 1863));
				}
				return wrapPending;
			}
			
			// Repeats unwrap while the engine keeps asking for input, because one read can contain
			// several handshake records.
			unwrapLoop:
			while (handshakeStatus == HandshakeStatus.NEED_UNWRAP) {
				// Flip and compact bracket each unwrap so netInBuffer returns to write mode with
				// leftover bytes at the start.
				netInBuffer.flip();
				SSLEngineResult result = engine.unwrap(netInBuffer, appBuffer);
				netInBuffer.compact();
				handshakeStatus = result.getHandshakeStatus();
				
				if (debugEnabled) {
					logDebug(decode(-28393, 17656) + handshakeStatus + decode(-28409, 14258) + result.getStatus());
				}
				
				switch (result.getStatus()) {
				case OK:
					RequestCounter.increment(requestCounter);
					
					switch (handshakeStatus) {
					// The handshake finished while unwrapping. The interest ops are already 1, as
					// the assert checks.
					case FINISHED:
						assert trace.getInterestOps() == 1;
						wrapPending = true;
						break unwrapLoop;
						
					// A finished handshake should report FINISHED first; reaching NOT_HANDSHAKING
					// here is treated as a protocol error.
					case NOT_HANDSHAKING:
						throw new SSLException(decode(-28375, 21281));
						
					case NEED_TASK:
						// With consumeAllowed the task is deferred and the call returns false; the
						// resuming call runs it at the NEED_TASK branch above.
						if (consumeAllowed) {
							trace.setPending(true);
							if (debugEnabled) {
								logDebug(decode(-28404, 4164));
							}
							return false;
						}
						if (debugEnabled) {
							logDebug(decode(-28385, -15258));
						}
						handshakeStatus = runDelegatedTasks();
						break;
						
					default:
						break;
					}
					break;
				
				case BUFFER_UNDERFLOW:
					// Underflow means an incomplete record. The buffer is grown if it is too
					// small, then the loop stops and waits for more data with interest ops 1.
					if (ensureNetInCapacity(decode(-28374, -28161))) {
						RequestCounter.increment(requestCounter);
					}
					trace.setInterestOps(1);
					if (debugEnabled) {
						logDebug(decode(-28386, -2067));
					}
					break unwrapLoop;
				
				case BUFFER_OVERFLOW:
					// No room for plaintext: the app buffer is grown and the loop retries the same
					// record.
					ensureAppCapacity(decode(-28291, 19547));
					RequestCounter.increment(requestCounter);
					break;
				
				default:
					throw new SSLException(decode(-28399, -10149) + result.getStatus() + decode(-28380, -28664));
				}
			}
			
			// Only NEED_WRAP continues into the wrap case; any other state ends this call.
			if (handshakeStatus != HandshakeStatus.NEED_WRAP) {
				break;
			}
			// fall through
			
		case NEED_WRAP:
			// The buffer is reset before wrapping because its earlier contents were fully flushed,
			// either at the top of this call or in an earlier one.
			netOutBuffer.clear();
			// Produces only handshake records, reading nothing from the empty source.
			SSLEngineResult result = engine.wrap(emptyBuffer, netOutBuffer);
			netOutBuffer.flip();
			handshakeStatus = result.getHandshakeStatus();
			
			if (debugEnabled) {
				logDebug(decode(-28370, -25990) + handshakeStatus + decode(-28396, -14644) + result.getStatus());
			}
			
			// On OK the new output is not written here. Interest ops 4 is set, and the next call
			// flushes it at the netOutBuffer check above.
			switch (result.getStatus()) {
			case OK:
				RequestCounter.increment(requestCounter);
				if (handshakeStatus == HandshakeStatus.NEED_TASK) {
					if (consumeAllowed) {
						// the wrapped data is flushed by the call that runs the task
						trace.setInterestOps(4);
						// With consumeAllowed the task after a wrap is deferred; the resume call
						// runs it and then flushes the wrapped bytes.
						trace.setPending(true);
						if (debugEnabled) {
							logDebug(decode(-28397, 19700));
						}
						return false;
					}
					if (debugEnabled) {
						logDebug(decode(-28408, 13336));
					}
					handshakeStatus = runDelegatedTasks();
				}
				// the wrapped data is flushed by the next call
				trace.setInterestOps(4);
				if (debugEnabled) {
					logDebug(decode(-28377, -14200));
				}
				break;
			
			default:
				throw new SSLException(decode(-28361, 29776) + result.getStatus() + decode(-28294, -2783));
			}
			break;
			
		default:
			// NOT_HANDSHAKING or any other state in this switch is not expected before the
			// handshake has finished.
			throw new RuntimeException(decode(-28405, 14747) + handshakeStatus);
		}
		
		if (debugEnabled) {
			logDebug(decode(-28369, 11370) + wrapPending);
		}
		return wrapPending;
	}

	/**
	 * Throws SSLPeerUnverifiedException when the peer sent no certificate, for example when client
	 * authentication was not requested.
	 */
	public String getPeerName() throws SSLPeerUnverifiedException {
		return engine.getSession().getPeerPrincipal().getName();
	}

	/**
	 * Executes any {@link SSLEngine} delegated tasks, if there are any.
	 */
	public HandshakeStatus runDelegatedTasks() {
		// Tasks run on the calling thread, one after another, until the engine has none left.
		Runnable task;
		while ((task = engine.getDelegatedTask()) != null)
			task.run();
		if (debugEnabled) {
			logDebug(decode(-28407, 23611) + engine.getHandshakeStatus());
		}
		// The state is read after the tasks have run, because the tasks are what change it.
		return engine.getHandshakeStatus();
	}

	/**
	 * Reads and unwraps data from the channel into appBuffer. Requires the
	 * handshake to have completed.
	 * 
	 * @param requestCounter
	 *            a {@link RequestCounter} to keep track of the data going
	 *            through.
	 * @param stopAfterHandshake
	 *            if true, delegated tasks are not run and the call returns
	 *            when they are needed
	 * @return -1 if the peer has closed<br>
	 *         1 if a handshake finished during this call<br>
	 *         0 otherwise
	 * @throws IOException
	 */
	public int read(boolean consumeAllowed, boolean produceAllowed, RequestCounter requestCounter, boolean stopAfterHandshake) throws IOException {
		// Returns 1 only if FINISHED was reported during this call, for example when a
		// renegotiation or post-handshake message completes.
		boolean handshakeFinished = false;
		// The handshake must have completed first.
		if (!wrapPending) {
			throw new IllegalStateException();
		}
		
		// With consumeAllowed, no socket read happens; only bytes already in netInBuffer are
		// unwrapped.
		if (consumeAllowed) {
			assert produceAllowed;
		} else {
			if (!netInBuffer.hasRemaining()) {
			}
			// End of stream closes the engine's inbound side, which throws SSLException if no
			// close_notify was received; otherwise the IOException below is thrown.
			int n = channel.read(netInBuffer);
			if (n == -1) {
				engine.closeInbound();
				throw new IOException(decode(-28360, 15615));
			}
			RequestCounter.addBytes(requestCounter, n);
		}
		
		while (true) {
			// Each pass unwraps at most one record into appBuffer, then compacts so position
			// counts the leftover bytes.
			netInBuffer.flip();
			SSLEngineResult result = engine.unwrap(netInBuffer, appBuffer);
			netInBuffer.compact();
			
			// The peer's close_notify was unwrapped, so -1 is returned at once.
			if (result.getStatus() == Status.CLOSED) {
				/** Bye bye, peer has closed */
				return -1;
			}

			// Handshake messages after completion are accepted only when producing is allowed,
			// since replies may have to be wrapped.
			if (result.getHandshakeStatus() != HandshakeStatus.NOT_HANDSHAKING
					&& result.getHandshakeStatus() != HandshakeStatus.FINISHED
					&& !produceAllowed) {
				throw new SSLException(decode(-28368, -29707));
			}
			
			switch (result.getStatus()) {
			case BUFFER_UNDERFLOW:
				// If the buffer was grown, the call returns after the loop check to wait for more
				// data. If not, the case falls into OK handling: the counter is incremented and
				// the status checks run before returning.
				if (ensureNetInCapacity(decode(-28391, -29065))) {
					RequestCounter.increment(requestCounter);
					break;
				}
				// fall through
				
			case OK:
				// NEED_TASK either stops early when stopAfterHandshake is set, leaving the task
				// for the caller, or runs the tasks here.
				RequestCounter.increment(requestCounter);
				
				if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
					assert produceAllowed;
					if (stopAfterHandshake) {
						return handshakeFinished ? 1 : 0;
					}
					runDelegatedTasks();
				}
				
				// Recorded so the caller learns that a handshake finished during this read.
				if (result.getHandshakeStatus() == HandshakeStatus.FINISHED) {
					assert produceAllowed;
					handshakeFinished = true;
				}
				break;
			
			case BUFFER_OVERFLOW:
				ensureAppCapacity(decode(-28354, 21319));
				RequestCounter.increment(requestCounter);
				break;
			
			default:
				throw new SSLException(decode(-28301, 22371) + result.getStatus());
			}
			
			// keep unwrapping while buffered data is left
			if ((netInBuffer.position() != 0) && (result.getStatus() != Status.BUFFER_UNDERFLOW)) {
				// Leftover bytes after a successful unwrap may hold another full record, so the
				// loop continues. Underflow or an empty buffer ends the call.
				continue;
			}
			assert (netInBuffer.position() == 0) || (result.getStatus() == Status.BUFFER_UNDERFLOW);
			// Reached with either an empty buffer or a partial record waiting for more socket
			// data.
			return handshakeFinished ? 1 : 0;
		}
	}
	
	/**
	 * Flushes netOutBuffer, then wraps data from src and flushes the result.
	 * 
	 * @return plaintext bytes consumed
	 */
	private int wrapData(ByteBuffer src, RequestCounter requestCounter, boolean consumeAllowed) throws IOException {
		// Makes at most one wrap attempt that produces output. Plaintext consumed is returned even
		// when the flush afterwards is partial, because the encrypted bytes stay in netOutBuffer
		// for the next call.
		int plainBytesWritten = 0;
		int netBytesWritten = 0;
		
		/**
		 * (1) FLUSH DATA ROUND
		 */
		while (netOutBuffer.hasRemaining()) {
			// Old output must leave first. If the socket cannot take it all, nothing new is
			// wrapped and 0 is returned.
			if (!flushBuffer(netOutBuffer, requestCounter)) {
				return plainBytesWritten;
			}
		}
		
		SSLEngineResult result;
		// Safe only because the loop above drained the buffer completely.
		netOutBuffer.clear();
		
		for (;;) {
			// Counts accumulate over retries so the checks below see the total for this call.
			result = engine.wrap(src, netOutBuffer);
			plainBytesWritten += result.bytesConsumed();
			netBytesWritten += result.bytesProduced();
			
			switch (result.getStatus()) {
			case OK:
				// OK with nothing consumed and nothing produced would make the caller loop
				// forever, so it is turned into an IOException.
				if ((netBytesWritten == 0) && (plainBytesWritten == 0)) {
					throw new IOException(decode(-28390, -30860) + result.getStatus());
				}
				RequestCounter.increment(requestCounter);
				// Tasks requested by the wrap are run here unless the consumeAllowed flag defers
				// them to the caller.
				if (result.getHandshakeStatus() == HandshakeStatus.NEED_TASK && !consumeAllowed) {
					runDelegatedTasks();
				}
				break;
				
			case BUFFER_OVERFLOW:
				// If some bytes were already produced, they are flushed before wrapping more. If
				// none were, the buffer is too small for one record, so it is grown and the wrap
				// retried.
				if (netBytesWritten > 0) {
					RequestCounter.increment(requestCounter);
				} else {
					ensureNetOutCapacity(decode(-28402, 12546));
				}
				break;
			
			default:
				if (outboundClosed && diagnostics.isWarnEnabled()) {
					diagnostics.warn(decode(-28372, -14192), new Exception(decode(-28395, -14650)));
					diagnostics.warn(decode(-28296, -13735), failure);
				}
				if (result.getStatus() == Status.CLOSED) {
					throw new IOException(decode(-28367, -8394) + result.getStatus());
				}
				throw new SSLException(decode(-28412, -7468) + result.getStatus());
			}
			
			// retry after the buffer has been grown
			if (result.getStatus() == Status.BUFFER_OVERFLOW && netBytesWritten == 0) {
				// Retries only after ensureNetOutCapacity grew the buffer and nothing has been
				// produced yet.
				continue;
			}
			
			break;
		}
		
		// Switches to read mode for flushing; any unflushed remainder is what the next call sends
		// first.
		netOutBuffer.flip();
		while (netOutBuffer.hasRemaining()) {
			if (!flushBuffer(netOutBuffer, requestCounter)) {
				break;
			}
		}
		
		// Example: wrapping 100 plaintext bytes into a 129-byte record, with only 60 bytes
		// accepted by the socket, returns 100 and leaves 69 bytes in netOutBuffer.
		return plainBytesWritten;
	}

	/**
	 * Writes a plaintext portion to the channel, returning true if it could be
	 * completely written or false if the underlying {@link SocketChannel} has
	 * blocked.
	 * 
	 * @param src
	 *            a buffer in read mode containing a message
	 * @param requestCounter
	 *            a {@link RequestCounter} to keep track of the data going
	 *            through.
	 * @param closing
	 *            if true, delegated tasks requested by a wrap are not run here
	 * @return true (upon success), false if channel blocked
	 * @throws IOException
	 */
	public boolean write(ByteBuffer src, RequestCounter requestCounter, boolean closing) throws IOException {
		// Stays true for an empty src, so in that case the result depends only on netOutBuffer
		// being drained.
		boolean flushed = true;
		
		// Writing after closeOutbound is rejected. When warn logging is on, the current stack and
		// the stack saved at close time are both logged.
		if (outboundClosed) {
			if (diagnostics.isWarnEnabled()) {
				diagnostics.warn(decode(-28356, 25921), new Exception(decode(-28388, -26379)));
				diagnostics.warn(decode(-28355, 3129), failure);
			}
			throw new SSLException(decode(-28363, -20761));
		}
		
		// The loop keeps wrapping while the previous output was fully flushed, some plaintext was
		// consumed and plaintext remains. It stops as soon as the socket backs up.
		if (src.hasRemaining()) {
			int bytesConsumed;
			do {
				bytesConsumed = wrapData(src, requestCounter, closing);
				flushed = !src.hasRemaining();
			} while (!netOutBuffer.hasRemaining() && (bytesConsumed > 0) && !flushed);
			
			if (!flushed && !netOutBuffer.hasRemaining()) {
			}
		} else if (needsWrap()) {
			// With no plaintext, a wrap is still made when the engine needs to send handshake
			// data, for example during renegotiation. It must consume nothing.
			int consumed = wrapData(src, requestCounter, closing);

			assert consumed == 0;
		} else if (netOutBuffer.hasRemaining()) {
			// Otherwise only leftover output from earlier calls is flushed.
			flushBuffer(netOutBuffer, requestCounter);
		}
		
		// True only when all plaintext was wrapped and every encrypted byte reached the socket.
		return flushed && !netOutBuffer.hasRemaining();
	}

	/**
	 * Closes this {@link TlsChannel} for writing and tries to send the closing
	 * message.
	 * 
	 * @return true once the closing message has been fully written, false if
	 *         the call has to be repeated
	 * @throws IOException
	 *             on IO and SSL Error
	 */
	public boolean closeOutbound() throws IOException {
		// The engine is closed for output only once; repeated calls only continue flushing and
		// wrapping.
		if (!outboundClosed) {
			engine.closeOutbound();
			if (diagnostics.isWarnEnabled()) {
				// Records where the close happened, for the warnings logged by later writes.
				failure = new Exception(decode(-28388, -26379));
			}
			outboundClosed = true;
		}
		
		SSLEngineResult result;
		// Earlier output must be flushed before the closing record can be placed in the buffer.
		if (netOutBuffer.hasRemaining() && !flushBuffer(netOutBuffer, null)) {
			return false;
		}
		
		// Reached only with an empty buffer, so clearing discards no data.
		netOutBuffer.clear();
		
		// Produces the close_notify record. The engine must report CLOSED, or an SSLException is
		// thrown.
		result = engine.wrap(emptyBuffer, netOutBuffer);
		
		if (result.getStatus() != SSLEngineResult.Status.CLOSED) {
			throw new SSLException(decode(-28413, -5690));
		}
		
		netOutBuffer.flip();
		
		if (netOutBuffer.hasRemaining()) {
			// Makes one write attempt. If it is partial, the call returns false and the next call
			// flushes the rest.
			flushBuffer(netOutBuffer, null);
		}
		
		if (netOutBuffer.hasRemaining()) {
			return false;
		}
		
		// The engine may still have output pending, so the caller must call again.
		if (result.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Closes the engine, outbound first and then inbound, and the underlying
	 * channel. The passed buffer is used to wrap the closing message.
	 * 
	 * @throws IOException from the underlying channel
	 */
	public void close(ByteBuffer netOutBuffer) throws IOException {
		// The parameter shadows the field. The closing record is wrapped into the caller's buffer
		// and that buffer is then reset, so nothing is written to the channel here. The nested
		// finally blocks close the inbound side and then the channel even if an earlier step
		// throws.
		try {
			engine.closeOutbound();
			if (!engine.isOutboundDone()) {
				netOutBuffer.clear();
				engine.wrap(emptyBuffer, netOutBuffer);
				netOutBuffer.clear();
			}
		} finally {
			try {
				engine.closeInbound();
			} finally {
				channel.close();
			}
		}
	}
	
	/**
	 * @see SSLEngine#getHandshakeStatus()
	 * @return true if the SSL engine handshake protocol must wrap data next
	 */
	public boolean needsWrap() {
		// Reads the engine's live state, not the cached handshakeStatus field.
		return engine.getHandshakeStatus() == HandshakeStatus.NEED_WRAP;
	}
	
	/**
	 * @see SSLEngine#getHandshakeStatus()
	 * @return true if the SSL engine handshake protocol needs input data
	 */
	public boolean needsUnwrap() {
		// Like needsWrap, it queries the engine directly instead of the field doHandshake
		// maintains.
		return engine.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP;
	}

	/**
	 * True while the engine has delegated tasks waiting, which runDelegatedTasks would run.
	 */
	public boolean needsTask() {
		return engine.getHandshakeStatus() == HandshakeStatus.NEED_TASK;
	}
	
	/**
	 * Appends the peer's host address and port when the socket is connected; otherwise it appends
	 * a fixed text.
	 */
	private final void logDebug(String message) {
		if (channel.socket() != null && channel.socket().getInetAddress() != null) {
			diagnostics.debug(message + decode(-28383, -13851) + channel.socket().getInetAddress().getHostAddress() + "" + channel.socket().getPort());
		} else {
			diagnostics.debug(message + decode(-28411, -12420));
		}
	}

	/**
	 * Package-level access to the engine for code in this package that needs the engine itself.
	 */
	static SSLEngine getEngine(TlsChannel tlsChannel) {
		return tlsChannel.engine;
	}

/**
 * The first argument selects a table entry, and the second argument's two low bytes seed the
 * decryption of that entry. Results are cached, so each entry is decoded at most once.
 */
private static String decode(int i, int length) {
	// The index is the first argument XORed with a constant and cut to 16 bits.
	i = ( i ^ 0xFFFF913B ) & 0xFFFF;
	if ( decodedStrings[i] == null )
	{
		char chars[] = encodedStrings[i].toCharArray();
		int salt1;
		// The salt comes from a fixed lookup on the low byte of the entry's first character.
		// Values outside the listed cases use the default.
		switch ( chars[0] & 0xFF )
		{
		case 0:
			salt1 = 146;
			break;
		case 1:
			salt1 = 51;
			break;
		case 2:
			salt1 = 45;
			break;
		case 3:
			salt1 = 18;
			break;
		case 4:
			salt1 = 76;
			break;
		case 5:
			salt1 = 182;
			break;
		case 6:
			salt1 = 30;
			break;
		case 7:
			salt1 = 48;
			break;
		case 8:
			salt1 = 120;
			break;
		case 9:
			salt1 = 52;
			break;
		case 10:
			salt1 = 133;
			break;
		case 11:
			salt1 = 50;
			break;
		case 12:
			salt1 = 117;
			break;
		case 13:
			salt1 = 66;
			break;
		case 14:
			salt1 = 187;
			break;
		case 15:
			salt1 = 111;
			break;
		case 16:
			salt1 = 56;
			break;
		case 17:
			salt1 = 186;
			break;
		case 18:
			salt1 = 234;
			break;
		case 19:
			salt1 = 190;
			break;
		case 20:
			salt1 = 46;
			break;
		case 21:
			salt1 = 233;
			break;
		case 22:
			salt1 = 226;
			break;
		case 23:
			salt1 = 242;
			break;
		case 24:
			salt1 = 86;
			break;
		case 25:
			salt1 = 67;
			break;
		case 26:
			salt1 = 126;
			break;
		case 27:
			salt1 = 193;
			break;
		case 28:
			salt1 = 107;
			break;
		case 29:
			salt1 = 1;
			break;
		case 30:
			salt1 = 246;
			break;
		case 31:
			salt1 = 3;
			break;
		case 32:
			salt1 = 214;
			break;
		case 33:
			salt1 = 207;
			break;
		case 34:
			salt1 = 218;
			break;
		case 35:
			salt1 = 85;
			break;
		case 36:
			salt1 = 179;
			break;
		case 37:
			salt1 = 145;
			break;
		case 38:
			salt1 = 166;
			break;
		case 39:
			salt1 = 34;
			break;
		case 40:
			salt1 = 75;
			break;
		case 41:
			salt1 = 180;
			break;
		case 42:
			salt1 = 240;
			break;
		case 43:
			salt1 = 158;
			break;
		case 44:
			salt1 = 212;
			break;
		case 45:
			salt1 = 245;
			break;
		case 46:
			salt1 = 239;
			break;
		case 47:
			salt1 = 47;
			break;
		case 48:
			salt1 = 185;
			break;
		case 49:
			salt1 = 162;
			break;
		case 50:
			salt1 = 250;
			break;
		case 51:
			salt1 = 101;
			break;
		case 52:
			salt1 = 157;
			break;
		case 53:
			salt1 = 10;
			break;
		case 54:
			salt1 = 138;
			break;
		case 55:
			salt1 = 143;
			break;
		case 56:
			salt1 = 172;
			break;
		case 57:
			salt1 = 205;
			break;
		case 58:
			salt1 = 41;
			break;
		case 59:
			salt1 = 197;
			break;
		case 60:
			salt1 = 7;
			break;
		case 61:
			salt1 = 127;
			break;
		case 62:
			salt1 = 201;
			break;
		case 63:
			salt1 = 238;
			break;
		case 64:
			salt1 = 210;
			break;
		case 65:
			salt1 = 192;
			break;
		case 66:
			salt1 = 175;
			break;
		case 67:
			salt1 = 142;
			break;
		case 68:
			salt1 = 104;
			break;
		case 69:
			salt1 = 78;
			break;
		case 70:
			salt1 = 188;
			break;
		case 71:
			salt1 = 19;
			break;
		case 72:
			salt1 = 23;
			break;
		case 73:
			salt1 = 173;
			break;
		case 74:
			salt1 = 209;
			break;
		case 75:
			salt1 = 69;
			break;
		case 76:
			salt1 = 235;
			break;
		case 77:
			salt1 = 220;
			break;
		case 78:
			salt1 = 93;
			break;
		case 79:
			salt1 = 153;
			break;
		case 80:
			salt1 = 72;
			break;
		case 81:
			salt1 = 113;
			break;
		case 82:
			salt1 = 89;
			break;
		case 83:
			salt1 = 64;
			break;
		case 84:
			salt1 = 60;
			break;
		case 85:
			salt1 = 249;
			break;
		case 86:
			salt1 = 16;
			break;
		case 87:
			salt1 = 11;
			break;
		case 88:
			salt1 = 137;
			break;
		case 89:
			salt1 = 94;
			break;
		case 90:
			salt1 = 77;
			break;
		case 91:
			salt1 = 33;
			break;
		case 92:
			salt1 = 174;
			break;
		case 93:
			salt1 = 24;
			break;
		case 94:
			salt1 = 208;
			break;
		case 95:
			salt1 = 131;
			break;
		case 96:
			salt1 = 5;
			break;
		case 97:
			salt1 = 244;
			break;
		case 98:
			salt1 = 151;
			break;
		case 99:
			salt1 = 43;
			break;
		case 100:
			salt1 = 125;
			break;
		case 101:
			salt1 = 114;
			break;
		case 102:
			salt1 = 65;
			break;
		case 103:
			salt1 = 44;
			break;
		case 104:
			salt1 = 83;
			break;
		case 105:
			salt1 = 191;
			break;
		case 106:
			salt1 = 38;
			break;
		case 107:
			salt1 = 79;
			break;
		case 108:
			salt1 = 217;
			break;
		case 109:
			salt1 = 40;
			break;
		case 110:
			salt1 = 29;
			break;
		case 111:
			salt1 = 49;
			break;
		case 112:
			salt1 = 36;
			break;
		case 113:
			salt1 = 140;
			break;
		case 114:
			salt1 = 59;
			break;
		case 115:
			salt1 = 8;
			break;
		case 116:
			salt1 = 4;
			break;
		case 117:
			salt1 = 237;
			break;
		case 118:
			salt1 = 91;
			break;
		case 119:
			salt1 = 109;
			break;
		case 120:
			salt1 = 110;
			break;
		case 121:
			salt1 = 156;
			break;
		case 122:
			salt1 = 251;
			break;
		case 123:
			salt1 = 14;
			break;
		case 124:
			salt1 = 252;
			break;
		case 125:
			salt1 = 84;
			break;
		case 126:
			salt1 = 199;
			break;
		case 127:
			salt1 = 222;
			break;
		case 128:
			salt1 = 176;
			break;
		case 129:
			salt1 = 26;
			break;
		case 130:
			salt1 = 227;
			break;
		case 131:
			salt1 = 160;
			break;
		case 132:
			salt1 = 98;
			break;
		case 133:
			salt1 = 130;
			break;
		case 134:
			salt1 = 87;
			break;
		case 135:
			salt1 = 39;
			break;
		case 136:
			salt1 = 37;
			break;
		case 137:
			salt1 = 121;
			break;
		case 138:
			salt1 = 108;
			break;
		case 139:
			salt1 = 183;
			break;
		case 140:
			salt1 = 132;
			break;
		case 141:
			salt1 = 159;
			break;
		case 142:
			salt1 = 141;
			break;
		case 143:
			salt1 = 31;
			break;
		case 144:
			salt1 = 28;
			break;
		case 145:
			salt1 = 194;
			break;
		case 146:
			salt1 = 105;
			break;
		case 147:
			salt1 = 148;
			break;
		case 148:
			salt1 = 32;
			break;
		case 149:
			salt1 = 95;
			break;
		case 150:
			salt1 = 27;
			break;
		case 151:
			salt1 = 147;
			break;
		case 152:
			salt1 = 202;
			break;
		case 153:
			salt1 = 54;
			break;
		case 154:
			salt1 = 203;
			break;
		case 155:
			salt1 = 215;
			break;
		case 156:
			salt1 = 74;
			break;
		case 157:
			salt1 = 21;
			break;
		case 158:
			salt1 = 248;
			break;
		case 159:
			salt1 = 71;
			break;
		case 160:
			salt1 = 195;
			break;
		case 161:
			salt1 = 20;
			break;
		case 162:
			salt1 = 241;
			break;
		case 163:
			salt1 = 106;
			break;
		case 164:
			salt1 = 35;
			break;
		case 165:
			salt1 = 102;
			break;
		case 166:
			salt1 = 206;
			break;
		case 167:
			salt1 = 13;
			break;
		case 168:
			salt1 = 253;
			break;
		case 169:
			salt1 = 70;
			break;
		case 170:
			salt1 = 63;
			break;
		case 171:
			salt1 = 119;
			break;
		case 172:
			salt1 = 181;
			break;
		case 173:
			salt1 = 62;
			break;
		case 174:
			salt1 = 247;
			break;
		case 175:
			salt1 = 135;
			break;
		case 176:
			salt1 = 115;
			break;
		case 177:
			salt1 = 124;
			break;
		case 178:
			salt1 = 9;
			break;
		case 179:
			salt1 = 150;
			break;
		case 180:
			salt1 = 128;
			break;
		case 181:
			salt1 = 149;
			break;
		case 182:
			salt1 = 229;
			break;
		case 183:
			salt1 = 231;
			break;
		case 184:
			salt1 = 42;
			break;
		case 185:
			salt1 = 219;
			break;
		case 186:
			salt1 = 211;
			break;
		case 187:
			salt1 = 55;
			break;
		case 188:
			salt1 = 96;
			break;
		case 189:
			salt1 = 2;
			break;
		case 190:
			salt1 = 152;
			break;
		case 191:
			salt1 = 0;
			break;
		case 192:
			salt1 = 164;
			break;
		case 193:
			salt1 = 177;
			break;
		case 194:
			salt1 = 171;
			break;
		case 195:
			salt1 = 136;
			break;
		case 196:
			salt1 = 97;
			break;
		case 197:
			salt1 = 155;
			break;
		case 198:
			salt1 = 243;
			break;
		case 199:
			salt1 = 254;
			break;
		case 200:
			salt1 = 232;
			break;
		case 201:
			salt1 = 225;
			break;
		case 202:
			salt1 = 129;
			break;
		case 203:
			salt1 = 255;
			break;
		case 204:
			salt1 = 170;
			break;
		case 205:
			salt1 = 168;
			break;
		case 206:
			salt1 = 123;
			break;
		case 207:
			salt1 = 216;
			break;
		case 208:
			salt1 = 154;
			break;
		case 209:
			salt1 = 161;
			break;
		case 210:
			salt1 = 17;
			break;
		case 211:
			salt1 = 61;
			break;
		case 212:
			salt1 = 184;
			break;
		case 213:
			salt1 = 204;
			break;
		case 214:
			salt1 = 6;
			break;
		case 215:
			salt1 = 22;
			break;
		case 216:
			salt1 = 80;
			break;
		case 217:
			salt1 = 169;
			break;
		case 218:
			salt1 = 230;
			break;
		case 219:
			salt1 = 92;
			break;
		case 220:
			salt1 = 228;
			break;
		case 221:
			salt1 = 103;
			break;
		case 222:
			salt1 = 134;
			break;
		case 223:
			salt1 = 167;
			break;
		case 224:
			salt1 = 12;
			break;
		case 225:
			salt1 = 100;
			break;
		case 226:
			salt1 = 165;
			break;
		case 227:
			salt1 = 118;
			break;
		case 228:
			salt1 = 224;
			break;
		case 229:
			salt1 = 81;
			break;
		case 230:
			salt1 = 82;
			break;
		case 231:
			salt1 = 139;
			break;
		case 232:
			salt1 = 99;
			break;
		case 233:
			salt1 = 88;
			break;
		case 234:
			salt1 = 198;
			break;
		case 235:
			salt1 = 53;
			break;
		case 236:
			salt1 = 178;
			break;
		case 237:
			salt1 = 116;
			break;
		case 238:
			salt1 = 122;
			break;
		case 239:
			salt1 = 196;
			break;
		case 240:
			salt1 = 90;
			break;
		case 241:
			salt1 = 200;
			break;
		case 242:
			salt1 = 112;
			break;
		case 243:
			salt1 = 189;
			break;
		case 244:
			salt1 = 221;
			break;
		case 245:
			salt1 = 15;
			break;
		case 246:
			salt1 = 58;
			break;
		case 247:
			salt1 = 25;
			break;
		case 248:
			salt1 = 73;
			break;
		case 249:
			salt1 = 68;
			break;
		case 250:
			salt1 = 57;
			break;
		case 251:
			salt1 = 236;
			break;
		case 252:
			salt1 = 223;
			break;
		case 253:
			salt1 = 213;
			break;
		case 254:
			salt1 = 163;
			break;
		default:
			salt1 = 144;
			break;
		}
		int key1 = salt1;
		// Two keys are formed by subtracting the salt, modulo 256, from the low byte and the high
		// byte of the second argument. Example: low byte 10 with salt 20 gives 246.
		int key = ( length ) & 0xFF;
		key -= key1;
		if ( key < 0 ) key += 256;
		int key2 = ( length & 0xFFFF ) >>> 8;
		key2 -= key1;
		if ( key2 < 0 ) key2 += 256;
		// Even positions use the first key and odd positions the second. After each character, its
		// key is rotated right by 3 bits and XORed with the decoded character. Example: key 1
		// rotates to 32.
		for ( int i1 = 0; i1 < chars.length; ++i1 )
		{
			if ( i1 % 2 == 0 )
			{
				chars[i1] ^= key;
				key = ( (key >>> 3) | ( (key << 5) & 0xFF ) ) ^ chars[i1];
				key &= 0xFF;
			}
			else
			{
				chars[i1] ^= key2;
				key2 = ( (key2 >>> 3) | ( (key2 << 5) & 0xFF ) ) ^ chars[i1];
				key2 &= 0xFF;
			}
		}
		// Interned and cached so later calls return the same instance without decoding again.
		decodedStrings[i] = (new String( chars )).intern();
	}
	return decodedStrings[i];
}

}
