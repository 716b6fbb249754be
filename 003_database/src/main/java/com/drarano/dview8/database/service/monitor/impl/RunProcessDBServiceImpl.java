/*
 * Spring service that guards each call to RunProcessPersistence and then hands it on. A null or
 * empty input returns early, and the repository is never touched. Paged and plain queries get a
 * page number, page size or sort order filled in when the caller leaves them out. The only state
 * is the injected repository, so the methods can be called in any order.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.monitor.RunProcessPersistence;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RunProcessDBServiceImpl implements RunProcessDBService{

    @Autowired
    private RunProcessPersistence runProcessPersistence;

    @Override
    public RunProcess add(RunProcess runProcess) {
        // A null record is passed back unchanged, so the caller receives null and no insert is
        // issued.
        if (runProcess == null){
            return runProcess;
        }
        return runProcessPersistence.insert(runProcess);
    }

    @Override
    public List<RunProcess> adds(List<RunProcess> runProcesss) {
        // A null or empty list is returned as given rather than replaced, and no batch insert
        // runs.
        if (Utils.isEmpty(runProcesss)){
            return runProcesss;
        }
        return runProcessPersistence.batchInsert(runProcesss);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // With no ids there is nothing to delete, so the count of removed rows is reported as
        // zero.
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        return runProcessPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<RunProcess> pageProcess(Map<String, Object> params, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        // A missing or non-positive page falls back to the first page, so pageNo 0 or -3 becomes
        // 1.
        if (pageNo == null || pageNo <= 0){
            pageNo = 1;
        }
        // A missing or non-positive size falls back to 10, so pageSize 0 yields pages of ten rows.
        if (pageSize == null || pageSize <= 0){
            pageSize = 10;
        }
        if (Utils.isEmpty(sorts)){
            // LinkedMap keeps insertion order, so the sort keys are applied in the order they are
            // put; the default is processIndex ascending.
            sorts = new LinkedMap();
            sorts.put("processIndex","ASC");
        }
        return runProcessPersistence.pageProcess(params,pageNo,pageSize,sorts);
    }

    @Override
    public Long pageCount(Map<String, Object> params) {
        // No defaults are applied here; params go to the count query exactly as received.
        return runProcessPersistence.pageCount(params);
    }

    @Override
    public List<RunProcess> queryMonitorTopN(List<String> deviceIds,String sortField, Date startTime, Date endTime, Boolean stats) {
        if (Utils.isEmpty(deviceIds)){
            // Empty input yields null, not an empty list, so callers must null-check the result.
            return null;
        }
        return runProcessPersistence.selectMonitorTopN(deviceIds,sortField,startTime,endTime,stats);
    }

    @Override
    public List<RunProcess> queryProcess(Map<String, Object> params, Map<String, String> sorts) {
        if (Utils.isEmpty(sorts)){
            // The default sort when none is supplied is createTime descending, newest rows first.
            sorts = new LinkedMap();
            sorts.put("createTime","DESC");
        }
        return runProcessPersistence.queryProcess(params,sorts);
    }

    @Override
    public void dropData() {
        runProcessPersistence.dropData();
    }
}
