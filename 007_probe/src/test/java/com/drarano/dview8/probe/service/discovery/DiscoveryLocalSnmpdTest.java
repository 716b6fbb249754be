package com.drarano.dview8.probe.service.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.device.DiscoveryDevices;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.service.ProbeService;
import com.drarano.dview8.probe.api.task.discovery.AddDiscoveryApiTask;
import com.drarano.dview8.probe.base.executors.ProbeDiscoveryExecutorConfig;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.utils.ProbeUtils;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.env.YamlPropertySourceLoader;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * Discovery of a network range through the probe's own classes (AddDiscoveryApiTask,
 * DiscoveryServiceImpl, DiscoveryUtils, DeviceDiscoveryThread, IntfDiscoveryThread) against a snmpd
 * of its own. The range 1.0.0.201-1.0.0.202 holds simulated addresses: the probe's simulator.*
 * settings (application.yml) map them to 127.0.0.1 at ports startPort+201 and startPort+202; only
 * the first has an agent (test data snmpd/discovery-snmpd.conf). Only the beans discovery needs are
 * made; what goes to the CoreServer or to other jobs (results, topology, WMI) is a mock.
 */
class DiscoveryLocalSnmpdTest {

    /**
     * Sent in the input and in the task, and expected back on the device and on each interface.
     */
    private static final String NETWORK_ID = "discovery-test-network";

    /** The simulated device with an agent; the next address has none. */
    private static final String DEVICE_IP = "1.0.0.201";

    private static AnnotationConfigApplicationContext context;
    private static Path workDir;
    private static Path pidFile;

