/*
 * Converts tasks between model and DTO. toDto passes most fields through the DTO constructor, then
 * sets the two Dates, their epoch-millisecond forms and the version. toModel copies the fields
 * back through setters, reading only the Date fields and ignoring the millisecond copies.
 */
package com.drarano.dview8.common.assembler.task;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.task.TaskDTO;
import com.drarano.dview8.common.model.task.Task;

public class TaskDtoAssembler extends DViewDtoAssembler<TaskDTO, Task>{

	@Override
	public TaskDTO toDto(Task task) {
		// These arguments are positional, so their order must match the constructor's parameters.
		// Two values of the same type placed in the wrong order would still compile and end up in
		// the wrong fields.
		TaskDTO taskDTO = new TaskDTO(task.getTaskId(),
									  task.getProbeId(),
									  task.getTaskType(),
									  task.getTaskStatus(),
									  task.getRunStatus(),
									  task.getExecuteTime(),
									  task.getExpireTime(),
									  task.getContext(),
									  task.getResult(),
									  task.getErrorCode(),
									  task.getErrorMessage(),
									  task.getBusinessId(),
									  task.getDeleteTime());
		taskDTO.setCreateTime(task.getCreateTime());
		// The millisecond value is set only for a non-null Date, so a missing createTime leaves it
		// at its default. For example, a time 1.5 seconds after the epoch gives 1500.
		if(task.getCreateTime() != null){
			taskDTO.setCreateTimeTimestamp(task.getCreateTime().getTime());	
		}
		taskDTO.setUpdateTime(task.getUpdateTime());
		if(task.getUpdateTime() != null){
			taskDTO.setUpdateTimeTimestamp(task.getUpdateTime().getTime());
		}
		taskDTO.setTaskVersion(task.getTaskVersion());
		return taskDTO;
	}

	@Override
	public Task toModel(TaskDTO taskDto) {
		Task task = new Task();
		task.setContext(taskDto.getContext());
		task.setErrorCode(taskDto.getErrorCode());
		task.setErrorMessage(taskDto.getErrorMessage());
		task.setExecuteTime(taskDto.getExecuteTime());
		task.setExpireTime(taskDto.getExpireTime());
		task.setProbeId(taskDto.getProbeId());
		task.setRunStatus(taskDto.getRunStatus());
		task.setTaskId(taskDto.getTaskId());
		task.setTaskStatus(taskDto.getTaskStatus());
		task.setTaskType(taskDto.getTaskType());
		task.setResult(taskDto.getResult());
		task.setBusinessId(taskDto.getBusinessId());
		task.setDeleteTime(taskDto.getDeleteTime());
		task.setCreateTime(taskDto.getCreateTime());
		task.setUpdateTime(taskDto.getUpdateTime());
		task.setTaskVersion(taskDto.getTaskVersion());
		return task;
	}
	

}
