package com.soldanor.v.files;

import com.soldanor.net.channel.ServerConfig;

/**
 * Which listeners serve the static pages: all of them.
 */
final class RequestMatcher {

    private RequestMatcher() {
    }

    static boolean matches(ServerConfig listener) {
        return true;
    }
}
