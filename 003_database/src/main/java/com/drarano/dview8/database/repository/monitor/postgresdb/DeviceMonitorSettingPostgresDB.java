/*
 * Keeps each device's monitor settings as a JSON document in DView8_DeviceMonitorSetting, holding
 * a deviceId, generalMonitorSettings entries keyed by categoryId and portMonitorSettings entries
 * keyed by ifIndex. Lookups build filters keyed by {field, operator} pairs for a
 * SqlConditionBuilder. A field written as "array,key" with arrayEqual or arrayIn tests entries of
 * that array, and every query using them cross joins jsonb_array_elements under the same alias, so
 * each row carries one entry. Changes load the matching documents, edit the nested list in Java,
 * then write the whole array back with the inherited updateById.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DeviceMonitorSettingPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class DeviceMonitorSettingPostgresDB extends DViewPersistencePostgresDB<DeviceMonitorSetting, String>
        implements DeviceMonitorSettingPersistence {
    @Override
    public DeviceMonitorSetting selectByDeviceId(String deviceId, String... includeFields) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";

        List<String> fieldsList = new ArrayList<String>();
        for (String field : includeFields) {
            fieldsList.add(field);
        }

        List<DeviceMonitorSetting> result = executeQuery(fieldsList, baseSql + sql, params);
        if (result.size() == 0) {
            return null;
        } else {
            return result.get(0);
        }
    }

    @Override
    public DeviceMonitorSetting updateById(String deviceMonitorSettingId, DeviceMonitorSetting bean) {
        // bean2Map turns the bean into a field map for the base updateById, and the setting that
        // call returns is passed on.
        return super.updateById(deviceMonitorSettingId, bean2Map(bean));
    }

    @Override
    public long turnOnOffGeneralMonitor(String deviceId, String categoryId, boolean isOpen) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);
        // The arrayEqual filter on generalMonitorSettings,categoryId names the alias joined below,
        // so a document matches once per entry with this category.
        filters.put(new String[]{"generalMonitorSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'generalMonitorSettings') generalMonitorSettings ";
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(new ArrayList<>(), baseSql + sql, params);

        // Only the first row's document is changed. 0 is returned when no setting has this device
        // and category.
        if (deviceMonitorSettings.isEmpty()) {
            return 0;
        }
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettings.get(0);
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();

        long count = 0;
        // Every entry with the category in the first document is set, so the count is the number
        // of such entries there: two entries for category c give 2.
        for (GeneralMonitorSetting generalMonitorSetting : generalMonitorSettings) {
            if (generalMonitorSetting.getCategoryId().equals(categoryId)) {
                generalMonitorSetting.setIsOpen(isOpen);
                count++;
            }
        }

        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("generalMonitorSettings", generalMonitorSettings);
        // The whole array replaces the stored one, so entries of other categories survive only
        // because they were loaded with the document.
        super.updateById(deviceMonitorSetting.getId(), updateParams);
        return count;
    }

    @Override
    public long updateGeneralMonitorSetting(String deviceId, List<String> deviceIds, String categoryId, GeneralMonitorSetting generalMonitorSetting) {
        Map<Object, Object> filters = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            filters.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (!Utils.isEmpty(deviceIds)) {
            filters.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        filters.put(new String[]{"generalMonitorSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'generalMonitorSettings') generalMonitorSettings ";
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(new ArrayList<>(), baseSql + sql, params);

        // Only the non-null isOpen and interval of the given setting are copied onto each entry
        // with the category. count counts returned rows, and the join yields one row per matching
        // entry, so a document with two such entries is updated and counted twice.
        long count = 0;
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
            for (GeneralMonitorSetting generalMonitorSetting2 : generalMonitorSettings) {
                if (generalMonitorSetting2.getCategoryId().equals(categoryId)) {
                    if (null != generalMonitorSetting.getIsOpen()) {
                        generalMonitorSetting2.setIsOpen(generalMonitorSetting.getIsOpen());
                    }
                    if (null != generalMonitorSetting.getInterval()) {
                        generalMonitorSetting2.setInterval(generalMonitorSetting.getInterval());
                    }
                }
            }
            Map<String, Object> updateParams = new HashMap<>();
            updateParams.put("generalMonitorSettings", generalMonitorSettings);
            super.updateById(deviceMonitorSetting.getId(), updateParams);
            count++;
        }
        return count;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }

    @Override
    public long turnOnOffPortMonitor(String deviceId, int portId, boolean isOpen) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);
        filters.put(new String[]{"portMonitorSettings,ifIndex", "arrayEqual"}, portId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'portMonitorSettings') portMonitorSettings ";
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(new ArrayList<>(), baseSql + sql, params);

        if (deviceMonitorSettings.isEmpty()) {
            return 0;
        }
        // As in the general switch, only the first matching document changes, and count is the
        // number of its port entries with this ifIndex.
        DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettings.get(0);
        List<PortMonitorSetting> portMonitorSettings = deviceMonitorSetting.getPortMonitorSettings();

        long count = 0;
        for (PortMonitorSetting portMonitorSetting : portMonitorSettings) {
            if (portMonitorSetting.getIfIndex().equals(portId)) {
                portMonitorSetting.setIsOpen(isOpen);
                count++;
            }
        }

        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("portMonitorSettings", portMonitorSettings);
        super.updateById(deviceMonitorSetting.getId(), updateParams);
        return count;
    }

    @Override
    public long initPortMonitorSettings(String deviceId, List<PortMonitorSetting> portMonitorSettings) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(new ArrayList<>(), baseSql + sql, params);

        // The given list replaces the whole portMonitorSettings array of every document for the
        // device. The same map is reused for each update, and the count is the number of documents
        // written, 0 when none exist.
        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("portMonitorSettings", portMonitorSettings);

        long count = 0;
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            super.updateById(deviceMonitorSetting.getId(), updateParams);
            count++;
        }
        return count;
    }

    @Override
    public long addPortMonitorSetting(String deviceId, PortMonitorSetting portMonitorSetting) {
        return 0;
    }

    @Override
    public boolean queryByRangeScheduleId(String id) {
        return false;
    }

    @Override
    public long updatePortMonitorSettings(String deviceId, List<Integer> portId, PortMonitorSetting portMonitorSetting) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);
        filters.put(new String[]{"portMonitorSettings,ifIndex", "arrayIn"}, portId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'portMonitorSettings') portMonitorSettings ";
        List<DeviceMonitorSetting> resultList = executeQuery(new ArrayList<>(), baseSql + sql, params);

        // The join returns one row per matching port entry, so the HashSet collapses equal
        // documents before they are edited, and iteration order is unspecified.
        Set<DeviceMonitorSetting> result = new HashSet<>(resultList);
        long count = 0;
        for (DeviceMonitorSetting deviceMonitorSetting : result) {
            List<PortMonitorSetting> portMonitorSettings = deviceMonitorSetting.getPortMonitorSettings();
            // Each port entry whose ifIndex is in portId takes the given isOpen, and break stops
            // after the first match so an entry counts once. For portId [1, 2] on ports 1, 2, 3,
            // two entries are set and 2 is added.
            for (PortMonitorSetting portMonitorSetting2 : portMonitorSettings) {
                for (Integer portId2 : portId) {
                    if (portMonitorSetting2.getIfIndex().equals(portId2)) {
                        portMonitorSetting2.setIsOpen(portMonitorSetting.getIsOpen());
                        count++;
                        break;
                    }
                }
            }
            Map<String, Object> updateParams = new HashMap<>();
            updateParams.put("portMonitorSettings", portMonitorSettings);
            // Each distinct document is written back once with its edited port list.
            super.updateById(deviceMonitorSetting.getId(), updateParams);
        }
        return count;
    }

    @Override
    public List<DeviceMonitorSetting> queryByDeviceIdsOrIfIndexs(List<String> deviceIds, List<Integer> ifIndexs) {
        // Null, not an empty list, is returned when both inputs are empty, so callers must check
        // for it.
        if (Utils.isEmpty(deviceIds) && Utils.isEmpty(ifIndexs)) {
            return null;
        }
        Map<Object, Object> filters = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            filters.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (!Utils.isEmpty(ifIndexs)) {
            filters.put(new String[]{"portMonitorSettings,ifIndex", "arrayIn"}, ifIndexs);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'portMonitorSettings') portMonitorSettings ";

        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("deviceId");
        fields.add("portMonitorSettings");

        List<DeviceMonitorSetting> result = executeQuery(fields, baseSql + sql, params);
        // The join gives one row per port entry. The HashSet collapses equal documents but returns
        // them in no fixed order.
        return new ArrayList<DeviceMonitorSetting>(new HashSet<>(result));
    }

    @Override
    public DeviceMonitorSetting queryPortSettingByDevId(String deviceId) {
        // An empty or null deviceId returns null before any query runs. The lookup asks only for
        // id, deviceId and portMonitorSettings.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }

        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";

        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("deviceId");
        fields.add("portMonitorSettings");

        List<DeviceMonitorSetting> result = executeQuery(fields, baseSql + sql, params);
        // Null is returned when the device has no setting, as for an empty deviceId.
        if (result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    @Override
    public List<DeviceMonitorSetting> queryByDeviceIds(List<String> deviceIds, String... includeFields) {
        Map<Object, Object> filters = new HashMap<>();
        // The deviceId filter is added even for a null or empty list, unlike the queries that
        // check Utils.isEmpty first. No join is used, so the result is returned as is, one row per
        // document.
        filters.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";

        List<String> fieldsList = new ArrayList<String>();
        for (String field : includeFields) {
            fieldsList.add(field);
        }
        List<DeviceMonitorSetting> result = executeQuery(fieldsList, baseSql + sql, params);
        return result;
    }

    @Override
    public void removeMigrationData() {
        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";
        // This matches on deviceId, not id, using PostgreSQL's case-insensitive ~* regex. Settings
        // whose deviceId begins with 000000- and ends with -000000 are deleted one by one by their
        // own id.
        String sql = baseSql + " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(new ArrayList<>(), sql);
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            super.deleteById(deviceMonitorSetting.getId());
        }
    }

    @Override
    public long addGeneralMonitorSetting(String deviceId, GeneralMonitorSetting generalMonitorSetting) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";
        List<DeviceMonitorSetting> resultList = executeQuery(new ArrayList<>(), baseSql + sql, params);

        // 0 is returned when the device has no setting. Otherwise the first document gets the
        // entry and the method returns 1.
        if (resultList.isEmpty()) {
            return 0;
        }
        DeviceMonitorSetting deviceMonitorSetting = resultList.get(0);
        long count = 0;
        List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
        // The entry is appended without checking whether one with the same categoryId already
        // exists.
        generalMonitorSettings.add(generalMonitorSetting);

        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("generalMonitorSettings", generalMonitorSettings);
        super.updateById(deviceMonitorSetting.getId(), updateParams);
        count++;
        return count;
    }

    @Override
    public long addGeneralMonitorSettings(List<String> deviceIds, GeneralMonitorSetting generalMonitorSetting) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";
        List<DeviceMonitorSetting> resultList = executeQuery(new ArrayList<>(), baseSql + sql, params);

        long count = 0;
        // Each document for the listed devices gets the same GeneralMonitorSetting object appended
        // and is written back. count is the number of documents.
        for (DeviceMonitorSetting deviceMonitorSetting : resultList) {
            List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
            generalMonitorSettings.add(generalMonitorSetting);
            Map<String, Object> updateParams = new HashMap<>();
            updateParams.put("generalMonitorSettings", generalMonitorSettings);
            super.updateById(deviceMonitorSetting.getId(), updateParams);
            count++;
        }
        return count;
    }

    @Override
    public long deleteGeneralMonitorSettings(List<String> deviceIds, String categoryId) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String baseSql = " SELECT document FROM DView8_DeviceMonitorSetting ";
        List<DeviceMonitorSetting> resultList = executeQuery(new ArrayList<>(), baseSql + sql, params);

        long count = 0;
        for (DeviceMonitorSetting deviceMonitorSetting : resultList) {
            List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
            // Every entry with the category is removed. A document is written and counted only
            // when removeIf removed at least one, so devices without the category add nothing.
            boolean result = generalMonitorSettings.removeIf(t -> t.getCategoryId().equals(categoryId));
            if (result) {
                Map<String, Object> updateParams = new HashMap<>();
                updateParams.put("generalMonitorSettings", generalMonitorSettings);
                super.updateById(deviceMonitorSetting.getId(), updateParams);
                count++;
            }
        }
        return count;
    }

    @Override
    public List<String> getDeviceIds(String categoryId, Boolean isOpen, Integer interval) {
        Map<Object, Object> filters = new HashMap<>();
        // categoryId is always a filter, and isOpen and interval only when non-null. All of these
        // conditions name the joined generalMonitorSettings alias.
        filters.put(new String[]{"generalMonitorSettings,categoryId", "arrayEqual"}, categoryId);

        if (null != isOpen) {
            filters.put(new String[]{"generalMonitorSettings,isOpen", "arrayEqual"}, isOpen);
        }

        if (null != interval) {
            filters.put(new String[]{"generalMonitorSettings,interval", "arrayEqual"}, interval);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql =
            " SELECT document FROM DView8_DeviceMonitorSetting , jsonb_array_elements(document -> 'generalMonitorSettings') generalMonitorSettings ";

        List<String> fields = new ArrayList<>();
        fields.add("deviceId");
        List<DeviceMonitorSetting> deviceMonitorSettings = executeQuery(fields, baseSql + sql, params);

        List<String> devicdIds = new ArrayList<>();
        for (DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettings) {
            devicdIds.add(deviceMonitorSetting.getDeviceId());
        }

        // A device matches once per qualifying entry, so the ids are deduplicated through a
        // HashSet, which drops the query's order.
        devicdIds = new ArrayList<>(new HashSet<>(devicdIds));
        return devicdIds;
    }

    @Override
    public List<DeviceMonitorSetting> queryAll() {
        // Delegates to the inherited selectAll with no filter.
        return super.selectAll();
    }
}
