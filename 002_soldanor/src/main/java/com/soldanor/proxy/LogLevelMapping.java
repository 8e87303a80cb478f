package com.soldanor.proxy;

import com.github.markusbernhardt.proxy.util.Logger;

// Switch map over the Logger.LogLevel constants.
class LogLevelMapping {
  static final int[] ordinals;

  static {
	ordinals = new int[Logger.LogLevel.values().length];
	try {
	  ordinals[Logger.LogLevel.ERROR.ordinal()] = 1;
	} catch (NoSuchFieldError ignore) {
	  // Do nothing
	}
	try {
	  ordinals[Logger.LogLevel.WARNING.ordinal()] = 2;
	} catch (NoSuchFieldError ignore) {
	  // Do nothing
	}
	try {
	  ordinals[Logger.LogLevel.INFO.ordinal()] = 3;
	} catch (NoSuchFieldError ignore) {
	  // Do nothing
	}
	try {
	  ordinals[Logger.LogLevel.TRACE.ordinal()] = 4;
	} catch (NoSuchFieldError ignore) {
	  // Do nothing
	}
	try {
	  ordinals[Logger.LogLevel.DEBUG.ordinal()] = 5;
	} catch (NoSuchFieldError ignored) {
	  // Do nothing
	}
  }
}
