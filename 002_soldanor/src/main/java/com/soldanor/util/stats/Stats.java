package com.soldanor.util.stats;

/**
 * The statistics of a client connection.
 */
public interface Stats {
}
