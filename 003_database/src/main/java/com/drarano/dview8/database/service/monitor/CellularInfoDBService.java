/*
 * Declares single and batch insertion of CellularInfo records, removal keyed by a list of device
 * ids with a long result, and a drop of the whole stored set.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.CellularInfo;

import java.util.List;

/**
 * Storage operations for CellularInfo records.
 */
public interface CellularInfoDBService {

	CellularInfo add(CellularInfo cpu);

	List<CellularInfo> adds(List<CellularInfo> cpus);

	long removeByDeviceIds(List<String> deviceIds);

	void dropData();
}
