/*
 * Callbacks a MessageReceiver uses to classify each prefix|body line as a notify, a remote request
 * or a reply and to deliver it; the three isFor flags tell which kinds are handled and are read
 * once when the receiver is built.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.ProtocolException;

public interface MessageListener {
    
    public void startAcceptingRemoteMessages();

    public boolean isNotify(String msgPrefix, String msgBody) throws ProtocolException;
    public boolean isRemoteRequest(String msgPrefix, String msgBody) throws ProtocolException;
    public void onReplyReceived(String msgPrefix, String msgBody) throws ProtocolException;
    public void onNotifyReceived(String msgBody) throws ProtocolException;
    public void onRemoteRequestReceived(String msgPrefix, String msgBody) throws ProtocolException;

    public boolean isForReplies();
    public boolean isForNotifies();
    public boolean isForRemoteRequests();
    
}
