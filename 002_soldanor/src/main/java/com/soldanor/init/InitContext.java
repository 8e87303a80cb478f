package com.soldanor.init;

/**
 * The context of an initialisation: what the server's parts are created in.
 */
public class InitContext {
}
