package com.soldanor.client.protocol;

import com.soldanor.session.RequestContext;
import com.soldanor.client.SessionKeys;
import com.soldanor.client.channel.ChannelException;
import com.soldanor.client.channel.ChannelParent;
import com.soldanor.control.BandwidthPolicy;
import com.soldanor.control.DispatchException;
import com.soldanor.core.CreditsRequestException;
import com.soldanor.core.SessionUpdateException;
import com.soldanor.core.TerminationCause;
import com.soldanor.core.session.ItemSubscriptionManager;
import com.soldanor.core.session.SessionRegistry;
import com.soldanor.core.session.SessionState;
import com.soldanor.core.session.SessionStateInfo;
import com.soldanor.core.session.SubscriptionRequest;
import com.soldanor.core.state.SessionStates;
import com.soldanor.core.state.SessionStatus;
import com.soldanor.core.subscription.Subscription;
import com.soldanor.init.Log;
import com.soldanor.interfaces.metadata.ConflictingSessionException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.monitor.ServerMonitor;
import com.soldanor.request.BindConnection;
import com.soldanor.request.BindRequest;
import com.soldanor.request.CloseCause;
import com.soldanor.request.ResponseListener;
import com.soldanor.request.errors.RequestRejectedException;
import com.soldanor.request.errors.SessionIdException;
import com.soldanor.request.errors.SessionRefusedException;
import com.soldanor.server.ServiceLocator;
import com.soldanor.server.errors.LinkException;
import com.soldanor.server.errors.StreamException;
import com.soldanor.server.errors.UnavailableException;
import com.soldanor.server.link.ClientLink;
import com.soldanor.server.link.RemovalInfo;
import com.soldanor.util.KeyBuildException;
import com.soldanor.util.RawText;
import com.soldanor.util.RequestFailedException;
import com.soldanor.util.Scope;
import com.soldanor.util.Scopes;
import com.soldanor.util.Timeouts;
import com.soldanor.util.logging.RequestLogger;

import java.util.HashMap;
import java.util.Map;

public class SessionHolder
{
	private static final Log log;
	private static final SessionServices services;

	private SessionBridge session;			
	private SessionStateInfo sessionState;		
	
	public SessionStateInfo getSessionState() {
		return sessionState;
	}
	

	/**
	 * 
	 * Crea una sessione. Nel caso di fallimento la sessione viene marcata come cessata.
	 */
	
	public SessionBridge openSession(final String clientIP, final ResponseListener listener, final RequestContext context, final SessionParams params) throws SessionUpdateException, ChannelException, SessionException {
		ItemSubscriptionManager itemSubscriptionManager = null;	
		
		try {
			itemSubscriptionManager = services.sessions.create(clientIP, context.link, context.getLogger());
		
			assert itemSubscriptionManager != null;
			
			itemSubscriptionManager.enableDispatching(); // abilita il dispatching dei dati
	
			context.sessionData.setStatus(itemSubscriptionManager.getStatus());
			context.sessionData.setListener(listener);
	
		} catch (final ChannelException e) {
			// marco come cessata
			
			final SessionState state = SessionStates.ABORTED.create();
			services.sessions.close(clientIP, state);
			
			// rilancio l'eccezione
			
			throw e;
		} catch (final SessionUpdateException e) {
			// riporta lo stato ricevuto, se presente, e rilancio l'eccezione
			
			final SessionStatus status = e.getStatus();
			
			if (status != null)
				context.sessionData.setStatus(status);
			
			throw e;
		}

		context.settings.apply(params, context.request, true, context.sessionData);

		final SessionStateInfo sessionState = itemSubscriptionManager.getStateInfo();
		
		if (sessionState != null) 
			this.sessionState = sessionState;
		
		RawText clientUserAgent = null;
		
		clientUserAgent = context.request.getHeaders().getUserAgent();
		
		if (itemSubscriptionManager.getStatus().isResetRequired())
			listener.getChannel().reset();
		
		
		final long keepaliveMillis = context.settings.getKeepaliveMillis();			
		final long bandwidth = BandwidthPolicy.compute(context.request, context.link.getConnection(), context.settings);		
		final long maxIdleSinceMillis = Timeouts.maxIdleFor(keepaliveMillis);
		
		session = new SessionBridge(
			itemSubscriptionManager,
			context.sessionData,
			context.link.getServerConfig(),
			listener,	
			false,
			params,
			maxIdleSinceMillis,
			bandwidth,
			clientUserAgent);
		
		return session;
	}

