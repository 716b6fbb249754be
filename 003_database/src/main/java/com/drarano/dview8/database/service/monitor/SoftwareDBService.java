/*
 * Declares storage calls for Software records: inserts, removal by device ids, paged search with a
 * count, an unpaged search and a top-N monitor query.
 */
package com.drarano.dview8.database.service.monitor;

import com.drarano.dview8.common.model.monitor.Software;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for Software records.
 */
public interface SoftwareDBService {

    Software add(Software software);

    List<Software> adds(List<Software> softwares);

    long removeByDeviceIds(List<String> deviceIds);

    List<Software> pageSoftware(Map<String, Object> params, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    Long pageCount(Map<String, Object> params);

    /**
     * Returns raw maps rather than Software objects, so callers read each result by key.
     */
    List<Map> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Boolean stats);

    List<Software> querySoftware(Map<String, Object> params);

    void dropData();
}
