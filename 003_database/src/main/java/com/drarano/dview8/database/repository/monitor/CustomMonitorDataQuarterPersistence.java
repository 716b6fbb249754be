/*
 * Declares storage for quarter-level custom monitor data keyed by String ids, with the same method
 * set as the day, week and month repositories, so callers can handle the four periods the same
 * way.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CustomMonitorDataQuarter documents.
 */
public interface CustomMonitorDataQuarterPersistence extends DViewPersistenceRepository<CustomMonitorDataQuarter, String> {

    void removeByDate(Date date);

    long deleteByDeviceIds(List<String> devIds);

    /**
     * Accepts record objects of the element type that groupByDevAndCategoryId returns, so the
     * grouping output can be passed back here directly.
     */
    long deleteByCategoryAndDevId(List<CustomMonitorDataQuarter> dataQuarterList);

    List<CustomMonitorDataQuarter> groupByDevAndCategoryId();

    List<CustomMonitorDataQuarter> queryByDevOrCategoryId(String devId, String categoryId);

    CustomMonitorDataQuarter queryByDevAndCategoryId(String devId, String categoryId);

    long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime);

    /**
     * A void counterpart of deleteByDeviceIds: it takes the same device id list but does not
     * return a long.
     */
    void removeByDeviceIds(List<String> devIds);
}
