package com.soldanor.v;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Session;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.util.ServiceException;
import com.soldanor.v.files.PageException;
import com.soldanor.web.ProcessingException;
import com.soldanor.web.http.RequestListener;
import com.soldanor.web.http.RequestState;

/**
 * Serves the static page of a request: one {@link StaticPageRequestHandler} per request, the owner it
 * names. The HTTP request engine that would call it is not in the program.
 */
final class StaticPageService {

    void serve(Session client, AsciiLine path, Channel channel, RequestState state, RequestListener listener)
            throws ServiceException, ProcessingException, PageException {
        new StaticPageRequestHandler(this, client, path, channel, state, listener).process(listener);
    }
}
