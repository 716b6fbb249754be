/*
 * Declares storage for LLDPStatusInfo records keyed by String ids, with single-device and
 * multi-device lookups, a query that takes keys varargs, and a bulk delete by device ids.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of LLDPStatusInfo documents.
 */
public interface LLDPStatusInfoPersistence extends DViewPersistenceRepository<LLDPStatusInfo, String> {

	long deleteByDeviceIds(List<String> deviceIds);

	List<LLDPStatusInfo> selectByDeviceId(String deviceId);

	List<LLDPStatusInfo> selectByDeviceIds(List<String> deviceIds);

	/**
	 * Takes the same list as selectByDeviceIds plus keys varargs, which becomes an empty array
	 * when left out.
	 */
	List<LLDPStatusInfo> queryByDeviceIds(List<String> deviceIds, String... keys);
}
