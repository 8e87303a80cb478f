package com.soldanor.kext.jmx;

/**
 * An MBean that a KEXT provides, created on demand by its {@link KextMBeanFactory}.
 */
public interface KextBaseMBean {
}
