package com.soldanor.i.w;

import com.soldanor.session.SessionDefaults;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.init.Platform;
import com.soldanor.reflect.Clock;
import com.soldanor.subscription2.SubscriptionRequest;

public final class ThrottleSettings {
    //==================================================
    private final boolean continuous;
    private final long initialDelay;
    private final int udpTimeoutMillis;
    private final int nopTimeoutMillis;
    private long budget;
    private final int batchCount;
    private final long W;
    private final long N;
    private volatile long current;
    private final long timeout;
    private final boolean enabled;


    //==================================================
    public ThrottleSettings(SubscriptionRequest config, long timeout, long udpTimeout, long nopTimeout, long freshnessGrade, boolean paused) {
        this(config.hasInitialDelay(), config.hasLength(), config.hasLength() ? config.getCurrentLength() : 0L, config.getMaxLength(), config.getMinLength(), false, timeout, udpTimeout, nopTimeout, freshnessGrade, paused, config.isEnabled());
    }


    //==================================================
    public ThrottleSettings(boolean initialDelayFlag, boolean lengthFlag, long current, Long maxLength, Long minLength, boolean fineLength, long timeout, long udpTimeout, long nopTimeout, long freshnessGrade, boolean paused, boolean enabled) {
        long defaultFreshnessGrade;

        this.timeout = timeout;
        this.udpTimeoutMillis = Clock.toIntMillis(udpTimeout);
        this.nopTimeoutMillis = Clock.toIntMillis(nopTimeout);
        this.initialDelay = initialDelayFlag ? StreamLimits.initialDelay() : 0L;
        this.enabled = enabled;

        if (StreamLimits.INSTANCE.defaultDelay > 0L) {
            defaultFreshnessGrade = StreamLimits.INSTANCE.defaultDelay;
        } else {
            defaultFreshnessGrade = SessionDefaults.INSTANCE.maxLengthDelay;
        }
        if (lengthFlag) {
            this.continuous = true;

            setCurrent(current);

            if (StreamLimits.batchLength() <= 0) {
                this.budget = StreamLimits.INSTANCE.maxLength;
            } else if (StreamLimits.batchLength() > StreamLimits.INSTANCE.maxLength) {
                this.budget = StreamLimits.INSTANCE.maxLength;
            } else {
                this.budget = StreamLimits.batchLength();
            }

            this.batchCount = -1;

            if (maxLength == null) {
                this.W = 0L;
            } else {
                long newMaxLength = maxLength.longValue();
                if (newMaxLength <= 0L) {
                    this.W = 0L;
                } else if (newMaxLength > StreamLimits.INSTANCE.maxLength) {
                    this.W = StreamLimits.INSTANCE.maxLength;
                } else {
                    this.W = newMaxLength;
                }
            }

            this.N = -1L;
        } else if (!paused) {
            this.continuous = true;
            this.current = 0L;

            long length;
            if (minLength == null) {
                length = StreamLimits.INSTANCE.defaultLength;
            } else {
                long value = minLength.longValue();
                if (value <= 0L) {
                    length = StreamLimits.INSTANCE.defaultLength;
                } else if (value <= StreamLimits.INSTANCE.minLength) {
                    length = StreamLimits.INSTANCE.minLength;
                } else if (value >= StreamLimits.INSTANCE.coarseMaxLength && !fineLength) {
                    length = StreamLimits.INSTANCE.coarseMaxLength;
                } else {
                    length = value;
                }
            }
            if (freshnessGrade >= 0L && freshnessGrade <= length) {
                length = freshnessGrade;
            }
            if (StreamLimits.batchLength() <= 0) {
                this.budget = length;
            } else if (StreamLimits.batchLength() > length) {
                this.budget = length;
            } else {
                this.budget = StreamLimits.batchLength();
            }

            this.batchCount = -1;

            this.W = length;

            if (maxLength == null) {
                this.N = -1L;
            } else {
                long newMaxLength = maxLength.longValue();
                if (newMaxLength <= 0L) {
                    this.N = -1L;
                } else {
                    this.N = newMaxLength + defaultFreshnessGrade;
                }
            }
        } else {
            this.continuous = false;
            this.current = 0L;

            if (minLength == null) {
                this.budget = StreamLimits.INSTANCE.defaultLength;
            } else {
                long newBudget = minLength.longValue();
                if (newBudget <= 0L) {
                    this.budget = StreamLimits.INSTANCE.defaultLength;
                } else if (newBudget <= StreamLimits.INSTANCE.minLength) {
                    this.budget = StreamLimits.INSTANCE.minLength;
                } else if (newBudget >= StreamLimits.INSTANCE.coarseMaxLength && !fineLength) {
                    this.budget = StreamLimits.INSTANCE.coarseMaxLength;
                } else {
                    this.budget = newBudget;
                }
            }
            // number of batches needed to cover the budget, rounded up
            if (StreamLimits.batchLength() <= 0) {
                this.batchCount = 1;
            } else if (this.budget % StreamLimits.batchLength() > 0L) {
                this.batchCount = (int) (this.budget / StreamLimits.batchLength()) + 1;
            } else {
                this.batchCount = (int) (this.budget / StreamLimits.batchLength());
            }
            assert this.batchCount >= 1;
            if (freshnessGrade < 0L) {
                this.W = -1L;
            } else if (freshnessGrade <= StreamLimits.INSTANCE.minLength) {
                this.W = StreamLimits.INSTANCE.minLength;
            } else {
                this.W = freshnessGrade;
            }

            if (maxLength == null) {
                this.N = -1L;
            } else {
                long newMaxLength2 = maxLength.longValue();
                if (newMaxLength2 <= 0L) {
                    this.N = -1L;
                } else {
                    this.N = newMaxLength2 + defaultFreshnessGrade;
                }
            }
        }
        if (Platform.getStatus() != 0) {
            TraceFlags.setFlags(new int[5]);
        }
    }


    //==================================================
    public void setCurrent(long current) {
        int[] traceFlags = TraceFlags.getFlags();
        if (current < 0L) {
            this.current = 0L;
            if (traceFlags == null) {
                return;
            }
        }
        if (current >= StreamLimits.INSTANCE.maxCurrent) {
            this.current = StreamLimits.INSTANCE.maxCurrent;
            if (traceFlags == null) {
                return;
            }
        }
        this.current = current;
    }

    public void setBudget(long budget) {
        this.budget = budget;
    }

    public boolean hasTimeout() {
        return Clock.isFinite(this.timeout);
    }

    public boolean isEnabled() {
        return this.enabled;
    }


    //==================================================
    static int getUdpTimeoutMillis(ThrottleSettings settings) {
        return settings.udpTimeoutMillis;
    }

    static long getInitialDelay(ThrottleSettings settings) {
        return settings.initialDelay;
    }

    static long getBudget(ThrottleSettings settings) {
        return settings.budget;
    }

    static int getBatchCount(ThrottleSettings settings) {
        return settings.batchCount;
    }

    static int getNopTimeoutMillis(ThrottleSettings settings) {
        return settings.nopTimeoutMillis;
    }

    static long g(ThrottleSettings settings) {
        return settings.W;
    }

    static long E(ThrottleSettings settings) {
        return settings.N;
    }

    static boolean isContinuous(ThrottleSettings settings) {
        return settings.continuous;
    }

    static long getCurrent(ThrottleSettings settings) {
        return settings.current;
    }

    static long getTimeout(ThrottleSettings settings) {
        return settings.timeout;
    }
}
