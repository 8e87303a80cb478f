/*
 * A GuardedMBean whose FakeSessionMBean view reports session MBeans as disabled; instances come
 * only from create().
 */
package com.soldanor.jmx;

import com.soldanor.sampling.GuardedMBean;

public class FakeSession extends GuardedMBean implements FakeSessionMBean {

    private FakeSession() {
    }

    public static FakeSession create() {
        return new FakeSession();
    }

    @Override
    public Boolean getSessionMBeansEnabled() {
        return Boolean.FALSE;
    }

}
