package com.soldanor.mpn;

/**
 * The management side of the MPN module.
 */
public interface MpnController {
	Integer getMaxDevices();

	void setMaxDevices(int max);
}
