package com.soldanor.net.channel;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * The configuration of a listener, and the server's command line, as the start received it.
 */
public class ServerConfig {

    /**
     * The name of the listener.
     */
    public String name;

    /**
     * The address the listener accepts connections on.
     */
    public InetSocketAddress address;

    /**
     * The timeouts of the sessions bound through the listener, in milliseconds: of a datagram
     * stream, and of a stream with nothing to send.
     */
    public long udpTimeout;
    public long nopTimeout;

    private static volatile String[] arguments;

    /**
     * Keeps the command line; called once, by the start.
     */
    public static void setArguments(String[] args) {
        arguments = args.clone();
    }

    /**
     * @return the arguments of the command line, or null before the start
     */
    public static String[] getArguments() {
        return arguments;
    }

    /**
     * @return the arguments that are switches (those starting with a dash), or null before the start
     */
    public static String[] switches() {
        String[] args = arguments;
        return args == null ? null : Arrays.stream(args).filter(a -> a.startsWith("-")).toArray(String[]::new);
    }
}
