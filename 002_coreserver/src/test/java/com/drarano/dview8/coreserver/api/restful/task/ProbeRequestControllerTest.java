/*
 * Drives the probe's side of the core-server exchange through ProbeRequestController. The
 * controller is wired to a real ServerMonitorUtil, LocalCacheConfig and
 * CoreServerCacheServiceImpl, with mocked database services behind them. Each test first has the
 * mock return a queued task and calls queryProbeSendTask to load it into the task cache. The probe
 * then polls /dview8/core/request with an AES-encrypted request_task; requestTask() decrypts the
 * reply. Results posted to /dview8/core/result are looked for in the cache's probe queue by
 * takeFromProbeQueue. The licence test shows that the system version and the number of other
 * online core servers decide whether a poll gets a task.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.AesUtilForProbe;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;
import com.drarano.dview8.coreserver.base.cache.config.LocalCacheConfig;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.service.server.impl.ServerMonitorUtil;
import com.drarano.dview8.database.service.coreserver.CoreServerDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * The probe's side of the exchange with the core server, through ProbeRequestController with the
 * real task cache: the probe asks for work (request_task) and posts its results, both as the
 * probe's TaskRequestThread and ProbeOutputProvider send them. Only the database services are mocks.
 */
class ProbeRequestControllerTest {

    /** the key the probe and the controller both pass to AesUtilForProbe */
    private static final String PROBE_KEY = "PROBE_AES_KEY_PLACEHOLDER";

    /**
     * JUnit 5 creates a new test instance per method, so these mocks and the real cache start
     * empty for each test.
     */
    private final TaskDBService taskDBService = mock(TaskDBService.class);
    private final CoreServerDBService coreServerDBService = mock(CoreServerDBService.class);
    private final LocalCacheConfig localCacheConfig = new LocalCacheConfig();
    private final CoreServerCacheServiceImpl cacheService = new CoreServerCacheServiceImpl();
    private MockMvc mvc;

    @BeforeEach
    void setUp() {
        ServerMonitorUtil serverMonitorUtil = new ServerMonitorUtil();
        ReflectionTestUtils.setField(serverMonitorUtil, "coreServerDBService", coreServerDBService);
        ReflectionTestUtils.setField(serverMonitorUtil, "localCache", localCacheConfig);
        // This id is one of the online servers the licence test lists. The tests count "other"
        // core servers as the listed ones besides it.
        ReflectionTestUtils.setField(serverMonitorUtil, "serverId", "CoreServer-test");
        ReflectionTestUtils.setField(cacheService, "taskDBService", taskDBService);
        // Tasks are handed out with this value in the first test; the licence test switches to
        // "standard".
        localCacheConfig.setSysVersion("none");

        ProbeRequestController controller = new ProbeRequestController();
        ReflectionTestUtils.setField(controller, "serverMonitorUtil", serverMonitorUtil);
        ReflectionTestUtils.setField(controller, "localCacheConfig", localCacheConfig);
        ReflectionTestUtils.setField(controller, "cacheService", cacheService);
        ThreadPoolTaskExecutor httpExecutor = new ThreadPoolTaskExecutor();
        // initialize() creates the underlying thread pool. An uninitialized ThreadPoolTaskExecutor
        // refuses tasks.
        httpExecutor.initialize();
        ReflectionTestUtils.setField(controller, "httpExecutor", httpExecutor);
        // Standalone setup uses no Spring context, which is why every dependency above is set by
        // reflection.
        mvc = MockMvcBuilders.standaloneSetup(controller).build();
    }

