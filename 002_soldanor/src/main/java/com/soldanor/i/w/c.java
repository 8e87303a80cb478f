package com.soldanor.i.w;

import com.soldanor.session.SessionDefaults;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.init.Platform;
import com.soldanor.reflect.Clock;
import com.soldanor.subscription2.SubscriptionRequest;

public final class c {
    //==================================================
    private final boolean r;
    private final long i;
    private final int P;
    private final int u;
    private long B;
    private final int M;
    private final long W;
    private final long N;
    private volatile long I;
    private final long C;
    private final boolean t;


    //==================================================
    public c(SubscriptionRequest config, long timeout, long numBatches, long maxDisconnectionTime, long freshnessGrade, boolean paused) {
        this(config.hasInitialDelay(), config.hasLength(), config.hasLength() ? config.getCurrentLength() : 0L, config.getMaxLength(), config.getMinLength(), false, timeout, numBatches, maxDisconnectionTime, freshnessGrade, paused, config.isEnabled());
    }


    //==================================================
    public c(boolean initialDelayFlag, boolean lengthFlag, long current, Long maxLength, Long minLength, boolean fineLength, long timeout, long numBatches, long maxDisconnectionTime, long freshnessGrade, boolean paused, boolean enabled) {
        long defaultFreshnessGrade;

        this.C = timeout;
        this.P = Clock.toIntMillis(numBatches);
        this.u = Clock.toIntMillis(maxDisconnectionTime);
        this.i = initialDelayFlag ? fq.e() : 0L;
        this.t = enabled;

        if (fq.t.i > 0L) {
            defaultFreshnessGrade = fq.t.i;
        } else {
            defaultFreshnessGrade = SessionDefaults.INSTANCE.maxLengthDelay;
        }
        if (lengthFlag) {
            this.r = true;

            U(current);

            if (fq.M() <= 0) {
                this.B = fq.t.Z;
            } else if (fq.M() > fq.t.Z) {
                this.B = fq.t.Z;
            } else {
                this.B = fq.M();
            }

            this.M = -1;

            if (maxLength == null) {
                this.W = 0L;
            } else {
                long newMinLength = maxLength.longValue();
                if (newMinLength <= 0L) {
                    this.W = 0L;
                } else if (newMinLength > fq.t.Z) {
                    this.W = fq.t.Z;
                } else {
                    this.W = newMinLength;
                }
            }

            this.N = -1L;
        } else if (!paused) {
            this.r = true;
            this.I = 0L;

            long length;
            if (minLength == null) {
                length = fq.t.X;
            } else {
                long value = minLength.longValue();
                if (value <= 0L) {
                    length = fq.t.X;
                } else if (value <= fq.t.H) {
                    length = fq.t.H;
                } else if (value >= fq.t.e && !fineLength) {
                    length = fq.t.e;
                } else {
                    length = value;
                }
            }
            if (freshnessGrade >= 0L && freshnessGrade <= length) {
                length = freshnessGrade;
            }
            if (fq.M() <= 0) {
                this.B = length;
            } else if (fq.M() > length) {
                this.B = length;
            } else {
                this.B = fq.M();
            }

            this.M = -1;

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
            this.r = false;
            this.I = 0L;

            if (minLength == null) {
                this.B = fq.t.X;
            } else {
                long newBudget = minLength.longValue();
                if (newBudget <= 0L) {
                    this.B = fq.t.X;
                } else if (newBudget <= fq.t.H) {
                    this.B = fq.t.H;
                } else if (newBudget >= fq.t.e && !fineLength) {
                    this.B = fq.t.e;
                } else {
                    this.B = newBudget;
                }
            }
            // number of batches needed to cover the budget, rounded up
            if (fq.M() <= 0) {
                this.M = 1;
            } else if (this.B % fq.M() > 0L) {
                this.M = (int) (this.B / fq.M()) + 1;
            } else {
                this.M = (int) (this.B / fq.M());
            }
            assert this.M >= 1;
            if (freshnessGrade < 0L) {
                this.W = -1L;
            } else if (freshnessGrade <= fq.t.H) {
                this.W = fq.t.H;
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
    public void U(long current) {
        int[] traceFlags = TraceFlags.getFlags();
        if (current < 0L) {
            this.I = 0L;
            if (traceFlags == null) {
                return;
            }
        }
        if (current >= fq.t.I) {
            this.I = fq.t.I;
            if (traceFlags == null) {
                return;
            }
        }
        this.I = current;
    }

    public void r(long budget) {
        this.B = budget;
    }

    public boolean H() {
        return Clock.isFinite(this.C);
    }

    public boolean I() {
        return this.t;
    }


    //==================================================
    static int H(c config) {
        return config.P;
    }

    static long e(c config) {
        return config.i;
    }

    static long N(c config) {
        return config.B;
    }

    static int U(c config) {
        return config.M;
    }

    static int u(c config) {
        return config.u;
    }

    static long g(c config) {
        return config.W;
    }

    static long E(c config) {
        return config.N;
    }

    static boolean O(c config) {
        return config.r;
    }

    static long I(c config) {
        return config.I;
    }

    static long P(c config) {
        return config.C;
    }
}
