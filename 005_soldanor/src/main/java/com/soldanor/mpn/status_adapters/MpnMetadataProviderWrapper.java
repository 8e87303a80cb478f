package com.soldanor.mpn.status_adapters;

import com.soldanor.adapter.metadata.MetadataFailureException;
import com.soldanor.adapter.metadata.MetadataHandler;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.mpn.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The Metadata Adapter as the MPN module sees it: it resolves the schemas of the MPN subscriptions
 * through the wrapped adapter, and keeps the status events of the devices and of their
 * subscriptions. A device registered and left without a subscription is forgotten after the
 * minute that {@link DeviceRegistration} sets; one whose last subscription is deactivated is
 * forgotten at once.
 */
public class MpnMetadataProviderWrapper implements MetadataHandler, AutoCloseable {

    private final MetadataProvider provider; // null when no adapter set gives one
    private final Timer timer = new Timer("MPN device expiry", true);
    private final Map<String, DeviceRegistration> deviceRegistrations = new HashMap<>();
    private final Map<String, DeviceRegistration> subscriptionRegistrations = new HashMap<>();

    public MpnMetadataProviderWrapper(MetadataProvider provider) {
        this.provider = provider;
    }

    @Override
    public String[] getSchema(String user, String sessionId, String group, String dataAdapter, String schema)
            throws MetadataFailureException, ItemsException, SchemaException {
        if (provider == null) {
            throw new MetadataFailureException("No Metadata Adapter");
        }
        try {
            return provider.getSchema(user, sessionId, group, schema);
        } catch (RuntimeException e) {
            throw new MetadataFailureException("Metadata Adapter failure: " + e, e);
        }
    }

    /**
     * Keeps a status event. The events of devices that are not known (never registered, or
     * forgotten) and of subscriptions not known are ignored.
     */
    public void onEvent(Event event) {
        switch (RegisteredStatusMap.ordinalMap[event.type.ordinal()]) {
            case 1:
                synchronized (this) {
                    if (!deviceRegistrations.containsKey(event.deviceId)) {
                        DeviceRegistration registration = new DeviceRegistration(this, event.deviceId);
                        registration.active = true;
                        deviceRegistrations.put(event.deviceId, registration);
                    }
                }
                return;
            default:
                break;
        }
        DeviceRegistration ofDevice;
        DeviceRegistration ofSubscription;
        synchronized (this) {
            ofDevice = deviceRegistrations.get(event.deviceId);
            ofSubscription = event.subscriptionId == null ? null : subscriptionRegistrations.get(event.subscriptionId);
        }
        switch (StatusEventMap.ordinalMap[event.type.ordinal()]) {
            case 1:
                if (ofDevice != null) {
                    ofDevice.active = false;
                }
                break;
            case 2:
                if (ofDevice != null) {
                    ofDevice.active = true;
                }
                break;
            case 3:
            case 4:
                DeviceRegistration registration = ofSubscription != null ? ofSubscription : ofDevice;
                if (registration != null) {
                    registration.addSubscription(event.subscriptionId);
                }
                break;
            case 5:
                if (ofSubscription != null) {
                    ofSubscription.removeSubscription(event.subscriptionId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the expiry of the registrations.
     */
    @Override
    public void close() {
        timer.cancel();
    }

    static Timer getTimer(MpnMetadataProviderWrapper wrapper) {
        return wrapper.timer;
    }

    static Map<String, DeviceRegistration> getDeviceRegistrations(MpnMetadataProviderWrapper wrapper) {
        return wrapper.deviceRegistrations;
    }

    static Map<String, DeviceRegistration> getSubscriptionRegistrations(MpnMetadataProviderWrapper wrapper) {
        return wrapper.subscriptionRegistrations;
    }
}
