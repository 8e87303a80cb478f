package com.soldanor.net.channel;

/**
 * Why a channel was closed: a name and a code.
 */
public class ChannelError {
	public final int code;
	private final String name;

	public ChannelError(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}
}
