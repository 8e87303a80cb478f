package com.soldanor.jmx;

import com.soldanor.sampling.BaseMBean;

/**
 * Session MBean that always reports session MBeans as disabled; instances come only from create().
 */
public class FakeSession extends BaseMBean implements FakeSessionMBean {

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
