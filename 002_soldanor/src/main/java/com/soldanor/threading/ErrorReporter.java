package com.soldanor.threading;

import com.soldanor.init.ProxyLogger;

/**
 * Logs the failures of the timer tasks, which have no caller to throw to.
 */
class ErrorReporter {

	private static final ErrorReporter INSTANCE = new ErrorReporter(ProxyLogger.getLogger("com.soldanor.threading"));

	private final ProxyLogger logger;

	private ErrorReporter(ProxyLogger logger) {
		this.logger = logger;
	}

	static ErrorReporter getInstance() {
		return INSTANCE;
	}

	void report(String tag, Throwable failure) {
		logger.error(tag + " failed", failure);
	}
}
