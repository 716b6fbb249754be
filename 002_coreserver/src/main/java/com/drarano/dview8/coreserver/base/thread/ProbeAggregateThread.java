/*
 * Drains the probe task queue in an endless loop and passes each task to the probe task factory on
 * this thread. Each pass waits while the database connection is unavailable, takes at most half of
 * maxElements, handles them one at a time, and then sleeps the configured time.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.api.restful.task.ProbeTaskFactory;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ProbeAggregateThread extends CoreServerJob<Boolean,Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(ProbeAggregateThread.class);

    @Autowired
    private CoreServerCacheService cacheService;
    @Autowired
    private ProbeTaskFactory probeTaskFactory;

    /**
     * Half of this value is taken per pass. The default is 500.
     */
    @Value("${threadPoolConfig.probeAggregateThreadPool.maxElements:500}")
    private int maxElements;
    /**
     * The pause between passes. The default is 3000 ms.
     */
    @Value("${threadPoolConfig.probeAggregateThreadPool.sleep:3000}")
    private int sleepMs;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    @SneakyThrows
    public Boolean handle() {
        logger.info("[Monitor] {} thread is running.",getJob().getTaskType());
        BlockingQueue<Task> probeQueue = cacheService.getProbeQueue();
        while (true) {
            try {
                // Blocks the loop while the database is down, leaving the tasks queued.
                while(!cacheService.isDBConnectAvailable()){
                    Thread.sleep(3000);
                }
                if(probeQueue.isEmpty()==false) {
                    List<Task> tasks = Lists.newArrayList();
                    // Takes at most maxElements / 2 tasks. With the default of 500, a queue of 700
                    // gives 250 now, and the remaining 450 are taken over the next two passes.
                    int takeCount = probeQueue.drainTo(tasks, maxElements/2);
                    for (int index = 0; index < takeCount; index++) {
                        Task task = tasks.get(index);
                        // A task that throws is logged, and the remaining drained tasks are
                        // still handled.
                        try {
                            probeTaskFactory.handleTask(task);
                            // Counts one handled task under "probe_handle".
                            cacheService.setCountLog("probe_handle",1);
                        } catch (Exception e) {
                            logger.error(Utils.getErrorMsg(e));
                        }
                    }
                }
            }catch (Exception e){
                logger.error(Utils.getErrorMsg(e));
            }
            Thread.sleep(this.sleepMs);
        }
    }

    @Override
    public void postHandle(Boolean aBoolean) {

    }
}
