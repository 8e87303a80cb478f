/*
 * Tests the summing and averaging of samplers' current values, sampling driven by notifications,
 * and the refusal to be deregistered until ready. The aggregator reads each sampler's value
 * whenever it is asked. A sampler that reports finished is dropped at the first reading where its
 * value is zero. The probe counts samples taken through its listener and is registered on the
 * platform MBean server to check the deregistration guard.
 */
package com.soldanor.sampling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.management.ManagementFactory;

import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

/**
 * Aggregation of samplers, sampling on notifications, and the deregistration guard.
 */
class SamplingTest {

    /**
     * A sampler whose value and finished flag the test sets directly between calls.
     */
    static class Gauge extends ScheduledSampler {
        long value;
        boolean done;

        Gauge(long value) {
            this.value = value;
        }

        @Override
        public long getSample() {
            return value;
        }

        @Override
        public boolean isFinished() {
            return done;
        }
    }

    /**
     * The standard MBean naming rule requires this public interface to be named Probe plus MBean
     * for the server to accept Probe.
     */
    public interface ProbeMBean {
        int getSamples();
    }

    public static class Probe extends SamplingMBean implements ProbeMBean {
        int samples;

        @Override
        public void takeSample() {
            samples++;
        }

        @Override
        public int getSamples() {
            return samples;
        }
    }

    @Test
    void aggregatesCurrentValuesAndDropsFinishedSamplersThatReportNothing() {
        SampleAggregator aggregator = new SampleAggregator();
        Gauge a = new Gauge(10);
        Gauge b = new Gauge(30);
        aggregator.addSampler(a);
        aggregator.addSampler(b);

        // Two samplers give 10 + 30 = 40. The average reads the current values again, giving (10 +
        // 50) / 2 = 30.
        assertEquals(40, aggregator.total());
        assertEquals(2, aggregator.getLastCount());
        b.value = 50;
        assertEquals(30, aggregator.average());

        SampleResult result = new SampleResult();
        a.done = true;
        // A finished sampler still counts while its value is 10, so the sum is 10 + 50 = 60 and
        // both samplers stay.
        aggregator.collect(result);
        assertEquals(60, result.sum);
        assertEquals(2, aggregator.samplerCount());

        // Finished and now at 0, a is removed on this reading, leaving a total of 50 from one
        // sampler and an average of 50 / 1.
        a.value = 0;
        assertEquals(50, aggregator.total());
        assertEquals(1, aggregator.samplerCount());
        assertEquals(50, aggregator.average());
    }

    @Test
    void takesASampleAtEachNotification() {
        Probe probe = new Probe();
        // The listener is called directly, so no notification emitter is needed.
        probe.listener.handleNotification(new Notification("tick", this, 1), null);
        probe.listener.handleNotification(new Notification("tick", this, 2), null);
        assertEquals(2, probe.getSamples());
    }

    @Test
    void refusesDeregistrationUntilReady() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.soldanor.test:type=Probe");
        Probe probe = new Probe();
        server.registerMBean(probe, name);

        // Until markReady, the probe refuses deregistration, which the server surfaces as
        // MBeanRegistrationException, and the name stays registered.
        assertThrows(MBeanRegistrationException.class, () -> server.unregisterMBean(name));
        probe.markReady();
        server.unregisterMBean(name);
        assertFalse(server.isRegistered(name));
    }
}
