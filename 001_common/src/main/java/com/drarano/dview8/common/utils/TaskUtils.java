/*
 * Builds Task objects and tests a task's status. The buildTask overloads differ in which fields
 * they fill. Some generate a random UUID task ID, some stamp the create and execute times with the
 * current time, and one derives a new task from an existing one. The status checks compare
 * getTaskStatus with fixed strings or TaskStatus values, and each treats a null task in its own
 * way.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TaskUtils {

    /**
     * Sets only the type, the probe and a random UUID ID; the business ID and the times stay
     * unset.
     */
    public static Task buildTask(String taskType, String probeId) {
        String taskId = UUID.randomUUID().toString();
        Task task = new Task();
        task.setTaskType(taskType);
        task.setProbeId(probeId);
        task.setTaskId(taskId);
        return task;
    }

    /**
     * The create and execute times come from two separate new Date calls, so they can differ by a
     * millisecond.
     */
    public static Task buildTask(String taskType, String probeId, String businessId) {
        String taskId = UUID.randomUUID().toString();
        Task task = new Task();
        task.setTaskType(taskType);
        task.setProbeId(probeId);
        task.setBusinessId(businessId);
        task.setTaskId(taskId);
        task.setCreateTime(new Date());
        task.setExecuteTime(new Date());
        return task;
    }

    /**
     * A taskId that Utils.isEmpty reports empty is replaced by a random UUID; any other ID is
     * reused as given. Handler IDs start as an empty list.
     */
    public static Task buildTask(String taskType, String probeId, String businessId,
        Date expireDate, String taskId) {
        if(Utils.isEmpty(taskId)) {
            taskId = UUID.randomUUID().toString();
        }
        Task task = new Task();
        task.setTaskType(taskType);
        task.setProbeId(probeId);
        task.setBusinessId(businessId);
        task.setTaskId(taskId);
        task.setCreateTime(new Date());
        task.setExecuteTime(new Date());
        task.setExpireTime(expireDate);
        task.setHandlerIds(new ArrayList<>());
        return task;
    }

    /**
     * Uses taskId as given, without generating one, so a null ID stays null. No times are set.
     */
    public static Task buildTask(String taskType, String probeId, String businessId, String taskId) {
        Task task = new Task();
        task.setTaskType(taskType);
        task.setProbeId(probeId);
        task.setBusinessId(businessId);
        task.setTaskId(taskId);
        return task;
    }

    /**
     * Creates a follow-up task on the same probe with a new ID and type, copying the status and
     * version from sourceTask. sourceTask must not be null.
     */
    public static Task buildTask(String taskType, Task sourceTask) {
        Task task = new Task();
        task.setTaskId(UUID.randomUUID().toString());
        task.setTaskType(taskType);
        task.setProbeId(sourceTask.getProbeId());
        task.setTaskStatus(sourceTask.getTaskStatus());
        task.setTaskVersion(sourceTask.getTaskVersion());
        return task;
    }

    public static boolean isTaskSuccess(Task task) {
        if(task == null) {
            return false;
        }
        // Only the exact spellings 'Success' and 'success' count; other spellings such as
        // 'SUCCESS' do not.
        if(!"Success".equals(task.getTaskStatus()) && !"success".equals(task.getTaskStatus())) {
            return false;
        }
        return true;
    }

    public static boolean isTaskFailed(Task task) {
        // Unlike the other checks, a null task counts as failed here.
        if(task == null) {
            return true;
        }
        if(!"Failed".equals(task.getTaskStatus()) && !"failed".equals(task.getTaskStatus())) {
            return false;
        }
        return true;
    }

    public static boolean isTaskRun(Task task) {
        if(task == null) {
            return false;
        }
        // Compared exactly with the value of TaskStatus.RUN, with no second spelling accepted as
        // in the success and failure checks.
        if(!TaskStatus.RUN.getValue().equals(task.getTaskStatus())) {
            return false;
        }
        return true;
    }

    public static boolean isTaskCreate(Task task) {
        if(task == null) {
            return false;
        }
        if(!TaskStatus.CREATE.getValue().equals(task.getTaskStatus())) {
            return false;
        }
        return true;
    }
}
