package com.soldanor.threading;

import com.soldanor.reflect.config.TableSettings;
import com.soldanor.reflect.threading.StageType;
import com.soldanor.reflect.threading.Worker;
import com.soldanor.util.sync.Dispatcher;
import com.soldanor.util.threading.PoolConfig;

import java.util.concurrent.Executor;

/**
 * A pool of threads, in their own thread group, that runs the tasks handed to {@link #execute(Runnable)}.
 * It is read through an {@link AbstractPoolView}.
 */
public abstract class AbstractDispatchPool implements Executor, Worker, TableSettings {

	/**
	 * The switches shared by all pools.
	 */
	public static final Settings defaultSettings = new Settings(true);

	private static final ThreadLocal<AbstractDispatchPool> current = new ThreadLocal<AbstractDispatchPool>();

	public final String name;

	public final ThreadGroup threadGroup;

	/**
	 * The stage the pool serves.
	 */
	final StageType stats;

	/**
	 * Set when the pool has started, cleared when it is closed.
	 */
	protected volatile boolean active;

	/**
	 * Whether the pool keeps count of the tasks that end after their run, see {@link #isManaged()}.
	 */
	final boolean managed;

	/**
	 * The same as {@link #managed}: the tasks may end after their run.
	 */
	public final boolean async;

	/**
	 * The most tasks a managed pool keeps track of; null for no limit.
	 */
	Integer maxPendingTasks;

	/**
	 * The tasks of a managed pool that have run but not ended.
	 */
	final ReservedTasks reservedPool = new ReservedTasks();

	/**
	 * Optional sources for the views; none are set by the pools here.
	 */
	Object metrics;

	Object durationSettings;

	/**
	 * Whether the queue has a maximum length, {@link #backlogSize}.
	 */
	protected final boolean backlogEnabled;

	protected final int backlogSize;

	/**
	 * The task held back for a later run, if any.
	 */
	protected volatile Runnable pendingTask;

	/**
	 * How long closing waits for the running tasks; null to wait for none.
	 */
	protected final Long shutdownTimeout;

	private final Dispatcher limit;

	protected AbstractDispatchPool(PoolConfig config, Integer maxBacklogCap, Long shutdownTimeout) {
		this.name = config.name;
		this.stats = config.stage != null ? config.stage : StageType.OTHER;
		this.threadGroup = new ThreadGroup(config.name);
		this.managed = isManaged();
		this.async = managed;
		this.backlogEnabled = maxBacklogCap != null && maxBacklogCap > 0;
		this.backlogSize = backlogEnabled ? maxBacklogCap : 0;
		this.shutdownTimeout = shutdownTimeout;
		this.limit = new BacklogLimit(backlogEnabled, backlogSize);
	}

	/**
	 * @return the pool whose thread is running the caller, or null
	 */
	public static AbstractDispatchPool currentPool() {
		return current.get();
	}

	/**
	 * @return a new thread of this pool's group that runs the given code with this pool as {@link #currentPool()}
	 */
	protected Thread newThread(final Runnable code, String threadName) {
		Thread thread = new Thread(threadGroup, new Runnable() {
			@Override
			public void run() {
				current.set(AbstractDispatchPool.this);
				code.run();
			}
		}, threadName);
		thread.setDaemon(true);
		return thread;
	}

	/**
	 * Runs the task on one of the pool's threads.
	 * @throws java.util.concurrent.RejectedExecutionException if the pool is closed or its queue is full
	 */
	@Override
	public abstract void execute(Runnable task);

	/**
	 * @return whether the pool keeps count of the tasks that end after their run; false here
	 */
	public boolean isManaged() {
		return false;
	}

	/**
	 * @return the queue limit reported to the views; by default {@link #parentDispatcher()}
	 */
	public Dispatcher createDispatcher() {
		return parentDispatcher();
	}

	/**
	 * @return the limit made from the pool's backlog cap
	 */
	protected final Dispatcher parentDispatcher() {
		return limit;
	}

	/**
	 * Counts a task of a managed pool that has run and not ended yet.
	 */
	protected final void taskPending() {
		reservedPool.begin();
	}

	/**
	 * Counts the end of a task counted by {@link #taskPending()}.
	 */
	protected final void taskEnded() {
		reservedPool.end();
	}

	/**
	 * @return the tasks counted by {@link #taskPending()} that have not ended
	 */
	protected final int pendingTasks() {
		return reservedPool.getPending();
	}

	/**
	 * @return whether the pool serves the given stage
	 */
	boolean matches(StageType stage) {
		return stats == stage;
	}

	/**
	 * The switches of {@link AbstractDispatchPool#defaultSettings}.
	 */
	public static final class Settings {
		private final boolean countUpdate;

		Settings(boolean countUpdate) {
			this.countUpdate = countUpdate;
		}

		/**
		 * @return whether a view hands the queue lengths it computes to the pool's {@link Dispatcher}
		 */
		public boolean isCountUpdateEnabled() {
			return countUpdate;
		}
	}
}
