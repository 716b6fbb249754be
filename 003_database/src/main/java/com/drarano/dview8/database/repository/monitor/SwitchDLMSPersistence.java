/*
 * Declares SwitchDLMS storage on the shared repository. It adds removal by device ids, a lookup by
 * one device id that returns a single object rather than a list, and list lookups by many device
 * ids, one with optional field names.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of SwitchDLMS documents.
 */
public interface SwitchDLMSPersistence extends DViewPersistenceRepository<SwitchDLMS, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	SwitchDLMS selectByDeviceId(String deviceId);

	List<SwitchDLMS> selectByDeviceIds(List<String> deviceIds);

	List<SwitchDLMS> queryByDeviceIds(List<String> deviceIds, String... fields);
}
