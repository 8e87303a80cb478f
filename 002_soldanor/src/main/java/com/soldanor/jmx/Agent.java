package com.soldanor.jmx;

import com.soldanor.component.Kernel;
import com.soldanor.init.Configuration;
import com.soldanor.init.ProxyLogger;
import com.soldanor.kext.jmx.KextAgentForOnDemandMBeans;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.sampling.CollectorRegistry;
import com.soldanor.sampling.GuardedMBean;
import com.soldanor.sampling.MBeanRegistry;
import com.soldanor.sampling.SamplingMBean;
import com.soldanor.sampling.StatisticsSample;
import com.soldanor.threading.AbstractPoolView;
import com.soldanor.threading.scheduler.AbstractExecutorPool;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.timer.Timer;

/**
 * The server's JMX agent: it creates the management beans, registers them with the platform
 * MBeanServer under the names of {@link MBeanRegistry}, and has its timer sample them, and take the
 * statistics sample that the {@link CollectorRegistry} hands on, at each sampling period. A bean that
 * cannot be created or registered is logged with its cause, and the others go on. Closing the agent
 * stops the sampling and unregisters the beans.
 */
public class Agent implements KextAgentForOnDemandMBeans, AutoCloseable {

	/**
	 * The sampling period, in milliseconds, when the configuration's <code>jmx_sampling_millis</code> is not set.
	 */
	public static final int DEFAULT_SAMPLING_MILLIS = 2000;

	private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
	private final Timer timer = new Timer();
	private final ProxyLogger logger;
	private final Map<ObjectName, GuardedMBean> registered = new LinkedHashMap<ObjectName, GuardedMBean>();
	private Server server;
	private Load load;

	private Agent(ProxyLogger logger) {
		this.logger = logger;
	}

	/**
	 * Creates and registers the beans: Server (or Minimal in its place), Session, Load, and a
	 * ThreadPool bean for each pool, which the Load bean follows too; then starts the sampling.
	 */
	public static Agent start(List<? extends AbstractExecutorPool> pools, ProxyLogger logger) {
		String setting = Configuration.getSetting("jmx_sampling_millis");
		int period = setting != null ? Integer.parseInt(setting) : DEFAULT_SAMPLING_MILLIS;
		Agent agent = new Agent(logger);
		agent.timer.addNotification("com.soldanor.sampling", null, null, new Date(), period);

		agent.server = agent.add("Server", "Server", null, () -> Server.create(period));
		if (agent.server == null) {
			agent.add("Minimal", "Server", null, Minimal::create);
		}
		agent.add("FakeSession", "Session", null, FakeSession::create);
		agent.load = agent.add("Load", "Load", null, Load::create);
		for (AbstractExecutorPool pool : pools) {
			agent.attach(pool);
		}

		Kernel kernel = Kernel.current;
		KextMonitorFactory monitorFactory = kernel != null ? kernel.getMonitorFactory() : null;
		StatisticsSample sample = monitorFactory != null ? monitorFactory.createMonitorInternalBean() : new StatisticsSample();
		agent.timer.addNotificationListener((notification, handback) -> {
			sample.onSample();
			CollectorRegistry.publish(sample);
		}, null, null);
		if (kernel != null && kernel.getMBeanFactory() != null) {
			kernel.getMBeanFactory().setAgentForOnDemandMBeans(agent);
		}

		agent.timer.start();
		logger.info("JMX: sampling every " + period + " ms; registered " + agent.registered.keySet());
		return agent;
	}

	/**
	 * Registers a ThreadPool bean for the pool, and has the Load bean follow the pool.
	 */
	public void attach(AbstractExecutorPool pool) {
		AbstractPoolView view = pool.getView();
		ThreadPool bean = add("ThreadPool", "ThreadPool", view.getName(), () -> {
			ThreadPool threadPool = ThreadPool.create(view);
			threadPool.attachQueuePerformanceCollector(pool.getQueueCollector());
			threadPool.attachExecPerformanceCollector(pool.getExecCollector());
			return threadPool;
		});
		if (bean != null) {
			bean.setTerminationObserver(() -> remove(bean, view.getName()));
		}
		if (load != null) {
			load.attachThreadPool(view);
			load.attachQueuePerformanceCollector(pool.getQueueCollector(), view.getName());
		}
	}

	/**
	 * @return the Server bean, or null when it could not be created
	 */
	public Server getServer() {
		return server;
	}

	/**
	 * Creates a bean of the given class and registers it under the name of its type and name; a
	 * sampled bean is sampled at each period.
	 * @return the bean, or null when it could not be created or registered
	 */
	private <T extends GuardedMBean> T add(String beanClass, String type, String name, Callable<T> creation) {
		try {
			T bean = creation.call();
			ObjectName objectName = MBeanRegistry.nameOf(type, name);
			mbeanServer.registerMBean(bean, objectName);
			synchronized (registered) {
				registered.put(objectName, bean);
			}
			if (bean instanceof SamplingMBean) {
				timer.addNotificationListener(((SamplingMBean) bean).listener, null, null);
			}
			return bean;
		} catch (Throwable t) {
			logger.error("JMX: the " + beanClass + " bean" + (name != null ? " of " + name : "") + " failed: " + t, t);
			return null;
		}
	}

	/**
	 * Stops sampling a bean whose pool has terminated and unregisters it.
	 */
	private void remove(ThreadPool bean, String name) {
		try {
			ObjectName objectName = MBeanRegistry.nameOf("ThreadPool", name);
			synchronized (registered) {
				if (registered.remove(objectName) == null) {
					return;
				}
			}
			timer.removeNotificationListener(bean.listener);
			unregister(objectName, bean);
		} catch (Exception e) {
			logger.warn("JMX: the ThreadPool " + name + " bean could not be unregistered", e);
		}
	}

	private void unregister(ObjectName name, GuardedMBean bean) throws Exception {
		bean.markReady();
		mbeanServer.unregisterMBean(name);
	}

	/**
	 * Stops the sampling and unregisters the beans, the last registered first.
	 */
	@Override
	public void close() {
		timer.stop();
		List<Map.Entry<ObjectName, GuardedMBean>> beans;
		synchronized (registered) {
			beans = new ArrayList<Map.Entry<ObjectName, GuardedMBean>>(registered.entrySet());
			registered.clear();
		}
		Collections.reverse(beans);
		for (Map.Entry<ObjectName, GuardedMBean> bean : beans) {
			try {
				unregister(bean.getKey(), bean.getValue());
			} catch (Exception e) {
				logger.warn("JMX: " + bean.getKey() + " could not be unregistered", e);
			}
		}
	}
}
