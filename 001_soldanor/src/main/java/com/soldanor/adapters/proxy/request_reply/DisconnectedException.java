/*
 * Connection exception built with its flag set to true and the given message.
 */
package com.soldanor.adapters.proxy.request_reply;

import com.soldanor.adapters.proxy.ConnectionException;

public class DisconnectedException extends ConnectionException {
  public DisconnectedException(String msg) {
    super(true, msg);
  }
}
