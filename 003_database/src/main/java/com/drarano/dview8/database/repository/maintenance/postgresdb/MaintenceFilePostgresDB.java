/*
 * Stores and looks up maintenance file records, both "Configuration File" and "Firmware File"
 * types, in the DView8_MaintenanceFile table, where each row's document column holds one record.
 * Most methods build a map from {field, operator} pairs to values, let SqlConditionBuilder turn it
 * into a WHERE clause plus a parameter array in placeholder order, append that to a SELECT or
 * count statement, and run it through the inherited executeQuery, count or deleteByCondition. Bulk
 * updates first select the matching documents and then call updateById once per document. Each
 * call builds its own maps and builders, so no mutable state is shared between calls.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.beust.jcommander.internal.Sets;
import com.drarano.dview8.common.model.maintenance.MaintenanceFile;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.maintenance.MaintenceFilePersistence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Spring service that implements MaintenceFilePersistence on the generic PostgreSQL document
 * persistence base, with MaintenanceFile records and String ids.
 */
@SuppressWarnings("Duplicates")
@Service
public class MaintenceFilePostgresDB extends DViewPersistencePostgresDB<MaintenanceFile, String> implements MaintenceFilePersistence {

    /**
     * Inserts one record through the base class; saveMaintenceFiles does the same for a list with
     * batchInsert.
     */
    @Override
    public void saveMaintenceFile(MaintenanceFile maintenanceFile) {
        super.insert(maintenanceFile);
    }

