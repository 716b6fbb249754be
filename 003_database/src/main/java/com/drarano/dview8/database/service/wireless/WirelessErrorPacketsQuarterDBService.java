/*
 * Declares storage calls for WirelessErrorPacketsQuarter records over a window from startTime to
 * endTime. Reads come per device or as top-N transmit and receive rankings across a list of device
 * ids, with a Boolean setting the order. Batch insert, removal by device ids, migration-data
 * removal and dropData cover writes and clean-up.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WirelessErrorPacketsQuarter records.
 */
public interface WirelessErrorPacketsQuarterDBService {

    List<WirelessErrorPacketsQuarter> queryErrorPacketsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<WirelessErrorPacketsQuarter> records);

    void dropData();

    List<WirelessErrorPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime);

    List<WirelessErrorPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime);
}
