/*
 * Declares insertion, lookup by one or many device ids, deletion by device ids and a whole-set
 * drop for LLDPStatusInfo records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;

import java.util.List;

/**
 * Storage operations for LLDPStatusInfo records.
 */
public interface LLDPStatusInfoDBService {

	LLDPStatusInfo add(LLDPStatusInfo lldpStatusInfo);

	List<LLDPStatusInfo> adds(List<LLDPStatusInfo> lldpStatusInfoList);

	long deleteByDeviceIds(List<String> deviceIdList);

	List<LLDPStatusInfo> queryByDeviceId(String deviceId);

	/**
	 * A call with only a device id list picks this fixed-arity overload rather than the varargs
	 * one below.
	 */
	List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds);

	/**
	 * Used when filter fields, or an explicit array of them, follow the device id list.
	 */
	List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds, String... filterFields);

	void dropData();
}
