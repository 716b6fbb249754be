/*
 * Declares SyslogStatus storage on the shared repository. It names its device-id removal
 * removeByDeviceIds, where several monitor repositories use deleteByDeviceIds, and adds a
 * single-device lookup plus list lookups with optional field names.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of SyslogStatus documents.
 */
public interface SyslogStatusPersistence extends DViewPersistenceRepository<SyslogStatus, String> {

	long removeByDeviceIds(List<String> deviceIds);

	SyslogStatus selectByDeviceId(String deviceId);

	List<SyslogStatus> selectByDeviceIds(List<String> deviceIds);

	List<SyslogStatus> queryByDeviceIds(List<String> deviceIds, String... fields);
}
