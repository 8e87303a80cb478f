/*
 * Holds one process-wide IPMatchChecker in an eagerly created singleton, so one part of the
 * program can set it and others read it.
 */
package com.soldanor.logback_bridge;

public class ExtractClientFilterBridge {

    private static ExtractClientFilterBridge instance = new ExtractClientFilterBridge();
    /**
     * Stays null until setService is called, and volatile so getService on another thread sees the
     * latest value.
     */
    private volatile IPMatchChecker service = null;

    
	public static ExtractClientFilterBridge getMyInstance() {
		return instance;
	}

    
	public void setService(IPMatchChecker service) {
		this.service = service;
	}

    
	public IPMatchChecker getService() {
		return service;
	}

}
