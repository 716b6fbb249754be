/*
 * Stores network interface records as JSON documents in the DView8_Interface PostgreSQL table and
 * serves the interface repository operations on them. Most methods put {field, operator} pairs and
 * their values into a map and hand it to SqlConditionBuilder, which returns a where clause and a
 * parameter array. They then append ordering or paging and run the SQL through the executeQuery,
 * count, update and delete helpers inherited from DViewPersistencePostgresDB. Updates are usually
 * a select followed by one updateById per matched row, carrying only the attributes that change.
 * Rows inserted by the upsert get a deviceId-index id, which two id lookups rely on; the two Top-N
 * traffic queries use plain JDBC and Gson to build PortTrafficHour rows.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.InterfacePersistence;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Spring component whose generic base binds it to Interface documents keyed by String ids. Every
 * condition map here uses String[] keys, which HashMap compares by identity, so two entries naming
 * the same field never replace each other.
 */
@Component
public class InterfacePostgresDB extends DViewPersistencePostgresDB<Interface, String> implements InterfacePersistence {

    @Override
    public void deleteByDeviceIdAndIfindexs(String deviceId, List<Integer> ifindexes) {
        // Returns without deleting when either argument is empty, so a delete never runs with only
        // one of the two filters in place.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(ifindexes))
            return;

        Map<String[], Object> conditions = new HashMap<String[], Object>();

        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        conditions.put(new String[]{"index", "in"}, ifindexes);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();

        conditionBuilder.addConditions(conditions);

        // Both conditions go into one where clause, so only this device's interfaces whose index
        // is in the list are deleted. For example, device d1 with [1, 2] leaves d1's index 3 and
        // other devices' index 1 in place.
        this.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());
    }

    @Override
    public List<Interface> queryAll(String... fields) {
        String sql = " SELECT document FROM DView8_Interface ";

        // The varargs field names are copied into a List<Object>, the form executeQuery takes;
        // with no names the list is empty. The query has no where clause and returns every stored
        // interface.
        List<Object> fields2 = new ArrayList<>();

        for (String field : fields) {
            fields2.add(field);
        }

        return this.executeQuery(fields2, sql);
    }

    @Override
    public List<Interface> selectByDevId(String deviceId) {
        // Delegates with no field names, so rows come back in the numeric index order that
        // queryByDeviceId applies.
        return queryByDeviceId(deviceId);
    }

    @Override
    public Interface selectByMacAndName(String mac, String name) {
        Map<String[], Object> conditions = new HashMap<>();

        // Each filter is added only when its argument is non-empty, so an empty mac narrows the
        // search to the name alone.
        if (!Utils.isEmpty(mac)) {
            conditions.put(new String[]{"deviceMacAddr", "regex2"}, mac);
        }

        if (!Utils.isEmpty(name)) {
            conditions.put(new String[]{"name", "equal"}, name);
        }

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        // Several rows may match and the first is returned; the query has no ORDER BY, so the
        // database decides which row that is. No match gives null rather than an empty object.
        if (list.size() <= 0)
            return null;

        return list.get(0);
    }

    @Override
    public Interface selectByDevIdAndName(String deviceId, String name) {

        Map<String[], Object> conditions = new HashMap<>();

        // An empty deviceId or name drops that filter instead of matching an empty value.
        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        if (!Utils.isEmpty(name))
            conditions.put(new String[]{"name", "equal"}, name);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        if (list.size() <= 0)
            return null;

        return list.get(0);

    }

    @Override
    public Interface selectByDevIdAndDesc(String deviceId, String desc) {
        Map<String[], Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        // The description must match exactly. As in the name lookup, only the first matching row
        // is returned and no match gives null.
        if (!Utils.isEmpty(desc))
            conditions.put(new String[]{"description", "equal"}, desc);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = "SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        if (list.size() <= 0)
            return null;

        return list.get(0);
    }

    @Override
    public Interface queryByDevIdAndIndex(String deviceId, String ifIndex) {
        // Reads the row by its primary id, built as deviceId-ifIndex. Device d1 with ifIndex 3
        // looks up id d1-3, the same form upsertByDevIdAndIfIndex gives to the rows it inserts.
        return this.selectById(deviceId + "-" + ifIndex);
    }

    @Override
    public Interface queryByDevIdAndPortIndex(String deviceId, String portIndex) {
        Map<String[], Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        // portIndex is converted to an Integer before filtering, so a non-numeric value such as a1
        // throws NumberFormatException here instead of returning null.
        if (!Utils.isEmpty(portIndex))
            conditions.put(new String[]{"portIndex", "equal"}, Integer.valueOf(portIndex));

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        if (list.size() <= 0)
            return null;

        return list.get(0);
    }

    @Override
    public Interface queryByDevIdAndPortMac(String deviceId, String portMac) {
        Map<String[], Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        // The port MAC is compared with the intfMacAddr attribute by equality, so it must be given
        // in the same text form as stored.
        if (!Utils.isEmpty(portMac))
            conditions.put(new String[]{"intfMacAddr", "equal"}, portMac);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();

        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        if (list.size() <= 0)
            return null;

        return list.get(0);
    }

    @Override
    public List<Interface> selectByMacAndNetIdPage(String mac, String netId, Integer pageNo, Integer pageSize) {
        Map<String[], Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(mac)) {
            conditions.put(new String[]{"deviceMacAddr", "regex2"}, mac);
        }

        if (!Utils.isEmpty(netId)) {
            conditions.put(new String[]{"networkId", "equal"}, netId);
        }

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        // The index attribute is read as text and cast to decimal so that 10 sorts after 9; a
        // plain text sort would put it between 1 and 2.
        String sql = " SELECT document FROM DView8_Interface " + whereClause + " ORDER BY CAST(document ->> 'index' "
                + "AS decimal) ASC";
        // Paging is appended only when both pageNo and pageSize are given, with an empty sort map;
        // if either is null, every matching row is returned.
        if (pageNo != null && pageSize != null) {
            sql += this.sqlSortString(new HashMap<String, Object>(), pageNo, pageSize);
        }

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);
        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> devIds) {
        Map<String[], Object> conditions = new HashMap<>();

        // The device list is passed without an empty check, so an empty or null list is handled
        // however SqlConditionBuilder handles it. The deleted-row count comes straight from
        // deleteByCondition.
        conditions.put(new String[]{"deviceId", "in"}, devIds);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();

        conditionBuilder.addConditions(conditions);

        long row = this.deleteByCondition(conditionBuilder.getWhereClause(), conditionBuilder.getParameters());

        return row;
    }

    @Override
    public void updateByDeviceIds(List<String> deviceIds) {
        // Sets both adminStatus and linkStatus to Down for every interface of the given devices
        // and stamps updateTime, through the shared setInterfaceStatus.
        setInterfaceStatus(deviceIds, "Down");
    }

    @Override
    public long modifyAdminStatus(String deviceId, Integer index, String adminStatus, String linkStatus) {
        // Finds the rows of one device and index; either filter is dropped when its argument is
        // missing.
        Map<String[], Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        if (index != null)
            conditions.put(new String[]{"index", "equal"}, index.intValue());

        SqlConditionBuilder scb = new SqlConditionBuilder();
        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        long row = 0;

        if (list.size() > 0) {
            for (Interface intf : list) {
                String id = intf.getId();
                Map<String, Object> attr = new HashMap<>();
                // Only non-empty statuses are written, so a null linkStatus leaves the stored one
                // unchanged. A row still counts as updated when both statuses are empty and the
                // attribute map is empty.
                if (!Utils.isEmpty(adminStatus)) {
                    attr.put("adminStatus", adminStatus);
                }
                if (!Utils.isEmpty(linkStatus)) {
                    attr.put("linkStatus", linkStatus);
                }

                this.updateById(id, attr);
                row += 1;
            }
        } else {
            // When nothing matches, a new document is inserted with a random UUID id and only the
            // two statuses set, without deviceId or index. The returned count stays 0 in this
            // case.
            Interface intf = new Interface();
            intf.setId(UUID.randomUUID().toString());
            intf.setAdminStatus(adminStatus);
            intf.setLinkStatus(linkStatus);

            this.insert(intf);
        }

        return row;
    }

    @Override
    public long countByDeviceId(String deviceId) {
        // jsonb_exists is the function form of the jsonb ? operator. For a deviceId stored as a
        // JSON string, it is true when that string equals the argument. Using the function keeps
        // the only ? in the statement a JDBC placeholder.
        String sql = " SELECT count(*) FROM DView8_Interface WHERE jsonb_exists(document -> 'deviceId', ?) ";

        return this.count(sql, new Object[]{deviceId});
    }

    @Override
    public long upsertByDevIdAndIfIndex(List<Interface> interfaceList) {
        long row = 0;

        // A null or empty list returns 0 without touching the table.
        if (Utils.isEmpty(interfaceList)) {
            return row;
        }

        for (Interface intf : interfaceList) {
            // Null entries are skipped; each non-null entry is matched on its deviceId and index
            // together.
            if (intf == null)
                continue;

            Map<String[], Object> conditions = new HashMap<>();

            conditions.put(new String[]{"deviceId", "equal"}, intf.getDeviceId());

            conditions.put(new String[]{"index", "equal"}, intf.getIndex());

            SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();

            conditionBuilder.addConditions(conditions);

            String whereClause = conditionBuilder.getWhereClause();
            Object[] parameters = conditionBuilder.getParameters();

            String sql = " SELECT document FROM DView8_Interface  " + whereClause;

            List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

            // No match means insert. Inserted rows are not added to the returned count, which
            // counts only updates: three entries where one is new and two each match one stored
            // row give 2.
            if (list.size() == 0) {
                // The new row gets the deviceId-index id that queryByDevIdAndIndex looks up.
                intf.setId(intf.getDeviceId() + "-" + intf.getIndex());
                this.insert(intf);
                continue;
            }

            // Every row matching the pair is overwritten, not just the first, and each one counts
            // once.
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).getId();

                Map<String, Object> attr = new HashMap<>();

                // Only the attributes put below are replaced; the rest of the stored document,
                // such as its id, deviceId, index and updateTime, keeps its value. Null getter
                // results go into the map as null.
                attr.put("createTime", intf.getCreateTime());
                attr.put("portIndex", intf.getPortIndex());
                attr.put("networkId", intf.getNetworkId());
                attr.put("deviceMacAddr", intf.getDeviceMacAddr());
                attr.put("intfMacAddr", intf.getIntfMacAddr());
                attr.put("deviceIp", intf.getDeviceIp());
                attr.put("name", intf.getName());
                attr.put("sysName", intf.getSysName());
                attr.put("modelName", intf.getModelName());
                attr.put("description", intf.getDescription());
                attr.put("ipAlias", intf.getIpAlias());
                attr.put("traffic", intf.getTraffic());
                attr.put("speed", intf.getSpeed());
                attr.put("adminStatus", intf.getAdminStatus());
                attr.put("linkStatus", intf.getLinkStatus());
                attr.put("inOctets", intf.getInOctets());
                attr.put("inUcastPkts", intf.getInUcastPkts());
                attr.put("outOctets", intf.getOutOctets());
                attr.put("outUcastPkts", intf.getOutUcastPkts());
                attr.put("ifXTable", intf.isIfXTable());
                attr.put("vaildPort", intf.isVaildPort());
                attr.put("lastMonitorTime", intf.getLastMonitorTime());

                this.updateById(id, attr);
                row += 1;
            }
        }

        return row;
    }

    @Override
    public List<String> selectDeviceIds(Integer ifIndex) {

        // The index is formatted into the SQL text with %d rather than bound, then compared as
        // text with the index attribute, so 5 matches a stored 5 but not a stored text 05. One
        // device id is returned per matching row, with no grouping.
        String format = "SELECT document->>'deviceId' deviceId FROM dview8_interface where document ->> 'index' = '%d'";

        String sql = String.format(format, ifIndex);

        return this.executeQuery(sql);

    }

    @Override
    public List<Interface> selectByDevIds(List<String> devIds, String... fields) {
        Map<String[], Object> conditions = new HashMap<>();

        // An empty or null device list adds no condition. Rows are ordered by the numeric value of
        // index, as in selectByMacAndNetIdPage.
        if (!Utils.isEmpty(devIds))
            conditions.put(new String[]{"deviceId", "in"}, devIds);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface " + whereClause +
                " ORDER BY CAST(document ->> 'index' AS decimal) " +
                "ASC ;";

        // The varargs names are copied into the List<Object> that executeQuery takes.
        List<Object> fields2 = new ArrayList<>();

        for (String string : fields) {
            fields2.add(string);
        }

        List<Interface> list = this.executeQuery(fields2, sql, parameters);

        return list;
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regular expression match. Any deviceId that starts with 000000-
        // and ends with -000000, such as 000000-ab-000000, selects its row for deletion.
        List<Interface> interfaces = this.executeQuery(new ArrayList<Object>(),
                " SELECT document FROM DView8_Interface  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$' ");
        // Matched rows are removed one at a time by id through the base class deleteById.
        for (Interface interface1 : interfaces) {
            super.deleteById(interface1.getId());
        }
    }

    @Override
    public List<Interface> pageInterfaces(Map<String, Object> params) {
        // The filters come from the same buildFilterConditions as queryCount, so a page and its
        // total count cover the same rows.
        Map<String[], Object> conditions = buildFilterConditions(params);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        // Page 1 and 10 rows apply when a value is absent or not positive. The values are cast to
        // int, so they must be Integer objects; a Long in the map throws ClassCastException.
        int pageNo = 1;
        int pageSize = 10;

        if (params != null && params.get("pageNo") != null && (int) params.get("pageNo") > 0) {
            pageNo = (int) params.get("pageNo");
        }

        if (params != null && params.get("pageSize") != null && (int) params.get("pageSize") > 0) {
            pageSize = (int) params.get("pageSize");
        }

        Map<String, Object> sorts = (Map<String, Object>) params.get("sorts");

        if (Utils.isEmpty(sorts)) {
            sorts = new HashMap<String, Object>();
        }

        // A sort on deviceIp is redirected to ipAlias and keeps its direction value. When the
        // caller supplied a sorts map, this changes that map in place.
        if (sorts.containsKey("deviceIp")) {
            sorts.put("ipAlias", sorts.get("deviceIp"));
            sorts.remove("deviceIp");
        }

        String sortString = sqlSortString(sorts, pageNo, pageSize);

        String sql = " SELECT document FROM DView8_Interface " + whereClause + sortString;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        return list;
    }

    @Override
    public Long queryCount(Map<String, Object> params) {

        // Counts with the same filters as pageInterfaces, but with no sorting or paging.
        Map<String[], Object> conditions = buildFilterConditions(params);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();


        String sql = " SELECT count(*) FROM DView8_Interface " + whereClause;

        long interfaceCount = this.count(sql, parameters);

        return interfaceCount;
    }

    @Override
    public List<String> selectDeviceIds() {
        // GROUP BY returns each distinct deviceId once, covering every device that has at least
        // one interface row.
        String sql = " SELECT document->>'deviceId' FROM DView8_Interface  group by document->>'deviceId' ";
        return this.executeQuery(sql);
    }

    /**
     * Maps request keys to {field, operator} pairs. A key whose value is null adds nothing, and a
     * null params gives an empty map.
     */
    private Map<String[], Object> buildFilterConditions(Map<String, Object> params) {
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        if (params != null) {
            // The VLAN filters name the vlanInfos array inside the document and the element
            // attribute, separated by a comma, and use the array operators. vlanId is matched by
            // equality; the other three use the regex form.
            if (params.get("vlanId") != null) {
                conditions.put(new String[]{"document->'vlanInfos',vlanId", "arrayEqual2"}, params.get(
                        "vlanId"));
            }
            if (params.get("vlanName") != null) {
                conditions.put(new String[]{"document->'vlanInfos',vlanName", "arrayRegex2"}, params.get(
                        "vlanName"));
            }
            if (params.get("vlanType") != null) {
                conditions.put(new String[]{"document->'vlanInfos',vlanType", "arrayRegex2"}, params.get(
                        "vlanType"));
            }
            if (params.get("vlanPortStatus") != null) {
                conditions.put(new String[]{"document->'vlanInfos',vlanPortStatus", "arrayRegex2"}, params.get(
                        "vlanPortStatus"));
            }
            if (params.get("sysName") != null) conditions.put(new String[]{"sysName", "regex"},
                    params.get(
                            "sysName"));
            if (params.get("modelName") != null) conditions.put(new String[]{"modelName", "regex"},
                    params.get(
                            "modelName"));
            // deviceIp and deviceIps both target the deviceIp attribute, one by pattern and one by
            // list. The two String[] keys are distinct objects, so both entries stay in the map
            // and both conditions apply together.
            if (params.get("deviceIp") != null)
                conditions.put(new String[]{"deviceIp", "regex"}, params.get(
                        "deviceIp"));
            if (params.get("deviceIps") != null)
                conditions.put(new String[]{"deviceIp", "in"}, params.get(
                        "deviceIps"));
            if (params.get("deviceIds") != null)
                conditions.put(new String[]{"deviceId", "in"}, params.get(
                        "deviceIds"));
            if (params.get("portIndex") != null) conditions.put(new String[]{"portIndex", "equal"},
                    params.get(
                            "portIndex"));
            if (params.get("name") != null)
                conditions.put(new String[]{"name", "regex"}, params.get(
                        "name"));
            if (params.get("intfMacAddr") != null)
                conditions.put(new String[]{"intfMacAddr", "regex"}, params.get(
                        "intfMacAddr"));
            if (params.get("connectedMac") != null)
                conditions.put(new String[]{"connectedMac", "regex"}, params.get(
                        "connectedMac"));
            if (params.get("connectedIfName") != null)
                conditions.put(new String[]{"connectedIfName", "regex"}, params.get(
                        "connectedIfName"));
        }
        return conditions;
    }

    @Override
    public void batchUpdateAdminStatus(String deviceId, List<Integer> ifIndexList, String adminStatus) {
        // Both conditions are added even when an argument is empty or null, leaving that case to
        // SqlConditionBuilder.
        Map<String[], Object> conditions = new HashMap<String[], Object>();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"index", "in"}, ifIndexList);
        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(conditions);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] parameters = conditionBuilder.getParameters();
        // Only ids are selected. Each row then gets its own updateById with the single adminStatus
        // attribute, so linkStatus and updateTime are not touched here.
        String querySql = " SELECT id FROM DView8_Interface  " + whereClause;
        List<String> idsList = this.executeQuery(querySql, parameters);
        Map<String, Object> updateMap = new HashMap<String, Object>();
        updateMap.put("adminStatus", adminStatus);
        if (!Utils.isEmpty(idsList)) {
            for (String id : idsList)
                super.updateById(id, updateMap);
        }
    }

    @Override
    public long countAll() {
        return super.count();
    }

    @Override
    public List<Interface> queryBaseInfoByDevId(String deviceId) {
        // An empty deviceId returns null rather than an empty list, so callers must check for
        // null. Past this guard, the deviceId condition is always added.
        if (Utils.isEmpty(deviceId)) {
            return null;
        }

        Map<String[], Object> conditions = new HashMap<String[], Object>();

        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface  " + whereClause +
                " ORDER BY CAST(document ->> 'index' AS decimal) ASC ";

        // Nine fixed field names go to executeQuery in place of caller-chosen fields, and rows
        // come back in numeric index order.
        List<Object> fields2 =
                Arrays.asList(new String[]{"id", "index", "portIndex", "deviceId", "name", "description", "speed",
                        "adminStatus", "linkStatus"});

        List<Interface> list = this.executeQuery(fields2, sql, parameters);

        return list;
    }

    @Override
    public Interface queryBaseInfoByDevIdAndPortIndex(String deviceId, String portIndex, String... fields) {
        List<Object> fields2 = new ArrayList<>();

        for (String string : fields) {
            fields2.add(string);
        }

        // Looks the row up by id deviceId-portIndex, the deviceId-index form that
        // upsertByDevIdAndIfIndex assigns. The value is matched against the id, not a portIndex
        // attribute: device d1 with 4 reads id d1-4.
        List<Interface> list = this.executeQuery(fields2,
                " SELECT document FROM DView8_Interface WHERE id = ? ", deviceId + "-" + portIndex);

        if (list.size() <= 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public List<Interface> queryIntfsByDevIds(List<String> deviceIds, String... fields) {

        // The result list is final because the chunk callback below adds to it. An empty or null
        // id list returns it empty without querying.
        final List<Interface> result = new ArrayList<Interface>();

        if (Utils.isEmpty(deviceIds))
            return result;

        // query in chunks of 100 device ids
        Utils.range(deviceIds, 100, partDeviceIds -> {
            Map<String[], Object> conditions = new HashMap<String[], Object>();

            // Each chunk runs one query and its rows are appended in chunk order, so with chunks
            // of 100 a list of 250 ids takes three queries. No ORDER BY applies within a chunk.
            conditions.put(new String[]{"deviceId", "inIndex"}, partDeviceIds);

            SqlConditionBuilder scb = new SqlConditionBuilder();

            scb.addConditions(conditions);

            String whereClause = scb.getWhereClause();
            Object[] parameters = scb.getParameters();

            String sql = " SELECT document FROM DView8_Interface  " + whereClause;

            List<Object> fields2 = new ArrayList<>();

            for (String string : fields) {
                fields2.add(string);
            }

            List<Interface> intfs = this.executeQuery(fields2, sql, parameters);

            result.addAll(intfs);

        });

        return result;
    }

    @Override
    public List<Interface> queryByDeviceId(String deviceId, String... fields) {
        List<Object> fields2 = new ArrayList<>();

        for (String string : fields) {
            fields2.add(string);
        }

        Map<String[], Object> conditions = new HashMap<String[], Object>();

        // An empty deviceId adds no condition, and the rows are still sorted by numeric index.
        if (!Utils.isEmpty(deviceId))
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        List<Interface> list = this.executeQuery(fields2,
                " SELECT document FROM DView8_Interface  " + whereClause + " ORDER BY CAST(document ->> 'index' "
                        + "AS decimal) ASC ", parameters);

        return list;
    }

    @Override
    public List<Interface> queryIntfsByIds(List<String> ids, String... fields) {
        Map<String[], Object> conditions = new HashMap<String[], Object>();

        // Without ids, no condition is added.
        if (!Utils.isEmpty(ids)) {
            conditions.put(new String[]{"id", "in"}, ids);
        }

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface " + whereClause;

        List<Object> fields2 = new ArrayList<>();

        for (String string : fields) {
            fields2.add(string);
        }

        return this.executeQuery(fields2, sql, parameters);
    }

    @Override
    public long updateFiledsById(List<Interface> interfaceList, List<String> fields) {
        long row = 0;

        // Returns 0 for a null or empty list. With no field names, the whole objects are written
        // through batchUpdateById and its result is returned instead.
        if (Utils.isEmpty(interfaceList)) {
            return row;
        }

        if (Utils.isEmpty(fields)) {
            return this.batchUpdateById(interfaceList);
        }

        for (Interface intf : interfaceList) {
            if (intf == null)
                continue;

            String id;

            // Each entry must already exist by id; null entries and ids not found are skipped and
            // not counted.
            Interface intf2 = this.selectById(intf.getId());

            if (intf2 == null) {
                continue;
            }

            id = intf2.getId();

            Map<String, Object> attr = new HashMap<>();

            // Only the names checked below are copied from the passed object, and any other name
            // in fields is ignored. With fields inOctets and linkStatus, the map gets just those
            // two keys.
            if (fields.contains("updateTime"))
                attr.put("updateTime", intf.getUpdateTime());
            if (fields.contains("lastMonitorTime"))
                attr.put("lastMonitorTime", intf.getLastMonitorTime());

            if (fields.contains("index"))
                attr.put("index", intf.getIndex());
            if (fields.contains("inOctets"))
                attr.put("inOctets", intf.getInOctets());
            if (fields.contains("inUcastPkts"))
                attr.put("inUcastPkts", intf.getInUcastPkts());
            if (fields.contains("outOctets"))
                attr.put("outOctets", intf.getOutOctets());
            if (fields.contains("outUcastPkts"))
                attr.put("outUcastPkts", intf.getOutUcastPkts());
            if (fields.contains("adminStatus"))
                attr.put("adminStatus", intf.getAdminStatus());
            if (fields.contains("linkStatus"))
                attr.put("linkStatus", intf.getLinkStatus());
            if (fields.contains("inNUcastPkts"))
                attr.put("inNUcastPkts", intf.getInNUcastPkts());
            if (fields.contains("outNUcastPkts"))
                attr.put("outNUcastPkts", intf.getOutNUcastPkts());
            if (fields.contains("inErrors"))
                attr.put("inErrors", intf.getInErrors());
            if (fields.contains("outErrors"))
                attr.put("outErrors", intf.getOutErrors());
            if (fields.contains("inDiscards"))
                attr.put("inDiscards", intf.getInDiscards());
            if (fields.contains("outDiscards"))
                attr.put("outDiscards", intf.getOutDiscards());

            if (fields.contains("ifXTable"))
                attr.put("ifXTable", intf.isIfXTable());

            if (fields.contains("utilization"))
                attr.put("utilization", intf.getUtilization());
            if (fields.contains("speed"))
                attr.put("speed", intf.getSpeed());
            if (fields.contains("traffic"))
                attr.put("traffic", intf.getTraffic());

            if (fields.contains("inOctetsDiff"))
                attr.put("inOctetsDiff", intf.getInOctetsDiff());
            if (fields.contains("outOctetsDiff"))
                attr.put("outOctetsDiff", intf.getOutOctetsDiff());

            if (fields.contains("name"))
                attr.put("name", intf.getName());

            // A row counts only when updateById returns a non-null Interface.
            Interface intf3 = this.updateById(id, attr);

            if (intf3 != null) {
                row += 1;
            }
        }

        return row;
    }

    @Override
    public List<Interface> queryIntfsByDevIds(Map<String, List<String>> ifNames, String... fields) {
        // Builds one OR group per map entry: the deviceId test plus, when the entry lists ports, a
        // portIndex IN list.
        StringBuilder sb = new StringBuilder();
        List<Object> params = new ArrayList<>();
        if (!Utils.isEmpty(ifNames)) {
            for (Map.Entry<String, List<String>> entry : ifNames.entrySet()) {
                sb.append("OR ( jsonb_exists(document -> 'deviceId', ?) ");
                params.add(entry.getKey());
                List<String> ifNameList = entry.getValue();
                if (!Utils.isEmpty(ifNameList)) {
                    // Port names are parsed as integers before being written into the SQL text, so
                    // only integer values reach it. A non-numeric entry throws
                    // NumberFormatException, and 03 becomes '3'.
                    List<Integer> indexList = ifNameList.stream().map(Integer::parseInt).collect(Collectors.toList());
                    String substring = "";
                    for (Integer i : indexList) {
                        substring += "," + "'" + i.toString() + "'";
                    }
                    // For {d1: [3, 7]} this appends AND document ->> 'portIndex' IN ('3','7');
                    // substring(1) drops the comma before the first value.
                    sb.append("AND document ->> 'portIndex' IN (" + substring.substring(1) + ")");
                }
                sb.append(")");
            }
        }
        // A null or empty map returns an empty list without querying.
        if (sb.length() == 0) {
            return new ArrayList<Interface>();
        }
        // substring(2) removes the leading OR of the first group. {d1: [3, 7]} yields WHERE (
        // jsonb_exists(document -> 'deviceId', ?) AND document ->> 'portIndex' IN ('3','7')) with
        // d1 bound to the placeholder.
        String sql = " SELECT document FROM DView8_Interface WHERE " + sb.toString().substring(2);

        List<Object> fieldList = new ArrayList<>();
        // Empty field names are dropped before the list goes to executeQuery.
        if (null != fields && fields.length > 0) {
            for (String field : fields) {
                if (!field.equals("")) fieldList.add(field);
            }
        }
        return this.executeQuery(fieldList, sql, params.toArray());
    }

    @Override
    public long updateDeviceInfo(String deviceId, String sysName) {
        long row = 0;

        Map<String[], Object> conditions = new HashMap<String[], Object>();

        // Every interface of the device gets the new sysName and counts once; the deviceId is
        // added without an empty check.
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder scb = new SqlConditionBuilder();
        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        Map<String, Object> attr = new HashMap<>();

        attr.put("sysName", sysName);

        String sql = " SELECT document FROM DView8_Interface " + whereClause;

        List<Interface> list = this.executeQuery(new ArrayList<Object>(), sql, parameters);

        for (Interface intf : list) {
            this.updateById(intf.getId(), attr);
            row += 1;
        }

        return row;
    }

    @Override
    public void modifys(List<Interface> intfList, String[] fields) {
        // A null fields array writes the whole objects through batchUpdateById.
        if (fields == null) {
            this.batchUpdateById(intfList);
            return;
        }

        for (Interface intf : intfList) {
            // Entries without an id are skipped.
            if (Utils.isEmpty(intf.getId()))
                continue;

            Map<String, Object> attr = new HashMap<>();

            for (String field : fields) {
                if (field == null)
                    continue;

                Field property = null;

                try {
                    // The field is read by reflection on the object's own class; getDeclaredField
                    // does not find fields declared only in a superclass. Lookup or access
                    // failures are swallowed, so such names and unknown names are skipped. Null
                    // values are left out, so they never clear a stored attribute.
                    property = intf.getClass().getDeclaredField(field);

                    property.setAccessible(true);

                    if (property.get(intf) != null) {
                        attr.put(field, property.get(intf));
                    }

                } catch (Exception e) {
                }
            }

            // updateById runs even when no field produced a value and the map is empty.
            this.updateById(intf.getId(), attr);
        }
    }

    @Override
    public List<Interface> queryInterfaceByPage(Integer pageNo, Integer pageSize, String... fields) {

        // Only paging is applied, with an empty sort map, and there is no filter.
        String sortString = this.sqlSortString(new HashMap<String, Object>(), pageNo, pageSize);

        String sql = " SELECT document FROM DView8_Interface " + sortString;

        List<Object> fields2 = new ArrayList<>();

        for (String str : fields) {
            fields2.add(str);
        }

        return this.executeQuery(fields2, sql);
    }

    @Override
    public List<PortTrafficHour> selectPortRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
                                                  Date endTime) {

        // desc true gives DESC (largest first) and false gives ASC. desc must not be null,
        // because it is unboxed here.
        String ifAsc1 = "DESC";
        if (!desc) {
            ifAsc1 = "ASC";
        }

        // Time bounds are formatted as ISO-8601 text with milliseconds and zone offset, the same
        // pattern setInterfaceStatus writes into updateTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();

        // The deviceId condition is added on every call, and the statement below appends its own
        // AND after the builder's where clause.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startTime != null)
            conditions.put(new String[]{"updateTime", "greaterEqual"}, sdf.format(startTime));

        if (endTime != null)
            conditions.put(new String[]{"updateTime", "lessEqual"}, sdf.format(endTime));

        SqlConditionBuilder scb = new SqlConditionBuilder();
        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        // Rows without inOctetsDiff are excluded, and the rest are sorted by its numeric value.
        // topN is concatenated after LIMIT, so a null topN gives LIMIT null, which PostgreSQL
        // treats as no limit.
        String sql = " SELECT document FROM DView8_Interface " + whereClause +
                " AND document->>'inOctetsDiff' IS NOT null " +

                " ORDER BY CAST(document->>'inOctetsDiff' AS NUMERIC) " + ifAsc1 + " LIMIT " + topN;

        List<PortTrafficHour> result = new ArrayList<>();
        // Plain JDBC is used so each document can be mapped to a PortTrafficHour.
        // Try-with-resources closes the statement and connection, and closing the statement also
        // closes its result set.
        try (Connection conn = this.getPostgresConnectionObj().getConn();

             PreparedStatement pstmt = conn.prepareStatement(sql);) {

            // Parameters are bound in the order SqlConditionBuilder returned them, starting at
            // JDBC index 1.
            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                String jsonStr = rs.getString(1);

                // Each document is parsed with Gson into an Interface, then reduced to device id,
                // index and both octet differences, so each row carries the transmit value too.
                Interface entity = new Gson().fromJson(jsonStr, Interface.class);
                PortTrafficHour topPortTraffic = new PortTrafficHour();
                topPortTraffic.setDeviceId(entity.getDeviceId());
                topPortTraffic.setIfIndex(entity.getIndex());
                topPortTraffic.setIfInOctetsDiff(entity.getInOctetsDiff());
                topPortTraffic.setIfOutOctetsDiff(entity.getOutOctetsDiff());
                result.add(topPortTraffic);
            }
        } catch (SQLException e) {
            // A SQLException is printed, and the rows collected so far, possibly none, are
            // returned instead of the exception propagating.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<PortTrafficHour> selectPortTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
                                                  Date endTime) {
        // desc true gives DESC and false gives ASC. A null desc throws on unboxing.
        String ifAsc1 = "DESC";
        if (!desc) {
            ifAsc1 = "ASC";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();

        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        if (startTime != null)
            conditions.put(new String[]{"updateTime", "greaterEqual"}, sdf.format(startTime));

        if (endTime != null)
            conditions.put(new String[]{"updateTime", "lessEqual"}, sdf.format(endTime));

        SqlConditionBuilder scb = new SqlConditionBuilder();
        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        // Works like the receive query, but rows must have outOctetsDiff and are ranked by its
        // numeric value.
        String sql = " SELECT document FROM DView8_Interface " + whereClause +
                " AND document->>'outOctetsDiff' IS NOT null " +

                " ORDER BY CAST(document->>'outOctetsDiff' AS NUMERIC) " + ifAsc1 + " LIMIT " + topN;

        List<PortTrafficHour> result = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();

             PreparedStatement pstmt = conn.prepareStatement(sql);) {

            for (int i = 0; i < parameters.length; i++) {
                pstmt.setObject(i + 1, parameters[i]);
            }

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                String jsonStr = rs.getString(1);

                // Builds the same four-value PortTrafficHour as the receive query, including both
                // octet differences.
                Interface entity = new Gson().fromJson(jsonStr, Interface.class);
                PortTrafficHour topPortTraffic = new PortTrafficHour();
                topPortTraffic.setDeviceId(entity.getDeviceId());
                topPortTraffic.setIfIndex(entity.getIndex());
                topPortTraffic.setIfInOctetsDiff(entity.getInOctetsDiff());
                topPortTraffic.setIfOutOctetsDiff(entity.getOutOctetsDiff());
                result.add(topPortTraffic);
            }
        } catch (SQLException e) {
            // On SQLException, the rows read so far are returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Interface> queryByDevIdAndIfIndexs(String devId,
                                                   List<Integer> indexs, String... fields) {
        Map<String[], Object> conditions = new HashMap<String[], Object>();

        // Either filter is dropped when its argument is empty.
        if (!Utils.isEmpty(devId))
            conditions.put(new String[]{"deviceId", "equal"}, devId);

        if (!Utils.isEmpty(indexs)) {
            conditions.put(new String[]{"index", "in"}, indexs);
        }

        SqlConditionBuilder scb = new SqlConditionBuilder();

        scb.addConditions(conditions);

        String whereClause = scb.getWhereClause();
        Object[] parameters = scb.getParameters();

        String sql = " SELECT document FROM DView8_Interface " + whereClause;

        List<Object> fields2 = new ArrayList<>();

        // A null fields array is accepted, and null or empty names are left out of the list.
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                if (!Utils.isEmpty(field)) {
                    fields2.add(field);
                }
            }
        }

        return this.executeQuery(fields2, sql, parameters);
    }

    @Override
    public Long setInterfaceUnknown(List<String> devIds) {
        // Sets both statuses to Unknown for the given devices and returns the count from
        // updateMulti.
        return setInterfaceStatus(devIds, "Unknown");
    }

    /**
     * Writes the given value into both adminStatus and linkStatus, plus the current time as
     * updateTime. It uses one updateMulti call over all interfaces of the listed devices instead
     * of a select per row.
     */
    public Long setInterfaceStatus(List<String> devIds, String linkStatus) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<String[], Object>();

        conditions.put(new String[]{"deviceId", "inIndex"}, devIds);

        Map<String, Object> updateValues = new HashMap<>();

        updateValues.put("adminStatus", linkStatus);
        updateValues.put("linkStatus", linkStatus);
        // SimpleDateFormat uses the JVM default time zone, so the XXX part writes that zone's
        // offset.
        updateValues.put("updateTime", sdf.format(new Date()));

        return super.updateMulti(conditions, updateValues);
    }

}
