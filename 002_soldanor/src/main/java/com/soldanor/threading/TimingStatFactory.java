package com.soldanor.threading;

/**
 * Makes a {@link TimingStat} for each {@link TimedThread}.
 */
public interface TimingStatFactory {

	TimingStat create();
}
