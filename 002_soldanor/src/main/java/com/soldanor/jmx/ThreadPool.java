/*
 * Publishes thread-pool metrics over JMX, reading sizes and counts from an AbstractPoolView and
 * deriving timing figures from sampling. attachQueuePerformanceCollector routes a collector's
 * events into queueStats and installs a ThreadPoolLoadGauge. attachExecPerformanceCollector then
 * creates execStats and execWaitMonitor for a second collector and replaces the meter with a
 * ThreadPoolCountGauge; the assertions require this order. Each takeSample call records the
 * current queue wait and samples the meters. It calls the termination observer while the view is
 * closed with no queue wait. Between startThreadInspection and endThreadInspection, it also
 * gathers per-thread contention and CPU figures from the platform ThreadMXBean, under lock.
 */
package com.soldanor.jmx;

import com.soldanor.threading.AbstractPoolView;
import com.soldanor.reflect.threading.PerformanceCollector;
import com.soldanor.sampling.AverageMonitor;
import com.soldanor.sampling.SampleTracker;
import com.soldanor.sampling.SamplingMBean;
import com.soldanor.sampling.StatsCollector;
import com.soldanor.sampling.ThroughputMeter;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

public class ThreadPool extends SamplingMBean implements ThreadPoolMBean {
    
    /**
     * Links the collector to the given stats through a ThreadPoolTaskListener that also holds this
     * pool.
     */
    private void registerCollector(StatsCollector stats, PerformanceCollector collector) {
        collector.addListener(new ThreadPoolTaskListener(this, stats));
    }
    
    private final AbstractPoolView view;
    /**
     * It is volatile so that takeSample sees an observer set by another thread, and takeSample
     * reads it into a local before calling it.
     */
    private volatile TerminationObserver terminationObserver;
    
    public static interface TerminationObserver {
        void onTermination();
    }
    
    private final StatsCollector queueStats = new StatsCollector();
    /**
     * Built over queueStats, it is fed the current queue wait by takeSample, and
     * getAvgQueueWaitMillis reads its average.
     */
    private final AverageMonitor queueWaitMonitor = new AverageMonitor(queueStats, false);
    /**
     * Guards inspecting, both monitoring flags and the three ThreadStats, which the inspection
     * methods change and takeSample and the average getters read.
     */
    private final Object lock = new Object();
    private Boolean inspecting = false;
    private Boolean contentionMonitoring = false;
    private Boolean cpuMonitoring = false;
    /**
     * Each of these is non-null only while its monitoring flag is true: it is created when
     * monitoring starts and cleared when monitoring stops.
     */
    private ThreadStats blockCountStats = null;
    private ThreadStats blockedTimeStats = null;
    private ThreadStats cpuTimeStats = null;
    /**
     * These are volatile because attachExecPerformanceCollector sets them while takeSample and
     * getAvgExecTimeMillis may be reading; null means no exec collector is attached.
     */
    private volatile StatsCollector execStats = null;
    private volatile AverageMonitor execWaitMonitor = null;
    private volatile ThroughputMeter throughputMeter;
    
    private ThreadPool(AbstractPoolView view) {
        this.view = view;
    }
    
    public static ThreadPool create(AbstractPoolView view) {
        return new ThreadPool(view);
    }
    
    public void setTerminationObserver(TerminationObserver terminationObserver) {
        this.terminationObserver = terminationObserver;
    }
    
    public void attachQueuePerformanceCollector(PerformanceCollector collector) {
        // The assertions require that no exec collector and no meter exist yet, so this may run
        // once and only before attachExecPerformanceCollector.
        assert execStats == null && execWaitMonitor == null
                && throughputMeter == null;
        registerCollector(queueStats, collector);
        throughputMeter = new ThreadPoolLoadGauge(this);
    }
    
    public void attachExecPerformanceCollector(PerformanceCollector collector) {
        // It does not check throughputMeter, so it may follow attachQueuePerformanceCollector, and
        // it overwrites that method's load gauge with a count gauge.
        assert execStats == null && execWaitMonitor == null;
        execStats = new StatsCollector();
        execWaitMonitor = new AverageMonitor(execStats, false);
        registerCollector(execStats, collector);
        throughputMeter = new ThreadPoolCountGauge(this);
    }

