/*
 * Declares the storage operations for monitor categories. They cover lookup by id, name or id
 * list, whole-collection reads, and a filter on built-in and report-support flags. Paged
 * map-driven queries are paired with a Long count, and writes are list-based create, update and
 * delete calls. Most reads take a trailing String varargs, and migration removal returns a long.
 */
package com.drarano.dview8.database.repository.template;

import com.drarano.dview8.common.model.template.MonitorCategory;

import java.util.List;
import java.util.Map;

public interface MonitorCategoryPersistence {
    public MonitorCategory queryMonitorCategoryById(String id,String...fields);
    public List<MonitorCategory> queryAll(String  ...fields);
    public List<MonitorCategory> queryAllByMonitorCategoryName(MonitorCategory monitorCategory);
    public MonitorCategory selectByName(String name,String...fields);
    public void createMonitorCategorys(List<MonitorCategory> createMonitorCategorys);
    public void updateMonitorCategorys(List<MonitorCategory> createMonitorCategorys);
    /**
     * Deletion takes a list of id strings, while create and update take full MonitorCategory
     * objects.
     */
    public void deleteMonitorCategorys(List<String> createMonitorCategorys);

    List<MonitorCategory> queryMonitorCategorys(Map<String, Object> params,Integer pageNum, Integer pageSize, Map<String,String> orderMap);

    Long queryCount(Map<String, Object> params);

    List<MonitorCategory> queryByIds(List<String> ids,String...fields);

    /**
     * Both flags are boxed Booleans, so a caller can pass null for either.
     */
    List<MonitorCategory> selectByBuiltInAndSupportReport(Boolean builtIn, Boolean supportReport, String...fields);

    /**
     * Returns a single String for one category rather than the whole MonitorCategory.
     */
    String queryUnitById(String monitorCategoryId);
    /**
     * Returns a long, unlike most other migration-removal methods here, which return void.
     */
    long removeMigrationData();
    public List<MonitorCategory> queryFields(String... fields) ;
}
