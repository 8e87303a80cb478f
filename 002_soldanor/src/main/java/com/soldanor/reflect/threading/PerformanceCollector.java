package com.soldanor.reflect.threading;

import com.soldanor.util.threading.LoadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures the tasks of a pool: the time each waited in the queue (a queue-based collector), or the
 * time each ran, and hands each time to its listeners.
 */
public class PerformanceCollector implements QueueMonitor {
	private final boolean queueBased;
	private final List<TaskMetricsListener> listeners = new CopyOnWriteArrayList<TaskMetricsListener>();
	private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<LoadListener>();

	public PerformanceCollector(boolean queueBased) {
		this.queueBased = queueBased;
	}

	public void addListener(TaskMetricsListener listener) {
		listeners.add(listener);
	}

	public void attach(LoadListener listener) {
		loadListeners.add(listener);
	}

	public boolean isQueueBased() {
		return queueBased;
	}

	/**
	 * @return false: a pool's collector; the selectors have none in this server
	 */
	public boolean isSelector() {
		return false;
	}

	/**
	 * Hands the time of one task to the listeners.
	 */
	public void record(long millis) {
		for (TaskMetricsListener listener : listeners) {
			listener.onResult(millis);
		}
		for (LoadListener listener : loadListeners) {
			listener.onLoad(millis);
		}
	}
}
