package com.soldanor.net.channel;

import java.util.Arrays;

/**
 * The server's command line, as the start received it.
 */
public class ServerConfig {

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
