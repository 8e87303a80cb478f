/*
 * Handles one static-page request. The constructor keeps the request's path, channel, state and
 * listener along with the service that made it. shouldRespond later serves the file through the
 * inherited serveFile, using the expiry set in StaticPageExpiry.
 */
package com.soldanor.v;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Session;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.v.files.StaticPageHandler;
import com.soldanor.web.ProcessingException;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;

class StaticPageRequestHandler extends StaticPageHandler {

  final StaticPageService        owner;
  final AsciiLine                path;
  final Channel                  channel;
  final RequestState             state;
  final RequestListener          listener;

  StaticPageRequestHandler(StaticPageService owner, Session client, AsciiLine path, Channel channel,
     RequestState state, RequestListener listener) {
    // Only the client session goes to StaticPageHandler. The other values are kept here because
    // shouldRespond needs them after construction.
    super(client);
    this.owner = owner;
    this.path = path;
    this.channel = channel;
    this.state = state;
    this.listener = listener;
  }

  @Override
  public boolean shouldRespond() throws ProcessingException {
    // shouldRespond passes the values fixed at construction to serveFile along with
    // StaticPageExpiry.MILLIS, and a ProcessingException from serveFile reaches the caller
    return serveFile(path, channel, state, listener, StaticPageExpiry.MILLIS);
  }
}
