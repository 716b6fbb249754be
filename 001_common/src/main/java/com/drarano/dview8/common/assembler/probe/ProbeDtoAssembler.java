/*
 * Copies probe status and resource figures between the probe model and its DTO field by field.
 * Going out, update and create dates gain epoch-millisecond timestamps alongside the dates; coming
 * in, dates are copied as dates and the timestamps are not read. The two directions cover
 * different sets of fields, so a round trip does not keep every value.
 */
package com.drarano.dview8.common.assembler.probe;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.model.probe.Probe;

/**
 * 探针信息DTO转换
 *
 */
public class ProbeDtoAssembler extends DViewDtoAssembler<ProbeDTO, Probe> {

	@Override
	public ProbeDTO toDto(Probe ele) {
		ProbeDTO dto = new ProbeDTO();
		dto.setAssociationCode(ele.getAssociationCode());
		dto.setCanManagedDeviceCount(ele.getCanManagedDeviceCount());
		dto.setCpuUsage(ele.getCpuUsage());
		dto.setDiscoverDeviceCount(ele.getDiscoverDeviceCount());
		dto.setDiskUsage(ele.getDiskUsage());
		dto.setIp(ele.getIp());
		dto.setLocation(ele.getLocation());
		dto.setManagedDeviceCount(ele.getManagedDeviceCount());
		dto.setMemoryUsage(ele.getMemoryUsage());
		dto.setOsName(ele.getOsName());
		dto.setPort(ele.getPort());
		dto.setProbeId(ele.getProbeId());
		dto.setProbeName(ele.getProbeName());
		dto.setSysDescription(ele.getSysDescription());
		dto.setCurrentRxTraffic(ele.getCurrentRxTraffic());
		dto.setCurrentTxTraffic(ele.getCurrentTxTraffic());
		dto.setUpdateTime(ele.getUpdateTime());
		// Timestamps are set only for non-null dates, so a probe that has never been updated keeps
		// an unset update timestamp.
		if (ele.getUpdateTime() != null) {
			dto.setUpdateTimeTimestamp(ele.getUpdateTime().getTime());
		}
		dto.setCreateTime(ele.getCreateTime());
		if (ele.getCreateTime() != null) {
			dto.setCreateTimeTimestamp(ele.getCreateTime().getTime());
		}
		dto.setVersionUpdateTime(ele.getVersionUpdateTime());
		dto.setIsOnline(ele.getIsOnline());
		dto.setIsEnable(ele.getIsEnable());
		dto.setUpgradeStatus(ele.getUpgradeStatus());
		dto.setSource(ele.getSource());
		return dto;
	}

	@Override
	public Probe toModel(ProbeDTO dto) {
		Probe ele = new Probe();
		ele.setAssociationCode(dto.getAssociationCode());
		ele.setCanManagedDeviceCount(dto.getCanManagedDeviceCount());
		ele.setCpuUsage(dto.getCpuUsage());
		ele.setDiscoverDeviceCount(dto.getDiscoverDeviceCount());
		ele.setDiskUsage(dto.getDiskUsage());
		ele.setIp(dto.getIp());
		ele.setLocation(dto.getLocation());
		ele.setManagedDeviceCount(dto.getManagedDeviceCount());
		ele.setMemoryUsage(dto.getMemoryUsage());
		ele.setOsName(dto.getOsName());
		ele.setPort(dto.getPort());
		ele.setProbeId(dto.getProbeId());
		ele.setProbeName(dto.getProbeName());
		// Status is read from the DTO here although the model-to-DTO direction never writes it.
		ele.setStatus(dto.getStatus());
		ele.setSysDescription(dto.getSysDescription());
		ele.setCurrentRxTraffic(dto.getCurrentRxTraffic());
		ele.setCurrentTxTraffic(dto.getCurrentTxTraffic());
		// The DTO's Date fields are used directly, and its timestamp fields are ignored in this
		// direction.
		ele.setUpdateTime(dto.getUpdateTime());
		ele.setCreateTime(dto.getCreateTime());
		ele.setVersionUpdateTime(dto.getVersionUpdateTime());
		ele.setIsOnline(dto.getIsOnline());
		ele.setIsEnable(dto.getIsEnable());
		ele.setUpgradeStatus(dto.getUpgradeStatus());
		ele.setSource(dto.getSource());
		// The four service ports are taken only from the DTO, and the DTO built by the other
		// method has none of them filled from the model.
		ele.setSflowPort(dto.getSflowPort());
		ele.setSyslogPort(dto.getSyslogPort());
		ele.setTftpPort(dto.getTftpPort());
		ele.setTrapPort(dto.getTrapPort());
		return ele;
	}

}
