package com.soldanor.component;

import com.soldanor.init.ClassLoaders;
import com.soldanor.kext.jmx.KextMBeanFactory;
import com.soldanor.kext.monitor.KextMonitorFactory;

/**
 * The kernel extension (KEXT) that the server runs with: its monitor and MBean factories, each null
 * when the KEXT gives none.
 */
public class Kernel {
	/**
	 * Set by the start's KEXT step.
	 */
	public static volatile Kernel current;

	private final KextMonitorFactory monitorFactory;
	private final KextMBeanFactory mbeanFactory;

	public Kernel(KextMonitorFactory monitorFactory, KextMBeanFactory mbeanFactory) {
		this.monitorFactory = monitorFactory;
		this.mbeanFactory = mbeanFactory;
	}

	/**
	 * @return the kernel whose factories are of the named classes (null names: none), created with
	 * their no-argument constructors
	 */
	public static Kernel load(String monitorFactoryClass, String mbeanFactoryClass) throws ReflectiveOperationException {
		return new Kernel(create(monitorFactoryClass, KextMonitorFactory.class), create(mbeanFactoryClass, KextMBeanFactory.class));
	}

	private static <T> T create(String className, Class<T> type) throws ReflectiveOperationException {
		if (className == null) {
			return null;
		}
		return Class.forName(className, true, ClassLoaders.getServerParent()).asSubclass(type).getDeclaredConstructor().newInstance();
	}

	public KextMonitorFactory getMonitorFactory() {
		return monitorFactory;
	}

	public KextMBeanFactory getMBeanFactory() {
		return mbeanFactory;
	}
}
