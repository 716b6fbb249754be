package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;

import java.util.Date;
import java.util.List;

/**
 * Declares storage and reporting queries for monthly WLANUtiliBytesMonth records, with the same
 * method set as the daily and weekly variants. Here adds returns void, unlike the hourly service,
 * so callers get no stored records back.
 */
public interface WLANUtiliBytesMonthDBService {
	 List<WLANUtiliBytesMonth>  queryBytesByDeviceIdAndTime(String deviceId,Date startTime,Date endTime);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void adds(List<WLANUtiliBytesMonth> wlanUtiliBytesMonthList);
	 List<WLANUtiliBytesMonth> queryWLANUtili(List<String> deviceIds,Date startTime,Date endTime,String ... ids);
	 void dropData();
	 List<WLANUtiliBytesMonth>  queryTxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliBytesMonth>  queryRxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);


}
