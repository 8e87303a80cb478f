package com.soldanor.security.ssl;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/**
 * Applies a listener's TLS settings to the engine of a connection.
 */
public class EngineSettings {
    private final SSLEngine engine;

    public EngineSettings(SSLEngine engine) {
        this.engine = engine;
    }

    public void setParameters(SSLParameters parameters) {
        engine.setSSLParameters(parameters);
    }

    public void setEnabledProtocols(String[] protocols) {
        engine.setEnabledProtocols(protocols);
    }

    /**
     * @throws NoSuchMethodException if the engine cannot take the order of the suites
     */
    public void setEnabledCipherSuites(String[] suites) throws NoSuchMethodException {
        engine.setEnabledCipherSuites(suites);
    }
}
