/*
 * Declares storage for ChassisSlot records keyed by String ids. selectByDeviceId returns a list,
 * while selectByDeviceIdAndIndex narrows the result to a single slot by its int index; the
 * interface also has a bulk delete and removeMigrationData.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of ChassisSlot documents.
 */
public interface ChassisSlotPersistence extends DViewPersistenceRepository<ChassisSlot, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<ChassisSlot> selectByDeviceId(String deviceId);

	ChassisSlot selectByDeviceIdAndIndex(String deviceId, int index);

	void removeMigrationData();
}
