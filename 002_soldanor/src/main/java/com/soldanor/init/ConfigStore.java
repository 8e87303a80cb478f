package com.soldanor.init;

import java.util.Map;

/**
 * A set of configuration settings.
 */
public interface ConfigStore {
	/**
	 * @return the settings, by name
	 */
	Map<String, String> asProperties(String checksum);
}
