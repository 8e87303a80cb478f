package com.soldanor.util.threading;

import com.soldanor.reflect.threading.StageType;

/**
 * The identity of a thread pool: its name and the stage it serves.
 */
public class PoolConfig {
	public final String name;

	public final StageType stage;

	public PoolConfig(String name, StageType stage) {
		this.name = name;
		this.stage = stage;
	}
}
