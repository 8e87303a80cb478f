/*
 * Holds one statistics snapshot for the sample listeners: a time set by onSample() and three fixed
 * arrays of figures (41 counters, 5 measures, 7 totals), each read through a getter whose number
 * is the array index plus one. Nothing in this class writes the arrays, so a plain instance
 * reports zero for every figure; values appear only when code that can reach the protected arrays
 * fills them before the sample is handed on.
 */
package com.soldanor.sampling;

import java.util.Date;

/**
 * A sample of the server statistics, handed to the {@code SampleListener}s.
 */
public class StatisticsSample {
	/**
	 * Set on each onSample call; a later call overwrites it, so the sample keeps only the latest
	 * time.
	 */
	private Date sampleTime;

	/**
	 * The figures of the sample, numbered as ServerInfoPublisher reads them; what each one counts is
	 * named only in that class's hidden strings, so only a KEXT's sample (a KextMonitorInternalBean)
	 * fills them, in its {@link #onSample()}.
	 */
	protected final long[] counters = new long[41];
	/**
	 * Five fractional figures read by getMeasure1 to getMeasure5; left unset, they read 0.0.
	 */
	protected final double[] measures = new double[5];
	/**
	 * Seven figures read by getTotal1 to getTotal7; the array length fixes how many getters can
	 * exist, since a getter past index 6 would throw ArrayIndexOutOfBoundsException.
	 */
	protected final long[] totals = new long[7];

	/**
	 * Takes the sample: records when it is taken.
	 */
	public void onSample() {
		// The time is the wall clock, to the millisecond, at the moment the sample is taken, not
		// when listeners receive it.
		sampleTime= new Date();
	}

	/**
	 * @return when the sample was taken, or null before {@link #onSample()}
	 */
	public Date getSampleTime() {
		return sampleTime;
	}

	public long getCounter1() {
		// Numbering is one-based: getCounter1 reads index 0, so getCounter41 reads index 40, the
		// last of the 41 slots.
		return counters[0];
	}

	public long getCounter2() {
		return counters[1];
	}

	public long getCounter3() {
		return counters[2];
	}

	public long getCounter4() {
		return counters[3];
	}

	public long getCounter5() {
		return counters[4];
	}

	public long getCounter6() {
		return counters[5];
	}

	public long getCounter7() {
		return counters[6];
	}

	public long getCounter8() {
		return counters[7];
	}

	public long getCounter9() {
		return counters[8];
	}

	public long getCounter10() {
		return counters[9];
	}

	public long getCounter11() {
		return counters[10];
	}

	public long getCounter12() {
		return counters[11];
	}

	public long getCounter13() {
		return counters[12];
	}

	public long getCounter14() {
		return counters[13];
	}

	public long getCounter15() {
		return counters[14];
	}

	public long getCounter16() {
		return counters[15];
	}

	public long getCounter17() {
		return counters[16];
	}

	public long getCounter18() {
		return counters[17];
	}

	public long getCounter19() {
		return counters[18];
	}

	public long getCounter20() {
		return counters[19];
	}

	public long getCounter21() {
		return counters[20];
	}

	public long getCounter22() {
		return counters[21];
	}

	public long getCounter23() {
		return counters[22];
	}

	public long getCounter24() {
		return counters[23];
	}

	public long getCounter25() {
		return counters[24];
	}

	public long getCounter26() {
		return counters[25];
	}

	public long getCounter27() {
		return counters[26];
	}

	public long getCounter28() {
		return counters[27];
	}

	public long getCounter29() {
		return counters[28];
	}

	public long getCounter30() {
		return counters[29];
	}

	public long getCounter31() {
		return counters[30];
	}

	public long getCounter32() {
		return counters[31];
	}

	public long getCounter33() {
		return counters[32];
	}

	public long getCounter34() {
		return counters[33];
	}

	public long getCounter35() {
		return counters[34];
	}

	public long getCounter36() {
		return counters[35];
	}

	public long getCounter37() {
		return counters[36];
	}

	public long getCounter38() {
		return counters[37];
	}

	public long getCounter39() {
		return counters[38];
	}

	public long getCounter40() {
		return counters[39];
	}

	public long getCounter41() {
		// The last slot; adding a getter here needs the array grown to match.
		return counters[40];
	}

	public double getMeasure1() {
		return measures[0];
	}

	public double getMeasure2() {
		return measures[1];
	}

	public double getMeasure3() {
		return measures[2];
	}

	public double getMeasure4() {
		return measures[3];
	}

	public double getMeasure5() {
		return measures[4];
	}

	public long getTotal1() {
		return totals[0];
	}

	public long getTotal2() {
		return totals[1];
	}

	public long getTotal3() {
		return totals[2];
	}

	public long getTotal4() {
		return totals[3];
	}

	public long getTotal5() {
		return totals[4];
	}

	public long getTotal6() {
		return totals[5];
	}

	public long getTotal7() {
		return totals[6];
	}
}
