package com.soldanor.i.w;

//==================================================
//no-op implementation
//==================================================
final class f2 implements f4 {
 //==================================================
 @Override
 public void k() {
 }

 //==================================================
 @Override
 public void U(com.soldanor.i.p.a oldState, com.soldanor.i.p.a newState, d oldHandle, d newHandle) {
 }

 @Override
 public void I(boolean single, boolean important, boolean online) {
 }


 //==================================================
 @Override
 public void K() {
 }

//==================================================
 @Override
 public void X(com.soldanor.i.p.a state, d handle) {
 }
}