    @Override
    public void takeSample() {
        Integer currQueueWait = getCurrQueueWaitMillis();
        queueWaitMonitor.add(1, currQueueWait);
        throughputMeter.sample();
        if (execWaitMonitor != null) {
            execWaitMonitor.sample();
        }
        // Termination is reported only when the view is closed and the queue wait reads 0. The
        // observer is called again on every later sample that still meets both conditions.
        if (currQueueWait == 0 && view.isClosed()) {
            TerminationObserver terminationObserver = this.terminationObserver;
            if (terminationObserver != null) {
                terminationObserver.onTermination();
            }
        }
        synchronized (lock) {
            if (inspecting) {
                // Each update method returns false on the sample where its monitoring starts,
                // because it takes the baseline itself, and also while monitoring is off. So this
                // sampling happens only when monitoring was already running.
                if (updateContentionMonitoring()) {
                    sampleContention();
                }
                if (updateCpuMonitoring()) {
                    sampleCpuTime();
                }
            }
        }
    }
    
    private void sampleContention() {
        int poolSize = Load.getDefaultPoolSize();
        blockCountStats.startSample();
        blockedTimeStats.startSample();
        // The array is sized from the view's thread count. enumerate stores at most that many
        // threads and returns how many it stored, so threads added since are left out.
        Thread[] threads = new Thread[(int)view.getThreadCount()];
        int count = view.getThreadGroup().enumerate(threads);
        for (int i = 0; i < count; ++i) {
            long id = threads[i].getId();
            // A depth of 0 requests no stack trace, and the result is null for a thread that is no
            // longer alive.
            ThreadInfo threadInfo = ManagementFactory.getThreadMXBean().getThreadInfo(id, 0);
            if (threadInfo != null) {
                long v;
                v = threadInfo.getBlockedCount();
                // Values of -1 are skipped; ThreadInfo reports blocked time as -1 while contention
                // monitoring is disabled.
                if (v != -1) {
                    blockCountStats.add(id, v);
                }
                v = threadInfo.getBlockedTime();
                if (v != -1) {
                    blockedTimeStats.add(id, v);
                }
            }
            // only the first thread is sampled when the pool size is zero
            if (poolSize == 0) {
                break;
            }
        }
        blockCountStats.endSample();
        blockedTimeStats.endSample();
    }
    
    private void sampleCpuTime() {
        int poolSize = Load.getDefaultPoolSize();
        cpuTimeStats.startSample();
        Thread[] threads = new Thread[(int)view.getThreadCount()];
        int count = view.getThreadGroup().enumerate(threads);
        for (int i = 0; i < count; ++i) {
            long id = threads[i].getId();
            // getThreadCpuTime gives nanoseconds, or -1 for a dead thread or when CPU timing is
            // off. Dividing by 1,000,000 stores whole milliseconds, so 2,500,000 ns becomes 2.
            long v = ManagementFactory.getThreadMXBean().getThreadCpuTime(id);
            if (v != -1) {
                cpuTimeStats.add(id, v / 1000000);
            }
            // only the first thread is sampled when the pool size is zero
            if (poolSize == 0) {
                break;
            }
        }
        cpuTimeStats.endSample();
    }
    
    
    // Raw data
    
    @Override
    public Integer getMaxThreads() {
        return view.getMaxThreads();
    }
    
    @Override
    public Integer getMaxFreeThreads() {
        return view.getMinThreads();
    }
    
    @Override
    public Integer getMaxAsyncTasks() {
        return view.getMaxPendingTasks();
    }
      
    @Override
    public Long getMaxQueue() {
        // A bounded queue reports its size limit. An unbounded queue gives null, and a queue that
        // is neither gives -1.
        if (view.isQueueBounded()) {
            return view.getMaxQueueSize();
        }
        return view.isQueueUnbounded() ? null : -1L;
    }

    @Override
    public Boolean getIsCpuBound() {
        return view.isActive();
    }

    @Override
    public Boolean getIsAsync() {
       return view.isManaged();
    }

    @Override
    public Integer getCurrentThreads() {
        return (int) view.getThreadCount();
    }

    @Override
    public Integer getActiveThreads() {
        return (int) view.getRunning();
    }

    @Override
    public Integer getWaitingThreads() {
        return (int) view.getWaiting();
    }

    @Override
    public Integer getQueue() {
        return view.computeQueueSize();
    }

    @Override
    public Integer getPendingAsyncTasks() {
        return view.getPendingAsyncTasks();
    }

