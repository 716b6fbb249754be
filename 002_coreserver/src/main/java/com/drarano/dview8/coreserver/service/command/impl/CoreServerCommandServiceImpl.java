/*
 * Wraps each command payload and its task in a job object and submits it to one of two Spring
 * thread pools. North-bound jobs go to the executor bean named cs_north and south-bound jobs to
 * cs_south. Every job gets the same two task database services, which its postHandle uses to write
 * the task's status back and to move failed tasks aside. North methods refuse a null payload, log
 * the task id and type, and submit nothing. South methods submit a job even when the payload is
 * null. Each call returns as soon as the job is queued, without waiting for it to run.
 */
package com.drarano.dview8.coreserver.service.command.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.ToolCommand;
import com.drarano.dview8.common.model.mib.QuickComplexConfigWork;
import com.drarano.dview8.common.model.mib.SnmpImmediate;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.coreserver.service.command.CoreServerCommandService;
import com.drarano.dview8.coreserver.service.command.job.CommandSendNorthJob;
import com.drarano.dview8.coreserver.service.command.job.CommandSendSouthJob;
import com.drarano.dview8.coreserver.service.command.job.DeviceDataCommandSendNorthJob;
import com.drarano.dview8.coreserver.service.command.job.DeviceDataCommandSendSouthJob;
import com.drarano.dview8.coreserver.service.command.job.QuickComplexConfigSendNorthJob;
import com.drarano.dview8.coreserver.service.command.job.SnmpCommandSendNorthJob;
import com.drarano.dview8.coreserver.service.command.job.SnmpCommandSendSouthJob;
import com.drarano.dview8.coreserver.service.command.job.SnmpWorkSendSouthJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CoreServerCommandServiceImpl implements CoreServerCommandService {

    private static final Logger logger = LoggerFactory.getLogger(CoreServerCommandServiceImpl.class);

    /**
     * Pool shared by all north-bound jobs. It is resolved by bean name, so a bean called cs_north
     * must exist in the Spring context.
     */
    @Resource(name = "cs_north")
    private ThreadPoolTaskExecutor northExecutor;
    
    /**
     * Pool shared by all south-bound jobs, resolved from the bean named cs_south.
     */
    @Resource(name = "cs_south")
    private ThreadPoolTaskExecutor southExecutor;

    /**
     * Passed to every job so that it can reload and update the stored task row after it runs.
     */
    @Autowired
    private TaskDBService          taskDBService;
    
    /**
     * Passed to every job so that a failed task can be moved to the failure store.
     */
    @Autowired
    private FailureTaskDBService failureTaskDBService;
    
    @Override
    public void sendCommandNorthJob(ToolCommand command, Task task) {
        // A null command ends the call here, so no job runs and this class writes no status for
        // the task.
        if(command == null) {
            logger.error("No command is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        CommandSendNorthJob job = new CommandSendNorthJob();
        job.setJob(task);
        job.setJobContent(command);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        // The Future returned by submit is discarded, so an exception thrown out of the job does
        // not reach this caller.
        northExecutor.submit(job);
    }

    @Override
    public void sendCommandSouthJob(ToolCommand command, Task task) {
        // There is no null check here: a null command becomes the job content, just as the
        // observer forwards null for an empty result.
        CommandSendSouthJob job = new CommandSendSouthJob();
        job.setJob(task);
        job.setJobContent(command);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
    }

    @Override
    public void sendSnmpCommandNorthJob(SnmpImmediate immediate, Task task) {
        if (immediate == null) {
            logger.error("No command is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        SnmpCommandSendNorthJob job = new SnmpCommandSendNorthJob();
        job.setJob(task);
        job.setJobContent(immediate);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }

    @Override
    public void sendSnmpCommandSouthJob(SnmpReturn sr, Task task) {
        SnmpCommandSendSouthJob job = new SnmpCommandSendSouthJob();
        job.setJob(task);
        job.setJobContent(sr);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
    }

    @Override
    public void sendCommandNorthJob(DeviceDataGet get, Task task) {
        if (get == null) {
            logger.error("No command is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        DeviceDataCommandSendNorthJob job = new DeviceDataCommandSendNorthJob();
        job.setJob(task);
        job.setJobContent(get);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }

    @Override
    public void sendCommandSouthJob(DeviceMonitorsSet set, Task task) {
        // The job's handle reformats the returned device data before postHandle writes the status.
        DeviceDataCommandSendSouthJob job = new DeviceDataCommandSendSouthJob();
        job.setJob(task);
        job.setJobContent(set);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
    }

    @Override
    public void sendQuickComplexConfigSouthJob(JSONObject object, Task task) {
        // South-bound quick complex config uses SnmpWorkSendSouthJob with the raw JSONObject as
        // content. The north-bound side uses a typed QuickComplexConfigWork instead.
        SnmpWorkSendSouthJob job = new SnmpWorkSendSouthJob();
        job.setJob(task);
        job.setJobContent(object);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
    }

    @Override
    public void sendQuickComplexConfigNorthJob(QuickComplexConfigWork work, Task task) {
        // A null work object is logged with the task id and type, and no job is queued.
        if (work == null) {
            logger.error("No command is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        QuickComplexConfigSendNorthJob job = new QuickComplexConfigSendNorthJob();
        job.setJob(task);
        job.setJobContent(work);
        job.setTaskDBService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }
}
