/*
 * Completes a request on a worker, then checks it against its mode and logs a warning with the
 * item info when the two disagree.
 */
package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.threading.BasicTask;

class ModeCheckTask extends BasicTask {
  final Session session;
  final Request request;
  /**
   * Passed to complete unchanged; the task does not read it anywhere else.
   */
  final boolean async;

  ModeCheckTask(Session session, Request request, boolean async) {
    this.session = session;
    this.request = request;
    this.async = async;
  }
  @Override
  public void run() {
    // Completion comes first and happens whether or not the later mode check passes.
    request.complete(async);
    // warn when the request does not match its mode, unless checks are disabled or it is a snapshot
    Mode mode = request.getMode();
    if (!Session.isModeConsistent(session, request, mode)) {
      if (!session.isCheckDisabled()) {
        if (!request.isSnapshot()) {
          com.soldanor.subscription.ItemInfo itemInfo = request.getItemInfo();
          // The message is the prefix followed by the string form of the item info.
          Session.logger().warn(warningPrefix+itemInfo);
        }
      }
    }
  }

  /**
   * Set once by the static initializer below.
   */
  private final static String warningPrefix;

  static
  {
    // decodes the message prefix
    char[] c = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 7;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 59;
          break;
        case 4:
          key = 47;
          break;
        case 5:
          key = 22;
          break;
        default:
          key = 41;
          break;
      }
      c[i] = (char) (c[i] ^ (44 ^ key));
      i++;
    } while (i < c.length);
    warningPrefix = new String(c).intern();
  }
}