	/**
	 * Aggiorna i dati di una sessione esistente. In caso di fallimento viene lanciata un'eccezione.
	 */
	
	public void updateSession(final Long streamTimeoutMillis, final boolean timeoutRequested) throws SessionUpdateException, SessionRefusedException {
		final String sessionId = session.getSessionId();
		
		try{
			session.update(streamTimeoutMillis, timeoutRequested);
		}  catch (final SessionRefusedException e) 
		{
			// aggiorno il relativo stato e rilancio l'eccezione
			
			if (session.isStreaming())
				services.sessions.closeStreaming(sessionId, new SessionState(e.getCloseCause()));
			else
				services.sessions.close(sessionId, new SessionState(e.getCloseCause()));

			throw e;
		} catch (final SessionUpdateException e) {
			// aggiorno lo stato della sessione rilanciando l'eccezione
			
			services.sessions.close(sessionId, e.getState());
			throw e;
		}			
	}
	
	/**
	 * Associa una sessione alla connessione ricevuta.
	 */

	public SessionBridge bindSession(final BindConnection listener, final RequestContext context, final SessionParams params) throws SessionRefusedException, RequestRejectedException, RequestFailedException, SessionIdException, StreamException, UnavailableException, LinkException, SessionException {
		boolean notificationCommitted = false;
		boolean rebinding = !params.isNewSession();

		final BindRequest requests = listener.getBindRequest();
		final Subscription subscription = requests.getSubscription();
	
		// Impacchetta la richiesta iniziale dentro un guscio subscription request
				
		final SubscriptionRequest subReq = new SubscriptionRequest(listener, subscription, rebinding, context.getLogger()); 
		 			
		final HashMap<String, String> metainfo = new HashMap<String, String>();
		final RawText clientUserAgent = context.request.getHeaders().getUserAgent();
		// recupera lo user agent, se presente

		final RawText clientLSUserAgent = context.link.getConnection().getUserAgent();
		// recupera lo user agent, se presente
		
		metainfo.put(decode(-2336, 30213), context.link.getConnection().getHost());
		
		metainfo.put(decode(-2315, 32086), Integer.toString(context.link.getConnection().getPort()));
		
		metainfo.put(decode(-2324, 15591), RawText.toText(clientUserAgent));
		metainfo.put(decode(-2322, 12453), RawText.toText(clientLSUserAgent));
		metainfo.put(decode(-2330, 25792), context.link.getServerConfig().name);
		metainfo.put(decode(-2313, -19937), context.sessionData.getClient().address);
		
		metainfo.put(decode(-2333, 22423), RawText.toText(
				context.sessionData.getClient().getAgent()));
		
		
		ChannelParent parent = context.sessionData.createParent(listener);
		
		
		final ItemSubscriptionManager itemSubscriptionManager = new ItemSubscriptionManager(subscription, subReq, parent);			
		
		listener.mark(null, decode(-2310, 3730));

		boolean success = false;
							
		try 
		{
			context.settings.apply(params, context.request, false, context.sessionData);
			this.registerSession(itemSubscriptionManager, listener, context.link, metainfo, context.getLogger());
			success = true;
		} 
		catch (final CreditsException e) {
			final int errorCode = e.getClientErrorCode();
			final String errorMsg = e.getClientErrorMsg();
			
			throw new CreditsRequestException(requests.getRequestId(), e.getMessage(), errorCode, errorMsg);
			
		} catch (final NotificationException e) {
			context.getLogger().warn(decode(-2325, -13825) + subscription.describe() + decode(-2329, 28917) + e.getMessage());
			throw new RequestFailedException(decode(-2323, 13878) + e.toString(), false);
		}
		finally 
		{
			if (!success)
			{
				assert itemSubscriptionManager.getSessionId() == null;
				
				itemSubscriptionManager.discard();
			}
			else
			{
				assert itemSubscriptionManager.getSessionId() != null;
			}
		}			

		try
		{
			listener.mark(context.link, decode(-2317, 14126));
			
			final RawText clientOs = context.sessionData.getClient().getOsInfo();
			
			if (clientOs != null)
			{
				String clientOsInfo = decode(-2328, -10752) + RawText.describe(clientOs) + "";
				context.getLogger().info(decode(-2312, 16951) + itemSubscriptionManager.getSessionId() + clientOsInfo);
			}
			else
				context.getLogger().info(decode(-2307, -5845) + itemSubscriptionManager.getSessionId());
			
			final long idle_ms = context.settings.getKeepaliveMillis();

			final long bandwidth = BandwidthPolicy.compute(context.request, context.link.getConnection(), context.settings);
			
			// compila il Session Bridge
			
			session = new SessionBridge(
				itemSubscriptionManager,
				context.sessionData,
				context.link.getServerConfig(),
				listener,
				true,
				params,
				Timeouts.maxIdleFor(idle_ms), 
				bandwidth,
				clientUserAgent);
			
			try 
			{
				session.update(null, false);
			} catch (final SessionUpdateException e) 
			{
				context.getLogger().warn(decode(-2318, -9445) + e.getReason());
				
				throw new RequestFailedException(decode(-2321, -22609) + e.getReason(), false);
			}
			
			itemSubscriptionManager.getLogger().info(decode(-2311, 29399));
			
			if (subscription.getUser() != null)
				context.getLogger().info(decode(-2332, 8379) + itemSubscriptionManager.getSessionId() + decode(-2335, -17020) + subscription.getUser());
			
			final int inactivityOnSession_s = itemSubscriptionManager.getPolicy().getInactivitySeconds(subscription.getUser(), itemSubscriptionManager.getSessionId());

			// un valore non positivo indica nessuna scadenza
			
			long sessionExpire_ms;
			
			if (inactivityOnSession_s <= 0) 
				sessionExpire_ms = Long.MAX_VALUE;				
			else 
				sessionExpire_ms = inactivityOnSession_s * 1000L;				
			
			listener.mark(null, decode(-2326, 314));
			
			final long inactivityOnHttp_ms = services.httpInactivityMillis;
			sessionExpire_ms = Math.min(inactivityOnHttp_ms, sessionExpire_ms);
			
			assert sessionExpire_ms > 0;
			
			if (sessionExpire_ms != Long.MAX_VALUE) 
			{
				final String sessionId = itemSubscriptionManager.getSessionId();
				final SessionExpiryTask sessionTask = new SessionExpiryTask(this, sessionId);
							
				services.timer.schedule(sessionTask, sessionExpire_ms);
			}
			
			notificationCommitted = true;
		}
		finally
		{
			// se il binding non si e' concluso la sessione viene terminata
			
			if (!notificationCommitted)
				services.sessions.terminate(itemSubscriptionManager.getSessionId(), SessionStates.UNBOUND.create(), false, false);
		}
		
		return session;
	}
	
