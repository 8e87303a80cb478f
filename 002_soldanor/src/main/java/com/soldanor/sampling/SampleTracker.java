package com.soldanor.sampling;

/**
 * Turns the values of the meters into the attribute values of the MBeans.
 */
public class SampleTracker {
	/**
	 * @return the value, or null while it is not known (NaN)
	 */
	public static Double toDouble(double value) {
		return Double.isNaN(value) ? null : value;
	}
}
