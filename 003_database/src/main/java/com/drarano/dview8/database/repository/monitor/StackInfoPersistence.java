/*
 * Declares StackInfo storage on the shared repository. It adds lookups by one or many device ids,
 * where the field-list variants take String varargs, a per-device count returning a long, a
 * listing of unit ids and a migration cleanup.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of StackInfo documents.
 */
public interface StackInfoPersistence extends DViewPersistenceRepository<StackInfo, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<StackInfo> selectBydeviceId(String deviceId);

	long countByDeviceId(String deviceId);

	void removeMigrationData();

	List<StackInfo> selectBydeviceIds(List<String> deviceIds);

	List<StackInfo> queryByDeviceIds(List<String> deviceIds, String... fields);

	List<StackInfo> queryByDeviceId(String deviceId, String... fields);

	/**
	 * Unit ids are returned as boxed Integer, so a list element can hold null where an int could
	 * not.
	 */
	List<Integer> queryUnitIdByDeviceId(String deviceId);
}
