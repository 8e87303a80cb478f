/*
 * Declares the operations a client connection exposes: opening and closing item groups,
 * subscribing sessions with delivery options, opening sessions, binding subscriptions and sending
 * messages. It also covers registering connection handlers, accepting sockets, setting a token and
 * reaching the connection's stats and packet pool.
 */
package com.soldanor.dispatch;

import com.soldanor.common.metadata.AccessException;
import com.soldanor.common.metadata.MetadataException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.server.RequestException;
import com.soldanor.server.ResourceException;
import com.soldanor.server.delivery.DeliveryOptions;
import com.soldanor.server.delivery.PacketPool;
import com.soldanor.server.items.ItemException;
import com.soldanor.subscription2.ItemGroup;
import com.soldanor.session.Message;
import com.soldanor.session.Session;
import com.soldanor.session.errors.SessionException;
import com.soldanor.session.errors.SubscribeException;
import com.soldanor.util.ProcessingException;
import com.soldanor.util.stats.Stats;

import java.net.Socket;

/**
 * Most operations report failure through checked exceptions rather than return codes, so callers
 * must handle or propagate the declared request, session and item errors.
 */
public interface ClientConnection {
   String getName();

   void open(ItemGroup group) throws ItemException, ResourceException, ProcessingException, RequestException,
         SessionException, ProtocolException, MetadataException;

   void subscribe(Session session, Long id, boolean flag, DeliveryOptions options) throws SubscribeException;

   /**
    * Returns a PendingCall rather than a finished result, so callers attach their result and error
    * handlers to it after the call returns.
    */
   PendingCall openSession(Session session, boolean persistent) throws RequestException, SessionException, AccessException;

   void addHandler(ConnectionHandler handler);

   void removeHandler(ConnectionHandler handler);

   void bind(Subscription subscription) throws RequestException, SessionException;

   void send(Message message) throws RequestException, SessionException;

   boolean accept(ConnectionHandler handler, Socket socket);

   void close(ItemGroup group) throws ItemException, RequestException;

   void setToken(String token) throws RequestException;

   Stats getStats();

   PacketPool getSink();
}
