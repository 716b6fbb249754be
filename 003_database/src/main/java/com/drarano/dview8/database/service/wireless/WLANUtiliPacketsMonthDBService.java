package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;

import java.util.Date;
import java.util.List;

/**
 * Declares storage and reporting queries for monthly WLANUtiliPacketsMonth records: time ranges
 * per device, transmit and receive top-N, removal by device ids, migration cleanup and a full
 * drop; adds returns nothing.
 */
public interface WLANUtiliPacketsMonthDBService {
	 List<WLANUtiliPacketsMonth>  queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void adds(List<WLANUtiliPacketsMonth> wlanUtiliPacketsMonthList);
	 void dropData();
	 List<WLANUtiliPacketsMonth>  queryTxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliPacketsMonth>  queryRxTopN(List<String> deviceIds,Integer topN,Boolean desc,Date startTime,Date endTime);
}
