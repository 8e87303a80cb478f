package com.soldanor.i.w;

public class ThrottleHandleBase {
    //==================================================
    private final ThrottleSettings settings;


    //==================================================
    public ThrottleHandleBase(com.soldanor.subscription2.SubscriptionRequest config, long timeout, long udpTimeout, long nopTimeout, long freshnessGrade, boolean paused) {
        this.settings = new ThrottleSettings(config, timeout, udpTimeout, nopTimeout, freshnessGrade, paused);
    }


    //==================================================
    public ThrottleHandleBase(ThrottleSettings config) {
        this.settings = config;
    }


    //==================================================
    public boolean hasTimeout() {
        return this.settings.hasTimeout();
    }

    public long getTimeout() {
        assert hasTimeout();
        return ThrottleSettings.getTimeout(this.settings);
    }

    public boolean isContinuous() {
        return ThrottleSettings.isContinuous(this.settings);
    }

    public long c() {
        if (!ThrottleSettings.isContinuous(this.settings)) {
            return ThrottleSettings.getBudget(this.settings);
        }
        return ThrottleSettings.g(this.settings);
    }

    public long getCurrent() {
        return ThrottleSettings.getCurrent(this.settings);
    }

    public ThrottleHandleBase q() {
        return this;
    }

    static ThrottleSettings getSettings(ThrottleHandleBase handle) {
        return handle.settings;
    }
}
