/*
 * Declares the storage contract for SflowPacketOneQuarter records. All queries take a start and
 * end Date; some scope by a device-id list, others by SourceInDto lists plus a device id. Source,
 * destination and application reads add an order string or an isTotal flag. It also provides
 * dropData and removal by device ids.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for SflowPacketOneQuarter records.
 */
public interface SflowPacketOneQuarterDBService {

	List<SflowPacketOneQuarter> queryPortApplicationQuarter(List<String> deviceIds, Date startTime, Date endTime);

	/**
	 * Takes a single deviceId string, while the source, destination and application queries below
	 * take a String parameter named deviceIds.
	 */
	List<SflowPacketOneQuarter> queryDeviceConversationQuarter(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime);

	/**
	 * Besides the device-id list and time span, takes type and model as separate strings.
	 */
	List<SflowPacketOneQuarter> queryDashSourceQuarter(List<String> devIdList, String type, Date startTime, Date endTime, String model);

	void dropData();

	/**
	 * The order string comes between deviceIds and the time span; queryDeviceDestinationQuarter
	 * takes the same parameters in the same order.
	 */
	List<SflowPacketOneQuarter> queryDeviceSourceQuarter(List<SourceInDto> sourceInDtos, String deviceIds, String order, Date startTime, Date endTime);

	List<SflowPacketOneQuarter> queryDeviceDestinationQuarter(List<SourceInDto> sourceInDtos, String deviceIds, String order, Date startTime, Date endTime);

	/**
	 * isTotal is a primitive boolean and comes after the time span, unlike the order string in the
	 * source and destination queries.
	 */
	List<SflowPacketOneQuarter> queryDeviceApplicationQuarter(List<SourceInDto> sourceInDtos, String deviceIds, Date startTime, Date endTime, boolean isTotal);

	void deleteByDeviceIds(List<String> deviceIds);
}