	// ====================================================================================

	/**
	 * Esegue la registrazione della sessione
	 * 
	 * @param itemSubscriptionManager
	 * 			subscription manager da registrare
	 */
	
	private void registerSession(final ItemSubscriptionManager itemSubscriptionManager, final BindConnection mux, final ClientLink clientLink, final Map<String, String> outgoingMessageMeta, final RequestLogger logger) 
		throws CreditsException, NotificationException, SessionRefusedException, SessionIdException, StreamException, UnavailableException, LinkException {
		
		final RawText oldSessionId = mux.getPreviousSessionId();
		
		boolean replaced = false;
				
		if (oldSessionId != null) 
		{
			final Scope scope = Scopes.open(Scopes.DEFAULT.current(), decode(-2306, -21430));
			
			try 
			{
				final String keyOldSession = SessionKeys.build(oldSessionId, decode(-2309, 3906));
				replaced = services.sessions.terminate(keyOldSession, SessionStates.REPLACED.create(), true, false);
			} catch (final KeyBuildException e) {			
				throw new SessionIdException(decode(-2305, -32414) + e.getMessage());
			} finally {
				scope.close();
			}
		}

		// Verifica il numero massimo di sessioni attive

		if (!replaced) 
			checkSessionLimit(); 
		
		final Map itemRequests = mux.getBindRequest().getItemRequests();
			
		try 
		{
			final HashMap<String, Object> messageMetaInfo = new HashMap<String, Object>(outgoingMessageMeta);
			messageMetaInfo.put(decode(-2319, -5571), itemRequests);
						
			services.sessions.register(itemSubscriptionManager, clientLink, messageMetaInfo, logger);
			
		} catch (final ConflictingSessionException e) {			
			// termina la sessione in conflitto e ripete la registrazione
			
			final Scope scope = Scopes.open(Scopes.DEFAULT.current(), decode(-2334, 1026));
			
			try
			{
				services.sessions.kill(e.getConflictingSessionID(), SessionStates.CONFLICT.create(), false);			
			} finally {
				scope.close();
			}
			
			final HashMap<String,Object> retryMetaInfo = new HashMap<String, Object>(outgoingMessageMeta);
				
			retryMetaInfo.put(decode(-2320, 20966), itemRequests);
			
			services.sessions.register(itemSubscriptionManager, clientLink, retryMetaInfo, logger);
		}
		
	}
	
		
	// ====================================================================================
	
