/*
 * Hands each batch of sFlow UDP packets to a background SflowAddSouthJob on the cs_sflow pool, and
 * separately marks sFlow interfaces whose last packet is more than ten minutes old as Unknown.
 * addSflowSouthJob builds a new job for every call and wires in the injected DB services, cache
 * and traffic utilities. Jobs share only those singletons. sflowStatusManage reads the interface
 * rows, changes the stale ones in memory and writes only the changed rows back in a single batch
 * call.
 */
package com.drarano.dview8.coreserver.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.monitor.impl.PortTrafficUtils;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowService;
import com.drarano.dview8.coreserver.service.sflow.job.SflowAddSouthJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerSflowServiceImpl implements CoreServerSflowService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerSflowServiceImpl.class);
    /**
     * Runs every SflowAddSouthJob asynchronously; submit returns at once without waiting for the
     * job to run.
     */
    @Resource(name = "cs_sflow")
    private ThreadPoolTaskExecutor sflowExecutor;
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;
    @Autowired
    private CoreServerCacheService cacheService;
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    @Autowired
    private InterfaceDBService interfaceDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private PortTrafficUtils portTrafficUtils;

    /**
     * 提交sflow南向任务
     */
    @Override
    public void addSflowSouthJob(UdpPackets pks, Task taskJob) {
        // A null packet batch leaves nothing to process, so the task's id and type are logged and
        // no job is submitted.
        if (pks == null) {
            logger.error("No udpPacket is include in the job(id:{}, type:{})", taskJob.getTaskId(), taskJob.getTaskType());
            return;
        }
        // Each call gets its own job object carrying its own task and packets; the services set
        // below are the shared Spring beans.
        SflowAddSouthJob job = new SflowAddSouthJob();
        job.setJob(taskJob);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        job.setJobContent(pks);
        job.setInterfaceDBService(interfaceDBService);
        job.setSflowInterfaceDBService(sflowInterfaceDBService);
        job.setDeviceDBService(deviceDBService);
        job.setNetworkDBService(networkDBService);
        job.setCoreServerCacheService(cacheService);
        job.setPortTrafficUtils(portTrafficUtils);
        // 提交任务
        sflowExecutor.submit(job);
    }

    @Override
    public void sflowStatusManage() {
        try {
            // These rows drive the staleness check; an empty result ends the run with no database
            // write.
            List<SflowInterface> devices = sflowInterfaceDBService.queryDevices(null);
            if(Utils.isEmpty(devices)){
                return;
            }
            List<SflowInterface> sflowInterfaces = Lists.newArrayList();
            List<SflowInterface> deleteInterfaces = Lists.newArrayList();

            for(SflowInterface si:devices){
                boolean isToRedis = false;
                Date lastTime = si.getLastReceiveTime();
                // btTime holds seconds: the millisecond difference divided by 1000, with integer
                // division dropping the remainder.
                long btTime = 0l;//相差时间
                //接口上最近10分钟没有收到sflow报文，就将该接口sflow状态设置为Unknown
                btTime = (new Date().getTime() - lastTime.getTime())/1000 ;//间隔时间
                // Example: a last packet 601,500 ms ago gives 601 s, which is over 600, so the
                // status changes; exactly 600 s does not. The Unknown check keeps interfaces
                // already Unknown out of the batch, so later runs don't rewrite unchanged rows.
                if(btTime > 600 && !"Unknown".equals(si.getLinkStatus())){
                    si.setLinkStatus("Unknown");
                    isToRedis = true;
                }
                //接口状态更新后，需将对应的修改存入数据库
                if(isToRedis){
                    // Only rows whose status was changed just above are collected for the write.
                    sflowInterfaces.add(si);
                }
            }

            //修改接口sflow状态
            if(!Utils.isEmpty(sflowInterfaces)){
                // One batch update for all changed interfaces; it is skipped when nothing changed.
                sflowInterfaceDBService.modifyDeviceInterfaces(sflowInterfaces);
                logger.debug("Finish query all sflowInterface (time: {})", new Date());
            }
            if (!Utils.isEmpty(deleteInterfaces)){

            }
        } catch (Exception e) {
            // Any exception from the query or the write is logged and not rethrown. Because the
            // write comes after the loop, a failure in the loop means no row is updated in this
            // run.
            logger.error("Failed query all sflowInterface (reason: {})", Utils.getErrorMsg(e));
        }
    }
}
