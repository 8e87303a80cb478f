package com.soldanor.protocol;

/**
 * The answer to a change of the subscriptions of a device: the association made, and whether the
 * device was named by its tag.
 */
public class DeviceToStoreAssociation implements Response {

    public final boolean hasDeviceTag;
    public final String associationId;

    public DeviceToStoreAssociation(boolean hasDeviceTag, String associationId) {
        this.hasDeviceTag = hasDeviceTag;
        this.associationId = associationId;
    }
}
