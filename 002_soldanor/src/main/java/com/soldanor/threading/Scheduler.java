package com.soldanor.threading;

import java.util.Timer;

/**
 * A named timer whose single daemon thread runs the tasks scheduled on it.
 */
public class Scheduler extends Timer {

	public Scheduler(String name) {
		super(name, true);
	}
}
