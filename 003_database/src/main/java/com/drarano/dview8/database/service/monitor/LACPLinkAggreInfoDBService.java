/*
 * Declares insertion, lookup by one or many device ids, deletion by device ids, migration cleanup
 * and a whole-set drop for LACPLinkAggreInfo records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;

import java.util.List;

/**
 * Storage operations for LACPLinkAggreInfo records.
 */
public interface LACPLinkAggreInfoDBService {

	LACPLinkAggreInfo add(LACPLinkAggreInfo lacpLinkAggreInfo);

	List<LACPLinkAggreInfo> adds(List<LACPLinkAggreInfo> lacpLinkAggreInfoList);

	long deleteByDeviceIds(List<String> deviceIdList);

	List<LACPLinkAggreInfo> queryByDeviceId(String deviceId);

	void removeMigrationData();

	/**
	 * A call with only a device id list resolves to this fixed-arity form under Java overload
	 * rules.
	 */
	List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds);

	/**
	 * Chosen only when at least one filter field or an explicit array is passed after the device
	 * id list.
	 */
	List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds, String... filterFields);

	void dropData();
}
