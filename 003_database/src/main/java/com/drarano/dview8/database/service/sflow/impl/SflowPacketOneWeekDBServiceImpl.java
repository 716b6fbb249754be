/*
 * Serves week-granularity sflow packet queries by delegating each one to the injected week
 * persistence and returning its list unchanged. The conversation and dashboard-source queries
 * return null early when their list and both time bounds are null. dropData clears the week store
 * through the same persistence. Deletion by device ids goes through the hour persistence, which
 * receives the netflow and sflow week model classes in turn.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneWeek;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneWeekPersistence;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
  * 描述：流量周包实现类
  */
@Service
public class SflowPacketOneWeekDBServiceImpl implements SflowPacketOneWeekDBService {

	/**
	 * Handles every query and dropData.
	 */
	@Autowired
	private SflowPacketOneWeekPersistence weekPersistence;
	/**
	 * Only deleteByDeviceIds uses it; the class passed with the ids decides which week collection
	 * is deleted from.
	 */
	@Autowired
	private SflowPacketOneHourPersistence hourPersistence;

	@Override
	public List<SflowPacketOneWeek> queryPortApplicationWeek(List<String> deviceIds, Date startTime, Date endTime) {
		return weekPersistence.queryPortApplicationWeek(deviceIds,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneWeek> queryDeviceConversationWeek(List<SourceInDto> sourceInDtos, String deviceId,
																Date startTime, Date endTime) {
		//入参全部为空直接返回null
		if(sourceInDtos == null && startTime == null && endTime == null){
			// deviceId is outside the guard, so an all-null call returns null whatever deviceId
			// holds. A non-null empty list still runs the query.
			return null;
		}
		return weekPersistence.queryDeviceConversationWeek(sourceInDtos,deviceId,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneWeek> queryDashSourceWeek(List<String> deviceIds, String type, Date startTime, Date endTime, String model) {
		//入参全部为空就直接返回null
		if(deviceIds == null && startTime == null && endTime == null){
			// Same rule: with deviceIds, startTime and endTime all null, type and model are never
			// looked at and null comes back.
			return null;
		}
		return weekPersistence.queryDashSourceWeek(deviceIds,type,startTime,endTime,model);
	}

    @Override
    public void dropData() {
    	weekPersistence.dropData();
    }

	@Override
	public List<SflowPacketOneWeek> queryDeviceSourceWeekV2(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,
			Date startTime, Date endTime) {
		return weekPersistence.queryDeviceSourceWeekV2(sourceInDtos,
				deviceIds, order, startTime, endTime);
	}

	@Override
	public List<SflowPacketOneWeek> queryDeviceDestinationWeekV2(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,Date startTime, Date endTime) {
		return weekPersistence.queryDeviceDestinationWeekV2(sourceInDtos,
				deviceIds, order,startTime, endTime);
	}

	@Override
	public List<SflowPacketOneWeek> queryDeviceApplicationWeekV2(
			List<SourceInDto> sourceInDtos, String deviceIds, Date startTime,
			Date endTime, boolean isTotal) {
		return weekPersistence.queryDeviceApplicationWeekV2(sourceInDtos, deviceIds,
				startTime, endTime, isTotal);
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIds){
        //删除netflow和sflow两个周包集合
        hourPersistence.deleteByDeviceIds(deviceIds,NetflowPacketOneWeek.class);
        // Netflow week data is deleted first, so if this call throws, the netflow rows are already
        // gone and the sflow rows remain.
        hourPersistence.deleteByDeviceIds(deviceIds, SflowPacketOneWeek.class);
	}

}
