package com.soldanor.jmx;

/**
 * One server socket, whose close causes are keyed by a {@link SocketKeyMapper} through its helper.
 */
class ServerSocket {
	static class SocketHelper {
	}
}
