/*
 * Contract for storing, querying, updating and deleting tasks by id, status, type, business id,
 * probe and date. Most methods act on one status or a list of ids, and several offer both
 * single-type and type-list filters, where a flag chooses whether the listed types are included or
 * excluded.
 */
package com.drarano.dview8.database.service.task;

import com.drarano.dview8.common.model.task.Task;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TaskDBService {

	Task queryTaskById(String taskId);

	void addTask(Task task);

	void addTasks(List<Task> task);

	void batchModifyTaskStatus(List<String> ids, String status);

	void removeTaskById(String taskId);

	/**
	 * This takes the business id first and then the type; the method below takes them in the
	 * opposite order.
	 */
	Task queryByTypeAndBusinessId(String businessId, String type);

	void modifyTaskById(Task task);

	List<Task> queryBytaskIds(List<String> ids);

	List<Task> queryByStatus(String status);
	
	/**
	 * The containTypes flag chooses whether the types list is used for inclusion or exclusion.
	 */
	List<Task> queryByStatusAndTypes(String status,List<String> types,boolean containTypes);

	List<Task> queryByStatusAndType(String status, String type);

	List<Task> queryByStatusAndTypeAndProbeId(String status, String type,String probeId);

	void removeTaskByOneDayAndStatus(Date oneDay,String status);

	void modifyTaskStatus(String taskId, String status);
	
	Task queryTaskByStatusAndProbeIdAndDate(String status, String probeId,Date date,List<String> type,boolean containType);
	
	List<Task> queryByStatusAndProbeId(String status, String probeId, String type);
	
	List<Task> queryByConditions(Map<String,Object> conditions);
	
	void addHandler(List<String> ids,String handler);
	
	/**
	 * The type comes first here, unlike queryByTypeAndBusinessId.
	 */
	Task queryLastByTypeAndBusinessId(String type, String businessId);

	void modifyTaskStatusByIds(List<String> ids, String status);
	
	List<Task> queryTaskByStatusAndProbeIdAndDate(String status, String probeId,Date date,int max);
}
