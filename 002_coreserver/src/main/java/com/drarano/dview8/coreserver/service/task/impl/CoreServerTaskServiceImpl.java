/*
 * Polls the task table for tasks in CREATE state and passes them to TaskFactory in three groups:
 * core_heart tasks for this server, update-core-server-caches tasks, and every other type. General
 * tasks are bulk-marked RUN in the database before any of them is dispatched. For cache tasks,
 * this server's id is added to the task's handlers before dispatch, so the same server skips that
 * task on later polls. serverId, read from server.serverId, identifies this instance in both the
 * heart query and the handler list.
 */
package com.drarano.dview8.coreserver.service.task.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.api.restful.task.TaskFactory;
import com.drarano.dview8.coreserver.service.task.CoreServerTaskService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CoreServerTaskServiceImpl implements CoreServerTaskService {

    @Value("${server.serverId}")
    private String serverId;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private TaskFactory taskFactory;

    /**
     * 处理core_heart任务
     */
    @Override
    public void handleCsHeartTasks() throws Exception {
        // The query is scoped to this serverId and the core_heart type. Tasks are dispatched one
        // at a time in list order; an exception from handleTask stops the loop and propagates to
        // the caller.
        List<Task> heartTasks = taskDBService.queryByStatusAndProbeId(TaskStatus.CREATE.getValue(), serverId, "core_heart");
        if (!Utils.isEmpty(heartTasks)) {
            for (Task task : heartTasks) {
                taskFactory.handleTask(task);
            }
        }
    }

    /**
     * 处理数据库中新建的任务(除core_heart和缓存更新任务外)
     */
    @Override
    public void handleDBTasks() throws Exception {
        Date now = new Date();
        // 获取全部的MySQL数据库任务(除cache和heart外)
        List<Task> createAllTasks = taskDBService.queryByStatusAndTypes(TaskStatus.CREATE.getValue(), Arrays.asList(new String[]{"core_heart", "update-core-server-caches"}), false);
        List<String> tmpTaskId = new ArrayList<>();
        for (Task task : createAllTasks) {
            // 将任务状态改为运行，在执行任务前先更新数据库
            task.setTaskStatus(TaskStatus.RUN.getValue());
            task.setUpdateTime(now);
            tmpTaskId.add(task.getTaskId());
        }
        // The batch update runs before any task is dispatched, so every fetched task already reads
        // RUN in the database. A later poll for CREATE tasks therefore won't pick them up again,
        // even while handleTask is still working.
        taskDBService.batchModifyTaskStatus(tmpTaskId, TaskStatus.RUN.getValue());

        for(Task task:createAllTasks){
            // If handleTask throws here, the remaining tasks in the list are not dispatched in
            // this call, yet they are already RUN in the database.
            taskFactory.handleTask(task);
        }
    }

    /**
     * 按时间和任务状态清除过期任务
     *
     * @param oldDate    需要删除这个时间之前的任务
     * @param taskStatus 待删除任务的状态
     */
    @Override
    public void removeByOneDayAndStatus(Date oldDate, String taskStatus) {
        // Passes straight through to the DB service with the same cutoff date and status.
        taskDBService.removeTaskByOneDayAndStatus(oldDate, taskStatus);
    }

    /**
     * 处理更新缓存的任务，主要是 新建的任务
     */
    @Override
    public void handleCsCacheTasks() throws Exception {
        // This query is not filtered by server; the handler ids on each task record which servers
        // have already taken it.
        List<Task> cTasks = taskDBService.queryByStatusAndType(TaskStatus.CREATE.getValue(), "update-core-server-caches");
        if (!Utils.isEmpty(cTasks)) {
            List<String> taskIds = new ArrayList<>();
            Task noHandlerTask = null;
            for (Iterator<Task> it = cTasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                // Example: if a task's handler ids contain this serverId, the task is removed
                // through the iterator, which avoids a ConcurrentModificationException. Otherwise
                // its id is queued to be marked as handled.
                if (task.getHandlerIds().contains(serverId)) {
                    // 已由本服务器处理过的任务不再处理
                    it.remove();
                    continue;
                } else {
                    taskIds.add(task.getTaskId());
                }
            }
            // This server is recorded as a handler before dispatch, so a failure inside handleTask
            // still stops the task from being picked up again here. The call is made even when
            // taskIds is empty.
            taskDBService.addHandler(taskIds, serverId);

            // cTasks now holds only the tasks not yet handled by this server.
            for (Task task : cTasks) {
                taskFactory.handleTask(task);
            }
        }
    }
}
