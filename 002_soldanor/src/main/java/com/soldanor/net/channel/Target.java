/*
 * An empty package-private marker interface, with no methods to implement.
 */
package com.soldanor.net.channel;

abstract interface Target {
}
