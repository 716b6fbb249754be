/*
 * Declares storage calls for WLANUtiliBytesQuarter records over a window from startTime to
 * endTime. Reads come per device, across a list of devices restricted to named columns, or as
 * top-N transmit and receive rankings whose order is set by a Boolean. Batch insert, removal by
 * device ids, migration-data removal and dropData cover writes and clean-up.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for WLANUtiliBytesQuarter records.
 */
public interface WLANUtiliBytesQuarterDBService {

    List<WLANUtiliBytesQuarter> queryBytesByDeviceIdAndTime(String deviceId, Date startTime, Date endTime);

    long removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    void adds(List<WLANUtiliBytesQuarter> quarterList);

    void dropData();

    List<WLANUtiliBytesQuarter> queryWLANUtili(List<String> deviceIds, Date startTime, Date endTime, String... columns);

    List<WLANUtiliBytesQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime);

    List<WLANUtiliBytesQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime, Date endTime);
}
