/*
 * Runs an endless monitor loop that follows each network's device discovery task from start to
 * finish and records its progress in the discovery history. Every 5 s it reads all networks and
 * looks only at those whose discoveryState is "1". For each one it reads the task state from the
 * cache, rebuilding it from the last history row when the cache has no entry. A task is finished
 * when its result data has been fully handled or when one of three timeouts on the cached
 * updateTime runs out. finishDiscoverTask closes the task row, the network row and the cache entry
 * together.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.history.DiscoverHistory;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DiscoverTaskMonitorThread extends CoreServerJob<Boolean,Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(DiscoverTaskMonitorThread.class);
    @Autowired
    private CoreServerCacheService cacheService;
    @Autowired
    private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;
    @Autowired
    private TaskDBService taskDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Has no precondition and always returns true.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * monitorDiscoverTasks loops with no exit condition, so this call holds the job's thread for
     * as long as the job runs.
     */
    @Override
    public Boolean handle() {
        monitorDiscoverTasks();
        return true;
    }

    @Override
    public void postHandle(Boolean result) {

    }

    /**
     * Discover task monitoring.
     * Status check: monitoring discover task:true: finished task ; false:running task.
     * */
    private void monitorDiscoverTasks(){
        try {
            // Waits 30 s before the first pass.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logger.info("[DiscoverTaskMonitorThread] {} thread is running.", getJob().getTaskType());
        // Each pass handles every network and then sleeps 5 s.
        while (true) {
            try {
                List<Network> networks = networkDBService.queryAll();
                for (Network network:networks){
                    String networkId = network.getNetworkId();
                    // finishDiscoverTask sets discoveryState to "2", which drops the network from
                    // later passes.
                    if("1".equals(network.getDiscoveryState())){
                        JSONObject jsonDiscoverTask = cacheService.getCurrentDiscoverTask(networkId);
                        // With no cache entry, a history row whose status is still 1 means
                        // discovery was in progress. The cache is rebuilt from that row's device
                        // list and the network's ignored IPs. Status 1 is the in-progress value
                        // that this loop writes below.
                        if(null==jsonDiscoverTask){
                            DiscoverHistory lastDiscoverHistory = deviceDiscoverHistoryDBService.queryByNetworkId(networkId);
                            if(LogPrint.LogDiscoverTask){
                                logger.info("[DiscoverTaskMonitorThread] Load discover task cache,networkId:{},lastDiscoverHistoryStatus:{}",
                                        networkId,lastDiscoverHistory.getStatus());
                            }
                            if(lastDiscoverHistory.getStatus().intValue()==1){
                                List excludes = deviceDBService.queryIgnoreIpByNetworkId(networkId);
                                // An empty or null result is replaced with a new empty list, so
                                // startDiscoverTask always receives a list.
                                if(Utils.isEmpty(excludes)){
                                    excludes = new ArrayList<>();
                                }
                                jsonDiscoverTask = cacheService.startDiscoverTask(networkId,network.getTaskId(),lastDiscoverHistory.getDeviceList(),excludes);
                            }
                        }
                        // A network with no cached task and no in-progress history has nothing to
                        // monitor in this pass.
                        if(null==jsonDiscoverTask){
                            continue;
                        }
                        Date now = new Date();
                        DiscoverHistory discoverHistory = deviceDiscoverHistoryDBService.queryByNetworkId(networkId);
                        // The status stays "1" (in progress) unless a finish branch replaces it
                        // with "2".
                        String resultStatus = "1";
                        String taskId = jsonDiscoverTask.getString("taskId");
                        boolean discoveryTaskCompleted = jsonDiscoverTask.getBooleanValue("discoveryTaskCompleted");
                        //Discover task check.
                        if(!discoveryTaskCompleted){
                            List<DiscoverDevice> discoverDevices = jsonDiscoverTask.getJSONArray("discoverDevice").toJavaList(DiscoverDevice.class);
                            // A cached taskStatus of "2" with no device at status "0" marks
                            // discovery complete, both in the cache and in the local flag, so the
                            // data-handling check below runs in this same pass.
                            if("2".equals(jsonDiscoverTask.getString("taskStatus"))) {
                                boolean anyFailed = discoverDevices.stream().anyMatch(device -> "0".equals(device.getStatus()));
                                if (!anyFailed) {
                                    cacheService.updateDiscoverCache(networkId, "discoveryTaskCompleted",true);
                                    discoveryTaskCompleted = true;
                                    if (LogPrint.LogDiscoverTask) {
                                        logger.info("[DiscoverTaskMonitorThread] Discover task finished.\nnetworkId:{}\njson:{}", networkId, Utils.obj2JsonStr(jsonDiscoverTask));
                                    }
                                }else {
                                    //The timeout check of probe device data.
                                    Date discoveryStartTime = jsonDiscoverTask.getDate("updateTime");
                                    // All timeouts measure from the cached updateTime. For
                                    // example, an updateTime 601 s before now gives 601000 ms,
                                    // which is more than 600000, so the task is finished with this
                                    // message.
                                    long waitingTime = now.getTime() - discoveryStartTime.getTime();
                                    if (waitingTime > 600 * 1000) {
                                        String message = "Missing some devices to discover data.";
                                        resultStatus = finishDiscoverTask(networkId, taskId, message);
                                    }
                                }
                            }else {
                                //The timeout check of the probe server's success packet.
                                Date discoveryStartTime = jsonDiscoverTask.getDate("updateTime");
                                long waitingTime = now.getTime() - discoveryStartTime.getTime();
                                // Without the "2" task status, the limit is longer: 900 s.
                                if (waitingTime > 900 * 1000) {
                                    String message = "No success message received from the probe server.";
                                    resultStatus = finishDiscoverTask(networkId, taskId, message);
                                }
                            }
                            // While discovery is unfinished, the history's device list is
                            // refreshed from the cache on every pass.
                            discoverHistory.setDeviceList(discoverDevices);
                        }
                        //Discovery data handle check.
                        if (discoveryTaskCompleted) {
                            int discoverCount = jsonDiscoverTask.getIntValue("discoverCount");
                            int handleDiscoverCount = jsonDiscoverTask.getIntValue("handleDiscoverCount");
                            if (LogPrint.LogDiscoverTask) {
                                logger.info("[discoverTaskCache] networkId:{},discoveryTaskCompleted:{},discoverCount:{},handleDiscoverCount:{}"
                                        , networkId, discoveryTaskCompleted, discoverCount, handleDiscoverCount);
                            }
                            // Finishes with SUCCESS once the handled count reaches the discovered
                            // count. For example, discoverCount 40 and handleDiscoverCount 40
                            // gives 40 <= 40.
                            if (discoverCount <= handleDiscoverCount) {
                                String message = "SUCCESS";
                                resultStatus = finishDiscoverTask(networkId, taskId, message);
                            } else {
                                //The timeout check of device data handling. check last data time.
                                Date discoveryStartTime = jsonDiscoverTask.getDate("updateTime");
                                long waitingTime = now.getTime() - discoveryStartTime.getTime();
                                // When handling lags, for example 40 discovered and 25 handled,
                                // the task is finished with a timeout only after 600 s with no
                                // newer updateTime.
                                if (waitingTime > 600 * 1000) {
                                    String message = String.format("Device data handle timeout.networkId:%s", networkId);
                                    resultStatus = finishDiscoverTask(networkId, taskId, message);
                                }
                            }
                        }
                        // The history row is written on every pass, whether the task is finished
                        // or still running.
                        discoverHistory.setDiscoveryTime(now);
                        discoverHistory.setStatus(Integer.valueOf(resultStatus));
                        deviceDiscoverHistoryDBService.modifyById(discoverHistory.getId(),discoverHistory);
                    }
                }
            }catch (Exception e){
                // A failure is logged and the pass ends early. Networks not yet reached in this
                // pass wait for the next one.
                logger.info(Utils.getErrorMsg(e));
            }
            try {
                Thread.sleep(5000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Modify task status,delete the task cache.
     */
    private String finishDiscoverTask(String networkId, String taskId, String message) {
        Date now = new Date();
        // "2" is the finished value. It is written to the task, to the network's discoveryState
        // and, through the return value, to the history status.
        String resultStatus = "2";
        Task task = taskDBService.queryTaskById(taskId);
        // A missing task row is skipped, but the network row and the cache are still closed.
        if (null != task) {
            task.setTaskStatus(resultStatus);
            task.setErrorMessage(message);
            task.setUpdateTime(now);
            taskDBService.modifyTaskById(task);
        }
        Map<String,Object> networkParams = new HashMap<>();
        networkParams.put("taskId", taskId);
        networkParams.put("discoveryState", resultStatus);
        networkParams.put("latestDiscoveryTime", now);
        networkDBService.modifyNetwork(networkId,networkParams);
        // The cache entry is removed after the network leaves state "1", so later passes neither
        // read nor rebuild it.
        cacheService.finishDiscoverTask(networkId);
        if(LogPrint.LogDiscoverTask) {
            logger.info("++++++[finishDiscoverTask] {}\n" + "networkId:{}\n", message, networkId);
        }
        return resultStatus;
    }
}
