package com.soldanor.reflect;

import com.soldanor.init.DiagnosticLogger;
import com.soldanor.init.ProxyLogger;
import com.soldanor.init.Config;
import com.soldanor.concurrent.RefCountedRegistry;

/**
 * The {@link com.soldanor.concurrent.RefCountedRegistry registry} and {@link Reaper reaper} of phantom references
 * ({@link CallbackRef}) to callback objects ({@link Disposable}).
 */
public class ReferenceRegistry {
	private static boolean debug;
	private static final ProxyLogger defaults;
	private static final DiagnosticLogger settings;
	private static final boolean production;
	private static Reaper reaper;
	private static RefCountedRegistry<CallbackRef> registry;

	static {
		String[] values= new String[6];
		int count= decodeSegments("", '\u001d', 45, values, 0);
		decodeSegments("", '\u0017', 101, values, count);
		debug= Config.getBoolean(values[4], "", true);
		defaults= ProxyLogger.getLogger(values[0]);
		settings= DiagnosticLogger.getLogger(values[3], values[2], values[1]);
		production= !settings.isEnabled();
		reaper= new Reaper(null);
		registry= new RefCountedRegistry<>();
		new ReaperThread(values[5]).start();
	}

	/**
	 * Returns the debug flag read at class initialization.
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * Registers the callback to be notified when the referent becomes phantom reachable.
	 * @param referent the object referred to by the phantom reference that is registered
	 * @param callback object to be notified about the referent
	 */
	public static void register(Object referent, Disposable callback) {
		CallbackRef cleaner= new CallbackRef(referent, callback);
		cleaner.setHandle(registry.register(cleaner));
	}

	// ------------------------------------------
	// Utilities

	static Reaper getReaper() {
		return reaper;
	}

	static ProxyLogger getDefaults() {
		return defaults;
	}

	static boolean isProduction() {
		return production;
	}

	static DiagnosticLogger getSettings() {
		return settings;
	}

	static RefCountedRegistry getRegistry() {
		return registry;
	}

	/**
	 * Splits an encoded block into segments, each preceded by a length character
	 * except the first, whose length is given, and decodes them into <code>values</code>.
	 * @return the index following the last decoded value
	 */
	private static int decodeSegments(String encoded, int firstLength, int seed, String[] values, int index) {
		int length= firstLength;
		int pos= 0;
		while (true) {
			values[index++]= decode(encoded.substring(pos, pos + length), seed);
			pos+= length;
			if (pos >= encoded.length()) {
				return index;
			}
			length= encoded.charAt(pos);
			pos++;
		}
	}

	/**
	 * Decodes a string obfuscated with a position-dependent XOR.
	 */
	private static String decode(String encoded, int seed) {
		char[] chars= encoded.toCharArray();
		for (int i= 0; i < chars.length; i++) {
			chars[i]^= seed ^ keyAt(i);
		}
		return new String(chars).intern();
	}

	private static int keyAt(int i) {
		switch (i % 7) {
		case 0:
			return 49;
		case 1:
			return 56;
		case 2:
			return 122;
		case 3:
			return 60;
		case 4:
			return 62;
		case 5:
			return 46;
		default:
			return 23;
		}
	}
}
