package com.soldanor.server.link;

import com.soldanor.request.CloseCause;

/**
 * Why a session was removed: the kind of close, the reason and the code to report.
 */
public class RemovalInfo {

    private final CloseCause kind;
    public final String reason;
    public final int code;

    public RemovalInfo(CloseCause kind, String reason, int code) {
        this.kind = kind.kind;
        this.reason = reason;
        this.code = code;
    }

    public boolean isForced() {
        return kind == CloseCause.FORCED;
    }

    public boolean isExpired() {
        return kind == CloseCause.EXPIRED;
    }

    public boolean isRejected() {
        return kind == CloseCause.REJECTED;
    }
}
