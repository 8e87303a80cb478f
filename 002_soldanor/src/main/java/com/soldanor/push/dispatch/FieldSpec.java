package com.soldanor.push.dispatch;

import com.soldanor.core.TerminationCause;
import com.soldanor.subscription2.RequestKind;

/**
 * The specification of a request's fields, by the request's kind.
 */
public class FieldSpec {

    public final RequestKind kind;

    /** Why the stream ends, for a specification of a streaming request (i.w.FieldSpecs.streamSpec); else null. */
    public final TerminationCause mode;

    public FieldSpec(RequestKind kind) {
        this(kind, null);
    }

    public FieldSpec(RequestKind kind, TerminationCause mode) {
        this.kind = kind;
        this.mode = mode;
    }
}
