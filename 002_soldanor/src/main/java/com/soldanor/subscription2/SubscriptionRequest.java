package com.soldanor.subscription2;

/**
 * A request that subscribes a session to items.
 */
public interface SubscriptionRequest {

    /**
     * @return the names of the items asked for
     */
    String[] getItems();

    /**
     * @return whether the stream starts after the initial delay (this and the members below are the
     *         stream's settings that i.w.ThrottleSettings, the throttle's settings, reads from the request)
     */
    boolean hasInitialDelay();

    /**
     * @return whether the request bounds its stream's length, then {@link #getCurrentLength()}
     */
    boolean hasLength();

    long getCurrentLength();

    /** @return the most, or null */
    Long getMaxLength();

    /** @return the least, or null */
    Long getMinLength();

    boolean isEnabled();
}
