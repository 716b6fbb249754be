/*
 * Declares Storage storage on the shared repository, adding only removal by device ids and a top-N
 * selection over devices and a time window with a boxed Boolean ordering flag.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of Storage documents.
 */
public interface StoragePersistence extends DViewPersistenceRepository<Storage, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<Storage> selectMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Boolean isDescending);
}