	/**
	 *	Verifica il numero massimo di sessioni attive
	 */
	
	public static void checkSessionLimit() throws SessionRefusedException 
	{
		final int expectedSessions = services.limits.getMaxSessions();
		
		if (expectedSessions <= 0) 
			return;
		
		final int currentSessions = ServerMonitor.getInstance().getCurrentSessions();
		
		if (currentSessions >= expectedSessions)
		{
			log.warn(decode(-2308, -12561) + expectedSessions + decode(-2314, 12509));
						
			throw new SessionRefusedException(expectedSessions + decode(-2327, 6360), CloseCause.SESSION_LIMIT.getCode());
		}
	}		
	
	// ====================================================================================
	
	/**
	 * Cambia lo stato della sessione. 
	 */
	
	public static void dispatchState(
			final SessionBridge bridge,
			final boolean disposition,
			RemovalInfo removalInfo,
			final boolean disposeForbidden,
			final boolean disconnectionCheck) throws DispatchException 
			{
		final String sessionId = bridge.getSessionId();
		final boolean virtual = bridge.isVirtual();
		
		final boolean polling = bridge.getContext().connection.isPolling();
		
		if (disposition) 
		{
			assert removalInfo == null;
			
			final long keepaliveMs = bridge.getContext().connection.getKeepaliveMillis();
							
			TerminationCause cause = bridge.getTerminationCause();
			
			if (cause == TerminationCause.POLL && virtual)
				cause = TerminationCause.CREATE;
			
			if (cause == TerminationCause.LENGTH && polling)			
				cause = TerminationCause.POLL;
			
			SessionState state;
			
			if (cause == null)
				state = SessionStates.DETACHED.create();
			else {
				state = SessionStates.forCause(cause).create();
			}
			
			
			services.sessions.detach(sessionId, keepaliveMs, state);
		}
		else 
		{
			if (bridge.getRemovalInfo() != null) 
				removalInfo = bridge.getRemovalInfo();
			
			SessionState state;
			
			if (removalInfo != null)
			{
				CloseCause closeCause;
				
				if (removalInfo.isForced())
					closeCause = CloseCause.FORCED.withDetails(removalInfo.reason, removalInfo.code);
				else if (removalInfo.isExpired())
					closeCause = CloseCause.EXPIRED.withDetails(removalInfo.reason, removalInfo.code);
				else if (removalInfo.isRejected())
					closeCause = CloseCause.REJECTED.withDetails(removalInfo.reason, removalInfo.code);
				else 
					closeCause = CloseCause.GENERIC.withDetails(removalInfo.reason, removalInfo.code);
						
				state = new SessionState(closeCause);
			}
			else
			{
				assert !disposeForbidden;
				state = SessionStates.ABORTED.create();
			}
			
			boolean blacklisted = state.cause.kind == CloseCause.GENERIC;
			
			if (virtual && (!disposeForbidden || polling))
				blacklisted = false;
			
			if (blacklisted && bridge.isStreaming())
				services.sessions.closeStreaming(sessionId, state);
			else
				services.sessions.close(sessionId, state);
		
		}

		 
		bridge.dispose(disconnectionCheck);
	}
	
