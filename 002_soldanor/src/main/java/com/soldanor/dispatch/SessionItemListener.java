/*
 * Callbacks for opening, closing, item data with a replace flag, and errors.
 */
package com.soldanor.dispatch;

public interface SessionItemListener {
   void onOpen();

   void onClose();

   void onData(Item item, boolean replace);

   void onError();
}
