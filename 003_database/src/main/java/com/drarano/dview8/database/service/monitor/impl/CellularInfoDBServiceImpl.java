/*
 * Writes and removes CellularInfo rows through CellularInfoPersistence, with no read methods.
 * Single and batch adds return what the persistence layer gives back, and they skip that layer for
 * null or empty input.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CellularInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.CellularInfoPersistence;
import com.drarano.dview8.database.service.monitor.CellularInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CellularInfoDBServiceImpl implements CellularInfoDBService {

	@Autowired
	private CellularInfoPersistence cellularInfoPersistence;

	@Override
	public CellularInfo add(CellularInfo cpu) {
		// A null record comes back as null with no insert.
		if (cpu == null) {
			return cpu;
		}

		return cellularInfoPersistence.insert(cpu);
	}

	@Override
	public List<CellularInfo> adds(List<CellularInfo> cpus) {
		// An empty list is returned as the same object, with no batch insert.
		if (Utils.isEmpty(cpus)) {
			return cpus;
		}
		return cellularInfoPersistence.batchInsert(cpus);
	}

	@Override
    public long removeByDeviceIds(List<String> deviceIds) {
	    // Empty device lists return 0 without a delete.
	    if (Utils.isEmpty(deviceIds)) {
	        return 0;
        }
        return cellularInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public void dropData() {
        cellularInfoPersistence.dropData();
    }
}
