/*
 * Declares storage and reporting queries for daily WLANUtiliBytesDay records: time ranges per
 * device, utilisation across devices, transmit and receive top-N, and removal or a full drop.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;

import java.util.Date;
import java.util.List;

public interface WLANUtiliBytesDayDBService {
	 List<WLANUtiliBytesDay>  queryBytesByDeviceIdAndTime(String deviceId,Date startTime,Date endTime);
	 long removeByDeviceIds(List<String> deviceIds);
	 void removeMigrationData();
	 void adds(List<WLANUtiliBytesDay> wlanUtiliBytesDayList);
	 List<WLANUtiliBytesDay> queryWLANUtili(List<String> deviceIds,Date startTime,Date endTime,String ... ids);
	 void dropData();
	 /**
	  * top and desc are boxed, so null can be passed; the interface itself sets no default for
	  * either.
	  */
	 List<WLANUtiliBytesDay>  queryTxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);
	 List<WLANUtiliBytesDay>  queryRxTopN(List<String> deviceIds, Integer top,Boolean desc,Date startTime,Date endTime);


}
