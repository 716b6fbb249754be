/*
 * Declares RunProcess storage on the shared repository. It adds removal by device ids, a paged
 * query and a count that both take the same params map, a top-N selection over devices and a time
 * window, and an unpaged sorted query.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of RunProcess documents.
 */
public interface RunProcessPersistence extends DViewPersistenceRepository<RunProcess, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<RunProcess> pageProcess(Map<String, Object> params, Integer start, Integer length, Map<String, String> sortMap);

	/**
	 * Returns a boxed Long, so unboxing the result to long throws NullPointerException if an
	 * implementation returns null.
	 */
	Long pageCount(Map<String, Object> params);

	List<RunProcess> selectMonitorTopN(List<String> deviceIds, String item, Date beginTime, Date endTime, Boolean isDesc);

	List<RunProcess> queryProcess(Map<String, Object> params, Map<String, String> sortMap);
}
