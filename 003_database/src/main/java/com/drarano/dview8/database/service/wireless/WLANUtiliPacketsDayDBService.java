package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;

import java.util.Date;
import java.util.List;

/**
 * Declares storage and reporting queries for daily WLANUtiliPacketsDay records: time ranges per
 * device, transmit and receive top-N with boxed topN and desc, removal by device ids, migration
 * cleanup and a full drop.
 */
public interface WLANUtiliPacketsDayDBService {
	 List<WLANUtiliPacketsDay>  queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void adds(List<WLANUtiliPacketsDay> wlanUtiliPacketsDayList);
	 void dropData();
	 List<WLANUtiliPacketsDay>  queryTxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliPacketsDay>  queryRxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
}
