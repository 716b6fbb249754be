/*
 * Serves daily sFlow packet aggregates. Queries by device, source list and time range pass through
 * SflowPacketOneDayPersistence. Deletion by device goes through SflowPacketOneHourPersistence,
 * with an entity class naming the records to delete. Two queries return null early when their
 * filter and both dates are all null.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneDayPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.service.sflow.SflowPacketOneDayDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SflowPacketOneDayDBServiceImpl implements SflowPacketOneDayDBService {
	@Autowired
	private SflowPacketOneDayPersistence sflowPacketOneDayPersistence;
	/**
	 * Used only by deleteByDeviceIds, which passes the daily sFlow and NetFlow entity classes to
	 * it.
	 */
	@Autowired private SflowPacketOneHourPersistence sflowPacketOneHourPersistence;

	@Override
	public List<SflowPacketOneDay> queryPortApplicationDay(List<String> deviceIds,  Date start, Date end) {
		return sflowPacketOneDayPersistence.queryPortApplicationDay(deviceIds, start, end);
	}

	@Override
	public List<SflowPacketOneDay> queryDeviceConversationDay(List<SourceInDto> sources, String deviceId, Date start, Date end) {
		// Returns null only when sources, start and end are all null; if any one of them is set,
		// the query runs.
		if(sources == null && start == null && end == null) return null;
		return sflowPacketOneDayPersistence.queryDeviceConversationDay(sources, deviceId, start, end);
	}

	@Override
	public List<SflowPacketOneDay> queryDashSourceDay(List<String> deviceIds, String type, Date start, Date end, String orderBy) {
		// Same all-null shortcut as above, with deviceIds in place of sources.
		if(deviceIds == null && start == null && end == null) return null;
		return sflowPacketOneDayPersistence.queryDashSourceDay(deviceIds, type, start, end, orderBy);
	}

	@Override
	public void dropData() {
		sflowPacketOneDayPersistence.dropData();
	}

	@Override
	public List<SflowPacketOneDay> queryDeviceSourceDayV2(List<SourceInDto> sources, String deviceIp, String ifIndex, Date startTime, Date endTime) {
		return sflowPacketOneDayPersistence.queryDeviceSourceDayV2(sources, deviceIp, ifIndex, startTime, endTime);
	}

	@Override
	public List<SflowPacketOneDay> queryDeviceDestinationDayV2(List<SourceInDto> sources, String deviceIp, String ifIndex, Date startTime, Date endTime) {
		return sflowPacketOneDayPersistence.queryDeviceDestinationDayV2(sources, deviceIp, ifIndex, startTime, endTime);
	}

	@Override
	public List<SflowPacketOneDay> queryDeviceApplicationDayV2(List<SourceInDto> sources, String deviceIp, Date startTime, Date endTime, boolean totalApp) {
		return sflowPacketOneDayPersistence.queryDeviceApplicationDayV2(sources, deviceIp, startTime, endTime, totalApp);
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIp) {
		// Clears both the sFlow and the NetFlow daily records, passing the given list as the
		// device ids argument.
		sflowPacketOneHourPersistence.deleteByDeviceIds(deviceIp, SflowPacketOneDay.class);
		sflowPacketOneHourPersistence.deleteByDeviceIds(deviceIp, NetflowPacketOneDay.class);
	}

}
