/*
 * Base thread that runs a subclass's work() and records timings into a primary, a secondary and an
 * optional tertiary TimingStat, closing all of them when work() ends, even if it throws. runTimed
 * adds sampler-measured time to accumulatedTime, and recordInterval moves that share from the
 * secondary into the tertiary collector. A static initializer picks the logger and two interval
 * settings.
 */
package com.soldanor.threading;

import com.soldanor.init.Logger;
import com.soldanor.init.Config;

import java.util.function.Supplier;

public abstract class TimedThread extends Thread {
	
	
	/**
	 * Shared logger. 
	 */
	protected static final Logger logger;
 
	private static final int longIntervalMs;
	
	private static final int shortIntervalMs;

	static {
		// decodes the packed string table
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001d';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 39;
						break;
					case 1:
						key = 115;
						break;
					case 2:
						key = 18;
						break;
					case 3:
						key = 94;
						break;
					case 4:
						key = 109;
						break;
					case 5:
						key = 28;
						break;
					default:
						key = 28;
						break;
				}
				chars[index] = (char) (chars[index] ^ (51 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		// Entry 0 names the logger; entries 2 and 1 are Config keys, with defaults of 1000 and
		// 10000 milliseconds.
		logger = Logger.getLogger(decoded[0]);
		shortIntervalMs = Config.getInt(decoded[2], 1000);
		longIntervalMs = Config.getInt(decoded[1], 10000);
	}
	
	private final TimingStat primaryTimer;
	
	private final TimingStat secondaryTimer;
	
	private final TimingStat tertiaryTimer;
	
	/**
	 * Sum of runTimed measurements; recordInterval reads it without resetting it, and only
	 * setAccumulatedTime assigns it directly.
	 */
	private long accumulatedTime = 0L;
	
	/**
	 * Once set, recordInterval drops every interval, while recordElapsed, recordPeriod and
	 * recordNow keep recording.
	 */
	private boolean finished = false;
	
	private final Sampler sampler = new Sampler();
	
	private final RequestQueue requestQueue;

	public TimedThread(String name, ThreadGroup group, TimingStatFactory primaryM, TimingStatFactory secondaryM, TimingStatFactory tertiaryM, RequestQueue requestQueue) {
		super(group, name);
		
		this.primaryTimer = primaryM.create();
		this.secondaryTimer = secondaryM.create();
		// A null factory leaves the tertiary collector out, and every use below checks for null.
		this.tertiaryTimer = tertiaryM != null ? tertiaryM.create() : null;
		this.requestQueue = requestQueue;
	}
	
	protected boolean isFinished() {
		return finished;
	}

	public long recordElapsed(long started) {
		long ended = System.currentTimeMillis();
		primaryTimer.record(ended - started, ended, this);
		return ended;
	}
	
	public void recordInterval(long started, long ended, boolean period) {
		if (finished) {
			return;
		}
		long delta = ended - started;
		// A period interval goes whole to the tertiary collector only.
		if (period) {
			if (tertiaryTimer != null) {
				tertiaryTimer.record(delta, ended, this);
			}
		} else {
			// An interval from 0 to 500 with 120 accumulated records 380 as secondary and 120 as
			// tertiary.
			secondaryTimer.record(delta - accumulatedTime, ended, this);
			if (tertiaryTimer != null && accumulatedTime > 0L) {
				tertiaryTimer.record(accumulatedTime, ended, this);
			}
		}
	}
	
	public void recordPeriod(long started) {
		long ended = System.currentTimeMillis();
		primaryTimer.record(ended - started, ended, this);
	}
	
	public final void flushSamples() {
		sampler.flush();
	}
	
	public final void runTimed(Supplier<String> r, Logger log) {
		accumulatedTime += sampler.measure(r, log);
	}
	
	public void finish() {
		assert !finished;
		finished = true;
	}
	
	public void recordNow(long now) {
		if (tertiaryTimer != null) {
			// Records the given value itself as the duration, stamped with the current time.
			tertiaryTimer.record(now, System.currentTimeMillis(), this);
		}
	}

	public Sampler createSampler() {
		// With a queue present, the sampler is a PendingCompletion bound to that queue and this
		// thread.
		return requestQueue != null ? new PendingCompletion(requestQueue, this) : new Sampler();
	}
	
	protected abstract void work();

	public void run() {
		try {
			work();
		} finally {
			primaryTimer.close();
			secondaryTimer.close();
			if (tertiaryTimer != null) {
				tertiaryTimer.close();					
			}
		}
	}
	
	static int getLongIntervalMs() {
		return longIntervalMs;
	}
	
	static int getShortIntervalMs() {
		return shortIntervalMs;
	}
	
	/**
	 * Package-level setters that change private state from other classes in the package; each
	 * returns the value it set.
	 */
	static long setAccumulatedTime(TimedThread onlyDelta, long delta) {
		onlyDelta.accumulatedTime = delta;
		return delta;
	}
	
	static boolean setFinished(TimedThread it, boolean finished) {
		it.finished = finished;
		return finished;
	}
}
