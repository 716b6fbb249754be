/*
 * Static helpers for firmware-upgrade results that change ConfigTask objects in memory; callers
 * such as FirmwareRebootAddSouthJob save the task afterwards. collectSingleExecuteResult groups
 * device results by config task id and by an execute-time/device key. setDeliveringConfigResult
 * marks one device's result inside the task's stored executions as delivering.
 * endFirmwareUpdgradeTask sets the end time, adds closing histories and passes the final latest
 * result to BatchConfigParser.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.maintenance.TaskHistory;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FirmwareResultParser {
    /**
     * 解析多次执行结果并返回 - 固件升级使用
     *
     * @param configResults  结果列表
     * @param allExecuteTime 所有结果的执行时间
     * @return 解析后的结果
     */
    public static Map<String, Map<String, DeviceConfigResult>> collectSingleExecuteResult(
            List<DeviceConfigResult> configResults, Set<String> allExecuteTime) {
        // Example: results (task A, time t1, device d1) and (A, t1, d2) give {A: {"t1#d1",
        // "t1#d2"}} and allExecuteTime {t1}. A second result keyed t1#d1 replaces the first one.
        Map<String, Map<String, DeviceConfigResult>> collectResults = Maps.newHashMap();
        for (DeviceConfigResult deviceConfigResult : configResults) {
            String configTaskId = deviceConfigResult.getConfigScheduleId();
            String executeTime = deviceConfigResult.getExecuteTime();
            // 使用ExeTime # DeviceId的方式确保唯一性
            Map<String, DeviceConfigResult> map = collectResults.get(configTaskId);
            if (map == null) {
                map = Maps.newHashMap();
            }

            map.put(executeTime + "#" + deviceConfigResult.getDeviceId(), deviceConfigResult);
            collectResults.put(configTaskId, map);
            allExecuteTime.add(executeTime);
        }
        return collectResults;
    }

    /**
     * 为任务添加任务历史详情
     */
    private static void addTaskHistory(ConfigTask configTask, TaskHistory TaskHistory) {
        // Appends to the task's own history list and sets the same list back on the task.
        List<TaskHistory> list = configTask.getTaskHistories();
        list.add(TaskHistory);
        configTask.setTaskHistories(list);
    }

    /**
     * 根据配置结果将配置任务状态更新为下发中
     * 
     * @param configTask   原任务
     * @param configResult 配置结果
     */
    public static void setDeliveringConfigResult(ConfigTask configTask, DeviceConfigResult configResult) {
        // 模拟设备直接标记为完成
        if ("simlator".equals(configResult.getSysName())) {
            // A result whose system name equals this literal sets the task to "Done" before any
            // other check, so the execution search below is skipped.
            configTask.setLatestResult("Done");
            return;
        }
        // A "Reboot" result leaves the task untouched.
        if ("Reboot".equals(configResult.getConfigType())) {
            return;
        }
        List<SingleExecutionConfigResult> list = configTask.getAllConfigResults();
        SingleExecutionSearch: {
            // The scan runs from the last execution backwards and stops at the first one whose
            // execute time matches. Executions with a blank execute time are skipped, and older
            // executions with the same time are never reached.
            for (int i = list.size() - 1; i >= 0; i--) {
                SingleExecutionConfigResult singleExecutionConfigResult = list.get(i);
                String oldExecuteTime = singleExecutionConfigResult.getExecuteTime();
                if (Utils.isEmpty(oldExecuteTime) || !oldExecuteTime.equals(configResult.getExecuteTime())) {
                    continue;
                }

                List<DeviceConfigResult> deviceConfigResults = singleExecutionConfigResult.getConfigResults();

                for (DeviceConfigResult oldConfigResult : deviceConfigResults) {
                    // Here the two execute times are already equal, so this reduces to a device id
                    // match. Every matching device result in that execution is marked, and so is
                    // the execution itself.
                    if ((oldExecuteTime + "#" + oldConfigResult.getDeviceId())
                            .equals((configResult.getExecuteTime() + "#" + configResult.getDeviceId()))) {
                        oldConfigResult.setDeliverStatus("Delivering");
                        singleExecutionConfigResult.setDeliverStatus("Delivering");
                    }
                }
                // The search stops after the first matching execution, even if none of its device
                // results matched.
                break SingleExecutionSearch;
            }
        }

        // The latest result becomes "Delivering" unless it starts with "Waiting". This also
        // happens when no execution matched.
        if (!configTask.getLatestResult().startsWith("Waiting")) {
            configTask.setLatestResult("Delivering");
        }
    }

    // 结束固件升级任务并记录任务历史
    public static void endFirmwareUpdgradeTask(ConfigTask updgradeTask, boolean isHasUserManualReboot) {
        // One timestamp serves the end time and both histories added below. A "Failed" latest
        // result adds "Task Error"; anything else adds "Task Execute".
        Date now = new Date();
        updgradeTask.setEndTime(now);
        if ("Failed".equals(updgradeTask.getLatestResult())) {
            addTaskHistory(updgradeTask,
                    new TaskHistory(now, "Task Error", "The task failed to execute"));
        } else {
            addTaskHistory(updgradeTask,
                    new TaskHistory(now, "Task Execute", "The task was executed successfully"));
        }

        // 任务完结
        if (!isHasUserManualReboot) {
            updgradeTask.setStatus("3");
        }

        // 任务结束
        addTaskHistory(updgradeTask, new TaskHistory(now, "Task End", "The task has been completed"));
        // The device's last result is not overwritten while the task still reads "Delivering".
        if (!"Delivering".equals(updgradeTask.getLatestResult())) {
            BatchConfigParser.updateDeviceLastResult(updgradeTask, updgradeTask.getLatestResult(), true);
        }
    }

}
