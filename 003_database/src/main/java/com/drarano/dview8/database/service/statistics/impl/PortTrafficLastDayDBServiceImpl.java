package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastDayPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficLastDayDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Top-N receive and transmit queries over the given device ids. desc picks the sort direction, and
 * the arguments are passed through unchecked.
 */
@Service
public class PortTrafficLastDayDBServiceImpl implements PortTrafficLastDayDBService {
	
	@Autowired
	private PortTrafficLastDayPersistence portTrafficLastDayPersistence;
	@Override
	public List<PortTrafficLastDay> queryPortRxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		return portTrafficLastDayPersistence.queryPortRxTopN(aliveUuids, top, desc);
	}
	@Override
	public List<PortTrafficLastDay> queryPortTxTopN(List<String> aliveUuids, Integer top, Boolean desc) {
		return portTrafficLastDayPersistence.queryPortTxTopN(aliveUuids, top, desc);
	}
	
}
