/*
 * Tests how the wrapper tracks devices and subscriptions from the events it receives. A registered
 * device gets an expiry task on the wrapper's timer, and the tests read that task by reflection
 * and run it directly instead of waiting a minute. Activating a subscription cancels its device's
 * expiry, and deactivating that subscription removes both the device and the subscription entries.
 */
package com.soldanor.mpn.status_adapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.mpn.DeviceRegisteredEvent;
import com.soldanor.mpn.Event;
import com.soldanor.mpn.EventType;
import com.soldanor.mpndb.enums.PlatformType;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The wrapper as the start creates it (no adapter set gives a Metadata Adapter); the expiry that
 * the wrapper's timer would run after the minute is run at once.
 */
class MpnMetadataProviderWrapperTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own wrapper, built with
     * a null argument and closed after the test.
     */
    final MpnMetadataProviderWrapper wrapper = new MpnMetadataProviderWrapper(null);

    @AfterEach
    void close() {
        wrapper.close();
    }

    /**
     * Sends a registration event, then returns the registration the wrapper holds for that id.
     * Registering the same id again yields the same object, as the first test checks.
     */
    DeviceRegistration register(String deviceId) {
        wrapper.onEvent(new DeviceRegisteredEvent(deviceId, PlatformType.Apple, "token-" + deviceId, "app"));
        return MpnMetadataProviderWrapper.getDeviceRegistrations(wrapper).get(deviceId);
    }

    /**
     * Reads the expiry task by field name, so the test depends on DeviceRegistration keeping a
     * field called expiryTask. setAccessible allows the read even when the field is not public.
     */
    static TimerTask expiryOf(DeviceRegistration registration) throws Exception {
        Field field = DeviceRegistration.class.getDeclaredField("expiryTask");
        field.setAccessible(true);
        return (TimerTask) field.get(registration);
    }

    @Test
    void aDeviceLeftWithoutSubscriptionExpiresAfterAMinute() throws Exception {
        long before = System.currentTimeMillis();
        DeviceRegistration registration = register("d1");
        TimerTask expiry = expiryOf(registration);
        long due = expiry.scheduledExecutionTime();
        // The due time is bracketed by the clock before registering and the clock now, each plus
        // 60000 ms. For example, before = 1000 requires due to lie between 61000 and the current
        // time plus 60000.
        assertTrue(due >= before + 60000 && due <= System.currentTimeMillis() + 60000, "due in " + (due - before));
        assertSame(registration, register("d1")); // registered again: the same registration

        expiry.run(); // what the timer runs when the minute is over
        assertFalse(MpnMetadataProviderWrapper.getDeviceRegistrations(wrapper).containsKey("d1"));
    }

    @Test
    void aSubscriptionKeepsItsDeviceUntilItIsDeactivated() throws Exception {
        DeviceRegistration registration = register("d2");
        wrapper.onEvent(new Event(EventType.SUBSCRIPTION_ACTIVATED, "d2", "s1"));
        wrapper.onEvent(new Event(EventType.SUBSCRIPTION_ACTIVATED, "d9", "s9")); // device not known: ignored
        wrapper.onEvent(new Event(EventType.SUBSCRIPTION_DEACTIVATED, "d2", "s2")); // subscription not known: ignored

        // Timer.purge removes cancelled tasks from the queue and returns how many it removed. A
        // count of 1 shows that the activation for d2 cancelled its expiry, while the two ignored
        // events scheduled nothing.
        assertEquals(1, MpnMetadataProviderWrapper.getTimer(wrapper).purge()); // the expiry is off the timer
        assertFalse(expiryOf(registration).cancel()); // cancelled before
        assertSame(registration, MpnMetadataProviderWrapper.getDeviceRegistrations(wrapper).get("d2"));
        assertSame(registration, MpnMetadataProviderWrapper.getSubscriptionRegistrations(wrapper).get("s1"));
        assertFalse(MpnMetadataProviderWrapper.getSubscriptionRegistrations(wrapper).containsKey("s9"));

        // Deactivating d2's one known subscription removes d2 immediately rather than scheduling a
        // new expiry, since both maps are empty right after.
        wrapper.onEvent(new Event(EventType.SUBSCRIPTION_DEACTIVATED, "d2", "s1"));
        assertTrue(MpnMetadataProviderWrapper.getDeviceRegistrations(wrapper).isEmpty());
        assertTrue(MpnMetadataProviderWrapper.getSubscriptionRegistrations(wrapper).isEmpty());
    }
}
