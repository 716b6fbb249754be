/*
 * Declares Software storage on the shared repository. It adds removal by device ids, a paged query
 * and a count over the same filter map, a top-N selection over a date range, and an unpaged sorted
 * selection.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of Software documents.
 */
public interface SoftwarePersistence extends DViewPersistenceRepository<Software, String> {

    long deleteByDeviceIds(List<String> deviceIds);

    List<Software> pageSoftware(Map<String, Object> filterMap, Integer pageIndex, Integer eachPageNum, Map<String, String> order);

    Long pageCount(Map<String, Object> filterMap);

    /**
     * Rows are raw Map, so the compiler checks neither key nor value types and callers must cast
     * whatever they read.
     */
    List<Map> selectMonitorTopN(List<String> topN, Date startDate, Date endDate, Boolean isDB);

    List<Software> selectSoftware(Map<String, Object> declaredFieldMap, Map<String, String> order);
}
