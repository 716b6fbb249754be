package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;

import java.util.Date;
import java.util.List;

/**
 * Declares storage and reporting queries for weekly WLANUtiliPacketsWeek records: time ranges per
 * device, transmit and receive top-N with boxed topN and desc, removal by device ids, migration
 * cleanup and a full drop.
 */
public interface WLANUtiliPacketsWeekDBService {
	 List<WLANUtiliPacketsWeek>  queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void adds(List<WLANUtiliPacketsWeek> wlanUtiliPacketsWeekList);
	 void dropData();
	 List<WLANUtiliPacketsWeek>  queryTxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliPacketsWeek>  queryRxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
}
