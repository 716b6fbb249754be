/*
 * Drains batches of queued alarm result objects and merges them into one set of alarm inserts,
 * updates, history inserts and deletions. It then writes these to the database and sends user
 * notifications for the batch's Monitor and Port alarms. The loop runs without end. It drains a
 * batch only when the queue is non-empty and the database connection is available, then sleeps the
 * configured time; otherwise it waits 5 s.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.job.NotificationGenerateUtils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * monitorAlarmResultAggregate
 * Pack the alarm data asynchronously.
 */
@Component
@Scope("prototype")
public class MonitorAlarmResultThread extends CoreServerJob<Boolean,Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(MonitorAlarmResultThread.class);
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;
    @Autowired
    private NotificationGenerateUtils notificationGenerateUtils;
    @Autowired
    private CoreServerCacheService cacheService;

    /**
     * The maximum number of queued objects merged into one batch. The default is 1000.
     */
    @Value("${threadPoolConfig.alarmResultThreadPool.maxElements:1000}")
    private int maxElements;
    /**
     * The pause after a batch has been processed. The default is 3000 ms.
     */
    @Value("${threadPoolConfig.alarmResultThreadPool.sleep:3000}")
    private int sleepMs;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    @SneakyThrows
    public Boolean handle() {
        logger.info("[Monitor] {} thread is running.",getJob().getTaskType());
        while(true) {
            // The queue is fetched from the cache again on every pass.
            BlockingQueue<JSONObject> queue = cacheService.getAlarmRsDatas();
            if(!queue.isEmpty() && cacheService.isDBConnectAvailable()) {
                List<JSONObject> dateList = Lists.newArrayList();
                // Takes at most maxElements objects. Any remainder stays queued for the next pass.
                int takeCount = queue.drainTo(dateList,maxElements);
                List<Alarm> portAlarms = new ArrayList<>();
                List<Alarm> monitorAlarms = new ArrayList<>();

                List<Alarm> addAlarms = new ArrayList<>();
                List<Alarm> updateAlarms = new ArrayList<>();
                List<String> deleteAlarmIds = new ArrayList<>();
                List<AlarmHistory> addAlarmHistory = new ArrayList<>();

                try{
                    long start = System.currentTimeMillis();
                    for(int index = 0;index<takeCount;index++){
                        JSONObject json = dateList.get(index);
                        // A null entry ends the merge for this batch. Drained entries after it are
                        // not merged.
                        if(json==null){
                            break;
                        }
                        // Each entry must carry all four arrays. If one is missing, the outer
                        // catch logs the failure, and none of this batch's writes or notifications
                        // happen.
                        addAlarms.addAll(json.getJSONArray("addAlarms").toJavaList(Alarm.class));
                        updateAlarms.addAll(json.getJSONArray("updateAlarms").toJavaList(Alarm.class));
                        deleteAlarmIds.addAll(json.getJSONArray("deleteAlarmIds").toJavaList(String.class));
                        addAlarmHistory.addAll(json.getJSONArray("addAlarmHistory").toJavaList(AlarmHistory.class));
                        String notificationType = json.getString("notificationType");
                        // Only "Monitor" and "Port" types, matched ignoring case, contribute
                        // alarms to notifications. The alarms of any other type are not used.
                        if("Monitor".equalsIgnoreCase(notificationType)){
                            monitorAlarms.addAll(json.getJSONArray("alarms").toJavaList(Alarm.class));
                        }else if("Port".equalsIgnoreCase(notificationType)){
                            portAlarms.addAll(json.getJSONArray("alarms").toJavaList(Alarm.class));
                        }
                    }
                    // The order is add, modify, add history, delete, then notify. Each step has
                    // its own catch, so a step that throws is logged and the later steps still run
                    // for this batch.
                    try {
                        if (!Utils.isEmpty(addAlarms)) {
                            cacheService.setCountLog("addAlarms",addAlarms.size());
                            alarmDBService.addAlarms(addAlarms);
                        }
                    }catch (Exception e){
                        logger.error(Utils.getErrorMsg(e));
                    }
                    try {
                        if (!Utils.isEmpty(updateAlarms)) {
                            cacheService.setCountLog("updateAlarms",updateAlarms.size());
                            alarmDBService.modifyAlarms(updateAlarms);
                        }
                    }catch (Exception e){
                        logger.error(Utils.getErrorMsg(e));
                    }
                    try {
                        if (!Utils.isEmpty(addAlarmHistory)) {
                            cacheService.setCountLog("addAlarmHistory",addAlarmHistory.size());
                            alarmHistoryDBService.addAlarmHistories(addAlarmHistory);
                        }
                    }catch (Exception e){
                        logger.error(Utils.getErrorMsg(e));
                    }
                    try {
                        if (!Utils.isEmpty(deleteAlarmIds)) {
                            cacheService.setCountLog("deleteAlarmIds",deleteAlarmIds.size());
                            alarmDBService.deleteAlarms(deleteAlarmIds);
                        }
                    }catch (Exception e){
                        logger.error(Utils.getErrorMsg(e));
                    }
                    try {
                        if(!Utils.isEmpty(monitorAlarms)){
                            cacheService.setCountLog("alarmsMonitor",monitorAlarms.size());
                            notificationGenerateUtils.generalUserNotification(monitorAlarms, "Monitor");
                        }
                    }catch (Exception e){
                        logger.error(Utils.getErrorMsg(e));
                    }
                    // Unlike the steps above, the Port notification has no catch of its own. If it
                    // throws, the outer catch handles it and the timing log is skipped.
                    if(!Utils.isEmpty(portAlarms)){
                        cacheService.setCountLog("alarmsPort",portAlarms.size());
                        notificationGenerateUtils.generalUserNotification(portAlarms,"Port");
                    }
                    long dbTime = System.currentTimeMillis() - start;
                    // Logs only batches that took more than 3000 ms, from the start of merging to
                    // the end of notification.
                    if(dbTime>3000){
                        logger.info("[MonitorAlarmDB] Alarm data storage time:{}ms",dbTime);
                    }
                }catch (Exception e){
                    logger.error(Utils.getErrorMsg(e));
                }
                // This sleep runs after every drained batch, even when processing failed.
                Thread.sleep(this.sleepMs);
            }else{
                Thread.sleep(5000);
            }
        }
    }
    @Override
    public void postHandle(Boolean aBoolean) {

    }
}
