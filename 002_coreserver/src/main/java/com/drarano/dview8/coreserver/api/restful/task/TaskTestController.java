/*
 * Exposes read-only GET endpoints under /dview8/core/test that return runtime diagnostics, each
 * wrapped in a Result by Utils.success. Thread-pool, cache, business-switch and
 * received-probe-message data come from the injected CoreServerDebugService. Task timing data is
 * read from a static field on CoreServerDebugServiceImpl instead.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.model.other.CacheInfo;
import com.drarano.dview8.coreserver.model.other.StatisticsReceivedProbeMsgInfo;
import com.drarano.dview8.coreserver.model.other.TaskTimeInfo;
import com.drarano.dview8.coreserver.model.other.ThreadPoolInfo;
import com.drarano.dview8.coreserver.service.debug.CoreServerDebugService;
import com.drarano.dview8.coreserver.service.debug.impl.CoreServerDebugServiceImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level path is the prefix for every handler, so a handler with a value such as "/cache"
 * is served at /dview8/core/test/cache.
 */
@RestController
@RequestMapping("/dview8/core/test")
public class TaskTestController {

    private static final Logger log = LoggerFactory.getLogger(TaskTestController.class);

    @Autowired
    private CoreServerDebugService coreServerDebugService;

    /**
     * This mapping has no value, so it answers GET on the bare /dview8/core/test path and gives a
     * quick liveness check.
     */
    @RequestMapping(method = RequestMethod.GET)
    public Result<Void> test() {
        log.info("Call test...");
        // Sends a fixed greeting with a null payload, so the Result's data part is empty by
        // design.
        return Utils.success("Hello World...!", null);
    }

    @RequestMapping(method = RequestMethod.GET, value = "/threadPool")
    public Result<List<ThreadPoolInfo>> queryThreadPoolInfo() throws Exception {
        return Utils.success(coreServerDebugService.statisticThreadPoolInfo());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/cache")
    public Result<List<CacheInfo>> queryCacheInfo() throws Exception {
        return Utils.success(coreServerDebugService.statisticCacheInfo());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/taskTime")
    public Result<Collection<TaskTimeInfo>> queryTaskTimeInfo() {
        // Reads the static TASK_TIME_INFO directly rather than going through the injected service,
        // and returns only the values of its map, without the keys.
        return Utils.success(CoreServerDebugServiceImpl.TASK_TIME_INFO.asMap().values());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/businessSwitch")
    public Result<Map<String, Boolean>> queryBusinessSwitchInfo() throws Exception {
        return Utils.success(coreServerDebugService.queryBusinessSwitchInfo());
    }

    @RequestMapping(method = RequestMethod.GET, value = "/receivedProbeMsg")
    public Result<Collection<StatisticsReceivedProbeMsgInfo>> queryReceviedProbeMsgInfo() throws Exception {
        // Returns only the values of the service's map, without the keys; any exception from the
        // service propagates to Spring's error handling, as the throws clause allows.
        return Utils.success(coreServerDebugService.getReceviedProbeMsgInfo().asMap().values());
    }
}
