/*
 * Declares TrapStatus storage on the shared repository: removal by device ids returning a long, a
 * lookup by one device id returning a single object, and list lookups by device ids, one taking
 * optional field names as varargs.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of TrapStatus documents.
 */
public interface TrapStatusPersistence extends DViewPersistenceRepository<TrapStatus, String> {

    long removeByDeviceIds(List<String> deviceIds);

    TrapStatus selectByDeviceId(String deviceId);

    List<TrapStatus> selectByDeviceIds(List<String> deviceIds);

    List<TrapStatus> queryByDeviceIds(List<String> deviceIds, String... justIncludeFields);
}
