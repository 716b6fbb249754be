/*
 * Service bean for daily port traffic: queries, deletes and inserts forward to the day
 * persistence, some behind null or empty guards. handleLastDayDataMerge refreshes the last-day
 * table. It calls the shared dataMergeLast of the last-hour persistence with the day and last-day
 * model classes.
 */
package com.drarano.dview8.database.service.statistics.impl;

import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficLastDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.statistics.PortTrafficDayPersistence;
import com.drarano.dview8.database.repository.statistics.PortTrafficLastHourPersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficDayDBServiceImpl implements PortTrafficDayDBService {
	
	@Autowired
	private PortTrafficDayPersistence portTrafficDayPersistence;
	@Autowired
	private PortTrafficLastHourPersistence portTrafficLastHourPersistence;

	@Override
	public List<PortTrafficDay> queryPortTrafficByDevIdAdnPort(String deviceId, Integer ifIndex, Date lastDate,
			Date upToDate, String... field) {
		return portTrafficDayPersistence.queryPortTrafficByDevIdAdnPort(deviceId, ifIndex, lastDate, upToDate, field);
	}

	@Override
	public List<PortTrafficDay> queryPortDertail(String deviceId, int ifIndex, Date lastDate, Date upToDate) {
		// A null device id or an index of zero or less returns null without a query.
		if(deviceId == null || ifIndex <= 0) {
			return null;
		}
		return portTrafficDayPersistence.selectPortDertail(deviceId, ifIndex, lastDate, upToDate);
	}
	@Override
	public List<PortTrafficDay> queryPortDertail(String deviceId,List<Integer> ifIndexs, Date lastDate, Date upToDate) {
		// This returns null only when all four arguments are null. A partly filled request, such
		// as a device id with null dates, goes to persistence as it is.
		if(deviceId == null && lastDate==null && upToDate==null && ifIndexs==null) {
			return null;
		}
		return portTrafficDayPersistence.selectPortDertail(deviceId,ifIndexs, lastDate, upToDate);
	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Null or empty lists return early, so no delete is issued.
		if(Utils.isEmpty(deviceIds)){
			return;
		}
		portTrafficDayPersistence.deleteByDeviceIds(deviceIds);
	}

	@Override
	public void addDevicePortTrafficDays(List<PortTrafficDay> portTrafficHours) {
		portTrafficDayPersistence.addDevicePortTrafficDays(portTrafficHours);
	}

	@Override
	public void removeMigrationData() {
		portTrafficDayPersistence.removeMigrationData();
	}

	@Override
	public List<PortTrafficDay> queryPortTraffic(List<String> deviceIds, Date beginTime, Date endTime, String... fields) {
		return portTrafficDayPersistence.queryPortTraffic(deviceIds, beginTime, endTime, fields);
	}

	@Override
	public void updatePortErrorPackage(String deviceId, Integer ifIndex, Date createTime, double errorRcPackage, double errorSendPackage) {
		// A blank device id, a null index or a null time skips the update. The two error counts
		// are primitives and pass through unchecked.
		if(Utils.isEmpty(deviceId)|| ifIndex == null || createTime == null) {
			return;
		}
		portTrafficDayPersistence.updatePortErrorPackage(deviceId, ifIndex, createTime, errorRcPackage, errorSendPackage);
	}

	@Override
	public void dropData() {
		portTrafficDayPersistence.dropData();
	}

	@Override
	public List<PortTrafficDay> queryPortTraffic(Map<String, List<String>> deviceIdsByAliveAddress, Date beginTime,
			Date endTime, String... field) {
		return portTrafficDayPersistence.queryPortTraffic(deviceIdsByAliveAddress,beginTime,endTime,field);
	}


	/**
	 * Same window and top count as PortTrafficLastHourDBServiceImpl.handleDataMergeLast.
	 */
	@Override
	public void handleLastDayDataMerge() {
		// The window is the 24 hours (86,400,000 ms) up to now, for all devices because the id
		// list is null. Unlike handleDataMergeLast, this does no merge-log check, so nothing here
		// stops repeated calls.
		Date now = new Date();
		portTrafficLastHourPersistence.dataMergeLast(null, new Date(now.getTime() - 86400000L), now, PortTrafficDay.class, PortTrafficLastDay.class, 10);
	}
}
