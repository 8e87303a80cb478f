package com.soldanor.jmx;

/**
 * Management interface of the session bean that stands while per-session MBeans are off.
 */
public interface FakeSessionMBean {

	public Boolean getSessionMBeansEnabled();
}
