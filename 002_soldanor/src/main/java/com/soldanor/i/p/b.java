package com.soldanor.i.p;

import com.soldanor.i.w.l;

/**
 * The listener that a {@link com.soldanor.i.w.b} hands itself to (the first commit names it only there).
 */
public interface b {
    void U(l item);
}
