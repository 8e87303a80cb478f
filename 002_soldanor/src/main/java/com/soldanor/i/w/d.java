package com.soldanor.i.w;

public class d {
    //==================================================
    private final c D;


    //==================================================
    public d(com.soldanor.subscription2.SubscriptionRequest config, long timeout, long numBatches, long maxDisconnectionTime, long freshnessGrade, boolean paused) {
        this.D = new c(config, timeout, numBatches, maxDisconnectionTime, freshnessGrade, paused);
    }


    //==================================================
    public d(c config) {
        this.D = config;
    }


    //==================================================
    public boolean C() {
        return this.D.H();
    }

    public long e() {
        assert C();
        return c.P(this.D);
    }

    public boolean r() {
        return c.O(this.D);
    }

    public long c() {
        if (!c.O(this.D)) {
            return c.N(this.D);
        }
        return c.g(this.D);
    }

    public long H() {
        return c.I(this.D);
    }

    public d q() {
        return this;
    }

    static c a(d handle) {
        return handle.D;
    }
}
