/*
 * Declares inserts, removal by device ids, a top-N monitor query over a time window and a full
 * clean-up for Storage records.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.Storage;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for Storage records.
 */
public interface StorageDBService {

    Storage add(Storage storage);

    List<Storage> adds(List<Storage> storages);

    long removeByDeviceIds(List<String> deviceIds);

    List<Storage> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Boolean stats);

    void dropData();
}
