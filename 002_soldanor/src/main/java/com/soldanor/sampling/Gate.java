package com.soldanor.sampling;

import com.soldanor.init.ProxyLogger;

import java.util.function.Supplier;

/**
 * A gate whose state is given by a condition.
 */
public class Gate {
	/**
	 * This is where diagnostic messages are reported.
	 */
	public final ProxyLogger logger;

	private Supplier<Boolean> condition;

	public Gate(ProxyLogger logger) {
		this.logger= logger;
		this.condition= () -> true;
	}

	public boolean isEnabled() {
		return condition.get();
	}
}
