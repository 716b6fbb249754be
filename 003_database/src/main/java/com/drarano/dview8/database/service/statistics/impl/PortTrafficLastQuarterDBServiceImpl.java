/*
 * Thin service bean over the last-quarter persistence that holds nothing but the injected bean.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastQuarter;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastQuarterPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficLastQuarterDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Top-N receive and transmit for the last-quarter table. The arguments go to persistence
 * unchecked, and desc picks the order.
 */
@Service
public class PortTrafficLastQuarterDBServiceImpl implements PortTrafficLastQuarterDBService {
	
	@Autowired
	private PortTrafficLastQuarterPersistence portTrafficLastQuarterPersistence;
	
	@Override
	public List<PortTrafficLastQuarter> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// The persistence result is returned unchanged, with no filtering, copying or reordering
		// in this class.
		return portTrafficLastQuarterPersistence.queryPortRxTopN(aliveUuids, top, desc);
	}
	@Override
	public List<PortTrafficLastQuarter> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// This matches queryPortRxTopN except that persistence ranks by transmit traffic, with top
		// and desc passed the same way.
		return portTrafficLastQuarterPersistence.queryPortTxTopN(aliveUuids, top, desc);
	}
	
}
