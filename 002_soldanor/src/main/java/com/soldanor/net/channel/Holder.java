/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldanor.net.channel;

class Holder {
}
