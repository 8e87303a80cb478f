package com.soldanor.i.w;

import com.soldanor.push.dv;
import com.soldanor.metadata._8;

class f8
extends com.soldanor.u.e.p {
//==================================================
final ke d;


//==================================================
f8(ke session, u pendingCall) {
super(pendingCall);
this.d = session;
}

//==================================================
public void U(dv event, com.soldanor.u.f target, _8 exception, RuntimeException runtimeError, Error error) {
assert event == null && target == null && exception == null;
if (runtimeError != null) {
    fc.r(this.d.I, ke.E(this.d), runtimeError);
    z().r();
}

if (error != null) {
    fc.r(this.d.I, ke.E(this.d), error);
    z().r();
}
}


//==================================================
@Override
public void Y(Exception event, Exception target, Exception exception, RuntimeException runtimeError, Error error) {
U((dv) event, (com.soldanor.u.f) target, (_8) exception, runtimeError, error);
}
}
