package com.soldanor.y;

/**
 * The request that i.w.MaxFrequencyAction applies to a session's items: its maximum frequency (null
 * for none) and whether the session is kept alive once its last item is gone. Nothing in the program
 * makes one.
 */
public class FrequencyRequest {
    public final Long maxFrequency;
    public final boolean keepAlive;

    public FrequencyRequest(Long maxFrequency, boolean keepAlive) {
        this.maxFrequency = maxFrequency;
        this.keepAlive = keepAlive;
    }
}
