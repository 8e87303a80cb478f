package com.soldanor.core.metadata;

/**
 * What a subscription's table tells of the proxy it came through, if any.
 */
public class ProxyInfo {
}
