/*
 * Service bean for the PortTrafficHourPro read model. Both queryPortTraffic overloads forward a
 * time window and optional field names to the same persistence bean. One selects by a list of
 * device ids, the other by a map from alive address to device ids.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;
import com.drarano.dview8.database.repository.statistics.PortTrafficHourProPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficHourProDBServiceImpl implements PortTrafficHourProDBService {
	
	@Autowired
	private PortTrafficHourProPersistence portTrafficHourProPersistence;
	
	@Override
	public void adds(List<PortTrafficHour> results) {
	}

	@Override
	public List<PortTrafficHourPro> queryPortTraffic(List<String> deviceIds, Date beginTime, Date endTime,
			String... field) {
		// No arguments are checked here, so nulls and empty lists reach persistence as given.
		return portTrafficHourProPersistence.queryPortTraffic(deviceIds,beginTime,endTime,field);
	}

	@Override
	public List<PortTrafficHourPro> queryPortTraffic(Map<String, List<String>> deviceIdsByAliveAddress, Date beginTime,
			Date endTime, String... field) {
		return portTrafficHourProPersistence.queryPortTraffic(deviceIdsByAliveAddress,beginTime,endTime,field);
	}
	
}
