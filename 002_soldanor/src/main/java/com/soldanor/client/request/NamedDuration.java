/*
 * Named value carrying a long duration, fixed at construction and read through getDuration.
 */
package com.soldanor.client.request;

import com.soldanor.init.Named;

public class NamedDuration extends Named {
    private long duration;

    NamedDuration(String p, long extra) {
        super(p);
        this.duration = extra;
    }

    public long getDuration() {
        return this.duration;
    }
}
