/*
 * Declares the task store the rest of the program uses: adding, changing and removing tasks,
 * changing status in bulk, recording handlers, and lookups filtered by status, type, business id,
 * probe id and time. TaskPostgresDB in this document is its PostgreSQL implementation.
 */
package com.drarano.dview8.database.repository.task;

import com.drarano.dview8.common.model.task.Task;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TaskPersistence {
    Task queryTaskById(String taskId);

    void addTask(Task task);
    void addTasks(List<Task> tasks);

    void modifyTaskById(Task task);

    void batchUpdateTaskStatus(List<String> taskIds,String status);

    void removeTaskById(String taskIds);

    Task queryByTypeAndBusinessId(String type,String businessId);

    List<Task> selectBytaskIds(List<String> taskIds);

    List<Task> queryByStatus(String status);

    /**
     * In TaskPostgresDB, flag true keeps only the listed types and false excludes them. An empty
     * list applies no type filter in either case.
     */
    List<Task> queryByStatusAndTypes(String status,List<String> types,boolean flag);

    List<Task> queryByStatusAndType(String status,String type);

    List<Task> queryByStatusAndTypeAndProbeId(String status,String type,String probeId);

    void removeTaskByCreateTimeAndStatus(Date date,String status);

    void updateTaskStatus(String taskId, String status);

    /**
     * TaskPostgresDB returns the match with the oldest updateTime within a 15-minute look-back
     * before the given date, or null when nothing matches.
     */
    Task queryTaskByStatusAndProbeIdAndDate(String status,String probeId,Date date,List<String> taskTypes,boolean flag);

    List<Task> selectByStatusAndProbeId(String status,String proeid,String taskType);

    List<Task> selectByConditions(Map<String,Object> condition);

    void addHandler(List<String> taskIds,String handlerId);

    Task queryLastByTypeAndBusinessId(String type,String businessId);

    void updateTaskStatusByIds(List<String> taskIds, String taskStatus);

    /**
     * In TaskPostgresDB the int is placed into the SQL as the row limit, and the date is the
     * exclusive lower bound on updateTime.
     */
    List<Task> queryTaskByStatusAndProbeIdAndDate(String taskStatus, String probeId, Date nowDate, int update);
}
