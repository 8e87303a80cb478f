package com.soldanor.init;

/**
 * The process-wide counter, under the name that the MPN request code reads it by: the one of
 * {@link Platform}.
 */
public class InitState extends Platform {
}
