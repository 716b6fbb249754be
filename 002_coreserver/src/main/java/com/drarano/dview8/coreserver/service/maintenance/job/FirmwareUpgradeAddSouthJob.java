/*
 * Processes firmware-upgrade results reported from devices and moves each matching ConfigTask
 * forward. handle walks the job's DeviceConfigResult list, finds each ConfigTask, and maps the
 * delivery status to a task status through BatchConfigParser. A successful result then leads
 * either to a manual-reboot wait or to a "Firmware Reboot" schedule entry. A failed result ends
 * the task, logs it and saves it. postHandle then writes the Boolean outcome to the stored Task
 * and moves failed jobs to the failure store.
 */
package com.drarano.dview8.coreserver.service.maintenance.job;

import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmwareUpgradeAddSouthJob extends CoreServerJob<SingleExecutionConfigResult, Boolean>{

    private static final Logger logger = LoggerFactory.getLogger(FirmwareUpgradeAddSouthJob.class);
    
    /**
     * Stored task record that postHandle reads back by task id and updates with the job outcome.
     */
    private TaskDBService dataServerTaskService;
    private FailureTaskDBService failureTaskDBService;
    
    private ConfigTaskDBService configTaskDBService;
    private ScheduleTaskDBService scheduleTaskDBService;
    private DeviceDBService deviceDBService;
    
    /**
     * Accepts every job, so only handle's own null and empty checks filter the content.
     */
    @Override
    public boolean check() {
        return true;
    }
    
    @Override
    public Boolean handle() {
        
        SingleExecutionConfigResult jobContent = getJobContent();

        // Returning false here makes postHandle mark the job FAILED and move it to the failure
        // store.
        if (null == jobContent || Utils.isEmpty(jobContent.getConfigResults())) {
            return false;
        }

        // The double cast through a raw List reads the results as DeviceConfigResult, so an
        // element of another type throws ClassCastException inside this loop.
        for (DeviceConfigResult result : (List<DeviceConfigResult>) (List) jobContent.getConfigResults()) {
        	
        	String deviceIp = result.getDeviceIp();
        	
        	if(LogPrint.LogFirmware) {
        		logger.info("[TaskResult @ FirmwareUpgrade] IP:{},devId:{},TaskResult:{}",
        				deviceIp, result.getDeviceId(), Utils.obj2JsonStr(result));
        	}
        	
            ConfigTask task = configTaskDBService.queryConfigTaskById(result.getConfigScheduleId());
            // A result without a ConfigTask is skipped, and the remaining results are still
            // handled.
            if (null == task) {
                logger.error("ConfigTask:{} not found.", result.getConfigScheduleId());
                continue;
            }

            // SNMP_Done only means the command reached the device. The loop continues, so
            // configSuccess is not read. A device that fetched the file while answering the
            // command reports it after TFTP_Done; by then the task may have ended, and stays so.
            if ("SNMP_Done".equals(result.getDeliverStatus())) {
                // A task whose status is "3" keeps that status.
                if (!"3".equals(task.getStatus())) {
                    BatchConfigParser.setFwTaskStatus(task,result, 
                		"Running","File Uploading");
                }
                continue;
            }
            else if ("SNMP_Failed".equals(result.getDeliverStatus())) {
            	// Only the first failed message is shown; for example, "timeout" becomes "Command
            	// Sending Failed(timeout)". This branch and the TFTP_Failed branch fall through to
            	// the configSuccess check below.
            	BatchConfigParser.setFwTaskStatus(task,result, 
                		"Failed", 
                    String.format("%s(%s)", "Command Sending Failed", result.getFailedMessages().get(0)));
            }
            else if ("TFTP_Failed".equals(result.getDeliverStatus())) {
            	BatchConfigParser.setFwTaskStatus(task,result, 
                		"Failed", "File Uploading Failed");
            }
            else if ("TFTP_Done".equals(result.getDeliverStatus())) {
                // The status is renamed to "Done" before the configSuccess check, so the device
                // log recorded below stores "Done".
                result.setDeliverStatus("Done");
            }
            
            Boolean configSuccess = result.getConfigSuccess();
            // Boolean.TRUE.equals and Boolean.FALSE.equals leave a null configSuccess untouched,
            // so the task keeps only the status set above.
            if (Boolean.TRUE.equals(configSuccess)) {
            	BatchConfigParser.setFwTaskStatus(task,result, 
                		"Running", "File Upload Completed");
            	handleUpgradeCompletion(task, result);
            }
            else if(Boolean.FALSE.equals(configSuccess)) {
            	
            	// The task is ended and the device log recorded before updateConfigTask, so the
            	// saved row holds the final state.
            	FirmwareResultParser.endFirmwareUpdgradeTask(task, false);
            	
            	BatchConfigParser.recordDeviceConfigLog(task, Lists.newArrayList(result));
            	
            	configTaskDBService.updateConfigTask(task);
            	
            	if(LogPrint.LogFirmware) {
            		logger.info("[TaskResult @ FirmwareUpgrade] IP:{},devId:{},End task and update config task status:{}",
            				deviceIp, result.getDeviceId(), Utils.obj2JsonStr(task));
            	}
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Picks the path from the reboot type: "System" gets a delayed reboot schedule entry, and any
     * other value ends the task waiting for a manual reboot.
     */
    private void handleUpgradeCompletion(ConfigTask task, DeviceConfigResult result) {
    	
    	if(!"System".equals(task.getRebootType())) {
    		//Firmware upgrade on Manual mode.
    		
    		try {
    			// Blocks the job thread for 90 000 ms before the task is marked; an interruption
    			// is printed and processing goes on.
    			Thread.sleep(90000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    		String message = "Upgrading: Waiting to reboot manually";
    		
    		result.setDeliverStatus(message);
        	result.setConfigSuccess(true);   	
        	
        	BatchConfigParser.setFwTaskStatus(task, result, "Upgrading: Waiting to reboot manually", message);
    		
        	// Ends the firmware task with the same false flag as the failure path in handle,
        	// although configSuccess is set to true just above.
        	FirmwareResultParser.endFirmwareUpdgradeTask(task, false);
        		
        	BatchConfigParser.recordDeviceConfigLog(task, Lists.newArrayList(result));
        	
        	configTaskDBService.updateConfigTask(task);
        	
        	if(LogPrint.LogFirmware) {
        		logger.info("[FirmwareUpgarde @ WaitingToReboot] IP:{},devId:{},Waiting to reboot manually:{}",
        				result.getDeviceIp(), result.getDeviceId(), Utils.obj2JsonStr(task));
        	}
    		
    		return; 
    	}
    	
		// 271 seconds, so a result handled at 10:00:00 schedules the reboot for 10:04:31.
		int seconds = 60 * 4 + 31;
    	
    	BatchConfigParser.setFwTaskStatus(task,result, 
            		"Running", "Reboot Task Created");
    	
    	Date nowTime = new Date();
    	
    	String businessType = "Firmware Reboot";
    	
    	// A config task has at most one "Firmware Reboot" entry here: an existing one is
    	// reactivated with status "1" and given a new date rather than duplicated.
    	ScheduleTaskInfo scheduleTask = this.scheduleTaskDBService
    			.queryByBusiness(task.getConfigTaskId(), businessType);
    	
    	if(null != scheduleTask) {
    		
    		scheduleTask.setStatus("1");
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(nowTime);
    		calendar.add(Calendar.SECOND, seconds);
    		scheduleTask.setSpecificDate(calendar.getTime());
    		scheduleTask.setUpdateTime(nowTime);
    		
    		this.scheduleTaskDBService.updateScheculeTask(scheduleTask);
    		
    		if(LogPrint.LogFirmware) {
        		logger.info("[FirmwareUpgarde @ CreateRebootTask] IP:{},devId:{},Update schedule task:{}",
        				result.getDeviceIp(), result.getDeviceId(), Utils.obj2JsonStr(scheduleTask));
        	}
    		
    		return;
    	}

    	// The device-reported execute time is stored as the new entry's last execution time
    	// through Utils.convertString2Date.
    	String time = result.getExecuteTime();

    	Calendar time2 = Calendar.getInstance();
    	time2.setTime(nowTime);
    	scheduleTask = new ScheduleTaskInfo();
    	// A fresh UUID keys the new schedule entry, and businessId links it back to the config
    	// task.
    	scheduleTask.setId(Utils.getUUID());
    	scheduleTask.setBusinessName(task.getTaskName()+"_"+businessType);
    	scheduleTask.setBusinessType(businessType);
    	scheduleTask.setStatus("1");
    	scheduleTask.setBussinessFunction(task.getFunction()+"_"+businessType);
    	scheduleTask.setBusinessId(task.getConfigTaskId());
    	scheduleTask.setLastExeceuteTime(Utils.convertString2Date(time));
    	scheduleTask.setCreateTime(nowTime);
    	scheduleTask.setUpdateTime(nowTime);
    	time2.add(Calendar.SECOND, seconds);
    	scheduleTask.setSpecificDate(time2.getTime());
    	
    	this.scheduleTaskDBService.create(scheduleTask);
    	
    	if(LogPrint.LogFirmware) {
    		logger.info("[FirmwareUpgarde @ CreateRebootTask] IP:{},devId:{},Add schedule task:{}",
    				result.getDeviceIp(), result.getDeviceId(), Utils.obj2JsonStr(scheduleTask));
    	}
	}

	/**
	 * Treats a null or false result as failure. That marks both the in-memory job and the stored
	 * record FAILED, while success is written only to the stored record. The message and result
	 * are copied either way.
	 */
	@Override
    public void postHandle(Boolean ret) {
        Task task = getJob();
        String taskId = task.getTaskId();
        Task taskfromMongoDB = dataServerTaskService.queryTaskById(taskId);
        if (taskfromMongoDB != null) {
            if (ret == null || !ret.booleanValue()) {
                task.setTaskStatus(TaskStatus.FAILED.getValue());
                taskfromMongoDB.setTaskStatus(TaskStatus.FAILED.getValue());
            } else {
                taskfromMongoDB.setTaskStatus(TaskStatus.SUCCESS.getValue());
            }
            taskfromMongoDB.setErrorMessage(getMsg());
            taskfromMongoDB.setUpdateTime(new Date());
            taskfromMongoDB.setResult(task.getResult());
            dataServerTaskService.modifyTaskById(taskfromMongoDB);
        }

        // Runs even when the stored task was not found, so a failed job is still handed to the
        // failure store with the "South" label.
        if (ret == null || !ret.booleanValue()) {
            failureTaskDBService
                    .moveTask2FailureTaskWithCheck(task, "South");
        }
    }

    /**
     * These setters supply the database services, which handle and postHandle use without null
     * checks, so all of them must be set before the job runs.
     */
    public TaskDBService getDataServerTaskService() {
        return dataServerTaskService;
    }

    public void setDataServerTaskService(TaskDBService dataServerTaskService) {
        this.dataServerTaskService = dataServerTaskService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

	public ConfigTaskDBService getConfigTaskDBService() {
		return configTaskDBService;
	}

	public void setConfigTaskDBService(ConfigTaskDBService configTaskDBService) {
		this.configTaskDBService = configTaskDBService;
	}

	public ScheduleTaskDBService getScheduleTaskDBService() {
		return scheduleTaskDBService;
	}

	public void setScheduleTaskDBService(ScheduleTaskDBService scheduleTaskDBService) {
		this.scheduleTaskDBService = scheduleTaskDBService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}	
}
