/*
 * Converts a device's running-process record between model and DTO. toModel decides on each call
 * whether to set the id and the creation times.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.RunProcessDTO;
import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;

import org.bson.types.ObjectId;

public class RunProcessDtoAssembler extends DViewDtoAssembler<RunProcessDTO, RunProcess> {
	
	/**
	 * A model without an id throws NullPointerException at getId().toString(), and createTime is
	 * not carried into the DTO.
	 */
	@Override
	public RunProcessDTO toDto(RunProcess model) {
		
		RunProcessDTO dto = new RunProcessDTO();
		dto.setId(model.getId().toString());
		dto.setDeviceId(model.getDeviceId());
		dto.setProcessIndex(model.getProcessIndex());
		dto.setProcessId(model.getProcessId());
		dto.setName(model.getName());
		dto.setType(model.getType());
		dto.setPath(model.getPath());
		dto.setStatus(model.getStatus());
		dto.setCpuUsageTime(model.getCpuUsageTime());
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setParameters(model.getParameters());
		return dto;
	}

	@Override
	public RunProcess toModel(RunProcessDTO dto) {
		RunProcess model = new RunProcess();
		
		// An id that Utils.isEmpty reports as empty is skipped, which leaves the model id unset.
		if (!Utils.isEmpty(dto.getId())){
			model.setId(dto.getId());
		}
		model.setDeviceId(dto.getDeviceId());
		model.setProcessIndex(dto.getProcessIndex());
		model.setProcessId(dto.getProcessId());
		model.setName(dto.getName());
		model.setType(dto.getType());
		model.setPath(dto.getPath());
		model.setStatus(dto.getStatus());
		model.setCpuUsageTime(dto.getCpuUsageTime());
		model.setParameters(dto.getParameters());
		// Both time fields are set only for a positive timestamp, read as epoch milliseconds. A
		// value of 0 leaves createTimestamp and createTime at the defaults of a new RunProcess.
		if (dto.getCreateTimestamp() > 0){
			model.setCreateTime(new Date(dto.getCreateTimestamp()));
			model.setCreateTimestamp(dto.getCreateTimestamp());
		}
		
		return model;
	}

}
