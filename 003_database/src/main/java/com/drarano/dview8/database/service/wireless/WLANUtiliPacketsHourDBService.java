package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;

import java.util.Date;
import java.util.List;

/**
 * Declares storage, query and merge operations for hourly WLANUtiliPacketsHour records: CRUD by
 * id, a batch add that returns a list, time-range and top-N queries, latest-record lookups and
 * handleDataMerge.
 */
public interface WLANUtiliPacketsHourDBService {
	 WLANUtiliPacketsHour add(WLANUtiliPacketsHour wlanUtiliPacketsHour);
	 void removeById(String id);
	 WLANUtiliPacketsHour queryById(String id);
	 WLANUtiliPacketsHour modefyById(String id,WLANUtiliPacketsHour wlanUtiliPacketsHour);
	 List<WLANUtiliPacketsHour> adds(List<WLANUtiliPacketsHour> wlanUtiliPacketsHourList);
	 List<WLANUtiliPacketsHour> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);
	 List<WLANUtiliPacketsHour> queryRxTopN(List<String> deviceIds,Integer top,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliPacketsHour> queryTxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	 /**
	  * This is named separately from queryLatestByDeviceIds, so a null argument causes no
	  * ambiguity, unlike the overloaded queryLatest of the bytes-hour service.
	  */
	 WLANUtiliPacketsHour queryLatestByDeviceId(String deviceId);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void dropData();
	List<WLANUtiliPacketsHour> queryLatestByDeviceIds(List<String> deviceIds);
	/**
	 * This takes the same parameters as queryTxTopN but is a separate operation, so callers pick
	 * between them by name.
	 */
	List<WLANUtiliPacketsHour> queryHourTxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	List<WLANUtiliPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);

	/**
	 * Same signature as handleDataMerge in the bytes-hour and access-points-hour services.
	 */
	void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date mergeStartTime, Date mergeEndTime, List<String> deviceId);

}
