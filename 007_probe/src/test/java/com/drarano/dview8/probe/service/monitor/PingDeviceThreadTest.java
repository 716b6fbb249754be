package com.drarano.dview8.probe.service.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.utils.ProbeUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * The device ping of the probe for a simulated address (simulator.* settings of application.yml:
 * 1.0.0.203 is 127.0.0.1 port startPort+203): the simulator's host always answers, so the device
 * counts as reachable only when its agent does. No agent listens on that port here.
 */
class PingDeviceThreadTest {

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startConfig() throws Exception {
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(
                new YamlPropertySourceLoader().load("probe", new ClassPathResource("application.yml")).get(0));
        context.register(SpringContext.class, SysConfigParam.class);
        context.refresh();
    }

    @AfterAll
    static void stopConfig() {
        context.close();
    }

    @Test
    void simulatedDeviceWithoutAnswerIsUnreachable() throws Exception {
        String ip = "1.0.0.203";
        // A random device id keeps this cache entry and the queued record apart from those of
        // other tests that share these static structures.
        String deviceId = "ping-test-" + UUID.randomUUID();
        Credit credit = new Credit();
        credit.setAuthenticationType("snmpv2c");
        credit.setReadCommunity("public");
        credit.setPort(ProbeUtils.getSimulatedPort(ip));
        // Timeout 1 with no retry keeps the unanswered request short, so the thread finishes well
        // within the 10-second poll below.
        credit.setTimeout(1);
        credit.setRetry(0);
        CreditCache.getDeviceId2SnmpCreditMap().put(deviceId, credit);
        try {
            new PingDeviceThread(ip, deviceId, new Date()).run();

            PingHourExtension ping = ProbeQueue.getPingQueue().poll(10, TimeUnit.SECONDS);
            assertNotNull(ping);
            assertEquals(deviceId, ping.getDeviceId());
            // 0 is what the coreserver's PingSouthJob takes for offline
            assertEquals(Double.valueOf(0D), ping.getResponseTime());
        } finally {
            // Removal in finally keeps this credit out of the static cache even when an assertion
            // fails.
            CreditCache.getDeviceId2SnmpCreditMap().remove(deviceId);
        }
    }

    @Test
    void deviceWithoutCachedCreditIsUnreachable() throws Exception {
        String deviceId = "ping-test-" + UUID.randomUUID();
        // No credit is put in CreditCache for this id, and the expected outcome is still a queued
        // record with response time 0.
        new PingDeviceThread("1.0.0.203", deviceId, new Date()).run();

        PingHourExtension ping = ProbeQueue.getPingQueue().poll(10, TimeUnit.SECONDS);
        assertEquals(deviceId, ping.getDeviceId());
        assertEquals(Double.valueOf(0D), ping.getResponseTime());
    }
}