    @Override
    public Long getAggregatedQueue() {
        if (view.isQueueBounded()) {
            // The last queue size is reported only for a bounded queue; otherwise the method
            // returns null.
            return view.getLastQueueSize();
        }
        return null;
    }
    
    @Override
    public Integer getAvgQueueWaitMillis() {
        return (int) queueWaitMonitor.getAverage();
    }

    @Override
    public Integer getCurrQueueWaitMillis() {
        return (int) view.getQueueWaitMillis();
    }

    @Override
    public Double getThroughput() {
        // The meter read here is the gauge installed by whichever attach method ran last.
        return SampleTracker.toDouble(throughputMeter.getValue());
    }

    @Override
    public Integer getAvgExecTimeMillis() {
        // The result stays null until an exec collector has been attached.
        if (execWaitMonitor != null) {
            return (int) execWaitMonitor.getAverage();
        }
        return null;
    }
    
    
    /**
     * Monitoring counts as on only while inspecting is set and the JVM both supports and has
     * enabled contention monitoring. On the switch from off to on, the method creates fresh stats,
     * takes the baseline sample and returns false. While monitoring is already on, it returns
     * true. On the switch from on to off, it drops the stats. Callers hold lock.
     */
    private boolean updateContentionMonitoring() {
        boolean monitoring = inspecting
            && ManagementFactory.getThreadMXBean().isThreadContentionMonitoringSupported()
            && ManagementFactory.getThreadMXBean().isThreadContentionMonitoringEnabled();
        if (monitoring) {
            if (!contentionMonitoring) {
                blockCountStats = new ThreadStats();
                blockedTimeStats = new ThreadStats();
                sampleContention();
                contentionMonitoring = true;
                return false;
            }
            return true;
        }
        if (contentionMonitoring) {
            contentionMonitoring = false;
            blockCountStats = null;
            blockedTimeStats = null;
        }
        return false;
    }
    
    /**
     * Follows the same on, off and baseline steps as updateContentionMonitoring, applied to thread
     * CPU time.
     */
    private boolean updateCpuMonitoring() {
        boolean monitoring = inspecting
            && ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported()
            && ManagementFactory.getThreadMXBean().isThreadCpuTimeEnabled();
        if (monitoring) {
            if (!cpuMonitoring) {
                cpuTimeStats = new ThreadStats();
                sampleCpuTime();
                cpuMonitoring = true;
                return false;
            }
            return true;
        }
        if (cpuMonitoring) {
            cpuMonitoring = false;
            cpuTimeStats = null;
        }
        return false;
    }
    
    @Override
    public void startThreadInspection() {
        // If the JVM has contention or CPU timing disabled at this point, takeSample rechecks on
        // every sample and starts that monitoring once it is enabled, for as long as inspecting
        // stays true.
        synchronized (lock) {
            inspecting = true;
            updateContentionMonitoring();
            updateCpuMonitoring();
        }
    }
    
    @Override
    public void endThreadInspection() {
        synchronized (lock) {
            // Clearing inspecting makes both update methods reset their flags and drop their
            // stats.
            inspecting = false;
            updateContentionMonitoring();
            updateCpuMonitoring();
        }
    }

    @Override
    public Long getAvgBlocksCount() {
        synchronized (lock) {
            if (contentionMonitoring) {
                return blockCountStats.getAverage();
            }
        }
        return null;
    }
    
    @Override
    public Long getAvgBlockedTime() {
        synchronized (lock) {
            if (contentionMonitoring) {
                long ms = blockedTimeStats.getAverage();
                // The value is capped at 1000, so an average of 1500 is reported as 1000.
                return ms <= 1000 ? ms : 1000;
            }
        }
        return null;
    }

    @Override
    public Long getAvgCPUTime() {
        synchronized (lock) {
            if (cpuMonitoring) {
                long ms = cpuTimeStats.getAverage();
                // The same 1000 cap applies here, so an average CPU time of 2400 is reported as
                // 1000.
                return ms <= 1000 ? ms : 1000;
            }
        }
        return null;
    }
    
    /**
     * These package-private static accessors give other classes in this package the collectors
     * without exposing them on the MBean interface.
     */
    static StatsCollector getQueueStats(ThreadPool threadPool) {
        return threadPool.queueStats;
    }
    
    /**
     * The result is null until attachExecPerformanceCollector has run.
     */
    static StatsCollector getExecStats(ThreadPool threadPool) {
        return threadPool.execStats;
    }
    
}
