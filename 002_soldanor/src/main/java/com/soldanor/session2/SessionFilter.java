/*
 * Decides whether a request passes by first finding its client info in one of two modes, then
 * applying group, item and tag conditions. Mode 1 reads the info from the request's session and
 * needs the TLCP protocol; mode 2 reads it from the protocol session when its name equals the
 * configured user. Any other mode rejects. Static setup fills the error text and builds two
 * ItemFactory instances.
 */
package com.soldanor.session2;

import com.soldanor.net.channel.Session;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.reflect.response.ResponseSink;
import com.soldanor.session.protocol.ProtocolSession;

class SessionFilter implements RequestFilter {

	private final int mode;
	private final String user;
	private final String group;
	private final String item;
	private final String tag;
	private static String stringKey;
	static boolean assertionsDisabled;
	public static ItemFactory firstFactory;
	public static ItemFactory secondFactory;

	/**
	 * Passing mode 2 here leaves user null, so the name comparison in matches cannot succeed.
	 */
	public SessionFilter(int mode, String group, String item, String tag) {
		super();
		this.mode = mode;
		this.user = null;
		this.group = group;
		this.item = item;
		this.tag = tag;
	}

	public SessionFilter(String user, String group, String item, String tag) {
		super();
		this.mode = 2;
		this.user = user;
		this.group = group;
		this.item = item;
		this.tag = tag;
	}

	@Override
	public boolean matches(Request request, Session session, StreamSession sess, ProtocolSession psess, ResponseSink sink) throws NullPointerException {
	
		// Read once before the switch; both modes reject when it is zero, and only mode 1 also
		// sends an error.
		int flag = StreamSession.getMode();
		ClientInfo clientInfo;
		switch (this.mode) {
		case 1: {
			if (request.getSession() == null) {
				sink.sendError(stringKey);
				return false;
			}
			ModelSessionInfo info = request.getSession().getInfo();
			if (info == null || info.protocolType != ProtocolType.TLCP) {
				return false;
			}
			// The null check runs only when assertions are enabled for Diagnostics.
			if (!assertionsDisabled && info.clientInfo == null) {
				throw new AssertionError();
			}
			clientInfo = info.clientInfo;
			// only a non-zero mode lets the client checks run
			if (flag == 0) {
				sink.sendError(stringKey);
				return false;
			}
			break;
		}
		case 2: {
			String sessionNameStr = psess.getInfo().name;
			if (sessionNameStr != null && sessionNameStr.equals(this.user)) {
				clientInfo = psess.getInfo().clientInfo;
			} else {
				return false;
			}
			if (flag == 0) {
				return false;
			}
			break;
		}
		default: {
			return false;
		}
		}
		// Group and item exclude: a client in group "a" fails a filter built with group "a".
		if (this.group != null && clientInfo.containsGroup(this.group)) {
			return false;
		}
		if (this.item != null && clientInfo.containsItem(this.item)) {
			return false;
		}
		// A null tag accepts every client that got past the exclusions; otherwise the tag must be
		// present.
		if (this.tag == null) return true;
		if (!clientInfo.containsTag(this.tag)) return false;
		return true;
	}

	private static ItemFactory create(int mode) {
		return new DefaultStrategy(mode);
	}

	private static void clinit() {
		char[] arrc = "".toCharArray();
		int n = arrc.length;
		int n2 = 0;
		// a string of at most one character gets its first character decoded unconditionally
		boolean decodeFirst = n <= 1;
		while (decodeFirst || n2 < n) {
			int key;
			switch (n2 % 7) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 65;
				break;
			case 2:
				key = 72;
				break;
			case 3:
				key = 49;
				break;
			case 4:
				key = 28;
				break;
			case 5:
				key = 109;
				break;
			default:
				key = 3;
				break;
			}
			arrc[n2] = (char) (arrc[n2] ^ (8 ^ key));
			++n2;
			decodeFirst = false;
		}
		stringKey = new String(arrc).intern();
		// Computed before the factories are built, so it is set by the time matches runs.
		assertionsDisabled = !Diagnostics.class.desiredAssertionStatus();
		// Each factory is a DefaultStrategy built with mode 1 or 2.
		firstFactory = SessionFilter.create(1);
		secondFactory = SessionFilter.create(2);
	}

	static {
		SessionFilter.clinit();
	}
}
