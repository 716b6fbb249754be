/*
 * Converts report generator definitions between model and DTO, turning Dates into
 * epoch-millisecond timestamps going out and back into Dates coming in. Device ids of the form
 * deviceId_ifIndex are split into interface entries for the DTO, and for the wiredTopN report type
 * those entries are joined back into device ids when building the model. Scheduling fields are
 * copied only when present, and the schedule id may come from a nested schedule DTO or a plain id.
 */
package com.drarano.dview8.common.assembler.report;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.report.DeviceIdIndexDTO;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报表生成器DTO模型转换
 *
 */
public class ReportGeneratorDtoAssembler extends DViewDtoAssembler<ReportGeneratorDTO, ReportGenerator> {

	@Override
	public ReportGeneratorDTO toDto(ReportGenerator ele) {
		ReportGeneratorDTO dto = new ReportGeneratorDTO();
		dto.setGeneratorId(ele.getGeneratorId());
		dto.setReportName(ele.getReportName());
		dto.setType(ele.getType());
		dto.setDescription(ele.getDescription());
		dto.setUserId(ele.getUserId());
		dto.setExpired(ele.getExpired());
		dto.setTimeSpan(ele.getTimeSpan());
		if (!Utils.isEmpty(ele.getFrequency())) {
			dto.setFrequency(ele.getFrequency());
		}
		dto.setTimeInterval(ele.getTimeInterval());
		dto.setEmails(ele.getEmails());
		// The raw id list is passed through as well as being split into interface entries below.
		List<String> deviceIds = ele.getDeviceIds();
		dto.setDeviceIds(deviceIds);
		
		List<DeviceIdIndexDTO> deviceIdIndexDTOList = new ArrayList<>();
		if (! Utils.isEmpty(deviceIds)) {
			for (String devId : deviceIds) {
				DeviceIdIndexDTO deviceIdIndexDTO = new DeviceIdIndexDTO();
				// Splitting is at the first underscore: "sw01_12" gives device "sw01" and ifIndex
				// "12", "sw01_1_2" gives ifIndex "1_2", and an id with no underscore leaves
				// ifIndex unset.
				if (devId.contains("_")) {
					deviceIdIndexDTO.setDeviceId(devId.substring(0, devId.indexOf("_")));
					deviceIdIndexDTO.setIfIndex(devId.substring(devId.indexOf("_") + 1));
				} else {
					deviceIdIndexDTO.setDeviceId(devId);
				}
				deviceIdIndexDTOList.add(deviceIdIndexDTO);
			}
		}
		dto.setInterfaces(deviceIdIndexDTOList);
		if (ele.getStartTime() != null) {
			dto.setStartTime(ele.getStartTime().getTime());
		}
		if (ele.getEndTime() != null) {
			dto.setEndTime(ele.getEndTime().getTime());
		}
		dto.setCreator(ele.getCreator());
		dto.setStatus(ele.getStatus());
		dto.setContents(ele.getContents());
		// Update and create times are read without a null check, so both must be set on the model
		// or a NullPointerException is thrown.
		dto.setUpdateTime(ele.getUpdateTime().getTime());
		dto.setCreateTime(ele.getCreateTime().getTime());
		if (ele.getRecurrent() != null) {
			dto.setRecurrent(ele.getRecurrent());
		}
		if (ele.getNextExecuteTime() != null) {
			dto.setNextExecuteTime(ele.getNextExecuteTime().getTime());
		}
		if (ele.getScheduleId() != null) {
			dto.setScheduleId(ele.getScheduleId());
		}
		if (ele.getImmediatelyExecute() != null) {
			dto.setImmediatelyExecute(ele.getImmediatelyExecute());
		}
		if (ele.getSpecificDatestamp() != null) {
			dto.setSpecificDatestamp(ele.getSpecificDatestamp());
		}
		return dto;
	}

	@Override
	public ReportGenerator toModel(ReportGeneratorDTO dto) {
		ReportGenerator ele = new ReportGenerator();
		ele.setGeneratorId(dto.getGeneratorId());
		ele.setReportName(dto.getReportName());
		ele.setType(dto.getType());
		ele.setDescription(dto.getDescription());
		ele.setUserId(dto.getUserId());
		ele.setExpired(dto.getExpired());
		ele.setTimeSpan(dto.getTimeSpan());
		ele.setTimeInterval(dto.getTimeInterval());
		ele.setEmails(dto.getEmails());
		// Immediate execution starts false and is replaced only if the DTO carries a non-null
		// value further down.
		ele.setImmediatelyExecute(false); // 默认不立即执行
		if (dto.getNextExecuteTime() != null) {
			ele.setNextExecuteTime(new Date(dto.getNextExecuteTime()));
		}
		ele.setDeviceIds(dto.getDeviceIds());
		// For wiredTopN, matched ignoring case, the DTO's device ids are replaced by ids rebuilt
		// from the interface list, so device "sw01" with ifIndex "12" becomes "sw01_12", and a
		// null or empty interface list gives an empty id list.
		if ("wiredTopN".equalsIgnoreCase(dto.getType())) {
			List<DeviceIdIndexDTO> interfaces = dto.getInterfaces();
			if (Utils.isEmpty(interfaces)) {
				interfaces = new ArrayList<>();
			}
			List<String> deviceIds = new ArrayList<>();
			for (DeviceIdIndexDTO deviceIdIndexDTO : interfaces) {
				String deviceId = deviceIdIndexDTO.getDeviceId();
				String index = deviceIdIndexDTO.getIfIndex();
				deviceIds.add(deviceId + "_" + index);
			}
			ele.setDeviceIds(deviceIds);
		}
		
		if (dto.getStartTime() != null) {
			ele.setStartTime(new Date(dto.getStartTime()));
		}
		if (dto.getEndTime() != null) {
			ele.setEndTime(new Date(dto.getEndTime()));
		}
		if (dto.getNextExecuteTime() != null) {
			ele.setNextExecuteTime(new Date(dto.getNextExecuteTime()));
		}
		ele.setFrequency(dto.getFrequency());
		ele.setCreator(dto.getCreator());
		ele.setStatus(dto.getStatus());
		ele.setContents(dto.getContents());
		// Update and create timestamps are copied only when present on the DTO.
		if (dto.getUpdateTime() != null) {
			ele.setUpdateTime(new Date(dto.getUpdateTime()));
		}
		if (dto.getCreateTime() != null) {
			ele.setCreateTime(new Date(dto.getCreateTime()));
		}
		if (dto.getRecurrent() != null) {
			ele.setRecurrent(dto.getRecurrent());
		}
		if (dto.getImmediatelyExecute() != null) {
			ele.setImmediatelyExecute(dto.getImmediatelyExecute());
		}
		// 仅在非立即执行时设置指定时间戳
		if (dto.getImmediatelyExecute() != null && !dto.getImmediatelyExecute()) {
			ele.setSpecificDatestamp(dto.getSpecificDatestamp());
		}
		
		if (dto.getScheduleDto() != null) {
			ele.setScheduleId(dto.getScheduleDto().getId());
		}
		// A non-empty plain schedule id overrides any id taken from the nested schedule DTO just
		// above.
		if (! Utils.isEmpty(dto.getScheduleId()))
			ele.setScheduleId(dto.getScheduleId());
		return ele;
	}

}
