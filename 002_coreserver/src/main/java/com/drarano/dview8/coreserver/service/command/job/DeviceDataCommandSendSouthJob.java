/*
 * Turns device data returned south into a DeviceDataReturn, stores its JSON as the queued task's
 * result, and then records the outcome on the stored task. handle reloads the task and reads the
 * DeviceDataGet request from its context. It then copies the payload's complex attributes if there
 * are any. Otherwise it formats each monitor item, optionally runs the template's OID expression
 * script on it, and stores the outputs under numbered keys. postHandle writes SUCCESS or FAILED
 * plus the result string, and moves failed tasks to the failure store labelled South.
 */
package com.drarano.dview8.coreserver.service.command.job;

import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.monitor.job.MonitorDataParser;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDataCommandSendSouthJob extends CoreServerJob<DeviceMonitorsSet, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(DeviceDataCommandSendSouthJob.class);

    private TaskDBService       taskDBService;
    
    private FailureTaskDBService failureTaskDBService;
    @Override
    public boolean check() {// 检查是否成功
        return true;
    }

    @Override
    public Boolean handle() {
        DeviceDataReturn ddr = new DeviceDataReturn();
        // retMap is the same map that ddr holds, so entries added later appear when ddr is
        // serialised.
        Map retMap = new HashMap();
        ddr.setFormatData(retMap);
        Task job = getJob();
        String taskId = job.getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        // Without a stored task or request context there is nothing to interpret the data against.
        // Returning false reports failure without setting a result.
        if (task == null || Utils.isEmpty(task.getContext())) {
            return false;
        }
        DeviceDataGet deviceDataGet = Utils.jsonStr2Obj(task.getContext(), DeviceDataGet.class);
        MonitorTemplate monitor = deviceDataGet.getMonitor();
        // Complex attributes take priority: when present, the monitor items are ignored entirely.
        Map resMap = getJobContent().getComplexAttr();
        if (!Utils.isEmpty(resMap)) {
            // Keys must be Strings and values Lists of Maps, or a ClassCastException is thrown.
            // Each inner map is copied key by key into a new map, giving a shallow copy.
            for (Object keyObj : resMap.keySet()) {
                String keyStr = (String) keyObj;
                Object mapObj = resMap.get(keyObj);
                List listObj = (List) mapObj;
                List formatList = new ArrayList();
                // The list is registered before it is filled, so a key whose list is empty or null
                // still appears, with an empty list.
                retMap.put(keyStr, formatList);
                if (!Utils.isEmpty(listObj)) {
                    for (Object listOb : listObj) {
                        Map tmpMap = (Map) listOb;
                        Map finalMap = new HashMap();
                        formatList.add(finalMap);
                        for (Object keyOb : tmpMap.keySet()) {
                            String finalKeyStr = (String) keyOb;
                            finalMap.put(finalKeyStr, tmpMap.get(finalKeyStr));
                        }
                    }
                }
            }
            job.setResult(Utils.obj2JsonStr(ddr));
            return true;
        }
        // Numbered keys use the template's monitor name, or result when the name is empty. For
        // example, a name of cpu gives cpu-1, cpu-2 and so on.
        String parseValueName = monitor.getMonitorName();
        if (Utils.isEmpty(parseValueName)) {
            parseValueName = "result";
        }
        List<MonitorItem> monitorItems = getJobContent().getMonitorItems();
        // No monitor items means success with an empty format data map.
        if (Utils.isEmpty(monitorItems)) {
            job.setResult(Utils.obj2JsonStr(ddr));
            return true;
        }
        // An item with empty params writes {"data":"empty"} under the current count and advances
        // it, so the next item is stored under the following number.
        int count = 1;
        for (MonitorItem item : monitorItems) {
            // The expression comes from the template rather than the item, so the same script
            // applies to every item.
            String var = monitor.getMonitorItem().getOidExpression();
            Map tmap = MonitorDataParser.formatParams(item, monitor);
            if (Utils.isEmpty(tmap)) {
                Map msgMap = new HashMap();
                msgMap.put("data", "empty");
                List msgList = new ArrayList();
                msgList.add(msgMap);
                retMap.put(parseValueName + "-" + (count), msgList);
                count++;
                continue;
            }
            // With no script, the item's monitorValue map is merged straight into the top level
            // under its own keys. No numbered key is written and count does not advance. A later
            // item with the same keys overwrites an earlier one.
            if (Utils.isEmpty(var)) {
                Object sourceMap = tmap.get("monitorValue");
                if (sourceMap == null) {
                    continue;
                }
                sourceMap = (Map) sourceMap;
                if (Utils.isEmpty((Map) sourceMap)) {
                    continue;
                }
                Map source = (Map) sourceMap;
                for (Object keyObj : source.keySet()) {
                    retMap.put((String) keyObj, source.get(keyObj));
                }
                continue;
            }
            // With a script, its variables come from scriptVariable. A missing or non-map value
            // skips the item without advancing count.
            Object monitorValueObj = tmap.get("scriptVariable");
            if (monitorValueObj == null || !(monitorValueObj instanceof Map)) {
                continue;
            }
            Map source = (Map) monitorValueObj;
            // The script output decides the stored shape. An Integer or Long becomes a one-entry
            // list holding data, a Map is wrapped in a list, a List is stored as is, and a String
            // is stored under error.
            Object result = MonitorDataParser.execMonitorScript(var, source);
            if (result instanceof Integer || result instanceof Long) {
                Map msgMap = new HashMap();
                msgMap.put("data", result);
                List msgList = new ArrayList();
                msgList.add(msgMap);
                retMap.put(parseValueName + "-" + (count), msgList);
            } else if (result instanceof Map) {
                Map msgMap = (Map) result;
                List msgList = new ArrayList();
                msgList.add(msgMap);
                retMap.put(parseValueName + "-" + (count), msgList);
            } else if (result instanceof List) {
                List msgList = (List) result;
                retMap.put(parseValueName + "-" + (count), msgList);
            } else if(result instanceof String){
                Map msgMap = new HashMap();
                msgMap.put("error", result);
                List msgList = new ArrayList();
                msgList.add(msgMap);
                retMap.put(parseValueName + "-" + (count), msgList);
            }else{
                // Any other result, including null, is only logged, yet count still advances and
                // leaves that number unused. For example, if items 1 and 3 give Maps and item 2
                // gives a Double, keys cpu-1 and cpu-3 are written and cpu-2 is absent.
                logger.error("The script execution results do not conform to the specified data structure for {}", monitor.getMonitorName());
            }
            count++;
        }
        // The JSON goes onto the queued task. postHandle then copies it to the stored row.
        job.setResult(Utils.obj2JsonStr(ddr));
        return true;
    }

    @Override
    public void postHandle(Boolean success) {
        Task job = getJob();
        String taskId = job.getTaskId();
        Task task = taskDBService.queryTaskById(taskId);
        if (task != null) {
            if (success != null && success) {
                task.setTaskStatus(TaskStatus.SUCCESS.getValue());
            } else {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
            }
            task.setErrorMessage(getMsg());
            task.setUpdateTime(new Date());
            // Carries the queued task's result string over to the stored row, on failure as well
            // as success.
            task.setResult(job.getResult());
            taskDBService.modifyTaskById(task);
        }
        // A null outcome counts as failure, the same as false.
        if(success==null||!success){
            failureTaskDBService.moveTask2FailureTaskWithCheck(job,"South");
        }
    }

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }
}
