package com.soldanor.dispatch;

public interface SessionListener2 {
   void onOpen();

   void onClose();

   void onData(Item item, boolean flag);

   void onError();
}