    @BeforeAll
    static void startProbeBeansAndSnmpd() throws Exception {
        context = new AnnotationConfigApplicationContext();
        // The yml is added as the first property source, so its values take precedence over any
        // other source in the context's environment.
        context.getEnvironment().getPropertySources().addFirst(
                new YamlPropertySourceLoader().load("probe", new ClassPathResource("application.yml")).get(0));
        // Singletons registered before refresh are in place when the registered classes are
        // created, so any of them that depend on these types receive the mocks.
        context.getBeanFactory().registerSingleton("probeOutputProvider", mock(ProbeOutputProvider.class));
        context.getBeanFactory().registerSingleton("probeService", mock(ProbeService.class));
        context.getBeanFactory().registerSingleton("immediatelyMonitorService", mock(ImmediatelyMonitorService.class));
        // Only these five classes are registered as components, beside the three mocks above.
        context.register(SpringContext.class, SysConfigParam.class, ProbeDiscoveryExecutorConfig.class,
                DiscoveryUtils.class, DiscoveryServiceImpl.class);
        context.refresh();

        // The device's agent, where the probe's own mapping says it is.
        String agent = ProbeUtils.getSimulatorRealIp(DEVICE_IP) + ":" + ProbeUtils.getSimulatedPort(DEVICE_IP);
        // A fresh temporary directory holds the configuration, pid file, log and snmpd's
        // persistent state for this run only.
        workDir = Files.createTempDirectory("discovery-snmpd");
        pidFile = workDir.resolve("snmpd.pid");
        Path conf = workDir.resolve("snmpd.conf");
        try (InputStream in = DiscoveryLocalSnmpdTest.class.getResourceAsStream("/snmpd/discovery-snmpd.conf")) {
            Files.copy(in, conf);
        }
        Path log = workDir.resolve("snmpd.log");
        // -C makes snmpd read no configuration file but the one given with -c; -p and -Lf put its
        // pid and log in the work directory, and the last argument makes it listen on UDP at the
        // mapped address and port.
        ProcessBuilder snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-C", "-c", conf.toString(),
                "-p", pidFile.toString(), "-Lf", log.toString(), "udp:" + agent);
        // Persistent state and the MIB search path point at the work directory and MIBS is empty,
        // so snmpd loads no installed MIBs and keeps its state inside the work directory.
        snmpd.environment().put("SNMP_PERSISTENT_DIR", workDir.toString());
        snmpd.environment().put("MIBS", "");
        snmpd.environment().put("MIBDIRS", workDir.toString());
        // snmpd detaches into the background by default, so waitFor returns the exit code of the
        // launching process; 0 means the daemon was started, not yet that it is listening.
        assertEquals(0, snmpd.inheritIO().start().waitFor(), "snmpd did not start on " + agent + ", see " + log);
        // snmpd writes its pid file once its port is open.
        for (int i = 0; i < 100 && !Files.exists(pidFile); i++) {
            Thread.sleep(100);
        }
        // The loop above waits at most 100 × 100 ms, about 10 seconds, before this check fails the
        // setup.
        assertTrue(Files.exists(pidFile), "snmpd wrote no pid file");
    }

    @AfterAll
    static void stopSnmpdAndBeans() throws Exception {
        // pidFile is null if setup failed before it was set, and the file is absent if snmpd never
        // started; in both cases there is nothing to stop.
        if (pidFile != null && Files.exists(pidFile)) {
            long pid = Long.parseLong(Files.readString(pidFile).trim());
            ProcessHandle.of(pid).ifPresent(p -> {
                // destroy asks the process to end normally, and joining onExit blocks until it
                // has, so snmpd is gone before the context closes.
                p.destroy();
                p.onExit().join();
            });
        }
        if (context != null) {
            context.close();
        }
    }

    @Test
    void discoversTheRangeDeviceWithItsSysNameAndInterfaces() throws Exception {
        DiscoveryRange range = new DiscoveryRange();
        range.setType("ipRange");
        // The second address maps to the next port, where nothing listens, so the range also
        // checks that an address without an agent yields no device.
        range.setValue(DEVICE_IP + "-1.0.0.202");
        DiscoveryScope scope = new DiscoveryScope();
        scope.setDiscoveryRanges(new ArrayList<>(Arrays.asList(range)));
        DiscoveryInput input = new DiscoveryInput();
        input.setNetworkId(NETWORK_ID);
        input.setNetworkName("discovery test");
        input.setDiscoveryScope(scope);
        Task task = TaskUtils.buildTask("add-discovery", ProbeUtils.getProbeId(), NETWORK_ID);

        AddDiscoveryApiTask apiTask = new AddDiscoveryApiTask();
        apiTask.setDiscoveryService(context.getBean(DiscoveryService.class));
        apiTask.setOutputProvider(context.getBean(ProbeOutputProvider.class));
        // create returns the Future for the result; run then performs the discovery on this
        // thread, and get waits up to 5 minutes for that Future.
        Future<Result<DiscoveryDevices>> future = apiTask.create(input, task, null);
        apiTask.run();
        Result<DiscoveryDevices> result = future.get(5, TimeUnit.MINUTES);

        assertTrue(result.isSuccess(), result.getMsg());
        List<DiscoveryDevice> devices = result.getValue().getDevices();
        assertEquals(1, devices.size(), "only " + DEVICE_IP + " has an agent");
        DiscoveryDevice device = devices.get(0);
        assertEquals(DEVICE_IP, device.getIpAddr());
        assertEquals(NETWORK_ID, device.getNetworkId());
        assertEquals("probe-test-device", device.getSysName());
        assertEquals("probe-test-lab", device.getSysLocation());
        assertEquals("1.3.6.1.4.1.8072.9999.9999.1", device.getSysObjectId());
        // The credit stored for the device must carry the simulated port, startPort + 201, the one
        // its agent listens on.
        assertEquals(Integer.valueOf(ProbeUtils.getSimulatedPort(DEVICE_IP)), device.getCredit().getPort());

        List<Interfaces> sent = new ArrayList<>();
        // The interface queue is a static queue in ProbeQueue; drainTo empties it, so only this
        // run's batches are counted and none are left behind for later tests.
        ProbeQueue.getInterfaceQueue().drainTo(sent);
        assertEquals(1, sent.size(), "one interface batch, for " + DEVICE_IP);
        List<Interface> interfaces = sent.get(0).getInterfaces();
        assertEquals(1, interfaces.size(), "the agent shows only the loopback interface");
        Interface lo = interfaces.get(0);
        assertEquals(1, lo.getIndex());
        assertEquals("lo", lo.getName());
        assertEquals("lo", lo.getDescription());
        assertEquals("Up", lo.getAdminStatus());
        assertEquals("Up", lo.getLinkStatus());
        // ifHighSpeed 10 (Mbit/s)
        assertEquals(Long.valueOf(10_000_000L), lo.getSpeed());
        assertEquals(DEVICE_IP, lo.getDeviceIp());
        assertEquals(NETWORK_ID, lo.getNetworkId());
    }
}
