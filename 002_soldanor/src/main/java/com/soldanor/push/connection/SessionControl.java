/*
 * Declares the operations of a session bound to a ClientConnection: reading its state, activating
 * and subscribing item groups, sending messages and client requests, opening calls in three ways
 * that each return a PendingCall, and reacting to updates, acknowledgements, rejections, failures
 * and cancellations, the last three identified by a listener name and an int status.
 */
package com.soldanor.push.connection;

import com.soldanor.engine.metadata.AccessException;
import com.soldanor.engine.metadata.CallException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.engine.metadata.RequestRefusedException;
import com.soldanor.push.ControlException;
import com.soldanor.dispatch.ClientConnection;
import com.soldanor.dispatch.PendingCall;
import com.soldanor.push.subscription.Item;
import com.soldanor.subscription2.errors.SubscriptionException;
import com.soldanor.reflect.LogSink;
import com.soldanor.reflect.ProcessingException;
import com.soldanor.session.state.SessionState;
import com.soldanor.session.state.SessionStateException;
import com.soldanor.subscription2.Call;
import com.soldanor.subscription2.ClientRequest;
import com.soldanor.subscription2.ItemGroup;
import com.soldanor.subscription2.Message;
import com.soldanor.subscription2.UpdateInfo;
import com.soldanor.subscription2.errors.LimitException;
import com.soldanor.subscription2.errors.TableException;

public interface SessionControl {

	ClientConnection getConnection();

	SessionState getState() throws SessionStateException;

	void activate(ItemGroup group) throws SubscriptionException, ControlException;

	/**
	 * subscribe declares the widest set of checked exceptions here, so a caller must handle limit,
	 * table, processing, session state, protocol and access failures besides control errors.
	 */
	void subscribe(ItemGroup group) throws LimitException, SubscriptionException, TableException, ProcessingException, ControlException, SessionStateException, ProtocolException, AccessException;

	void sendMessage(Message message) throws ControlException, RequestRefusedException;

	void receive(ClientRequest request) throws ControlException, RequestRefusedException;

	PendingCall beginCall(Call call) throws ControlException, RequestRefusedException, CallException;

	/**
	 * Unlike beginCall and prepareCall, startCall can also throw SessionStateException.
	 */
	PendingCall startCall(Call call) throws ControlException, SessionStateException, RequestRefusedException, CallException;

	PendingCall prepareCall(Call call) throws ControlException, RequestRefusedException, CallException;

	void onUpdate(Item item, ItemGroup group, UpdateInfo info);

	void acknowledge(UpdateInfo info);

	void reject(String listener, int status);

	void onFailure(String listener, int status, UpdateInfo info);

	void onCancel(String listener, int status, UpdateInfo info);

	void attachLog(LogSink log);

	void setName(String name);

}
