/*
 * Stores and queries device groups as JSON documents in the DView8_Group table, one group per
 * row's document column. Each query puts filters keyed by a {field, operator} pair into a
 * SqlConditionBuilder, adds its where clause and parameters to a fixed SELECT, and runs it through
 * the inherited executeQuery. Writes use the inherited insert, updateById and deleteById.
 * removeDevice reads a group, edits its device list in memory and writes the whole list back.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.DeviceGroupPersistence;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceGroupPostgresDB extends DViewPersistencePostgresDB<DeviceGroup, String>
        implements DeviceGroupPersistence {

    @Override
    public List<DeviceGroup> queryDeviceGroups(List<String> userIds, List<String> deviceIds, Map<String, String> sortMap, List<String> fields) {
        // Each key is a fresh String[] array, which hashes by identity, so two filters never
        // overwrite each other in the map even when they name the same field.
        Map<Object, Object> filters = new HashMap<>();
        if (!Utils.isEmpty(userIds)) {
            filters.put(new String[]{"userId", "in"}, userIds);
        }
        if (!Utils.isEmpty(deviceIds)) {
            filters.put(new String[]{"deviceIds", "in"}, deviceIds);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String conditions = sqlSortString(sortMap, null, null);

        List<String> fildsList = new ArrayList<>();
        if (!Utils.isEmpty(fields)) {
            for (String field : fields) {
                fildsList.add(field);
            }
        }

        String baseSql = " SELECT document FROM DView8_Group ";
        // The cross join with jsonb_array_elements_text yields one row per entry of the group's
        // deviceIds array, so the deviceIds filter can match single entries. The join is added for
        // any non-null list, including an empty one that put no filter.
        if (deviceIds != null) {
            baseSql += ",jsonb_array_elements_text(document #> '{deviceIds}') deviceIds ";
        }

        List<DeviceGroup> result = executeQuery(fildsList, baseSql + sql + conditions, params);
        // Because of that join, a group holding two of the requested devices comes back twice. The
        // LinkedHashSet drops entries equal to an earlier one and keeps the query's order.
        return new ArrayList<>(new LinkedHashSet<>(result));
    }

    @Override
    public void createDeviceGroup(DeviceGroup deviceGroup) {
        super.insert(deviceGroup);
    }

    @Override
    public void updateDeviceGroup(DeviceGroup deviceGroup) {
        // Only a non-empty name, description and deviceIds are written, so this method cannot
        // clear them. updateTime is always put, even when the bean's value is null.
        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("updateTime", deviceGroup.getUpdateTime());
        if (!Utils.isEmpty(deviceGroup.getName())) {
            updateParams.put("name", deviceGroup.getName());
        }
        if (!Utils.isEmpty(deviceGroup.getDescription())) {
            updateParams.put("description", deviceGroup.getDescription());
        }
        if (!Utils.isEmpty(deviceGroup.getDeviceIds())) {
            updateParams.put("deviceIds", deviceGroup.getDeviceIds());
        }
        super.updateById(deviceGroup.getId(), updateParams);
    }

    @Override
    public void removeDeviceGroupById(String deviceGroupId) {
        super.deleteById(deviceGroupId);
    }

    @Override
    public DeviceGroup selectDeviceGroupById(String deviceGroupId) {
        return super.selectById(deviceGroupId);
    }

    @Override
    public void removeDevice(String groupId, List<String> deviceIds) {
        // The group's own list is edited in place and then written back whole. Every copy of each
        // given id is removed: [a, b, a] minus [a] gives [b], and ids not in the group are
        // ignored.
        DeviceGroup deviceGroup = super.selectById(groupId);
        List<String> deviceList = deviceGroup.getDeviceIds();
        for (String deviceId : deviceIds) {
            deviceList.removeIf(t -> t.equals(deviceId));
        }
        Map<String, Object> updateParams = new HashMap<>();
        updateParams.put("deviceIds", deviceList);
        // updateTime is set to the current epoch milliseconds, not taken from the caller.
        updateParams.put("updateTime", new Date().getTime());
        super.updateById(groupId, updateParams);
    }

    @Override
    public List<String> queryDeviceIdsById(String groupId) {
        DeviceGroup deviceGroup = super.selectById(groupId);
        return deviceGroup == null ? null : deviceGroup.getDeviceIds();
    }

    @Override
    public DeviceGroup findDeviceGroup(String name) {
        Map<Object, Object> filters = new HashMap<>();
        filters.put(new String[]{"name", "equal"}, name);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String baseSql = " SELECT document FROM DView8_Group ";
        List<DeviceGroup> result = executeQuery(new ArrayList<>(), baseSql + sql, params);
        // With no ORDER BY, the database decides which of several groups sharing the name comes
        // first.
        if (result.size() == 0) {
            return null;
        } else {
            return result.get(0);
        }
    }

    @Override
    public void removeMigrationData() {
        String baseSql = " SELECT document FROM DView8_Group ";
        // ~* is PostgreSQL's case-insensitive regex match. It picks groups whose id begins with
        // 000000- and ends with -000000, and each one is then deleted by id, one at a time.
        String sql = baseSql + " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<DeviceGroup> deviceGroups = executeQuery(new ArrayList<>(), sql);
        for (DeviceGroup deviceGroup : deviceGroups) {
            super.deleteById(deviceGroup.getId());
        }
    }

    @Override
    public void createDeviceGroups(List<DeviceGroup> deviceGroupList) {
        super.batchInsert(deviceGroupList);
    }

    @Override
    public List<DeviceGroup> queryDeviceGroupByIds(List<String> ids, String... fields) {
        Map<Object, Object> filters = new HashMap<>();
        // An empty or null id list adds no id condition at all, rather than an empty IN list.
        if (!Utils.isEmpty(ids)) {
            filters.put(new String[]{"id", "in"}, ids);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(filters);
        String sql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        List<String> fildsList = new ArrayList<>();

        if ((null != fields) && (fields.length > 0)) {
            for (String field : fields) {
                fildsList.add(field);
            }
        }
        String baseSql = " SELECT document FROM DView8_Group ";
        List<DeviceGroup> result = executeQuery(fildsList, baseSql + sql, params);
        return result;
    }
}
