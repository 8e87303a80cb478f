package com.soldanor.kext.jmx;

/**
 * The server's JMX agent, as a KEXT's {@link KextMBeanFactory} is told of it.
 */
public interface KextAgentForOnDemandMBeans {
}
