package com.soldanor.i;

/**
 * The client listener of an {@link com.soldanor.i.w.l} (the first commit names it only as a type).
 */
public interface l {
}
