/*
 * Forwards dispatch statistics into the samplers of a PushNotifications instance. The minimum of
 * each range goes to the min sampler, and pending and peak counts go to their own samplers.
 * Interval and mean callbacks are ignored.
 */
package com.soldanor.jmx;

import com.soldanor.core.dispatch.StatsListener;
import com.soldanor.util.Conversions;

class PushStatsListener implements StatsListener
{
    final PushNotifications notifications;

    PushStatsListener(PushNotifications notifications)
    {
        this.notifications = notifications;
    }

    @Override
    public void onInterval(double interval)
    {
    }

    @Override
    public void onMean(double mean)
    {
    }

    @Override
    public void onRange(long min, long max)
    {
        // The long minimum is narrowed to int through Conversions.toInt before the update, and the
        // maximum is dropped.
        PushNotifications.minSampler(notifications).update(Conversions.toInt(min));
    }

    @Override
    public void onCounts(int pending, int peak, int completed)
    {
        PushNotifications.pendingSampler(notifications).update(pending);
        if (completed > 0)
        {
            assert(false);
            peak += completed;
        }
        PushNotifications.peakSampler(notifications).update(peak);
    }

    @Override
    public void onOverruns(int overruns)
    {
        assert(false);
    }
}
