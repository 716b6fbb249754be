/*
 * Declares storage for ChassisPower records keyed by String ids. It adds a bulk delete by device
 * ids, a per-device list lookup and removeMigrationData to the inherited operations.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of ChassisPower documents.
 */
public interface ChassisPowerPersistence extends DViewPersistenceRepository<ChassisPower, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<ChassisPower> selectByDeviceId(String deviceId);

	void removeMigrationData();
}
