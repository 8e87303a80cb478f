package com.soldanor.base;

/**
 * The contexts of the tasks that concern a device: names that the task chains log them by.
 */
public class Contexts {

    /**
     * @return the context of the reading of a device's details
     */
    public static String fetchContext(String deviceId) {
        return "fetch of device " + deviceId;
    }

    /**
     * @return the context of the removal of a device
     */
    public static String removalContext(String deviceId) {
        return "removal of device " + deviceId;
    }
}
