/*
 * Marks a stored task as waiting for probe handling. It reloads the task by id and rewrites its
 * status and update time.
 */
package com.drarano.dview8.coreserver.service.maintenance.impl;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerMaintenanceToolService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CoreServerMaintenanceToolServiceImpl implements CoreServerMaintenanceToolService {

    @Autowired
    private TaskDBService taskDBService;
    
    @Override
    public void addPingNorthJob(Task task) {
        String taskId=task.getTaskId();
        Task task2=taskDBService.queryTaskById(taskId);
        // An id with no stored row is ignored. Only the reloaded row is written, so other fields
        // of the passed task are not saved.
        if(task2!=null){
            task2.setTaskStatus(TaskStatus.WAIT_PROBE_HANDLE.getValue());
            task2.setUpdateTime(new Date());
            taskDBService.modifyTaskById(task2);
        }
    }

}
