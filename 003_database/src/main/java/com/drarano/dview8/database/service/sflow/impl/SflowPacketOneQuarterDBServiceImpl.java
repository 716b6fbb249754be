/*
 * Serves quarter-granularity sflow packet queries by delegating each one to the injected quarter
 * persistence and returning its list as is. Unlike the month and week services in this package, no
 * query here checks for all-null arguments, so null lists and dates go through to the persistence
 * call. dropData has an empty body, so calling it leaves the quarter data in place. Deletion by
 * device ids goes through the hour persistence with the sflow and netflow quarter model classes.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneQuarter;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneQuarterPersistence;
import com.drarano.dview8.database.service.sflow.SflowPacketOneQuarterDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
  * 描述：流量季包实现类
  */
@Service
public class SflowPacketOneQuarterDBServiceImpl implements SflowPacketOneQuarterDBService {

	/**
	 * Backs every query method in this class.
	 */
	@Autowired
	private SflowPacketOneQuarterPersistence quarterPersistence;
	
	/**
	 * Used only for deletion; the model class argument selects which collection is cleared.
	 */
	@Autowired
    private SflowPacketOneHourPersistence hourPersistence;

	@Override
	public List<SflowPacketOneQuarter> queryPortApplicationQuarter(List<String> deviceIds, Date startTime, Date endTime) {
		return quarterPersistence.queryPortApplicationQuarter(deviceIds,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneQuarter> queryDeviceConversationQuarter(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime) {
		// Passes all four arguments through, including a call with a null sourceInDtos and null
		// times, where the month and week versions return null instead.
		return quarterPersistence.queryDeviceConversationQuarter(sourceInDtos,deviceId,startTime,endTime);
	}

	@Override
	public List<SflowPacketOneQuarter> queryDashSourceQuarter(List<String> devIdList,
													  String type, 
													  Date startTime, 
													  Date endTime, 
													  String model) {
		return quarterPersistence.queryDashSourceQuarter(devIdList,type,startTime,endTime,model);
	}

    @Override
    public void dropData() {
    }

	@Override
	public List<SflowPacketOneQuarter> queryDeviceSourceQuarter(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,Date startTime, Date endTime) {
		return quarterPersistence.queryDeviceSourceQuarter(sourceInDtos,
				deviceIds, order, startTime, endTime);
	}

	@Override
	public List<SflowPacketOneQuarter> queryDeviceDestinationQuarter(
			List<SourceInDto> sourceInDtos, String deviceIds, String order,Date startTime, Date endTime) {
		return quarterPersistence.queryDeviceDestinationQuarter(sourceInDtos,
				deviceIds, order,startTime, endTime);
	}

	@Override
	public List<SflowPacketOneQuarter> queryDeviceApplicationQuarter(
			List<SourceInDto> sourceInDtos, String deviceIds, Date startTime,
			Date endTime, boolean isTotal) {
		return quarterPersistence.queryDeviceApplicationQuarter(sourceInDtos, deviceIds,
				startTime, endTime, isTotal);
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIds){
	    // The sflow collection is cleared before the netflow one; if the first call throws, the
	    // second does not run.
	    hourPersistence.deleteByDeviceIds(deviceIds, SflowPacketOneQuarter.class);
        hourPersistence.deleteByDeviceIds(deviceIds, NetflowPacketOneQuarter.class);
	}

}