	public long getTimeout(String versionToCompactDouble, int key) {
		return services.sessions.getTimeout(versionToCompactDouble, key);
	}

	static SessionServices getServices() {
		return services;
	}



	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	
	private static String decode(int kA, int kB) {
				
				int index = kA ^ 0xfffff6fa;
				index &= 0xFFFF;
				
				String decodedValue = decodedStrings[index];
				
				if( decodedValue == null )
				{	
					char[] s = encodedStrings[index].toCharArray();
					
					int st = 130;
					
					// la chiave dipende dal primo carattere della stringa cifrata
					
					switch( s[0] & 0xFF )
					{
						case 0 : st = 207; break;
						case 1 : st = 212; break;
						case 2 : st = 35; break;
						case 3 : st = 140; break;
						case 4 : st = 214; break;
						case 5 : st = 198; break;
						case 6 : st = 218; break;
						case 7 : st = 184; break;
						case 8 : st = 27; break;
						case 9 : st = 232; break;
						case 10 : st = 141; break;
						case 11 : st = 245; break;
						case 12 : st = 14; break;
						case 13 : st = 226; break;
						case 14 : st = 145; break;
						case 15 : st = 89; break;
						case 16 : st = 19; break;
						case 17 : st = 118; break;
						case 18 : st = 253; break;
						case 19 : st = 1; break;
						case 20 : st = 41; break;
						case 21 : st = 127; break;
						case 22 : st = 108; break;
						case 23 : st = 149; break;
						case 24 : st = 122; break;
						case 25 : st = 176; break;
						case 26 : st = 241; break;
						case 27 : st = 203; break;
						case 28 : st = 32; break;
						case 29 : st = 182; break;
						case 30 : st = 24; break;
						case 31 : st = 110; break;
						case 32 : st = 255; break;
						case 33 : st = 126; break;
						case 34 : st = 70; break;
						case 35 : st = 199; break;
						case 36 : st = 154; break;
						case 37 : st = 192; break;
						case 38 : st = 165; break;
						case 39 : st = 215; break;
						case 40 : st = 156; break;
						case 41 : st = 98; break;
						case 42 : st = 94; break;
						case 43 : st = 106; break;
						case 44 : st = 222; break;
						case 45 : st = 174; break;
						case 46 : st = 242; break;
						case 47 : st = 114; break;
						case 48 : st = 18; break;
						case 49 : st = 152; break;
						case 50 : st = 48; break;
						case 51 : st = 217; break;
						case 52 : st = 43; break;
						case 53 : st = 172; break;
						case 54 : st = 247; break;
						case 55 : st = 211; break;
						case 56 : st = 50; break;
						case 57 : st = 30; break;
						case 58 : st = 213; break;
						case 59 : st = 202; break;
						case 60 : st = 112; break;
						case 61 : st = 0; break;
						case 62 : st = 246; break;
						case 63 : st = 61; break;
						case 64 : st = 228; break;
						case 65 : st = 171; break;
						case 66 : st = 81; break;
						case 67 : st = 117; break;
						case 68 : st = 190; break;
						case 69 : st = 10; break;
						case 70 : st = 8; break;
						case 71 : st = 177; break;
						case 72 : st = 201; break;
						case 73 : st = 170; break;
						case 74 : st = 6; break;
						case 75 : st = 166; break;
						case 76 : st = 150; break;
						case 77 : st = 252; break;
						case 78 : st = 79; break;
						case 79 : st = 92; break;
						case 80 : st = 244; break;
						case 81 : st = 49; break;
						case 82 : st = 25; break;
						case 83 : st = 21; break;
						case 84 : st = 146; break;
						case 85 : st = 240; break;
						case 86 : st = 51; break;
						case 87 : st = 233; break;
						case 88 : st = 231; break;
						case 89 : st = 205; break;
						case 90 : st = 69; break;
						case 91 : st = 254; break;
						case 92 : st = 187; break;
						case 93 : st = 87; break;
						case 94 : st = 16; break;
						case 95 : st = 134; break;
						case 96 : st = 38; break;
						case 97 : st = 95; break;
						case 98 : st = 33; break;
						case 99 : st = 113; break;
						case 100 : st = 84; break;
						case 101 : st = 196; break;
						case 102 : st = 67; break;
						case 103 : st = 128; break;
						case 104 : st = 20; break;
						case 105 : st = 161; break;
						case 106 : st = 209; break;
						case 107 : st = 250; break;
						case 108 : st = 31; break;
						case 109 : st = 55; break;
						case 110 : st = 111; break;
						case 111 : st = 60; break;
						case 112 : st = 109; break;
						case 113 : st = 80; break;
						case 114 : st = 168; break;
						case 115 : st = 155; break;
						case 116 : st = 169; break;
						case 117 : st = 133; break;
						case 118 : st = 101; break;
						case 119 : st = 197; break;
						case 120 : st = 129; break;
						case 121 : st = 194; break;
						case 122 : st = 220; break;
						case 123 : st = 237; break;
						case 124 : st = 88; break;
						case 125 : st = 22; break;
						case 126 : st = 121; break;
						case 127 : st = 181; break;
						case 128 : st = 132; break;
						case 129 : st = 15; break;
						case 130 : st = 82; break;
						case 131 : st = 9; break;
						case 132 : st = 119; break;
						case 133 : st = 160; break;
						case 134 : st = 29; break;
						case 135 : st = 4; break;
						case 136 : st = 56; break;
						case 137 : st = 12; break;
						case 138 : st = 221; break;
						case 139 : st = 183; break;
						case 140 : st = 125; break;
						case 141 : st = 188; break;
						case 142 : st = 235; break;
						case 143 : st = 139; break;
						case 144 : st = 78; break;
						case 145 : st = 175; break;
						case 146 : st = 116; break;
						case 147 : st = 124; break;
						case 148 : st = 208; break;
						case 149 : st = 186; break;
						case 150 : st = 195; break;
						case 151 : st = 204; break;
						case 152 : st = 142; break;
						case 153 : st = 158; break;
						case 154 : st = 223; break;
						case 155 : st = 230; break;
						case 156 : st = 105; break;
						case 157 : st = 28; break;
						case 158 : st = 72; break;
						case 159 : st = 180; break;
						case 160 : st = 239; break;
						case 161 : st = 91; break;
						case 162 : st = 58; break;
						case 163 : st = 236; break;
						case 164 : st = 62; break;
						case 165 : st = 225; break;
						case 166 : st = 227; break;
						case 167 : st = 40; break;
						case 168 : st = 162; break;
						case 169 : st = 13; break;
						case 170 : st = 131; break;
						case 171 : st = 11; break;
						case 172 : st = 249; break;
						case 173 : st = 47; break;
						case 174 : st = 46; break;
						case 175 : st = 178; break;
						case 176 : st = 59; break;
						case 177 : st = 251; break;
						case 178 : st = 53; break;
						case 179 : st = 148; break;
						case 180 : st = 224; break;
						case 181 : st = 123; break;
						case 182 : st = 219; break;
						case 183 : st = 42; break;
						case 184 : st = 83; break;
						case 185 : st = 37; break;
						case 186 : st = 17; break;
						case 187 : st = 243; break;
						case 188 : st = 75; break;
						case 189 : st = 97; break;
						case 190 : st = 107; break;
						case 191 : st = 93; break;
						case 192 : st = 52; break;
						case 193 : st = 120; break;
						case 194 : st = 45; break;
						case 195 : st = 90; break;
						case 196 : st = 100; break;
						case 197 : st = 2; break;
						case 198 : st = 234; break;
						case 199 : st = 34; break;
						case 200 : st = 63; break;
						case 201 : st = 229; break;
						case 202 : st = 167; break;
						case 203 : st = 248; break;
						case 204 : st = 85; break;
						case 205 : st = 210; break;
						case 206 : st = 5; break;
						case 207 : st = 3; break;
						case 208 : st = 151; break;
						case 209 : st = 39; break;
						case 210 : st = 96; break;
						case 211 : st = 147; break;
						case 212 : st = 23; break;
						case 213 : st = 159; break;
						case 214 : st = 238; break;
						case 215 : st = 44; break;
						case 216 : st = 7; break;
						case 217 : st = 64; break;
						case 218 : st = 36; break;
						case 219 : st = 164; break;
						case 220 : st = 57; break;
						case 221 : st = 135; break;
						case 222 : st = 179; break;
						case 223 : st = 102; break;
						case 224 : st = 189; break;
						case 225 : st = 143; break;
						case 226 : st = 73; break;
						case 227 : st = 103; break;
						case 228 : st = 71; break;
						case 229 : st = 193; break;
						case 230 : st = 144; break;
						case 231 : st = 191; break;
						case 232 : st = 137; break;
						case 233 : st = 153; break;
						case 234 : st = 26; break;
						case 235 : st = 86; break;
						case 236 : st = 54; break;
						case 237 : st = 99; break;
						case 238 : st = 163; break;
						case 239 : st = 173; break;
						case 240 : st = 157; break;
						case 241 : st = 185; break;
						case 242 : st = 200; break;
						case 243 : st = 206; break;
						case 244 : st = 115; break;
						case 245 : st = 66; break;
						case 246 : st = 74; break;
						case 247 : st = 77; break;
						case 248 : st = 76; break;
						case 249 : st = 104; break;
						case 250 : st = 138; break;
						case 251 : st = 136; break;
						case 252 : st = 65; break;
						case 253 : st = 216; break;
						case 254 : st = 68; break;
					}
			
					int k = kB;
					
					int msb = k & 0xFF;
					int lsb = ((k & 0xFFFF) >>> 8);
					
					msb -= st;
					lsb -= st;
					
					if( msb < 0 )
						msb += 256 ;
					
					if( lsb < 0 )
						lsb += 256 ;
					
					for( int j=0; j < s.length; j++ )
					{
						if( j % 2 == 0 )
						{
		
							s[j] ^= msb;
							msb = ( ( msb >>> 3 ) | ( msb << 5 ) ) ^ s[j];
							
							msb = msb & 0xFF;
						}
						else
						{		
							s[j] ^= lsb;
							lsb = ( ( lsb >>> 3 ) | ( lsb << 5 ) ) ^ s[j];
							
							lsb = lsb & 0xFF;
						}
					}

					decodedStrings[index] = new String(s).intern();
				}
				
				return decodedStrings[index];
	}
	
