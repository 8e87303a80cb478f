package com.soldanor.protocol.transport;

import com.soldanor.dispatch.Item;

/**
 * The text forms of the parts of an answer after its session line.
 */
public final class Requests {

    static final String LINE_END = "\r\n";

    private Requests() {
    }

    public static String formatTarget(String target) {
        return target;
    }

    public static String formatEnd() {
        return LINE_END;
    }

    /** The item's line: its name after the target. */
    public static String formatItem(Item item) {
        return "|" + item.getName() + LINE_END;
    }
}
