package com.soldanor.v;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Session;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.v.files.StaticPageHandler;
import com.soldanor.web.ProcessingException;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;

class hr extends StaticPageHandler {

  final ho                       q;
  final AsciiLine                L;
  final Channel                  U;
  final RequestState             v;
  final RequestListener          r;

  hr(ho owner, Session originator, AsciiLine store, Channel channel,
     RequestState context, RequestListener listener) {
    super(originator);
    this.q = owner;
    this.L = store;
    this.U = channel;
    this.v = context;
    this.r = listener;
  }

  @Override
  public boolean shouldRespond() throws ProcessingException {
    // shouldRespond passes the values fixed at construction to serveFile along with gc.r, and a
    // ProcessingException from serveFile reaches the caller
    return serveFile(L, U, v, r, gc.r);
  }
}
