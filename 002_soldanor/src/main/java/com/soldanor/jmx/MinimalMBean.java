/*
 * Management interface: reports whether full JMX is enabled and offers a shutdown operation.
 */
package com.soldanor.jmx;

public interface MinimalMBean {

	public Boolean getIsFullJMXEnabled();

	public void shutdown();
}
