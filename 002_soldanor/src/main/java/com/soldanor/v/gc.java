package com.soldanor.v;

/**
 * The expiry that {@link hr} gives the static pages it serves (r, in StaticPageHandler.serveFile's
 * terms): no first-commit line sets one, so none (-1: the response carries its date instead).
 */
final class gc {
    static final long r = -1L;

    private gc() {
    }
}
