/*
 * Creates a task record with TaskUtils.buildTask and stores the request, serialized to JSON, as
 * its context. The task is marked runnable at once and saved through TaskDBService.
 */
package com.drarano.dview8.coreserver.utils;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 添加任务.
 */
@Deprecated
@Component
public class CoreTaskUtils {

    @Autowired
    private TaskDBService taskDBService;

    public <T> void addTask(String taskType, String taskName, int priority, T requestBo, String businessId, Date expireTime) {
        Task task = TaskUtils.buildTask(taskType, taskName);
        task.setContext(Utils.obj2JsonStr(requestBo));
        // Creation and execution time share one Date, so the task is due immediately. businessId
        // and expireTime are stored as given.
        Date currentTime = new Date();
        task.setCreateTime(currentTime);
        task.setExecuteTime(currentTime);
        task.setExpireTime(expireTime);
        task.setBusinessId(businessId);
        task.setTaskStatus(TaskStatus.RUN.getValue());
        taskDBService.addTask(task);
    }

}
