package com.soldanor.session2;

/**
 * The checks of the session filters; whether they run is its assertion status.
 */
final class Diagnostics {

    private Diagnostics() {
    }
}
