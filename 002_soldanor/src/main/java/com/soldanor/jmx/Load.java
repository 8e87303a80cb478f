/*
 * Gathers system-load metrics for the LoadMBean attributes from thread pools, selector pools,
 * write-queue stats and performance collectors. The attach methods either register samplers into
 * SampleAggregator fields or keep direct references to pools. takeSample refreshes the two delay
 * samplers, the per-pool queue-wait counters and the write-queue snapshot, and the getters read
 * those values back. The threadPools map is shared by registration, sampling and the getters, and
 * each of them locks on the map itself. A class-wide poolSize decides whether a pool is registered
 * under every stage it matches and whether sampling visits every map entry.
 */
package com.soldanor.jmx;

import com.soldanor.init.InitFlags;
import com.soldanor.reflect.ThreadCounter;
import com.soldanor.threading.AbstractPoolView;
import com.soldanor.reflect.threading.PerformanceCollector;
import com.soldanor.reflect.threading.QueueMonitor;
import com.soldanor.reflect.threading.StageType;
import com.soldanor.sampling.SamplingMBean;
import com.soldanor.sampling.DelayCounter;
import com.soldanor.sampling.DelaySampler;
import com.soldanor.sampling.SampleAggregator;
import com.soldanor.server.io.selector.SelectorPool;
import com.soldanor.server.io.selector.WriteQueueStats;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows information on system load.
 */
public class Load extends SamplingMBean implements LoadMBean {
	/**
	 * Set once by attachThreadPool for a SNAPSHOT or EVENTS pool and read directly for its total
	 * queue size; the getters report zero while it is null.
	 */
	private volatile AbstractPoolView queueStageSnapshot;
	private volatile AbstractPoolView queueStageEvents;

	/**
	 * Each per-stage aggregator gets a LoadMetricSampler for every pool that matches its stage, so
	 * ACCEPT and SERVER pools share queueStageHTTPAccept, and MPN_EXECUTOR and MPN_TAKEOVER pools
	 * share queueStageMPNExecutor.
	 */
	private final SampleAggregator queueStagePump = new SampleAggregator();
	private final SampleAggregator queueStageHTTPAccept = new SampleAggregator();
	private final SampleAggregator queueStageHandshake = new SampleAggregator();
	private final SampleAggregator queueStageMPNExecutor = new SampleAggregator();
	private final SampleAggregator queueStageMPNNotifier = new SampleAggregator();

	/**
	 * Nothing in this class adds samplers to these totals; other classes in the package reach them
	 * through the static get...Of accessors.
	 */
	private final SampleAggregator totalPoolQueue = new SampleAggregator();
	private final SampleAggregator activePooledThreads = new SampleAggregator();
	private final SampleAggregator waitingPooledThreads = new SampleAggregator();
	private final SampleAggregator totalPooledThreads = new SampleAggregator();

	/**
	 * Replaced on each takeSample from writeStats, so the getters read the latest snapshot without
	 * locking.
	 */
	private volatile WriteQueueStats currentWriteStats;
	private volatile SelectorPool writeStats;

	private final SampleAggregator totalNIOSelectors = new SampleAggregator();

	private final SampleAggregator delayStats = new SampleAggregator();

	/**
	 * Each DelaySampler reads its DelayCounter when takeSample calls sample(); getExtraSleepMillis
	 * and getExtraWaitMillis report its average.
	 */
	private final DelayCounter performanceQueueStats = new DelayCounter();
	private final DelaySampler extraSleepStats = new DelaySampler(performanceQueueStats, false);

	private final DelayCounter performanceSelectorStats = new DelayCounter();
	private final DelaySampler extraWaitStats = new DelaySampler(performanceSelectorStats, false);

	/**
	 * Keyed by pool name. Every access synchronizes on this map.
	 */
	private final HashMap<String, ThreadPoolEntry> threadPools = new HashMap<String, ThreadPoolEntry>();

	private Load() {
	}

	public static Load create() {
		return new Load();
	}

	/**
	 * Every collector feeds delayStats. Queue-based collectors are tested first, so a collector
	 * that is both queue-based and a selector goes to performanceQueueStats. A collector that is
	 * neither gets a LoadEventListener and no counter.
	 */
	public void attachPerformanceCollector(PerformanceCollector p) {
		delayStats.addSampler(new PerformanceDelaySampler(this, p));

		DelayCounter s;
		if (p.isQueueBased()) {
			s = performanceQueueStats;
		} else if (p.isSelector()) {
			s = performanceSelectorStats;
		} else {
			p.attach(new LoadEventListener(this));
			return;
		}

		p.attach(new PerformanceCounterSampler(this, s));
	}

	public void attachQueuePerformanceCollector(QueueMonitor m, String key) {
		synchronized (threadPools) {
			// Precondition: attachThreadPool must already have registered a pool under this key,
			// or e is null.
			ThreadPoolEntry e = threadPools.get(key);
			// Load was not subscribed to notifications for this queue ?
			assert e != null;
			e.setMonitor(m);
		}
	}

