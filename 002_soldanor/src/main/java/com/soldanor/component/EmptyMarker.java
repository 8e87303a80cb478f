/*
 * Package-private class with no state or behaviour beyond a no-argument constructor.
 */
package com.soldanor.component;

class EmptyMarker {
    EmptyMarker() {
    }
}
