package com.soldanor.init;

/**
 * The base of the server's parts that are created once at the start.
 */
public abstract class BaseComponent {
}
