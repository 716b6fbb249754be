/*
 * Thin service bean over the last-week persistence with no state beyond the injected bean.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastWeek;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastWeekPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficLastWeekDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Top-N receive and transmit for the last-week table. The arguments go to persistence unchecked,
 * and desc picks the order.
 */
@Service
public class PortTrafficLastWeekDBServiceImpl implements PortTrafficLastWeekDBService {
	
	@Autowired
	private PortTrafficLastWeekPersistence portTrafficLastWeekPersistence;
	@Override
	public List<PortTrafficLastWeek> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// The persistence list is returned directly; this class adds no filtering, copying or
		// sorting.
		return portTrafficLastWeekPersistence.queryPortRxTopN(aliveUuids, top, desc);
	}
	@Override
	public List<PortTrafficLastWeek> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		// This works like queryPortRxTopN but asks persistence for the transmit ranking, with top
		// and desc passed the same way.
		return portTrafficLastWeekPersistence.queryPortTxTopN(aliveUuids, top, desc);
	}
	
}
