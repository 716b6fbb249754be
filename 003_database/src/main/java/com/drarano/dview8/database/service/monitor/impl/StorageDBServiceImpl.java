/*
 * Spring service over StoragePersistence for per-device storage records. Inserts and deletes
 * return early on null or empty input. The top-N query returns null when no device ids are given.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.StoragePersistence;
import com.drarano.dview8.database.service.monitor.StorageDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StorageDBServiceImpl implements StorageDBService{

    @Autowired
    private StoragePersistence storagePersistence;

    @Override
    public Storage add(Storage storage) {
        // A null record is returned as is, and nothing is inserted.
        if (storage == null){
            return storage;
        }
        return storagePersistence.insert(storage);
    }

    @Override
    public List<Storage> adds(List<Storage> storages) {
        // A null or empty list is returned unchanged, without a batch insert.
        if (Utils.isEmpty(storages)){
            return storages;
        }
        return storagePersistence.batchInsert(storages);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // Empty ids short-circuit to zero removed rows.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return storagePersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<Storage> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Boolean stats) {

        // Empty input yields null, not an empty list; callers must null-check.
        if (Utils.isEmpty(deviceIds)){
            return null;
        }

        return storagePersistence.selectMonitorTopN(deviceIds,startTime,endTime,stats);
    }

    @Override
    public void dropData() {
        storagePersistence.dropData();
    }
}