	public void attachThreadPool(AbstractPoolView p) {
		// Read once, before registration, and used both for the stage breaks below and for the
		// increment at the end.
		int init = Load.getPoolSize();

		ThreadPoolEntry newEntry = new ThreadPoolEntry(this, p);
		synchronized (threadPools) {
			// A second pool with the same name replaces the first; the assert catches this only
			// when assertions are enabled.
			ThreadPoolEntry oldEntry = threadPools.put(p.getName(), newEntry);
			assert oldEntry == null;
		}
		newEntry.start();

		LoadMetricSampler s = new LoadMetricSampler(this, p);

		// do/while(false) exists only so that break can leave the chain. When init is 0,
		// registration stops at the first matching stage, in order ACCEPT, SERVER, SNAPSHOT and so
		// on. Otherwise a pool is registered in every stage it matches. For example, with init 120
		// a pool that matches SSL and MPN_NOTIFIER is added to both the handshake and notifier
		// aggregators.
		do {
			if (p.matches(StageType.ACCEPT)) {
				queueStageHTTPAccept.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.SERVER)) {
				queueStageHTTPAccept.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.SNAPSHOT)) {
				assert queueStageSnapshot == null;
				queueStageSnapshot = p;
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.EVENTS)) {
				assert queueStageEvents == null;
				queueStageEvents = p;
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.PUMP)) {
				queueStagePump.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.SSL)) {
				// At most two handshake pools are expected
				assert queueStageHandshake.samplerCount() < 2;
				queueStageHandshake.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.MPN_EXECUTOR)) {
				queueStageMPNExecutor.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.MPN_TAKEOVER)) {
				queueStageMPNExecutor.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			if (p.matches(StageType.MPN_NOTIFIER)) {
				queueStageMPNNotifier.addSampler(s);
				if (init == 0) {
					break;
				}
			}

			// Reached whenever init is nonzero, or when init is 0 and no stage matched.
			assert p.matches(StageType.OTHER);
		} while (false);

		// The increment applies only while InitFlags.value() is 0. It is based on the value read
		// at entry, so a setPoolSize made in between is overwritten.
		if (InitFlags.value() == 0) {
			init++;
			Load.setPoolSize(init);
		}
	}

	public void attachWriteStats(SelectorPool w) {
		this.writeStats = w;
	}

	public void attachSelectorPool(SelectorPool s) {
		totalNIOSelectors.addSampler(new LoadSampler(this, s));
	}

	/**
	 * Order: sample both delay counters, record each monitored pool's queue wait, drop closed pools
	 * reporting zero queue wait, then snapshot write stats.
	 */
	@Override
	public void takeSample() {
		extraSleepStats.sample();
		int init = Load.getPoolSize();

		extraWaitStats.sample();

		synchronized (threadPools) {
			Iterator<Map.Entry<String, ThreadPoolEntry>> i = threadPools
					.entrySet().iterator();

			while (i.hasNext()) {
				ThreadPoolEntry p = i.next().getValue();

				// Read once so that the recorded delay and the removal check use the same value.
				final long queueWait = p.pool.getQueueWaitMillis();

				if (p.monitor != null) {
					// Only pools that have a QueueMonitor attached accumulate delays; each sample
					// counts as one event of queueWait milliseconds.
					p.delay.record(1L, queueWait);
				}

				// Iterator.remove is the only way to drop an entry during this loop. A closed pool
				// that still reports wait stays until a later sample sees zero.
				if (queueWait == 0 && p.pool.isClosed()) {
					i.remove();
				}

				// When poolSize is nonzero, only the first entry in HashMap iteration order is
				// visited per sample.
				if (init != 0)
					break;
			}
		}

		// Stays null until attachWriteStats, and currentWriteStats keeps its last value until
		// then.
		if (writeStats != null) {
			currentWriteStats = writeStats.snapshot();
		}
	}

	/*
	 * Methods from LoadMBean
	 */

	@Override
	public Integer getTotalJVMThreads() {
		return ThreadCounter.count();
	}

	@Override
	public Integer getTotalPoolQueue() {
		// The cast narrows the aggregator's value to int; the other aggregator getters do the
		// same.
		return (int) totalPoolQueue.current();
	}

	@Override
	public Integer getTotalPooledThreads() {
		return (int) totalPooledThreads.current();
	}

	@Override
	public Integer getActivePooledThreads() {
		return (int) activePooledThreads.current();
	}

	@Override
	public Integer getWaitingPooledThreads() {
		return (int) waitingPooledThreads.current();
	}

	@Override
	public Integer getQueueStageSnapshot() {
		return queueStageSnapshot != null ? queueStageSnapshot.getTotalQueueSize() : 0;
	}

	@Override
	public Integer getQueueStageEvents() {
		return queueStageEvents != null ? queueStageEvents.getTotalQueueSize() : 0;
	}

	@Override
	public Integer getQueueStagePump() {
		return (int) queueStagePump.current();
	}

	@Override
	public Integer getQueueStageHTTPAccept() {
		return (int) queueStageHTTPAccept.current();
	}

	@Override
	public Integer getQueueStageMPNExecutor() {
		return (int) queueStageMPNExecutor.current();
	}

	@Override
	public Integer getQueueStageMPNNotifier() {
		return (int) queueStageMPNNotifier.current();
	}

	@Override
	public Integer getQueueStageHandshake() {
		return (int) queueStageHandshake.current();
	}

	@Override
	public List<String> getThreadPools() {
		// The copy is made under the lock, so callers iterate it without holding threadPools.
		ArrayList<String> l = new ArrayList<String>();

		synchronized (threadPools) {
			l.addAll(threadPools.keySet());
		}

		return l;
	}

	@Override
	public Integer getCurrentNIOWriteQueue() {
		// Reports zero until the first takeSample after attachWriteStats.
		return currentWriteStats != null ? currentWriteStats.queued : 0;
	}

	@Override
	public Long getCurrentNIOWriteQueueWait() {
		return currentWriteStats != null ? currentWriteStats.waitMillis : 0L;
	}

	@Override
	public Integer getActiveNIOWriteSelectors() {
		return writeStats != null ? writeStats.activeCount() : 0;
	}

	@Override
	public Integer getTotalNIOSelectors() {
		return (int) totalNIOSelectors.current();
	}

	@Override
	public Integer getExtraSleepMillis() {
		return (int) extraSleepStats.average();
	}

	@Override
	public Integer getExtraWaitMillis() {
		return (int) extraWaitStats.average();
	}

	@Override
	public Integer getAveragePoolQueueWait() {
		// Averages the per-pool averages without weighting by event count; pools averaging 10 and
		// 30 give 20. Pools without a monitor are skipped. When poolSize is nonzero, only the
		// first entry is considered.
		int init = Load.getPoolSize();
		double total = 0;
		int waiting = 0;

		synchronized (threadPools) {
			Set<Map.Entry<String, ThreadPoolEntry>> s = threadPools.entrySet();

			for (Map.Entry<String, ThreadPoolEntry> e : s) {
				ThreadPoolEntry p = e.getValue();

				if (p.monitor != null) {
					total += p.delay.average();
					waiting++;
				}

				if (init != 0)
					break;
			}
		}

		// No monitored pools means no division, and zero is reported.
		if (waiting == 0) {
			return 0;
		}

		return (int) (total / waiting);
	}

	@Override
	public Integer getDelayMillis() {
		return (int) delayStats.average();
	}

	/**
	 * Each capability is checked first, because ThreadMXBean throws UnsupportedOperationException
	 * when the JVM lacks it; unsupported ones are left as they are.
	 */
	private static void setThreadInspectionEnabled(boolean v) {
		if (ManagementFactory.getThreadMXBean()
				.isThreadContentionMonitoringSupported()) {
			ManagementFactory.getThreadMXBean()
					.setThreadContentionMonitoringEnabled(v);
		}

		if (ManagementFactory.getThreadMXBean().isThreadCpuTimeSupported()) {
			ManagementFactory.getThreadMXBean().setThreadCpuTimeEnabled(v);
		}
	}

	@Override
	public void enableThreadInspection() {
		setThreadInspectionEnabled(true);
	}

	@Override
	public void disableThreadInspection() {
		setThreadInspectionEnabled(false);
	}

	/**
	 * Package-level access to the private totals, for samplers that live outside this class.
	 */
	static SampleAggregator getPoolQueueOf(Load l) {
		return l.totalPoolQueue;
	}

	static SampleAggregator getActivePooledThreadsOf(Load l) {
		return l.activePooledThreads;
	}

	static SampleAggregator getWaitingPooledThreadsOf(Load l) {
		return l.waitingPooledThreads;
	}

	static SampleAggregator getTotalPooledThreadsOf(Load l) {
		return l.totalPooledThreads;
	}

	static {
		if (Load.getDefaultPoolSize() == 0) {
			Load.setPoolSize(120);
		}
	}

	/**
	 * Class-wide, so it is shared by every Load instance; read by attachThreadPool, takeSample and
	 * getAveragePoolQueueWait.
	 */
	private static int poolSize;

	public static void setPoolSize(int poolSize) {
		Load.poolSize = poolSize;
	}

	public static int getPoolSize() {
		return poolSize;
	}

	/**
	 * Returns 24 while the pool size is unset, 0 otherwise.
	 */
	public static int getDefaultPoolSize() {
		return poolSize != 0 ? 0 : 24;
	}
}
