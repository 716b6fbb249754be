/*
 * Polls the task table until tasks reach a final status or the allowed number of attempts runs
 * out, sleeping a fixed interval between checks. The constructor stores the instance in a static
 * field, so static callers use getInstance to reach the component and its injected task service.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskMgrUtils {
	
	private static final Logger log = LoggerFactory.getLogger(TaskMgrUtils.class);
	private static volatile TaskMgrUtils  taskMgrProvider;
	

	@Autowired
	private TaskDBService taskDBService;
	
    /**
     * Each construction, including Spring's, replaces the shared instance with itself.
     */
    private TaskMgrUtils(){
        taskMgrProvider = this;
    }

    /**
     * Double-checked locking on the volatile field: the unsynchronized read is the fast path, and
     * the second check inside the lock stops two threads from both creating an instance.
     */
    public static TaskMgrUtils getInstance(){
        if(taskMgrProvider== null){
            synchronized (TaskMgrUtils.class){
                if(taskMgrProvider== null){
                	taskMgrProvider=new TaskMgrUtils();
                }
            }
        }
        return taskMgrProvider;
    }
    
    public Result<List<String>> handlerSubmitTasks(List<Task> input){
    	List<String> taskIds = new ArrayList<>();
        return Utils.success(taskIds);
	}

    /**
     * 同步等待任务执行结果
     * 
     * @param taskIds
     * @param waitingTimes
     * @param waitingInterval
     * @return success / failed
     */
	public String syncWaitTaskResults(List<String> taskIds, int waitingTimes, long waitingInterval) {
		String result = "failed";

        boolean isEnded = false;
		// The sleep comes before each query, so at most waitingTimes queries run. With
		// waitingTimes 3 and an interval of 1000 ms, tasks that are all SUCCESS at the second
		// query return "success" after about 2 s, and waitingTimes 0 returns "failed" with no
		// query.
		for (int i = 0; i < waitingTimes && !isEnded; i++) {
			try {
				Thread.sleep(waitingInterval);
			} catch (InterruptedException e) {
			}

			List<Task> tasks = taskDBService.queryBytaskIds(taskIds);
			if (Utils.isEmpty(tasks)) {
				break;
			}

			// Only all-SUCCESS ends the wait; a task in any other status, including a failed one,
			// keeps the loop polling until the attempts run out.
			boolean isAllSuccess = true;
			for(Task task :tasks) {
				String status = task.getTaskStatus();
				if (!TaskStatus.SUCCESS.getValue().equalsIgnoreCase(status)) {
					isAllSuccess = false;
				}
			}
			
			if (isAllSuccess) {
				isEnded = true;
				result = "success";
			}
		}

		return result;
	}
	
	public Result<String> syncWaitTaskResult(String taskId, int waitingTimes, long waitingInterval) {
		Result<String> rs = Utils.failed("Timeout error.");;
		
		boolean isEnded = false;
		Task dbTask = taskDBService.queryTaskById(taskId);
		String status = "";
		
		try{
			if (dbTask == null) {
				return Utils.failed("Task dose not exist.");
			}
			
			// The status is checked before any sleep, so a task that is already SUCCESS or FAILED
			// returns without waiting.
			status = dbTask.getTaskStatus();
			for (int i = 0; i < waitingTimes && !isEnded; i++) {
				if (TaskStatus.SUCCESS.getValue().equalsIgnoreCase(status) || TaskStatus.FAILED.getValue().equalsIgnoreCase(status)) {
					isEnded = true;
				}

				if (!isEnded) {
					Thread.sleep(waitingInterval);
					dbTask = taskDBService.queryTaskById(taskId);
					status = dbTask.getTaskStatus();
				}
			}
		}catch(Exception e) {
			log.error("Synchronized query task(taskId: {}) execution results error --{}", taskId, e.getMessage());
			return Utils.failed("Synchronized query task error.");
		}

		if (isEnded) {
			if (TaskStatus.SUCCESS.getValue().equalsIgnoreCase(status)) {
				rs = Utils.success(null);
			} else if (TaskStatus.FAILED.getValue().equalsIgnoreCase(status)) {
				rs = Utils.failed(dbTask.getErrorMessage());
			} else {
				rs.setValue("Timeout error.");
			}
		}

		return rs;
	}

}
