/*
 * Gathers queued monitor results into batches and hands each batch to a new MonitorResultThread on
 * the cs_monitor_result pool. The loop runs without end. It pauses while a data merge is running,
 * while the queue is empty or while the database is down. It also waits while the backlog is small
 * and the last batch was taken less than a minute ago. The batch size doubles under a heavy
 * backlog, and the number of batches per pass is capped by the pool's spare capacity.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.utils.SpringContextUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class MonitorResultAggregateThread extends CoreServerJob<String,Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(MonitorResultAggregateThread.class);

    @Autowired
    private CoreServerCacheService cacheService;

    @Resource(name = "cs_monitor_result")
    private ThreadPoolTaskExecutor monitorResultExecutor;

    /**
     * The normal batch size. The default is 1000.
     */
    @Value("${threadPoolConfig.monitorResultThreadPool.maxElements:1000}")
    private int maxElements;

    /**
     * The pause after each submitting pass. The default is 3000 ms.
     */
    @Value("${threadPoolConfig.monitorResultThreadPool.sleep:3000}")
    private int sleepMs;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        logger.info("[Monitor] {} thread is running.maxElements:{},sleepMs:{}",
                getJob().getTaskType(),maxElements,sleepMs);
        ThreadPoolTaskExecutor executor = monitorResultExecutor;

        BlockingQueue queue = cacheService.getMonitorRsDatas();
        // The backlog threshold is 80000 * 2 / 3, which is 53333 in integer math. Above it,
        // batches are doubled.
        int maxElementsLimit = 80000;
        int takeCount = maxElements,sleep = sleepMs;
        long queueDateWaring = System.currentTimeMillis();
        long takeDataTime = System.currentTimeMillis();

        while(true) {
            // No batches are taken while the cache reports a merge in progress. The loop re-checks
            // every 10 s.
            if(cacheService.isDataMerging()){
                logger.warn("[MonitorResultAggregate] Waiting for the data merge operation to complete.");
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            int queueSize = queue.size();
            // Logs the queue size at most once every 30 minutes.
            if((System.currentTimeMillis()-queueDateWaring)>=30*60*1000){
                queueDateWaring = System.currentTimeMillis();
                logger.warn("[MonitorResultAggregate] The monitorResult queue has {} Data.- maxElements:{},takeCount:{},Sleep:{}",
                        queueSize,maxElements,takeCount,sleep);
            }
            if(queueSize==0 || !cacheService.isDBConnectAvailable()){
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Waits for a useful batch. For example, with maxElements 1000, a queue of 300 and a
            // last take 20 s ago, it sleeps 10 s. Once 60 s have passed, it drains even a small
            // queue.
            if(queueSize <(maxElements/2) && (System.currentTimeMillis()-takeDataTime)<60*1000){
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            // The timestamp is reset before any drain, so a pass that finds no spare capacity also
            // restarts the one-minute window.
            takeDataTime = System.currentTimeMillis();
            if(queueSize>(maxElementsLimit*2/3)){
                // For example, a queue of 60000 exceeds 53333, so the batch size is 2000. The
                // sleep is the same in both branches.
                takeCount = maxElements*2;
                sleep = sleepMs;
            }else {
                takeCount = maxElements;
                sleep = sleepMs;
            }
            int activeThreadCount = executor.getActiveCount();
            int remainCapacity = executor.getMaxPoolSize()+executor.getThreadPoolExecutor().getQueue().remainingCapacity();
            int idleCount = remainCapacity - activeThreadCount;
            if (idleCount>0) {
                // The number of batches is the queue size divided by the batch size, or 1 for a
                // smaller queue, capped by spare capacity. For example, 60000 / 2000 = 30, and
                // with 10 spare slots, 10 batches are submitted.
                int executeCount = queueSize > takeCount ? (queueSize / takeCount) : 1;
                executeCount = Math.min(executeCount, idleCount);
                for (int index = 0; index < executeCount; index++) {
                    ArrayList dateList = Lists.newArrayList();
                    int takeSize = queue.drainTo(dateList, takeCount);
                    // If the queue ran empty, nothing is submitted for this batch.
                    if (takeSize > 0) {
                        // Each batch gets its own bean from the Spring context, with job type
                        // "monitor-result" and the drained list as its content.
                        MonitorResultThread monitorResultThread = SpringContextUtil.getBean(MonitorResultThread.class);
                        Task task = new Task();
                        task.setTaskType("monitor-result");
                        monitorResultThread.setJob(task);
                        monitorResultThread.setJobContent(dateList);
                        monitorResultExecutor.submit(monitorResultThread);
                    }
                }
            } else {
                // With no spare capacity, a warning is logged only above the backlog threshold.
                // The loop then waits 10 s plus the normal sleep.
                if(queueSize>(maxElementsLimit*2/3)) {
                    logger.warn("[MonitorResultAggregate] The monitorResult thread pool has no idle threads." +
                                    "The monitorResult queue:{}/{}. - TakeCount:{},Sleep:{}",
                            queueSize,maxElementsLimit,takeCount,sleep);
                }
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(sleep);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void postHandle(Boolean aBoolean) {

    }
}
