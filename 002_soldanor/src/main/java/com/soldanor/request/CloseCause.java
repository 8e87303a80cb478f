package com.soldanor.request;

/**
 * Why a session is closed: one of the kinds, with the details that a close of that kind carries.
 */
public class CloseCause {

    public static final CloseCause GENERIC = new CloseCause(null, 0, null);
    public static final CloseCause FORCED = new CloseCause(null, 1, null);
    public static final CloseCause EXPIRED = new CloseCause(null, 2, null);
    public static final CloseCause REJECTED = new CloseCause(null, 3, null);
    public static final CloseCause SESSION_LIMIT = new CloseCause(null, 4, null);

    private static final CloseCause[] KINDS = { GENERIC, FORCED, EXPIRED, REJECTED, SESSION_LIMIT };

    /**
     * The kind of this cause: one of the constants.
     */
    public final CloseCause kind;
    private final int code;
    private final String reason;

    private CloseCause(CloseCause kind, int code, String reason) {
        this.kind = kind != null ? kind : this;
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return a cause of this kind with the given reason and code
     */
    public CloseCause withDetails(String reason, int code) {
        return new CloseCause(kind, code, reason);
    }

    /**
     * @return the kind whose code is given, GENERIC for another code
     */
    public static CloseCause forCode(int code) {
        for (CloseCause kind : KINDS) {
            if (kind.code == code) {
                return kind;
            }
        }
        return GENERIC;
    }

    @Override
    public String toString() {
        return reason != null ? reason + " (" + code + ")" : String.valueOf(code);
    }
}
