package com.drarano.dview8.coreserver.service.task;

import java.util.Date;

/**
 * Picks up tasks in CREATE status from the task table and dispatches them. It also purges old
 * tasks by status.
 */
public interface CoreServerTaskService {

    /**
     * 处理core_heart任务
     */
    void handleCsHeartTasks() throws Exception;

    /**
     * 处理数据库中新建的任务(除core_heart和缓存更新任务外)
     */
    void handleDBTasks() throws Exception;

    /**
     * 按时间和任务状态清除过期任务
     *
     * @param oldDate 需要删除这个时间之前的任务
     * @param taskStatus 待删除任务的状态
     */
    void removeByOneDayAndStatus(Date oldDate, String taskStatus);

    /**
     * 处理更新缓存的任务，主要是 新建的任务
     */
    void handleCsCacheTasks() throws Exception;
}
