package com.soldanor.sampling;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Takes a sample of its MBean at each notification (the ticks of the sampling timer).
 */
class MonitorListener implements NotificationListener {
	private final SamplingMBean bean;

	MonitorListener(SamplingMBean bean) {
		this.bean= bean;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		if (bean.isMonitoringEnabled()) {
			bean.takeSample();
		}
	}
}
