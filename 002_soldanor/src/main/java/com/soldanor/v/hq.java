package com.soldanor.v;

import com.soldanor.dispatch2.Bound;
import com.soldanor.dispatch2.EntryPoint;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.dispatch2.RequestHandler;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.dq;
import com.soldanor.web.http.RequestState;

abstract class hq extends RequestHandler {

  final g6          P;

  hq(g6 engine) {
    P = engine;
  }

  @Bound
  Outcome S(com.soldanor.v.j.p.k request, AsyncExecutor executor) throws qa, dq {
    return g6.V(P).j(request, executor);
  }

  @EntryPoint
  public Outcome A(com.soldanor.v.j.p.k request, AsyncExecutor executor) throws dq {
    // state and message stay null unless S throws qa, and the finally block picks its branch by
    // whether state is set
    RequestState state = null;
    String     message = null;
    try {
      Outcome outcome = S(request, executor);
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
        CleanupRef.CURRENT.clear();
        P.N(state, message);
      }
      else {
        assert (hasNoFailure(executor));
        // a normal return that still left W() closed tears down in this order: e().f(), then D(),
        // then t()
        if (closed) {
          CleanupRef.CURRENT.clear();
          P.W().e().f();
          P.W().D();
          P.t();
        }
        else {
          CleanupRef.CURRENT.clear();
          CleanupRef.CURRENT.releaseCurrent();
        }
      }
    }
  }

}