    /**
     * Returns configuration files for one device. An empty or null deviceId drops the device
     * filter, so every configuration file comes back.
     */
    @Override
    public List<MaintenanceFile> queryBackupFileByDeviceId(String deviceId) {
        // Keys are fresh String[] arrays, which HashMap compares by identity, so each put adds its
        // own entry even when field and operator repeat.
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Configuration File");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile  " + condition;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Counts configuration files that match each non-empty argument. With all three arguments
     * empty, it counts every configuration file.
     */
    @Override
    public long countFileNameInDevice(String fileName, String deviceId, String md5Id) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(fileName)) {
            conditionsMap.put(new String[]{"fileName", "equal"}, fileName);
        }
        if (!Utils.isEmpty(deviceId)) {
            conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (!Utils.isEmpty(md5Id)) {
            conditionsMap.put(new String[]{"md5Id", "equal"}, md5Id);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Configuration File");

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_MaintenanceFile " + condition;
        return count(sql, parameters);
    }

    /**
     * Replaces whole documents by their ids through the base class batch update.
     */
    @Override
    public void updateMaintenceFiles(List<MaintenanceFile> files) {
        super.batchUpdateById(files);
    }

    /**
     * Firmware files filtered by equality on each non-empty argument among site name, network id
     * and deviceTemId.
     */
    @Override
    public List<MaintenanceFile> queryFirmwareFileInDevice(String siteName, String networkId, String deviceTemId) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(siteName)) {
            conditionsMap.put(new String[]{"siteName", "equal"}, siteName);
        }
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        }
        if (!Utils.isEmpty(deviceTemId)) {
            conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Firmware File");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Firmware files flagged as shared whose site name and network id differ from the given ones
     * (each only when non-empty) but whose deviceTemId equals the given one.
     */
    @Override
    public List<MaintenanceFile> querySharedFirmwareFile(String siteName, String networkId, String deviceTemId) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(siteName)) {
            conditionsMap.put(new String[]{"siteName", "notEqual"}, siteName);
        }
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "notEqual"}, networkId);
        }
        if (!Utils.isEmpty(deviceTemId)) {
            conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Firmware File");
        // Boolean true is passed as a parameter, so the builder compares the shared flag against a
        // boolean value.
        conditionsMap.put(new String[]{"firmwareFileShared", "equal"}, true);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Single-record lookup and delete by id go straight to the base class;
     * deleteMaintenanceFileByIds removes a whole id list with deleteAll.
     */
    @Override
    public MaintenanceFile queryMaintenanceFileById(String fileId) {
        return selectById(fileId);
    }

    @Override
    public void deleteMaintenanceFile(String fileId) {
        super.deleteById(fileId);
    }

    @Override
    public void deleteMaintenanceFileByIds(List<String> fileIds) {
        super.deleteAll(fileIds);
    }

    /**
     * Builds one filtered, sorted page. Free-text fields use "regex" and exact fields use "equal";
     * the site hierarchies are ORed together and ANDed with the other filters. A second count
     * query with the same filter fills in the total.
     */
    @Override
    public PageUtils<MaintenanceFile> pageMaintenanceFile(Map<String, Object> condition, List<SiteHierarchy> siteHierarchies, Integer startPage, Integer pageSize, Map<String, String> sortMap) {
        PageUtils<MaintenanceFile> response = new PageUtils<>();

        Map<String[], Object> conditionMap = new HashMap<>();
        // A null or empty condition map adds no field filters, leaving only the site hierarchy
        // filter.
        if (!Utils.isEmpty(condition)) {
            if (condition.get("fileName") != null) {
                conditionMap.put(new String[]{"fileName", "regex"}, condition.get("fileName"));
            }
            if (condition.get("fileType") != null) {
                conditionMap.put(new String[]{"fileType", "equal"}, condition.get("fileType"));
            }
            if (condition.get("deviceId") != null) {
                conditionMap.put(new String[]{"deviceId", "equal"}, condition.get("deviceId"));
            }
            if (condition.get("siteName") != null) {
                conditionMap.put(new String[]{"siteName", "regex"}, condition.get("siteName"));
            }
            if (condition.get("moduleName") != null) {
                conditionMap.put(new String[]{"moduleName", "regex"}, condition.get("moduleName"));
            }
            if (condition.get("deviceTemId") != null) {
                conditionMap.put(new String[]{"deviceTemId", "equal"}, condition.get("deviceTemId"));
            }
            if (condition.get("networkName") != null) {
                conditionMap.put(new String[]{"networkName", "regex"}, condition.get("networkName"));
            }
            if (condition.get("uploadedUsrName") != null) {
                conditionMap.put(new String[]{"uploadedUsrName", "regex"}, condition.get("uploadedUsrName"));
            }
            if (condition.get("md5Id") != null) {
                conditionMap.put(new String[]{"md5Id", "regex"}, condition.get("md5Id"));
            }
            if (condition.get("usedStatus") != null) {
                conditionMap.put(new String[]{"usedStatus", "equal"}, condition.get("usedStatus"));
            }
            if (condition.get("description") != null) {
                conditionMap.put(new String[]{"description", "regex"}, condition.get("description"));
            }
            // Either bound of the upload-time range may be given alone; both give a closed range
            // on uploadTime.
            if (condition.get("uploadTimeFrom") != null || condition.get("uploadTimeTo") != null) {
                if (condition.get("uploadTimeFrom") != null) {
                    conditionMap.put(new String[]{"uploadTime", "greaterEqual"}, condition.get("uploadTimeFrom"));
                }
                if (condition.get("uploadTimeTo") != null) {
                    conditionMap.put(new String[]{"uploadTime", "lessEqual"}, condition.get("uploadTimeTo"));
                }
            }

        }
        SqlConditionBuilder condBuilder = new SqlConditionBuilder();
        condBuilder.addConditions(conditionMap);
        String cond = condBuilder.getWhereClause();
        // Parameters from the field filters come first, because their placeholders precede the
        // site groups in the final SQL. Each hierarchy's parameters are then appended in loop
        // order.
        List<Object> parameterList = new ArrayList<>(Arrays.asList(condBuilder.getParameters()));
        // Remembered so that the hierarchy parameters can be cut off again if the site groups are
        // dropped.
        final int condParameterCount = parameterList.size();

        // Each site hierarchy becomes an "OR (...)" group; the leading "OR" is stripped afterwards
        StringBuilder siteInfoCond = new StringBuilder();
        // Stays true only while no hierarchy has produced a condition; if it is still true after
        // the loop, the whole site clause and its parameters are removed.
        boolean flag = true;
        if (!Utils.isEmpty(siteHierarchies)) {
            for (SiteHierarchy siteHierarchy : siteHierarchies) {
                Map<String[], Object> siteHierarchyMap = new HashMap<>();
                if (!Utils.isEmpty(siteHierarchy.getSiteId())) {
                    siteHierarchyMap.put(new String[]{"siteId", "equal"}, siteHierarchy.getSiteId());
                }
                if (!Utils.isEmpty(siteHierarchy.getNetworkId())) {
                    // A set is used so that a hierarchy whose networkId is itself "N/A" yields a
                    // single IN value. Otherwise files with networkId "N/A" match alongside the
                    // hierarchy's own network.
                    Set<String> set = Sets.newHashSet();
                    set.add("N/A");
                    set.add(siteHierarchy.getNetworkId());
                    siteHierarchyMap.put(new String[]{"networkId", "in"}, new ArrayList<>(set));
                }
                // deviceTemId is compared with the hierarchy's module name and is added on every
                // pass, even when the module name is empty.
                siteHierarchyMap.put(new String[]{"deviceTemId", "equal"}, siteHierarchy.getModuleName());
                SqlConditionBuilder siteBuilder = new SqlConditionBuilder();
                siteBuilder.addConditions(siteHierarchyMap);
                String subCond = siteBuilder.getWhereClause();
                parameterList.addAll(Arrays.asList(siteBuilder.getParameters()));
                siteHierarchyMap.clear();
                // Removes the WHERE keyword so the sub-condition can sit inside parentheses.
                subCond = subCond.replaceAll("WHERE", "");
                if (subCond != "") {
                    flag = false;
                }
                siteInfoCond.append("OR (");
                siteInfoCond.append(subCond);
                siteInfoCond.append(")");

            }
            // Strips the leading "OR". For example, two groups "OR (a)OR (b)" become " (a)OR (b)".
            siteInfoCond.delete(0, "OR".length());
            if (flag == true) {
                siteInfoCond.delete(0, siteInfoCond.length());
                // Clears only the hierarchy parameters, keeping the first condParameterCount from
                // the field filters.
                parameterList.subList(condParameterCount, parameterList.size()).clear();
            }
        }

        // Three cases: only site groups make a new WHERE; both give "cond AND ( groups )";
        // otherwise the field clause is used alone, which may be empty. Example: fileType plus two
        // hierarchies gives "WHERE ... AND ( (a)OR (b) )".
        String enCond = "";
        if (cond.trim().isEmpty() && !siteInfoCond.toString().equals("")) {
            enCond = "WHERE " + siteInfoCond.toString();
        } else if (!cond.trim().isEmpty() && !siteInfoCond.toString().equals("")) {
            enCond = cond + " AND (" + siteInfoCond.toString() + " )";
        } else {
            enCond = cond + siteInfoCond;
        }

        // sqlSortString also receives startPage and pageSize. Without a caller sort, updateTime
        // DESC is used, and an empty map passed by the caller gets that entry put into it.
        String sortCond = "";
        if (sortMap != null && sortMap.size() > 0) {
            sortCond = sqlSortString(sortMap, startPage, pageSize);
        } else {
            if (sortMap == null) {
                sortMap = new HashMap<>();
            }
            sortMap.put("updateTime", "DESC");
            sortCond = sqlSortString(sortMap, startPage, pageSize);
        }

        final String FULL = " SELECT document FROM DView8_MaintenanceFile " + enCond;
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), FULL + sortCond, parameterList.toArray());
        // When the page query returns no rows, total is set to 0 and the count query is not run.
        if (Utils.isEmpty(list)) {
            response.setContent(new ArrayList<>());
            response.setTotal(0);
            return response;
        }
        response.setContent(list);
        // Total is the number of all matching rows, taken from a separate count query with the
        // same filter and parameters.
        response.setTotal(count(" SELECT count(*) FROM DView8_MaintenanceFile " + enCond, parameterList.toArray()));

        return response;
    }

    /**
     * Returns every file for one network. An empty networkId returns every file of every type.
     */
    @Override
    public List<MaintenanceFile> queryMaintenanceFileByNetworkId(String networkId) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * An empty or null list returns 0 before any SQL is built. Otherwise the base class deletes
     * all rows whose networkId is in the list and returns its result.
     */
    @Override
    public long deleteByNetworkIds(List<String> networkIds) {
        if (Utils.isEmpty(networkIds)) {
            return 0;
        }
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"networkId", "in"}, networkIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        return super.deleteByCondition(condition, parameters);
    }

    /**
     * Same as deleteByNetworkIds, but matching deviceId in the given list.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0;
        }
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        return super.deleteByCondition(condition, parameters);
    }

    /**
     * Configuration files of one device with the given baseLined flag. An empty deviceId matches
     * all devices.
     */
    @Override
    public List<MaintenanceFile> queryBackupFileByDeviceId(String deviceId, boolean baseLined) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Configuration File");
        conditionsMap.put(new String[]{"baseLined", "equal"}, baseLined);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Selects documents whose id matches the case-insensitive pattern beginning "000000-" and
     * ending "-000000", then deletes them one by one by getId.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_MaintenanceFile " + " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql);
        for (MaintenanceFile maintenanceFile : list) {
            super.deleteById(maintenanceFile.getId());
        }
    }

    @Override
    public void saveMaintenceFiles(List<MaintenanceFile> files) {
        super.batchInsert(files);
    }

    /**
     * The PostgreSQL JDBC driver reads "??" as the jsonb "?" operator, so the only placeholder is
     * the trailing "?". The match holds when md5Id is that string or an array containing it. Only
     * the first row is returned, or null when there is none.
     */
    @Override
    public MaintenanceFile queryFileByMd5(String md5Id) {
        String sql = " SELECT document FROM DView8_MaintenanceFile ";
        if (!Utils.isEmpty(md5Id)) {
            sql += " WHERE document -> 'md5Id' ?? ? ";
        }
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql, md5Id);
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Configuration files of the listed devices, sorted descending by baseLined and createTime,
     * with no paging (null page values). An empty list drops the device filter.
     */
    @Override
    public List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Configuration File");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();

        Map<String, String> sortMap = new HashMap<>();
        sortMap.put("baseLined", "DESC");
        sortMap.put("createTime", "DESC");
        String sort = sqlSortString(sortMap, null, null);
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition + sort;
        return executeQuery(new ArrayList<>(), sql, parameters);
    }

    /**
     * Passes the requested field names to executeQuery, where the other queries pass an empty
     * list. An empty id list returns all files.
     */
    @Override
    public List<MaintenanceFile> queryMaintenanceFileByIds(List<String> fileIds, String... includeFields) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(fileIds)) {
            conditionsMap.put(new String[]{"id", "in"}, fileIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();

        List<String> fields = new ArrayList<>();
        for (String includeField : includeFields) {
            fields.add(includeField);
        }

        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(fields, sql, parameters);
    }

    /**
     * Unlike the single-argument overload, this has no fileType filter, so all file types for the
     * devices come back. It is sorted by id descending and takes field names to pass to
     * executeQuery.
     */
    @Override
    public List<MaintenanceFile> queryBackupFileByDeviceIds(List<String> deviceIds, String... includeFields) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();

        Map<String, String> sortMap = new HashMap<>();
        sortMap.put("id", "DESC");
        String sort = sqlSortString(sortMap, null, null);

        List<String> fields = new ArrayList<>();
        for (String includeField : includeFields) {
            fields.add(includeField);
        }

        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition + sort;
        return executeQuery(fields, sql, parameters);
    }

    /**
     * Same pattern as removeMigrationData, but it collects getFileId of each match instead of
     * deleting.
     */
    @Override
    public List<String> queryMigrationFileIds() {
        final String sql = " SELECT document FROM DView8_MaintenanceFile " + " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql);
        List<String> ids = new ArrayList<>();
        for (MaintenanceFile maintenanceFile : list) {
            ids.add(maintenanceFile.getFileId());
        }
        return ids;
    }

    /**
     * Unbinds every baselined file: deviceId becomes an empty string and baseLined becomes false,
     * one updateById per document.
     */
    @Override
    public void removeBinding() {
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"baseLined", "equal"}, true);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql, parameters);

        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("deviceId", "");
        updateMap.put("baseLined", false);

        for (MaintenanceFile maintenanceFile : list) {
            super.updateById(maintenanceFile.getId(), updateMap);
        }

    }

    /**
     * Applies the same field map to every file in the given network, one update per document.
     */
    @Override
    public void updateMaintenanceFiles(Map<String, Object> fields, String networkId) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();

        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql, parameters);
        for (MaintenanceFile maintenanceFile : list) {
            super.updateById(maintenanceFile.getId(), fields);
        }
    }

    /**
     * Filters by equality on the non-empty name and network id, and returns only the requested
     * fields through executeQuery.
     */
    @Override
    public List<MaintenanceFile> queryMaintenanceBy(String fileName, String networkId, String[] includeFields) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(fileName)) {
            conditionsMap.put(new String[]{"fileName", "equal"}, fileName);
        }
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        List<String> fields = new ArrayList<>();
        for (String includeField : includeFields) {
            fields.add(includeField);
        }
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(fields, sql, parameters);
    }

    /**
     * Sets baseLined on every file of the device, whatever its file type.
     */
    @Override
    public void updateFilesBaseLined(String deviceId, boolean baseLined) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"deviceId", "equal"}, deviceId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();

        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql, parameters);
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("baseLined", baseLined);
        for (MaintenanceFile maintenanceFile : list) {
            super.updateById(maintenanceFile.getId(), updateMap);
        }
    }

    /**
     * Counts firmware files by equality on each non-empty argument. With all arguments empty, it
     * counts every firmware file.
     */
    @Override
    public long countFileNameInNetwork(String fileName, String networkId, String deviceTemId, String md5Id) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(fileName)) {
            conditionsMap.put(new String[]{"fileName", "equal"}, fileName);
        }
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        }
        if (!Utils.isEmpty(deviceTemId)) {
            conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        }
        if (!Utils.isEmpty(md5Id)) {
            conditionsMap.put(new String[]{"md5Id", "equal"}, md5Id);
        }
        conditionsMap.put(new String[]{"fileType", "equal"}, "Firmware File");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_MaintenanceFile " + condition;
        return count(sql, parameters);
    }

    /**
     * Firmware files of this deviceTemId that either belong to the given network or are shared,
     * giving "fileType AND ((network AND template) OR (shared AND template))".
     */
    @Override
    public List<MaintenanceFile> queryAssociatedFirmwareFiles(String networkId, String deviceTemId) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // The WHERE keyword is stripped so each sub-condition can be nested in parentheses.
        String networkIdCondition = condition.replace("WHERE", "");

        conditionsMap.clear();
        conditionsMap.put(new String[]{"firmwareFileShared", "equal"}, true);
        conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition2 = builder.getWhereClause();
        Object[] parameters2 = builder.getParameters();
        String sharedIdCondition = condition2.replace("WHERE", "");

        conditionsMap.clear();
        conditionsMap.put(new String[]{"fileType", "equal"}, "Firmware File");
        builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition3 = builder.getWhereClause();
        Object[] parameters3 = builder.getParameters();

        // Parameter order follows the placeholders in the final SQL
        Object[] totalParameters = new Object[parameters3.length + parameters.length + parameters2.length];
        // Example: networkId "n1" and deviceTemId "t1" give "Firmware File" first, then the n1/t1
        // pair, then the true/t1 pair, each pair in its builder's order.
        int i = 0;
        for (Object object : parameters3) {
            totalParameters[i++] = object;
        }
        for (Object object : parameters) {
            totalParameters[i++] = object;
        }
        for (Object object : parameters2) {
            totalParameters[i++] = object;
        }
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition3 + " AND ( (" + networkIdCondition + ") OR (" + sharedIdCondition + ") ) ";
        return executeQuery(new ArrayList<>(), sql, totalParameters);
    }

    /**
     * Mirror of queryAssociatedFirmwareFiles with deviceTemId "notEqual": firmware files of other
     * templates that are in this network or shared. Parameters are merged in the same three-group
     * order.
     */
    @Override
    public List<MaintenanceFile> queryOtherFirmwareFiles(String networkId, String deviceTemId) {

        Map<String[], Object> conditionsMap = new HashMap<>();
        conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        conditionsMap.put(new String[]{"deviceTemId", "notEqual"}, deviceTemId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String networkIdCondition = condition.replace("WHERE", "");

        conditionsMap.clear();
        conditionsMap.put(new String[]{"firmwareFileShared", "equal"}, true);
        conditionsMap.put(new String[]{"deviceTemId", "notEqual"}, deviceTemId);
        builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition2 = builder.getWhereClause();
        Object[] parameters2 = builder.getParameters();
        String sharedIdCondition = condition2.replace("WHERE", "");

        conditionsMap.clear();
        conditionsMap.put(new String[]{"fileType", "equal"}, "Firmware File");
        builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        String condition3 = builder.getWhereClause();
        Object[] parameters3 = builder.getParameters();

        Object[] totalParameters = new Object[parameters3.length + parameters.length + parameters2.length];
        int i = 0;
        for (Object object : parameters3) {
            totalParameters[i++] = object;
        }
        for (Object object : parameters) {
            totalParameters[i++] = object;
        }
        for (Object object : parameters2) {
            totalParameters[i++] = object;
        }
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition3 + " AND ( (" + networkIdCondition + ") OR (" + sharedIdCondition + ") ) ";
        return executeQuery(new ArrayList<>(), sql, totalParameters);
    }

    /**
     * Detaches all files of the listed devices, whatever their type. It clears deviceId and
     * relationalTaskIds, sets template and module to "N/A" and status to "Not used", and returns
     * the number of documents updated.
     */
    @Override
    public long relieveBackupFiles(List<String> deviceIds) {
        long count = 0;
        Map<String[], Object> conditionsMap = new HashMap<>();
        // There is no empty-list guard here, unlike deleteByDeviceIds.
        conditionsMap.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        final String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        List<MaintenanceFile> list = executeQuery(new ArrayList<>(), sql, parameters);

        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("deviceId", null);
        updateMap.put("deviceTemId", "N/A");
        updateMap.put("moduleName", "N/A");
        updateMap.put("usedStatus", "Not used");
        updateMap.put("relationalTaskIds", null);
        for (MaintenanceFile maintenanceFile : list) {
            super.updateById(maintenanceFile.getId(), updateMap);
            count++;
        }

        return count;
    }

    @Override
    public void updateMaintenanceFiles(List<MaintenanceFile> files, String... updateFields) {
        // A null updateFields does a full-document batch update. Otherwise only the named fields
        // are written, file by file, and an empty array gives each file an update with an empty
        // map.
        if (updateFields == null) {
            super.batchUpdateById(files);
        } else {
            // A new ObjectMapper writes Dates as epoch milliseconds, and SimpleDateFormat.format
            // accepts a Number as milliseconds. As a result, updateTime is stored as ISO-8601 text
            // with milliseconds and a zone offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            for (MaintenanceFile maintenanceFile : files) {
                // Files without an id are skipped because updateById needs one.
                if (Utils.isEmpty(maintenanceFile.getId())) {
                    continue;
                } else {
                    Map<String, Object> obj = new ObjectMapper().convertValue(maintenanceFile, Map.class);
                    Map<String, Object> map = new HashMap<>();
                    for (String field : updateFields) {
                        if (field.equals("updateTime")) {
                            map.put(field, sdf.format(obj.get(field)));
                        } else {
                            map.put(field, obj.get(field));
                        }
                    }
                    super.updateById(maintenanceFile.getId(), map);
                }
            }
        }
    }

    /**
     * Equality filters on each non-empty argument across all file types, returning only the
     * requested fields. With all arguments empty, it matches every file.
     */
    @Override
    public List<MaintenanceFile> queryMaintenanceByPro(String fileName, String networkId, String deviceTemId, String md5Id, String... includeFields) {
        Map<String[], Object> conditionsMap = new HashMap<>();
        if (!Utils.isEmpty(fileName)) {
            conditionsMap.put(new String[]{"fileName", "equal"}, fileName);
        }
        if (!Utils.isEmpty(networkId)) {
            conditionsMap.put(new String[]{"networkId", "equal"}, networkId);
        }
        if (!Utils.isEmpty(deviceTemId)) {
            conditionsMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        }
        if (!Utils.isEmpty(md5Id)) {
            conditionsMap.put(new String[]{"md5Id", "equal"}, md5Id);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionsMap);
        final String condition = builder.getWhereClause();
        final Object[] parameters = builder.getParameters();
        List<String> fields = new ArrayList<>();
        for (String includeField : includeFields) {
            fields.add(includeField);
        }
        String sql = " SELECT document FROM DView8_MaintenanceFile " + condition;
        return executeQuery(fields, sql, parameters);
    }
}
