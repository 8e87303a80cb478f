package com.soldanor.v;

/**
 * The expiry that {@link StaticPageRequestHandler} gives the static pages it serves (the last argument of
 * StaticPageHandler.serveFile): none (-1: the response carries its date instead).
 */
final class StaticPageExpiry {
    static final long MILLIS = -1L;

    private StaticPageExpiry() {
    }
}
