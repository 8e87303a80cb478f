package com.soldanor.push.dispatch;

import com.soldanor.subscription2.RequestKind;

/**
 * The specification of a request's fields, by the request's kind.
 */
public class FieldSpec {

    public final RequestKind kind;

    public FieldSpec(RequestKind kind) {
        this.kind = kind;
    }
}
