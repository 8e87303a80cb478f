package com.soldanor.v;

import com.soldanor.dispatch2.Bound;
import com.soldanor.dispatch2.EntryPoint;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.dispatch2.RequestHandler;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.RequestFailureException;
import com.soldanor.v.j.p.HttpEngineRequest;
import com.soldanor.web.http.RequestState;

abstract class HttpEngineRequestHandler extends RequestHandler {

  final HttpEngine  engine;

  HttpEngineRequestHandler(HttpEngine engine) {
    this.engine = engine;
  }

  @Bound
  Outcome dispatch(HttpEngineRequest request, AsyncExecutor executor) throws HttpRequestFault, RequestFailureException {
    return HttpEngine.handlerOf(engine).handle(request, executor);
  }

  @EntryPoint
  public Outcome handleRequest(HttpEngineRequest request, AsyncExecutor executor) throws RequestFailureException {
    // state and message stay null unless dispatch throws HttpRequestFault, and the finally block picks
    // its branch by whether state is set
    RequestState state = null;
    String     message = null;
    try {
      Outcome outcome = dispatch(request, executor);
      assert (outcome == null);
      return null;
    }
    catch (HttpRequestFault fault) {
      state = fault.getState();
      message = fault.getAnswer();
      return null;
    }
    finally {
      // state is only set when the dispatch failed with a protocol fault
      boolean closed = !engine.connection().isOpen();
      if (state != null) {
        assert (closed);
        CleanupRef.CURRENT.clear();
        engine.answerFailure(state, message);
      }
      else {
        assert (hasNoFailure(executor));
        // a normal return that still left connection() closed tears down in this order:
        // output().close(), then release(), then tearDown()
        if (closed) {
          CleanupRef.CURRENT.clear();
          engine.connection().output().close();
          engine.connection().release();
          engine.tearDown();
        }
        else {
          CleanupRef.CURRENT.clear();
          CleanupRef.CURRENT.releaseCurrent();
        }
      }
    }
  }

}
