package com.soldanor.mpndb.types;

import com.soldanor.mpndb.beans.Device;
import com.soldanor.mpndb.beans.Subscription;
import com.soldanor.mpndb.beans.SubscriptionItem;

/**
 * A value whose length the store limits, with the bean property that keeps it.
 */
public enum SizeableProperty {
    APPLICATION_ID(Device.class, "appId"),
    DEVICE_TOKEN(Device.class, "deviceToken"),
    DEVICE_ID(Device.class, "deviceId"),
    SUBSCRIPTION_ID(Subscription.class, "subscriptionId"),
    GROUP_ID(Subscription.class, "group"),
    ITEM_NAME(SubscriptionItem.class, "itemName"),
    SCHEMA_NAME(Subscription.class, "schema"),
    FIELD(null, "field"), // kept within the schema, not by a property of its own
    TRIGGER_EXP(Subscription.class, "trigger"),
    NOTIFICATION_FORMAT(Subscription.class, "notificationFormat");

    private final Class<?> beanClass;
    private final String propertyName;

    SizeableProperty(Class<?> beanClass, String propertyName) {
        this.beanClass = beanClass;
        this.propertyName = propertyName;
    }

    /**
     * @return the bean that keeps the value, or null when no bean property keeps it
     */
    public Class<?> getBeanClass() {
        return beanClass;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
