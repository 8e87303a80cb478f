package com.soldanor.subscription2;

/**
 * The outcome of a request, with its code on the wire and the text sent when no other is given.
 */
public enum Outcome {
    REJECTED(0, "rejected"),
    ACCEPTED(1, "accepted");

    public final int code;
    public final String defaultText;

    Outcome(int code, String defaultText) {
        this.code = code;
        this.defaultText = defaultText;
    }
}
