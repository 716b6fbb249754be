/*
 * Drains the monitor data queue in an endless loop, pausing 500 ms between passes, and sends each
 * task to a handler chosen by its taskType. Device monitor results go to the aggregate factory,
 * but only while the monitor switch is on. Real-time and device-info results go to the monitor
 * service, and any other type is logged and discarded. The cs_monitor pool is only used to gauge
 * whether there is spare capacity; the drained tasks run on this thread. Each pass waits while the
 * database connection is reported unavailable.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.drarano.dview8.common.model.monitor.DeviceAllMonitors;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.utils.BusinessSwitch;
import com.drarano.dview8.coreserver.service.monitor.CoreServerMonitorService;
import com.drarano.dview8.coreserver.service.monitor.job.MonitorAggregateFactory;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.annotation.Resource;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Takes all queued tasks per pass from the monitor data queue and handles them on this
 * thread, then pauses 500 ms.
 */
@Component
@Scope("prototype")
public class MonitorAggregateThread extends CoreServerJob<Boolean,Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(MonitorAggregateThread.class);

    @Autowired
    private CoreServerCacheService cacheService;

    @Resource(name = "cs_monitor")
    private ThreadPoolTaskExecutor monitorExecutor;

    @Autowired
    private MonitorAggregateFactory monitorAggregateFactory;

    @Autowired
    private CoreServerMonitorService coreServerMonitorService;

    /**
     * The pause between passes, in milliseconds.
     */
    private int sleepMs = 500;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    @SneakyThrows
    public Boolean handle() {
        logger.info("[MonitorAggregate] {} thread is running.", getJob().getTaskType());
        // The queue is fetched from the cache once and reused in every pass.
        BlockingQueue<Task> probeQueue = cacheService.getMonitorDataQueue();
        ThreadPoolTaskExecutor executor = monitorExecutor;
        while (true) {
            try {
                // Blocks the loop while the database is down. Queued tasks stay in the queue until
                // it returns.
                while (!cacheService.isDBConnectAvailable()) {
                    Thread.sleep(3000);
                }
                if (probeQueue.isEmpty() == false) {

                    int activeThreadCount = executor.getActiveCount();
                    // Spare capacity is the maximum pool size plus the free queue slots, minus the
                    // active threads. For example, 8 max threads, 100 free slots and 8 active
                    // threads give 100 - 8 = 92.
                    int remainCapacity = executor.getMaxPoolSize() + executor.getThreadPoolExecutor().getQueue().remainingCapacity();
                    int idleCount = remainCapacity - activeThreadCount;

                    // With no spare capacity, nothing is drained. The warning shows the backlog,
                    // and the tasks wait for a later pass.
                    if (idleCount > 0) {
                        List<Task> drainTasks = Lists.newArrayList();
                        // Every task queued at this point is handled in this 500 ms pass.
                        int drainCount = probeQueue.drainTo(drainTasks);
                        for (int i = 0; i < drainCount; i++) {
                            // A task that throws is logged, and the remaining drained tasks are
                            // still handled.
                            try {
                                handleTask(drainTasks.get(i));

                                // Counts one handled task under "probe_handle".
                                cacheService.setCountLog("probe_handle", 1);
                            } catch (Exception e) {
                                logger.error(Utils.getErrorMsg(e));
                            }
                        }
                    } else {
                        logger.warn("[MonitorDataAggregate] The monitorAggregate thread pool has no idle threads.queue:{}", probeQueue.size());
                    }
                }
            } catch (Exception e) {
                logger.error(Utils.getErrorMsg(e));
            }
            Thread.sleep(sleepMs);
        }
    }

    /**
     * Dispatches a task by its taskType and returns null on every path. A null task is logged and
     * ignored.
     */
    public Object handleTask(Task task) {
        Object result = null;

        if (null == task) {
            logger.info("[Receive @ Probe] Received NULL task from probe");

            return result;
        }

        String taskType = task.getTaskType();
        String taskResult = task.getResult();
        if (LogPrint.LogReceiveProbe) {
            logger.info("[ReceiveProbe @ {}] {}", taskType, Utils.obj2JsonStr(task));
        }

        switch (taskType) {
            case "device-monitor": {
                // While the monitor switch is off, device-monitor tasks are dropped without being
                // handled.
                if (BusinessSwitch.getInstance().isOpenMonitor()) {
                    DeviceMonitorsSets deviceMonitorsSets = Utils.jsonStr2Obj(taskResult, DeviceMonitorsSets.class);
                    List mrs = new ArrayList<>();

                    if (null != deviceMonitorsSets && !Utils.isEmpty(deviceMonitorsSets.getDeviceMonitorsSets())) {
                        // An unparsable or empty result still reaches the factory, as an empty
                        // list.
                        mrs.addAll(deviceMonitorsSets.getDeviceMonitorsSets());
                    }

                    // The raw payload fields are cleared after parsing, so the factory receives
                    // the parsed list and a task without context or result.
                    clearTaskPayload(task);

                    monitorAggregateFactory.handleTask(mrs, task);
                }

                break;
            }
            case "immediately_device_monitor":
            case "device-info-monitor": {
                DeviceAllMonitors monitors = Utils.jsonStr2Obj(taskResult, DeviceAllMonitors.class);
                // A result that does not parse into DeviceAllMonitors is skipped.
                if (null == monitors) {
                    break;
                }
                coreServerMonitorService.handleRealTimeMonitorSouthJob(monitors, task);

                break;
            }
            default: {
                logger.info("[ReceiveProbe.discarded @ {}] {}", taskType, Utils.obj2JsonStr(task));

                break;
            }
        }

        return result;
    }

    /**
     * Null-tolerant: the method does nothing for a null task.
     */
    private void clearTaskPayload(Task task) {
        if (task == null) {
            return;
        }
        task.setContext(null);
        task.setResult(null);
        task.setResultArray(null);
        task.setContextArray(null);
    }

    @Override
    public void postHandle(Boolean aBoolean) {

    }
}
