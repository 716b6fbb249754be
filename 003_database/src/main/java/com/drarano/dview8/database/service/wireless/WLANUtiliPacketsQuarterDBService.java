/*
 * Declares the packet-count counterpart for WLANUtiliPacketsQuarter records. It offers per-device
 * reads in a time window and top-N transmit and receive rankings over a list named macs, with a
 * Boolean order flag. Batch insert, removal by device ids, migration-data removal and dropData
 * cover writes and clean-up.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WLANUtiliPacketsQuarter records.
 */
public interface WLANUtiliPacketsQuarterDBService {

	List<WLANUtiliPacketsQuarter> queryPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

	long removeByDeviceIds(List<String> deviceIds);

	void removeMigrationData();

	void adds(List<WLANUtiliPacketsQuarter> records);

	void dropData();

	List<WLANUtiliPacketsQuarter> queryTxTopN(List<String> macs, Integer top, Boolean desc, Date startTime, Date endTime);

	List<WLANUtiliPacketsQuarter> queryRxTopN(List<String> macs, Integer top, Boolean desc, Date startTime, Date endTime);
}
