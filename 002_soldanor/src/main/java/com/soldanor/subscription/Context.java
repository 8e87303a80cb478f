package com.soldanor.subscription;

/**
 * The context of a subscription: the data adapter it is made on.
 */
public interface Context {

    String getName();

    /**
     * @return whether the subscription belongs to one session only
     */
    boolean isScoped();
}
