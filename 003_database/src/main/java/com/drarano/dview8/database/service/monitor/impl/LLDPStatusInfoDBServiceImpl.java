/*
 * Spring service that stores and reads LLDP status records per device through
 * LLDPStatusInfoPersistence. Apart from dropData, each method checks for empty input, makes one
 * persistence call and otherwise returns a fixed value. That value is null from the single-device
 * and unfiltered multi-device queries, a new empty list from the filtered overload, 0 from
 * deletion, and the argument itself from the two insert methods.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.LLDPStatusInfoPersistence;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LLDPStatusInfoDBServiceImpl implements LLDPStatusInfoDBService {
	
	@Autowired
	private LLDPStatusInfoPersistence lldpStatusInfoPersistence;

	@Override
	public LLDPStatusInfo add(LLDPStatusInfo lldpStatusInfo) {
		if(lldpStatusInfo == null) {
			return lldpStatusInfo;
		}
		return lldpStatusInfoPersistence.insert(lldpStatusInfo);
	}
	
	@Override
	public List<LLDPStatusInfo> adds(List<LLDPStatusInfo> lldpStatusInfoList) {
		// An empty list is returned as the same reference, and batchInsert is not called.
		if(Utils.isEmpty(lldpStatusInfoList)) {
			return lldpStatusInfoList;
		}
		return lldpStatusInfoPersistence.batchInsert(lldpStatusInfoList);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIdList) {
		if(Utils.isEmpty(deviceIdList)) {
			return 0;
		}
		return lldpStatusInfoPersistence.deleteByDeviceIds(deviceIdList);
	}

	@Override
	public List<LLDPStatusInfo> queryByDeviceId(String deviceId) {
		if(Utils.isEmpty(deviceId)) {
			return null;
		}
		return lldpStatusInfoPersistence.selectByDeviceId(deviceId);
	}

	@Override
	public List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds) {
		// Null here, while the filterFields overload below returns an empty list for the same
		// input.
		if(Utils.isEmpty(deviceIds)) {
			return null;
		}
		return lldpStatusInfoPersistence.selectByDeviceIds(deviceIds);
	}
	
	@Override
	public List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds, String... filterFields) {
		if(Utils.isEmpty(deviceIds)) {
			return new ArrayList<>();
		}
		return lldpStatusInfoPersistence.queryByDeviceIds(deviceIds, filterFields);
	}

	@Override
	public void dropData() {
		lldpStatusInfoPersistence.dropData();
	}

}
