/*
 * Serves sFlow alert definitions through SflowAlertPersistence: create, update, remove, keyword
 * paging and counting, and lookups by id, name, status and device. Only querySflowAlertByPage adds
 * logic, by filling in paging defaults; every other method passes its arguments through unchanged.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.database.repository.sflow.SflowAlertPersistence;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowAlertDBServiceImpl implements SflowAlertDBService{

	@Autowired private SflowAlertPersistence sflowAlertPersistence;
	
	@Override
	public void createSflowAlertes(List<SflowAlert> sflowAlerts) {
		sflowAlertPersistence.createSflowAlertes(sflowAlerts);
	}
	
	@Override
	public void updateSflowAlertes(List<SflowAlert> sflowAlerts) {
		sflowAlertPersistence.updateSflowAlertes(sflowAlerts);
	}

	@Override
	public void removeSflowAlert(List<String> alertIds) {
		sflowAlertPersistence.removeSflowAlert(alertIds);
	}

	@Override
	public List<SflowAlert> querySflowAlertByPage(String keyword, Integer pageNum, Integer perPage, Map<String, String> orderBy) {
		// Defaults are 10 rows per page, page 1, and createTime descending. A non-empty orderBy
		// from the caller is used as given, and the LinkedMap keeps its sort keys in insertion
		// order.
		if(perPage == null || perPage <= 0) {
			perPage = 10;
		}
		if(pageNum == null || pageNum <= 0) {
			pageNum = 1;
		}
		if(orderBy == null || orderBy.isEmpty()) {
			orderBy = new LinkedMap();
			orderBy.put("createTime", "DESC");
		}
		return sflowAlertPersistence.querySflowAlertByPage(keyword, pageNum, perPage, orderBy);
	}

	@Override
	public Long likeCount(String keyword) {
		return sflowAlertPersistence.likeCount(keyword);
	}

	@Override
	public List<SflowAlert> queryAllByStatus(String status) {
		return sflowAlertPersistence.queryAllByStatus(status);
	}

	@Override
	public SflowAlert querySflowAlert(String alertId) {
		// SflowAlarmDBServiceImpl calls this for each raised alarm's template id; a null result
		// leaves that alarm's alert name and category null.
		return sflowAlertPersistence.querySflowAlert(alertId);
	}

	@Override
	public SflowAlert querySflowAlertByName(String name) {
		return sflowAlertPersistence.querySflowAlertByName(name);
	}

	@Override
	public List<SflowAlert> querySflowAlertByDevcieId(String deviceId) {
		return sflowAlertPersistence.querySflowAlertByDevcieId(deviceId);
	}

	@Override
	public void dropData() {
		sflowAlertPersistence.dropData();
	}

	@Override
	public List<SflowAlert> querySflowAlerts(List<String> ids, String... include) {
		return sflowAlertPersistence.querySflowAlerts(ids, include);
	}
	
	@Override
	public List<SflowAlert> querySflowAlertByDevcieIds(List<String> deviceIds) {
		return sflowAlertPersistence.querySflowAlertByDevcieIds(deviceIds);
	}

}
