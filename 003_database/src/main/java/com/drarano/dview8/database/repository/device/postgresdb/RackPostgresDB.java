/*
 * Stores rack documents in DView8_Rack; each rack holds an items list whose entries carry device
 * ids and stack ids. Lookups build filters with SqlConditionBuilder. Those that search inside
 * items add jsonb_array_elements(document->'items') to the FROM list, which yields one row per
 * array element, so a rack can come back once per matching item. Several methods then post-process
 * the rack list in Java: collecting device ids, deduplicating by rack id, or rewriting items
 * before writing them back with updateById.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.RackPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class RackPostgresDB extends DViewPersistencePostgresDB<Rack, String> implements RackPersistence {

    @Override
    public void update(Rack rack) {
        // The full field map from bean2Map is written under the rack's own id.
        super.updateById(rack.getId(), super.bean2Map(rack));
    }

    @Override
    public List<String> selectDeviceIdsByGroupId(String groupId) {
        Map<String[], Object> conditions = new HashMap<>();
        // groupId is added even when it is null or empty, unlike in selectByGroupId below.
        conditions.put(new String[]{"groupId", "equal"}, groupId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        List<String> fields = new ArrayList<>();
        // Only items is named in the field list given to executeQuery, and it is the only property
        // read from the results.
        fields.add("items");

        String selectSql = " SELECT document FROM DView8_Rack ";
        List<Rack> lst = super.executeQuery(fields, selectSql + sqlWhereClause, parameters);

        List<String> deviceIds = new ArrayList<>();

        // Device ids are collected in rack order, then item order; empty ids are skipped, but
        // duplicates across racks are kept.
        for (Rack  rack : lst) {
            if (!Utils.isEmpty(rack.getItems())) {
                for (RackItem rackItem : rack.getItems()) {
                    if (!Utils.isEmpty(rackItem.getDeviceId())) {
                        deviceIds.add(rackItem.getDeviceId());
                    }
                }
            }
        }
        return deviceIds;
    }

    @Override
    public List<Rack> selectByGroupId(String rackGroupId) {

        Map<String[], Object> conditions = new HashMap<>();
        // An empty group id adds no filter, so every rack is returned.
        if (!Utils.isEmpty(rackGroupId)) {
            conditions.put(new String[]{"groupId", "equal"}, rackGroupId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        Map<String, String> sort = new HashMap<>();
        // Results are ordered by the index field, ascending.
        sort.put("index", "ASC");
        String sqlSort = sqlSortString(sort, null, null);

        String selectSql = " SELECT document FROM DView8_Rack ";
        return super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause + sqlSort, parameters);
    }

    @Override
    public List<Rack> selectByDeviceId(String deviceId) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            // The join yields one row per element of items, so a rack that holds the device in
            // several items can appear more than once in the list.
            conditions.put(new String[]{"items,deviceId", "arrayIn"}, deviceId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_Rack";
        selectSql += " ,jsonb_array_elements(document->'items') items ";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        return lst;
    }

    @Override
    public List<String> seleteRackIdsByGroupId(String rackGroupId) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(rackGroupId)) {
            // An empty id adds no filter, so the ids of all racks are returned.
            conditions.put(new String[]{"groupId", "in"}, rackGroupId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_Rack ";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        List<String> ids = new ArrayList<>();
        for (Rack rack : lst) {
            ids.add(rack.getId());
        }
        return ids;
    }

    @Override
    public void deleteByIds(List<String> rackIds) {
        // A null or empty list is ignored without a database call.
        if (!Utils.isEmpty(rackIds)) {
            super.deleteAll(rackIds);
        }
    }

    @Override
    public List<Rack> isNameExist(String id, String groupId, String name) {
        // An empty name or group id drops that filter; a given groupId limits the clash check to
        // that one group.
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "equal"}, name);
        }
        if (!Utils.isEmpty(groupId)) {
            conditions.put(new String[]{"groupId", "equal"}, groupId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("height");

        String selectSql = " SELECT document FROM DView8_Rack ";
        // The result is copied into a new ArrayList so that removeIf below can modify it, whatever
        // list executeQuery returns.
        List<Rack> lst = new ArrayList<>(super.executeQuery(fields, selectSql + sqlWhereClause, parameters));
        if (!Utils.isEmpty(id)) {
            // The rack being edited is removed from the clashes by id, so a non-empty result means
            // another rack in scope already has the name.
            lst.removeIf(rack -> id.equals(rack.getId()));
        }
        return lst;
    }

    @Override
    public void batchUpdateRack(List<Rack> racks) {
        super.batchUpdateById(racks);
    }

    @Override
    public List<Rack> selectByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            // An empty list adds no filter, so the join returns one row per item across all racks.
            conditions.put(new String[]{"items,deviceId", "arrayIn"}, deviceIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_Rack";
        selectSql += " ,jsonb_array_elements(document->'items') items ";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        // one row per matching item, so the same rack can appear several times
        Map<String, Rack> rackList = new HashMap<>();
        for (Rack rack : lst) {
            rackList.put(rack.getId(), rack);
        }

        List<Rack> result = new ArrayList<>();
        // Result order follows HashMap iteration, not query order, and for a repeated id the last
        // row read is kept.
        for (Rack rack : rackList.values()) {
            result.add(rack);
        }
        return result;
    }

    @Override
    public void removeMigrationData() {
        String selectSql = " SELECT document FROM DView8_Rack  ";
        // Deletes each rack whose id begins with 000000- and ends with -000000, using one
        // deleteById call per rack.
        selectSql += " WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql);
        for (Rack rack : lst) {
            super.deleteById(rack.getId());
        }
    }

    @Override
    public void adds(List<Rack> racks) {
        super.batchInsert(racks);
    }

    @Override
    public long deleteInvalidDeviceStackIds(String deviceId, List<Integer> oids) {
        Map<String[], Object> conditions = new HashMap<>();
        // Racks are found through the joined items with arrayEqual on deviceId, which gives one
        // row per item that holds the device.
        conditions.put(new String[]{"items,deviceId", "arrayEqual"}, deviceId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_Rack";
        selectSql += ", jsonb_array_elements(document -> 'items') items ";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);

        long affectCount = 0;
        for (Rack rack : lst) {
            List<RackItem> rackItems = rack.getItems();
            // Within each rack, an item is dropped only if it belongs to this device, has a stack
            // id, and that stack id is not in oids; items of other devices and items without a
            // stack id stay. For example, with oids [1, 2], this device's items with stack ids 1,
            // 3 and null keep 1 and null.
            rackItems.removeIf(rackItem -> rackItem.getDeviceId().equals(deviceId) && rackItem.getStackId() != null && !oids.contains(rackItem.getStackId()));
            Map<String, Object> param = new HashMap<>();
            param.put("items", rackItems);
            // Only the items field is rewritten. Each non-null update result adds one to the
            // count, so a rack read through several item rows is updated and counted once per row.
            Rack rack1 = super.updateById(rack.getId(), param);
            if (rack1 != null) {
                affectCount += 1;
            }
        }

        return affectCount;
    }

    @Override
    public List<String> queryAllDeviceIds() {
        // Reads every rack, with no filter.
        String selectSql = " SELECT document FROM DView8_Rack ";
        List<Rack> lst = super.executeQuery(new ArrayList<>(), selectSql);

        List<String> deviceIds = new ArrayList<>();
        for (Rack rack : lst) {
            List<RackItem> rackItems = rack.getItems();
            if (rackItems != null) {
                for (RackItem rackItem : rackItems) {
                    // Null items are skipped, and contains keeps the list free of duplicates in
                    // first-seen order; a null device id can still be added once.
                    if (rackItem != null && !deviceIds.contains(rackItem.getDeviceId())) {
                        deviceIds.add(rackItem.getDeviceId());
                    }
                }
            }
        }

        return deviceIds;
    }
}
