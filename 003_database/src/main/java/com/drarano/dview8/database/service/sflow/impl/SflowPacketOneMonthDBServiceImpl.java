/*
 * Serves month-granularity sflow packet queries by passing each call straight to the injected
 * month persistence and returning its list unchanged. The conversation and dashboard-source
 * queries first return null when their list argument and both time bounds are all null. Callers
 * must therefore handle a null result as well as an empty one. Deletion by device ids goes through
 * the hour persistence instead, which receives the sflow and netflow month model classes so that
 * one call path clears both month collections.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneMonthPersistence;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
  * 描述:流量月包实现类
  */
@Service
public class SflowPacketOneMonthDBServiceImpl implements SflowPacketOneMonthDBService {
	
	/**
	 * Injected by Spring; every query and dropData go through this object, but deleteByDeviceIds
	 * does not.
	 */
	@Autowired
	private SflowPacketOneMonthPersistence monthPersistence;
	
	/**
	 * Used only by deleteByDeviceIds, where the model class passed with the ids picks the
	 * collection to delete from.
	 */
	@Autowired
    private SflowPacketOneHourPersistence hourPersistence;

	@Override
	public List<SflowPacketOneMonth> queryPortApplicationMonth(List<String> deviceIds, Date startTime, Date endTime){
		return monthPersistence.queryPortApplicationMonth(deviceIds,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneMonth> queryDeviceConversationMonth(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime) {
		//入参全部为空直接返回null
		if(sourceInDtos == null && startTime == null && endTime == null){
			// The guard ignores deviceId, so when sourceInDtos, startTime and endTime are all
			// null, null comes back even if deviceId is set. An empty list is not null and still
			// reaches the query.
			return null;
		}
		return monthPersistence.queryDeviceConversationMonth(sourceInDtos,deviceId,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneMonth> queryDashSourceMonth(List<String> devIdList,
													  String type, 
													  Date startTime, 
													  Date endTime, 
													  String model) {
		//入参全部为空就直接返回null
		if(devIdList == null && startTime == null && endTime == null){
			// Same rule as the conversation query; type and model are not checked.
			return null;
		}
		return monthPersistence.queryDashSourceMonth(devIdList,type,startTime,endTime,model);
	}


    @Override
    public void dropData() {
    	monthPersistence.dropData();
    }

	@Override
	public List<SflowPacketOneMonth> queryDeviceSourceMonthV2(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,Date startTime, Date endTime) {
		return monthPersistence.queryDeviceSourceMonthV2(sourceInDtos,
				deviceIds,order,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneMonth> queryDeviceDestinationMonthV2(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,Date startTime, Date endTime) {
		return monthPersistence.queryDeviceDestinationMonthV2(sourceInDtos,
				deviceIds, order,startTime, endTime);
	}

	@Override
	public List<SflowPacketOneMonth> queryDeviceApplicationMonthV2(
			List<SourceInDto> sourceInDtos, String deviceIds, Date startTime,
			Date endTime, boolean isTotal) {
		return monthPersistence.queryDeviceApplicationMonthV2(sourceInDtos, deviceIds,
				startTime, endTime, isTotal);
	}
	
	/**
	 * 通过设备id删除月包数据
	 * @param deviceIds
	 */
	@Override
	public void deleteByDeviceIds(List<String> deviceIds){
        hourPersistence.deleteByDeviceIds(deviceIds, SflowPacketOneMonth.class);
        hourPersistence.deleteByDeviceIds(deviceIds, NetflowPacketOneMonth.class);
    }

}