    @Test
    void probeGetsQueuedTaskOnceAndItsResultReachesTheProbeQueue() throws Exception {
        String probeId = "LocalProbe-exchange";
        Task queued = TaskUtils.buildTask("add-discovery", probeId);
        queued.setTaskStatus("8");
        queued.setContext("{\"networkId\":\"n1\"}");
        // The stub answers only for status "8", this probe and a limit of 500; any date matches.
        when(taskDBService.queryTaskByStatusAndProbeIdAndDate(eq("8"), eq(probeId), any(Date.class), eq(500)))
                .thenReturn(new ArrayList<>(Collections.singletonList(queued)));
        // what the ten-second cron does for an online probe
        cacheService.queryProbeSendTask(probeId);

        Task sent = Utils.jsonStr2Obj(requestTask(probeId), Task.class);
        assertEquals(queued.getTaskId(), sent.getTaskId());
        assertEquals("add-discovery", sent.getTaskType());
        // the context travels zlib-compressed in contextArray only
        assertNull(sent.getContext());
        // The context must decompress back to the exact JSON as UTF-8 text.
        assertEquals("{\"networkId\":\"n1\"}", new String(ZlibUtils.decompress(sent.getContextArray()), StandardCharsets.UTF_8));
        // handed out once: the next poll gets nothing, and the next cron run marks it sent ("9")
        assertNull(requestTask(probeId));
        cacheService.queryProbeSendTask(probeId);
        // verify's default of one call checks that exactly one cron run marked this task id with
        // status "9".
        verify(taskDBService).modifyTaskStatusByIds(Arrays.asList(queued.getTaskId()), "9");

        // the probe posts the result the way ProbeOutputProvider does
        sent.setTaskStatus("2");
        sent.setContextArray(null);
        // The result travels zlib-compressed in resultArray, and the context is cleared as the
        // probe does before posting.
        sent.setResultArray(ZlibUtils.compress("[\"10.0.0.1\"]".getBytes(StandardCharsets.UTF_8)));
        String reply = mvc.perform(post("/dview8/core/result").contentType("text/xml; charset=utf-8")
                .content(AesUtilForProbe.encrypt(PROBE_KEY, Utils.obj2JsonStr(sent))))
                .andReturn().getResponse().getContentAsString();
        // The result endpoint replies with an empty body.
        assertEquals("", reply);
        Task stored = takeFromProbeQueue(sent.getTaskId());
        assertNotNull(stored);
        // The stored task has its result decompressed back to text and resultArray cleared.
        // Receiving the post also records an update time for the probe.
        assertEquals("[\"10.0.0.1\"]", stored.getResult());
        assertNull(stored.getResultArray());
        assertNotNull(cacheService.getProbeUpdateTime(probeId));
    }

    @Test
    void standardLicenceWithTwoOtherCoreServersOnlineGivesTheProbeNothing() throws Exception {
        String probeId = "LocalProbe-licence";
        Task queued = TaskUtils.buildTask("add-discovery", probeId);
        when(taskDBService.queryTaskByStatusAndProbeIdAndDate(eq("8"), eq(probeId), any(Date.class), eq(500)))
                .thenReturn(new ArrayList<>(Collections.singletonList(queued)));
        // The task is already cached before the licence check. The null poll below therefore comes
        // from the licence rule and not from an empty cache.
        cacheService.queryProbeSendTask(probeId);
        when(coreServerDBService.queryAllCoreServer()).thenReturn(Arrays.asList(
                onlineCoreServer("CoreServer-test"), onlineCoreServer("CoreServer-2"), onlineCoreServer("CoreServer-3")));

        localCacheConfig.setSysVersion("standard");
        assertNull(requestTask(probeId));
        // one other online core server is still allowed
        when(coreServerDBService.queryAllCoreServer()).thenReturn(Arrays.asList(
                onlineCoreServer("CoreServer-test"), onlineCoreServer("CoreServer-2")));
        // The refused poll did not consume the task; with only one other online server it is
        // handed out.
        assertEquals(queued.getTaskId(), Utils.jsonStr2Obj(requestTask(probeId), Task.class).getTaskId());
    }

    /** one poll as the probe's TaskRequestThread makes it; the decrypted reply, or null for an empty one */
    private String requestTask(String probeId) throws Exception {
        // A poll is a request_task built for this probe, serialized to JSON and AES-encrypted.
        String body = AesUtilForProbe.encrypt(PROBE_KEY, Utils.obj2JsonStr(TaskUtils.buildTask("request_task", probeId)));
        String reply = mvc.perform(post("/dview8/core/request").contentType("text/xml; charset=utf-8").content(body))
                .andReturn().getResponse().getContentAsString();
        // An empty reply means no task for this poll.
        return Utils.isEmpty(reply) ? null : AesUtilForProbe.decrypt(PROBE_KEY, reply);
    }

    private Task takeFromProbeQueue(String taskId) throws InterruptedException {
        List<Task> others = new ArrayList<>();
        Task task;
        // Each poll waits up to 5 seconds. The loop stops at the matching task, or with null once
        // the queue stays empty that long.
        while ((task = cacheService.getProbeQueue().poll(5, TimeUnit.SECONDS)) != null && !taskId.equals(task.getTaskId())) {
            others.add(task);
        }
        // Tasks set aside are put back at the tail, so other tasks in the queue are kept but their
        // order may change.
        cacheService.getProbeQueue().addAll(others);
        return task;
    }

    private static CoreServer onlineCoreServer(String serverId) {
        CoreServer core = new CoreServer();
        core.setServerId(serverId);
        core.setIsOnline(true);
        return core;
    }
}
