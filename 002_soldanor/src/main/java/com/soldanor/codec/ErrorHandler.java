/*
 * Base for failure callbacks tied at construction to one DualExceptionFuture. Subclasses implement
 * onFailure, which receives two exceptions, a runtime exception and an error.
 */
package com.soldanor.codec;

public abstract class ErrorHandler {
  final DualExceptionFuture owner;
  
  public ErrorHandler(DualExceptionFuture owner) {
    this.owner = owner;
  }
  
  public abstract void onFailure(Exception e1, Exception e2, RuntimeException re, Error err);

  public final DualExceptionFuture getOwner() { return owner; }
}
