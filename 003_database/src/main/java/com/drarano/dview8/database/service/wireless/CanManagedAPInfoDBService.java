/*
 * Declares storage operations for CanManagedAPInfo records: adding one or many; removing, querying
 * and modifying by id; removing by device ids; querying all or by switch id; and dropping all
 * data.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;

import java.util.List;

public interface CanManagedAPInfoDBService {
	CanManagedAPInfo add(CanManagedAPInfo canManagedAPInfo);
	void removeById(String id);
	CanManagedAPInfo  queryById(String id);
	CanManagedAPInfo  modefyById(String id, CanManagedAPInfo canManagedAPInfo);
	List<CanManagedAPInfo> adds(List<CanManagedAPInfo> canManagedAPInfoList);
	/**
	 * 根据设备id列表来删除设备关联的可管理的AP信息
	 */
	long removeByDeviceIds(List<String> deviceIds);
	List<CanManagedAPInfo> queryAll();
	List<CanManagedAPInfo> queryBySwitchId(String deviceId);
	void dropData();
}
