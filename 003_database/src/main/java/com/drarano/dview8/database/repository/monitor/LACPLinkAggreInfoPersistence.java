/*
 * Declares storage for LACPLinkAggreInfo records keyed by String ids, with lookups by one device
 * id or a device id list, a query that takes keys varargs, a bulk delete and removeMigrationData.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of LACPLinkAggreInfo documents.
 */
public interface LACPLinkAggreInfoPersistence extends DViewPersistenceRepository<LACPLinkAggreInfo, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<LACPLinkAggreInfo> selectByDeviceId(String deviceId);

	void removeMigrationData();

	List<LACPLinkAggreInfo> selectByDeviceIds(List<String> deviceIds);

	/**
	 * Takes the same device id list as selectByDeviceIds plus a keys varargs array; leaving keys
	 * out passes an empty array, not null.
	 */
	List<LACPLinkAggreInfo> queryByDeviceIds(List<String> deviceIds, String... keys);
}
