package com.soldanor.v.j.p;

/**
 * A request that {@link com.soldanor.v.hq} hands to its engine (the first commit names it only as a type).
 */
public interface k {
}
