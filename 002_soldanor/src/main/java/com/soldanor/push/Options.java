package com.soldanor.push;

/**
 * The options of a client's connection, as its listeners are told of them.
 */
public interface Options {
}
