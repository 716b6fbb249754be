/*
 * Declares storage for ChassisControlModuleLED records keyed by String ids. To the inherited
 * operations it adds a bulk delete over a device id list and a lookup that returns a list for one
 * device id.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of ChassisControlModuleLED documents.
 */
public interface ChassisControlModuleLEDPersistence extends DViewPersistenceRepository<ChassisControlModuleLED, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<ChassisControlModuleLED> selectByDeviceId(String deviceId);
}
