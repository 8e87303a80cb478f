/*
 * Declares an empty package-private class with no members of its own.
 */
package com.soldanor.net.channel;

class Marker {
}
