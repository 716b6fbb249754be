/*
 * Declares storage for CellularInfo records keyed by String ids, and adds only a bulk delete by
 * device ids, which returns a long, to the inherited operations.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CellularInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of CellularInfo documents.
 */
public interface CellularInfoPersistence extends DViewPersistenceRepository<CellularInfo, String> {

	long deleteByDeviceIds(List<String> deviceIds);
}
