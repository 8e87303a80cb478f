package com.soldanor.request;

/**
 * Told of the outcome of a request: one of these methods is called once.
 */
public interface RequestListener {

    void onResponse(Request source, Response value);

    void onControlFault(Request source, ControlFault value);

    void onRequestFault(Request source, RequestFault value);

    void onServerFault(Request source, ServerFault value);

    void onFailure(Request source, String value);

    void onException(Request source, Throwable error);

    void onAbort(Request source);
}
