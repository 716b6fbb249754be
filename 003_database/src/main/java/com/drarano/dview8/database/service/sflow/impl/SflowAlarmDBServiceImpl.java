package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.SflowAlarmPersistence;
import com.drarano.dview8.database.service.sflow.SflowAlarmDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service over SflowAlarmPersistence that adds paging defaults and shortcuts for null or empty
 * device lists.
 */
@Service
public class SflowAlarmDBServiceImpl implements SflowAlarmDBService {
	
	@Autowired
	private SflowAlarmPersistence sflowAlarmPersistence;

	@Override
	public List<SflowAlarm> querySflowAlarmByPage(String deviceIP, String dataType, String user, String nm, String proto,
			Date start, Date end,  List<String> userDeviceIds, Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
		// Defaults are 10 rows per page, page 1 (pages count from 1), sorted by lastUpdate
		// descending. LinkedMap keeps insertion order, so the sort keys are applied in the order
		// they were put.
		if(pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}
		if(pageNum == null || pageNum <= 0) {
			pageNum = 1;
		}
		if(orderBy == null || orderBy.isEmpty()) {
			orderBy = new LinkedMap();
			orderBy.put("lastUpdate", "DESC");
		}
		return sflowAlarmPersistence.querySflowAlarmByPage(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds, pageNum, pageSize, orderBy);
	}

	@Override
	public long querySflowAlarmCount(String deviceIP, String dataType, String user, String nm, String proto,
			Date start, Date end,  List<String> userDeviceIds) {
		return sflowAlarmPersistence.likeCount(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds);
	}

	@Override
	public SflowAlarm queryAlarmDetail(String id) {
		return sflowAlarmPersistence.queryAlarmDetail(id);
	}

	@Override
	public void addSflowAlarm(SflowAlarm sflowAlarm) {
		sflowAlarmPersistence.addSflowAlarm(sflowAlarm);
	}

	@Override
	public List<SflowAlarm> queryAll(List<String> usderDeviceIds) {
		// A null list returns null without a query; an empty list is still sent to the persistence
		// layer.
		if(usderDeviceIds == null) return null;
		return sflowAlarmPersistence.queryAll(usderDeviceIds);
	}

	@Override
	public List<SflowAlarm> querySflowAlarmBy(List<String> deviceIds, List<String> ruleIds, Date start, Date end) {
		return sflowAlarmPersistence.querySflowAlarmBy(deviceIds, ruleIds, start, end);
	}

	@Override
	public Long countByDeviceIds(List<String> deviceIds) {
		// A null or empty list counts as 0 and skips the query.
		if(Utils.isEmpty(deviceIds)) return 0L;
		return sflowAlarmPersistence.countByDeviceIds(deviceIds);
	}

}
