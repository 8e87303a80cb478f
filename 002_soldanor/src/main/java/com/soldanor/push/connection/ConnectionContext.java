/*
 * Declares what a connection exposes about its request: its mode checks, its packet, factories for
 * timeout handles, its field registry, and binding a SessionControl to a ClientConnection.
 */
package com.soldanor.push.connection;

import com.soldanor.push.Packet;
import com.soldanor.push.TimeoutHandle;
import com.soldanor.dispatch.ClientConnection;
import com.soldanor.reflect.codec.FieldRegistry;
import com.soldanor.session.RequestData;
import com.soldanor.session.state.StreamKind;
import com.soldanor.session2.StreamSession;

public interface ConnectionContext {

	/**
	 * Interface fields are implicitly public static final, so this one FieldRegistry is shared by
	 * every implementer.
	 */
	FieldRegistry REGISTRY = new FieldRegistry();

	RequestData getRequestData();

	boolean isStreaming();

	boolean isPolling();

	boolean isRecovering();

	boolean isDirty();

	boolean isConnected();

	Packet getPacket();

	TimeoutHandle createDelayed(float ms);

	TimeoutHandle createHandle();

	TimeoutHandle createTimed(long when, boolean transientFirst);

	FieldRegistry getRegistry();

	SessionControl bindControl(ClientConnection connection);

	TimeoutHandle createFor(StreamSession session, StreamKind type);
}
