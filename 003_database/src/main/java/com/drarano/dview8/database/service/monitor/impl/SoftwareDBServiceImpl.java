/*
 * Spring service that checks its input and delegates installed-software records to
 * SoftwarePersistence. Inserts and deletes skip the repository on null or empty input. The paged
 * and plain queries default to the newest installs first. The top-N query returns raw maps rather
 * than Software objects.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.SoftwarePersistence;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SoftwareDBServiceImpl implements SoftwareDBService {
    @Autowired
    private SoftwarePersistence softwarePersistence;

    @Override
    public Software add(Software software) {
        // A null record is returned as is, without an insert.
        if (software == null){
            return software;
        }
        return softwarePersistence.insert(software);
    }

    @Override
    public List<Software> adds(List<Software> softwares) {
        // A null or empty list is returned unchanged, and no batch insert runs.
        if (Utils.isEmpty(softwares)){
            return softwares;
        }
        return softwarePersistence.batchInsert(softwares);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // No ids means zero deletions and no query.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return softwarePersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<Software> pageSoftware(Map<String, Object> params, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        // A missing or non-positive pageNo becomes 1, so -1 reads the first page.
        if (pageNo == null || pageNo <= 0){
            pageNo = 1;
        }
        // A missing or non-positive pageSize becomes 10.
        if (pageSize == null || pageSize <= 0){
            pageSize = 10;
        }
        if (Utils.isEmpty(sorts)){
            // The default order is installedDate descending, most recent installation first;
            // LinkedMap keeps the key order.
            sorts = new LinkedMap();
            sorts.put("installedDate","DESC");
        }
        return softwarePersistence.pageSoftware(params,pageNo,pageSize,sorts);
    }

    @Override
    public Long pageCount(Map<String, Object> params) {
        // The count takes params as given, with no defaults.
        return softwarePersistence.pageCount(params);
    }

    @Override
    public List<Map> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime , Boolean stats) {
        if (Utils.isEmpty(deviceIds)){
            // Empty input returns null, not an empty list.
            return null;
        }

        // Rows come back as untyped Map entries, not Software objects.
        return softwarePersistence.selectMonitorTopN(deviceIds,startTime,endTime,stats);
    }

    @Override
    public List<Software> querySoftware(Map<String, Object> params) {
        // The sort is fixed on every call: callers cannot change it, and a new map is built each
        // time.
        Map<String,String> sorts = new LinkedMap();
        sorts.put("installedDate","DESC");
        return softwarePersistence.selectSoftware(params,sorts);
    }

    @Override
    public void dropData() {
        softwarePersistence.dropData();
    }
}
