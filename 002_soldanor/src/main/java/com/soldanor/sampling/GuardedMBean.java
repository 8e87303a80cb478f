package com.soldanor.sampling;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Makes it impossible to deregister an MBean without first calling {@code markReady()}.
 */
public abstract class GuardedMBean implements MBeanRegistration {
	private volatile boolean ready = false;

	private static int state= 0;
	/**
	 * Message of the exception thrown when deregistering before {@code markReady()} is called.
	 */
	private static final String message;

	static {
		if (getState() == 0) {
			setState(72);
		}
		message= decode("");
	}

	/**
	 * Marks this MBean as ready, allowing it to be deregistered.
	 */
	public void markReady() {
		ready = true;
	}

	// ------------------------------------------
	// Implementation of javax.management.MBeanRegistration

	/** {@inheritDoc} */
	@Override
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
		return name;
	}

	/** {@inheritDoc} */
	@Override
	public void postRegister(Boolean registrationDone) {
	}

	/** {@inheritDoc} */
	@Override
	public void preDeregister() throws Exception {
		if (!ready) {
			throw new Exception(message);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void postDeregister() {
	}

	public static void setState(int state) {
		GuardedMBean.state = state;
	}

	public static int getState() {
		return GuardedMBean.state;
	}

	public static int probe() {
		return getState() == 0 ? 53: 0;
	}

	/**
	 * Decodes a string obfuscated with a position-dependent XOR.
	 */
	private static String decode(String encoded) {
		char[] chars= encoded.toCharArray();
		for (int i= 0; i < chars.length; i++) {
			chars[i]^= 62 ^ keyAt(i);
		}
		return new String(chars).intern();
	}

	private static int keyAt(int i) {
		switch (i % 7) {
		case 0:
			return 28;
		case 1:
			return 102;
		case 2:
			return 71;
		case 3:
			return 112;
		case 4:
			return 120;
		case 5:
			return 117;
		default:
			return 94;
		}
	}

}
