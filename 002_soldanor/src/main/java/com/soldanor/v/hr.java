package com.soldanor.v;

import com.soldanor.net.channel.c2;
import com.soldanor.net.channel.ci;
import com.soldanor.v.j.a;

class hr extends com.soldanor.v.a.m {

  final ho                       q;
  final com.soldanor.u.z    L;
  final ci                       U;
  final com.soldanor.v.j.c  v;
  final a                        r;

  hr(ho owner, c2 originator, com.soldanor.u.z store, ci channel,
     com.soldanor.v.j.c context, a listener) {
    super(originator);
    this.q = owner;
    this.L = store;
    this.U = channel;
    this.v = context;
    this.r = listener;
  }

  @Override
  public boolean Y() throws qk {
    // Y passes the values fixed at construction to R along with gc.r, and a qk from R reaches the
    // caller
    return R(L, U, v, r, gc.r);
  }
}
