package com.soldanor.kext.jmx;

/**
 * Allows to create on demand JMX monitoring beans.
 */
public abstract class KextMBeanFactory {
    static {
        if (getNames() == null) {
            setNames(new String[2]);
        }
    }
    private static String[] names;

    /**
     * 
     * @param name the name of the data adapter
     * @param version the second identifier of the data adapter
     * @return the newly created MBean for the adapter, or null.
     */
    public KextBaseMBean createDataAdapterMBean(String name, String version) {
        return null;
    }

    /**
     * 
     * @param name the name of the AdapterSet
     * @return the newly created MBean for the AdapterSet, or null.
     */
    public KextBaseMBean createAdapterSetMBean(String name) {
        return null;
    }

    /**
     * Invoked to notify the agent reference.
     * 
     * @param agent the agent for on-demand MBeans.
     */
    public void setAgentForOnDemandMBeans(KextAgentForOnDemandMBeans agent) {
    }

    public static void setNames(String[] names) {
        KextMBeanFactory.names = names;
    }

    public static String[] getNames() {
        return names;
    }
}