	static
	{
				// decifra le stringhe: ogni parte e' preceduta dalla propria lunghezza
				
				String[] r = new String[31];
				
				String s1 = "";
				int i = 0, p = -1, L = s1.length();
				char x = '\u0017';
				int key = 51;
				boolean secondPart = false;
				
				while( true )
				{
					p++;
					char[] d = s1.substring(p, p+x).toCharArray();
					
					int k = 0;
					do
					{
						int v;
						switch( k % 7 )
						{
							case 0 : v = 22; break;
							case 1 : v = 49; break;
							case 2 : v = 60; break;
							case 3 : v = 103; break;
							case 4 : v = 112; break;
							case 5 : v = 118; break;
							default : v = 88; break;
						}
						d[k] ^= ( key ^ v );
						k++;
					}
					while( k < d.length );
					
					r[i++] = new String(d).intern();
					
					if( (p += x) < L )
					{
						x = s1.charAt(p);
						continue;
					}
					
					if( secondPart )
						break;
					
					// seconda sequenza di stringhe, con chiave diversa
					
					s1 = "";
					L = s1.length();
					x = '\u0002';
					p = -1;
					key = 127;
					secondPart = true;
				}
				
				encodedStrings = r;
				
				decodedStrings = new String[31];
		
		log = Log.get(decode(-2316, -6726));
		services = ServiceLocator.lookup(SessionServices.class);
		
		SessionRegistry.setHandler(new SessionHandler());
	}
	
}
