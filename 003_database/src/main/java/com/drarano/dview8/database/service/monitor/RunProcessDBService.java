/*
 * Declares storage calls for RunProcess records, from inserts and removal by device ids to paged,
 * top-N and unpaged queries.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.RunProcess;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for RunProcess records.
 */
public interface RunProcessDBService {

    RunProcess add(RunProcess runProcess);

    List<RunProcess> adds(List<RunProcess> runProcesss);

    long removeByDeviceIds(List<String> deviceIds);

    /**
     * pageCount takes the same params map, so passing one map to both keeps a page and its total
     * in step.
     */
    List<RunProcess> pageProcess(Map<String, Object> params, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    Long pageCount(Map<String, Object> params);

    List<RunProcess> queryMonitorTopN(List<String> deviceIds, String sortField, Date startTime, Date endTime, Boolean stats);

    List<RunProcess> queryProcess(Map<String, Object> params, Map<String, String> sorts);

    void dropData();
}
