/*
 * Declares storage, query and merge operations for hourly WLANUtiliBytesHour records: CRUD by id,
 * a batch add that returns a list, time-range and top-N queries, latest-record lookups and
 * handleDataMerge.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;

import java.util.Date;
import java.util.List;

public interface WLANUtiliBytesHourDBService {
	 WLANUtiliBytesHour add(WLANUtiliBytesHour wlanUtiliBytesHour);
	 void removeById(String id);
	 WLANUtiliBytesHour queryById(String id);
	 WLANUtiliBytesHour  modefyById(String id, WLANUtiliBytesHour wlanUtiliBytesHour);
	 List<WLANUtiliBytesHour> adds(List<WLANUtiliBytesHour> wlanUtiliBytesHourList);
	 List<WLANUtiliBytesHour> queryBytesByDeviceIdAndTime(String deviceId,Date startTime,Date endTime);
	 List<WLANUtiliBytesHour> queryRxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliBytesHour> queryTxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	 /**
	  * queryLatest is overloaded on String and List, so queryLatest(null) does not compile because
	  * the call is ambiguous; cast the null to pick one.
	  */
	 WLANUtiliBytesHour queryLatest(String deviceId);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 List<WLANUtiliBytesHour> queryWLANUtili(List<String> deviceIds,Date startTime,Date endTime,String ...ids);
	 void dropData();

	List<WLANUtiliBytesHour> queryLatest(List<String> deviceIds);
	/**
	 * This takes the same parameters as queryTxTopN but is a separate operation, so callers choose
	 * between them by name.
	 */
	List<WLANUtiliBytesHour> queryHourTxTopN(List<String> deviceIds,Integer top,Boolean desc,Date startTime,Date endTime);
	List<WLANUtiliBytesHour> queryHourRxTopN(List<String> deviceIds,Integer top,Boolean desc,Date startTime,Date endTime);

	/**
	 * Takes a DataMergeEnum, two separate time windows, and a list of device ids, and returns
	 * nothing.
	 */
	void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date mergeStartTime, Date mergeEndTime, List<String> deviceId);
}
