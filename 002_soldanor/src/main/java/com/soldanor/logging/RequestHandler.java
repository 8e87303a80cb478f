package com.soldanor.logging;

/**
 * A request handled by the monitoring Data Adapter; it holds none yet.
 */
class RequestHandler {
}
