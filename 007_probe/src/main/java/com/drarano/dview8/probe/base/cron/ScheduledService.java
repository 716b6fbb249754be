/*
 * Drives the probe's recurring work from Spring cron triggers: device monitoring, ping,
 * probe-status reporting, trap-triggered topology refresh and the real-time cache loop. The
 * monitor and ping jobs run the same guards in order. First they stop on a Standard license when a
 * probe id is set that lacks "LocalProbe". Then they ask balancedSamplingPeriod whether the
 * matching ProbeQueue result queue and executor backlog are both at most 80% full before handing
 * work to their service. The probe-info and topology jobs catch exceptions and log them. All jobs
 * run on the scheduler that ScheduleExecutorConfig registers.
 */
package com.drarano.dview8.probe.base.cron;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.cache.ActivatedCache;
import com.drarano.dview8.probe.base.executors.ProbeMonitorExecutorConfig;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.service.oneself.ProbeInfoServiceImpl;
import com.drarano.dview8.probe.service.realtime.monitor.RealTimeMonitorService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ScheduledService {

    private static final Logger log = LoggerFactory.getLogger(ScheduledService.class);

    @Autowired
    private ScheduledMonitorService monitorService;

    @Autowired
    private ScheduledPingService pingService;

    @Autowired
    private RealTimeMonitorService realTimeMonitorService;

    @Autowired
    private ProbeInfoServiceImpl probeInfoMgrProvider;

    /**
     * Pool whose pending-task count gates the monitor job.
     */
    @Resource(name = "mon-pool-t")
    private ThreadPoolTaskExecutor monitorThreadPoolTaskExecutor;

    @Resource(name = "ping-pool-t")
    private ThreadPoolTaskExecutor pingThreadPoolTaskExecutor;

    /**
     * Resolves to the same "mon-pool-t" bean as monitorThreadPoolTaskExecutor, so both fields
     * point at one pool and one task queue.
     */
    @Resource(name = "mon-pool-t")
    private ThreadPoolTaskExecutor attrThreadPoolTaskExecutor;

    // every minute
    @Scheduled(cron = "30/59 * * * * ? ")
    public void scheduleMonitorTasks() {

        // The cron seconds field 30/59 starts at 30 and steps by 59. The next step, 89, is out of
        // range, so the job fires once a minute at second 30.
        String licenseType = ActivatedCache.getLicenseType();
        String probeId = ProbeUtils.getProbeId();
        // Both parts must hold to skip: a null probe id, or one containing LocalProbe, still runs
        // the job on a Standard license.
        if(("Standard".equals(licenseType)) && probeId!=null && !probeId.contains("LocalProbe")){
            log.info("Current License Type is Standard, Remote Probe Role. skip scheduleMonitorTasks.");
            return;
        }

        // Compares the monitor result queue size against its fixed capacity of 20000 from
        // ProbeQueue, and the monitor pool's waiting tasks against the executor limit.
        boolean isSchedule = balancedSamplingPeriod(ProbeQueue.getDeviceMonitorsQueue().size(),
                ProbeQueue.getMonitorResultsCount(),
                monitorThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());

        if(isSchedule == false){
            log.error("Device Monitors Send Queue Size-{}, Count-{}, Task Size-{}", ProbeQueue.getDeviceMonitorsQueue().size(),
                    ProbeQueue.getMonitorResultsCount(),
                    monitorThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
            return;
        }

        // 开启则不进行采集
        if(!LogPrint.LogCloseDeviceMonitor){
            monitorService.startDevicesMonitorPro();
        }
    }

    // every minute
    @Scheduled(cron = "0/60 * *  * * ? ")
    public void schedulePingTasks() {

        // 0/60 steps past 59 at once, so this job also fires once a minute, at second 0, thirty
        // seconds apart from the monitor job.
        String licenseType = ActivatedCache.getLicenseType();
        String probeId = ProbeUtils.getProbeId();
        if(("Standard".equals(licenseType)) && probeId!=null && !probeId.contains("LocalProbe")){
            log.info("Current License Type is Standard, Remote Probe Role. skip schedulePingTasks.");
            return;
        }

        boolean isSchedule = balancedSamplingPeriod(ProbeQueue.getPingQueue().size(),
                ProbeQueue.getPingResultsCount(),
                pingThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());

        // Unlike the monitor job, a saturated ping queue or pool skips the round without logging.
        if(isSchedule == false){
            return;
        }
        pingService.startDevicesPing();
    }

    @Scheduled(cron = "0 0/1 * * * ?")
    public void scheduleProbeInfoTasks() {
        // 每一分钟执行一次 发送Probe信息
        try{
            // Any exception is caught here and logged with Utils.getErrorMsg, so it never leaves
            // this method.
            sendProbeInfo();
        }catch (Exception e){
            log.error("scheduleProbeInfoTasks() meet Exception: -{}", Utils.getErrorMsg(e));
        }
    }

    @Scheduled(cron = "0 0/3 * * * ? ")
    public void scheduleTrapTopologyUpdateTasks() {
        // 每3分钟 更新一次 topo信息 （借Trap 信号 来触发事件)
        String licenseType = ActivatedCache.getLicenseType();
        // This check ignores the probe id, so local probes on a Standard license also skip the
        // trap topology refresh.
        if(("Standard".equals(licenseType))){
            log.info("Current License Type is Standard. skip scheduleTrapTopologyUpdateTasks.");
            return;
        }

        try{
            monitorService.startCollectTopoInfoByTrap();

        }catch (Exception e){
            log.error("startCollectTopoInfoByTrap() meet Exception: -{}", Utils.getErrorMsg(e));
        }
    }



    //every 10seconds
    @Scheduled(cron = "0/10 * *  * * ? ")
    public void scheduleRealTimeTasks() {
        // Runs every 10 seconds with no license check, no backlog check and no catch.
        realTimeMonitorService.loopCache4Monitor();
    }

    /**
     * Returns false when either the executor backlog or the result queue is over 80% of its
     * capacity; exactly 80% still passes. The 1.0 factor forces floating division, because integer
     * division would give 0 for any count below capacity. Example: a queue size of 16000 out of
     * 20000 is 0.8 and passes, while 16001 gives 0.80005 and blocks the run. A zero capacity gives
     * Infinity (blocked) for a non-zero count, or NaN for 0/0, which compares false and lets the
     * run proceed.
     */
    private boolean balancedSamplingPeriod(int realQueueCount, int defineQueueCount, int realTaskCount){

        // Both the monitor and ping pools are measured against this one limit.
        int defineTaskCount = ProbeMonitorExecutorConfig.getMAX_API_QUEUE_SIZE();

        double radioTask = realTaskCount * 1.0/defineTaskCount;
        if(radioTask > 0.8){
            return false;
        }

        double radioQueue = realQueueCount * 1.0/defineQueueCount;
        if(radioQueue > 0.8){
            return false;
        }
        return true;
    }

    private void sendProbeInfo(){

        // Core-server acknowledgement picks the message kind: probe-details once acknowledged,
        // otherwise probe-online.
        boolean isCacheReadly = ActivatedCache.isCoreServerAckOnline();
        if(isCacheReadly){
            probeInfoMgrProvider.sendProbeInfo("probe-details", null);

        }else{
            log.info("Warning! ...... Probe Cache is not init.");
            probeInfoMgrProvider.sendProbeInfo("probe-online", null);
        }
    }
}
