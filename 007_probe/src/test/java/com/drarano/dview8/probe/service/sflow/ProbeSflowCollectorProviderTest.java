/*
 * Starts ProbeSflowCollectorProvider on a port the OS chooses, with a mocked output provider, then
 * sends 200 zero-filled 128-byte datagrams from a loopback socket. The sender's address is mapped
 * to a device id in MonitorCache before anything is sent. The test expects two sendFlowDatagram
 * calls of 100 packets each within 1.5 seconds, so the collector must pass on a batch as soon as
 * it holds 100 rather than waiting longer.
 */
package com.drarano.dview8.probe.service.sflow;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A device sends sFlow datagrams to the probe's collector (on a free port of 127.0.0.1); only the
 * post of the batches to the coreserver is a mock.
 */
class ProbeSflowCollectorProviderTest {

    @Test
    void burstOfDatagramsIsSentInFullBatchesAtOnce() throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        // Maps the loopback sender's host address to a device id before any datagram arrives.
        MonitorCache.getIp2DeviceIdMap().put(local.getHostAddress(), "sflow-test-device");
        ProbeOutputProvider outputProvider = mock(ProbeOutputProvider.class);
        ProbeSflowCollectorProvider collector = new ProbeSflowCollectorProvider();
        // outputProvider is set by reflection because the collector is made with new, not by
        // Spring.
        ReflectionTestUtils.setField(collector, "outputProvider", outputProvider);
        // Port 0 lets the OS pick a free port; the real one is read back from the collector's
        // socket after start.
        ProbeProvider.setSflowPort(0);
        collector.start();
        int port = ProbeSflowCollectorProvider.getDatagramSocket().getLocalPort();

        // the sender reads the probe's settings through SpringContext
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
                DatagramSocket device = new DatagramSocket(0, local)) {
            context.getEnvironment().getPropertySources().addFirst(
                    new YamlPropertySourceLoader().load("probe", new ClassPathResource("application.yml")).get(0));
            context.register(SpringContext.class, SysConfigParam.class);
            context.refresh();
            byte[] datagram = new byte[128];
            for (int i = 0; i < 200; i++) {
                device.send(new DatagramPacket(datagram, datagram.length, local, port));
                // i % 50 == 49 holds at i = 49, 99, 149 and 199, so the sends pause 5 ms after
                // every 50, giving the receiving side time to drain its socket buffer.
                if (i % 50 == 49) {
                    Thread.sleep(5);
                }
            }

            // 200 datagrams are two batches of 100, sent as soon as they are read
            verify(outputProvider, timeout(1500).times(2)).sendFlowDatagram(
                    argThat(packets -> packets.getUdpPacketList().size() == 100), any(), any());
        }
    }
}
