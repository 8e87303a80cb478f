package com.soldanor.v;

import com.soldanor.dispatch2.a;
import com.soldanor.dispatch2.ij;
import com.soldanor.dispatch2.ix;
import com.soldanor.reflect.dq;
import com.soldanor.reflect.dw;

abstract class hq extends a {

  final g6          P;

  hq(g6 engine) {
    P = engine;
  }

  @com.soldanor.l.k
  ij S(com.soldanor.v.j.p.k request, ix executor) throws qa, dq {
    return g6.V(P).j(request, executor);
  }

  @com.soldanor.l.e
  public ij A(com.soldanor.v.j.p.k request, ix executor) throws dq {
    // state and message stay null unless S throws qa, and the finally block picks its branch by
    // whether state is set
    com.soldanor.v.j.c state = null;
    String     message = null;
    try {
      ij outcome = S(request, executor);
      assert (outcome == null);
      return null;
    }
    catch (qa fault) {
      state = fault.I();
      message = fault.d();
      return null;
    }
    finally {
      // state is only set when the dispatch failed with a protocol fault
      boolean closed = !P.W().d();
      if (state != null) {
        assert (closed);
        dw.K.n();
        P.N(state, message);
      }
      else {
        assert (y(executor));
        // a normal return that still left W() closed tears down in this order: e().f(), then D(),
        // then t()
        if (closed) {
          dw.K.n();
          P.W().e().f();
          P.W().D();
          P.t();
        }
        else {
          dw.K.n();
          dw.K.g();
        }
      }
    }
  }

}
