/*
 * Spring repository that keeps wireless SSID records as JSON documents in the DView8_WirelessSSID
 * PostgreSQL table, with queries, counts, upserts and deletes. Most filters go through
 * SqlConditionBuilder, which turns a map of field/operator pairs into a WHERE clause plus bound
 * parameters. Device-id lists and sort keys are inlined into the SQL with single quotes doubled.
 * The paged query and its count share the same filter steps and the same lateral join against
 * DView8_APManaged, so their results line up. Row-level work goes through the inherited insert,
 * updateById, deleteById, executeQuery and count methods.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessSSIDPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so callers get it injected through the WirelessSSIDPersistence
 * interface.
 */
@Component
public class WirelessSSIDPostgresDB extends DViewPersistencePostgresDB<WirelessSSID, String> implements
        WirelessSSIDPersistence {
    /**
     * 根据deviceId或apId删除SSID信息
     *
     * @param deviceIds
     * @return 删除的个数
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // Each id is wrapped in quotes with embedded quotes doubled, so a'b becomes 'a''b'; the
        // list must be non-empty because substring(1) strips the first leading comma.
        String ids = "";
        for (String deviceId : deviceIds) {
            ids += (", '" + deviceId.replace("'", "''") + "'");
        }
        // A row is deleted when either its deviceId or its apId is in the list, e.g. ["d1","d2"]
        // gives IN ( 'd1', 'd2') for both fields.
        String condition = " WHERE document ->> 'deviceId' IN (" + ids.substring(1) + ")" +
                "  OR document ->> 'apId' IN (" + ids.substring(1) + ")";
        return deleteByCondition(condition);
    }

    /**
     * 分页查询ssid信息
     */
    @Override
    public List<WirelessSSID> selectSSIDByPage(List<String> deviceIds, String ssidMac, String ssidName, List<String> ssidStates, Integer pageNo,
                                               Integer pageSize, Map<String, String> sortKey) {
        // The "wireless.document,..." keys name the joined table alias and JSON field, so the
        // builder's clause fits the aliased query below.
        Map<String[], Object> whereMap = new HashMap<>();
        if (!Utils.isEmpty(ssidMac)) {
            whereMap.put(new String[]{"wireless.document,ssidMac", "arrayRegex"}, ssidMac);
        }
        if (!Utils.isEmpty(ssidName)) {
            whereMap.put(new String[]{"wireless.document,ssidName", "arrayRegex"}, ssidName);
        }
        if (!Utils.isEmpty(ssidStates)){
            whereMap.put(new String[]{"wireless.document,ssidState", "arrayIn"}, ssidStates);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        String condition = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // deviceIds must be non-null and non-empty here: the loop needs a list, and substring(1)
        // needs at least one entry.
        String ids = "";
        for (String deviceId : deviceIds) {
            ids += (",'" + deviceId.replace("'", "''") + "'");
        }
        if( deviceIds != null && condition != ""){
            condition += " AND ( wireless.document ->>'deviceId' IN (" + ids.substring(1) + ") OR wireless.document ->>'apId' IN (" + ids.substring(1) + ") )";
        }else if(condition.equals("")){
            condition += " WHERE ( wireless.document ->>'deviceId' IN (" + ids.substring(1) + ") OR wireless.document ->>'apId' IN (" + ids.substring(1) + ") ) ";
        }
        // The sort map passed here is null, so tail carries only the page part and goes after the
        // custom ORDER BY built below.
        String tail = sqlSortString(null, pageNo, pageSize);
        //排序策略
        String sortKeyWord = "";
        // Each sort key becomes a JSON text field with its quotes doubled, and its direction is
        // limited to ASC, DESC or nothing by sortDirection.
        if (!Utils.isEmpty(sortKey)) {
            for (String sort : sortKey.keySet()) {
                sortKeyWord += ", wireless.document ->> '" + sort.replace("'", "''") + "' " + sortDirection(sortKey.get(sort));
            }
            sortKeyWord = " ORDER BY " + sortKeyWord.substring(1);
        }
        // The lateral join pairs each SSID with AP-managed rows whose switchId equals its
        // deviceId. An SSID is kept when no such row exists, or when a row has the same apId and
        // directlyMng 'true'. The text after condition starts with AND, so condition must already
        // hold a WHERE, which the device-id clause ensures.
        String sql = " SELECT wireless.document FROM DView8_WirelessSSID wireless " +
                " LEFT JOIN LATERAL (" +
                "  SELECT * FROM DView8_APManaged ap " +
                " WHERE wireless.document ->>'deviceId' = ap.document ->>'switchId' " +
                " )acManagedAps ON true " + condition + " AND( acManagedAps IS NULL " +
                " OR (CASE WHEN wireless.document ->>'apId' = acManagedAps.document ->>'apId' THEN true ELSE false END = true " +
                " AND acManagedAps.document ->>'directlyMng' = 'true')" +
                "  )"+ sortKeyWord + tail;
        // These field names go to executeQuery with the rows of the paged query.
        List<String> includeFields = new ArrayList<>(Arrays.asList("deviceId", "apId", "ssidName", "ssidState", "radioId", "wifiMode", "ssidMac", "channel", "ssidAuthenticationMode"));
        return executeQuery(includeFields, sql, params);
    }

    /**
     * Maps any spelling of asc or desc, padded or not, to a SQL keyword; null and other values
     * give an empty string, which leaves the database's default ascending order.
     */
    private static String sortDirection(String direction) {
        if (direction == null) {
            return "";
        }
        String value = direction.trim();
        if ("desc".equalsIgnoreCase(value)) {
            return "DESC";
        }
        if ("asc".equalsIgnoreCase(value)) {
            return "ASC";
        }
        return "";
    }

    /**
     * 分页查询ssid信息条数
     */
    @Override
    public Long countSSID(List<String> deviceIds, String ssidMac, String ssidName, List<String> ssidStates) {

        // Builds the same filters as selectSSIDByPage so the count matches the rows that the paged
        // query can return.
        Map<String[], Object> whereMap = new HashMap<>();
        if (!Utils.isEmpty(ssidMac)) {
            whereMap.put(new String[]{"wireless.document,ssidMac", "arrayRegex"}, ssidMac);
        }
        if (!Utils.isEmpty(ssidName)) {
            whereMap.put(new String[]{"wireless.document,ssidName", "arrayRegex"}, ssidName);
        }
        if (!Utils.isEmpty(ssidStates)){
            whereMap.put(new String[]{"wireless.document,ssidState", "arrayIn"}, ssidStates);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        String condition = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String ids = "";
        for (String deviceId : deviceIds) {
            ids += (",'" + deviceId.replace("'", "''") + "'");
        }
        if( deviceIds != null && condition != ""){
            condition += " AND ( wireless.document ->>'deviceId' IN (" + ids.substring(1) + ") OR wireless.document ->>'apId' IN (" + ids.substring(1) + ") )";
        }else if(condition.equals("")){
            condition += " WHERE ( wireless.document ->>'deviceId' IN (" + ids.substring(1) + ") OR wireless.document ->>'apId' IN (" + ids.substring(1) + ") ) ";
        }

        // Counts joined rows after the same lateral-join filter, with no sort or page part.
        String sql = " SELECT count(wireless.document) FROM DView8_WirelessSSID wireless " +
                " LEFT JOIN LATERAL (" +
                "  SELECT * FROM DView8_APManaged ap " +
                " WHERE wireless.document ->>'deviceId' = ap.document ->>'switchId' " +
                " )acManagedAps ON true " + condition + " AND( acManagedAps IS NULL " +
                " OR (CASE WHEN wireless.document ->>'apId' = acManagedAps.document ->>'apId' THEN true ELSE false END = true " +
                " AND acManagedAps.document ->>'directlyMng' = 'true')" +
                "  )" ;
        return count(sql, params);
    }

    /**
     * 按apId分组统计ssid信息的个数
     */
    @Override
    public List<Map> groupSumByDeviceId() {
        // Groups by apId and names the column deviceNum. Rows without an apId fall into one group
        // whose id is null.
        String sql = " SELECT COUNT(*) deviceNum, document ->> 'apId' apId FROM DView8_WirelessSSID " +
                " GROUP BY document ->> 'apId' ";
        List<Map> resultList = new ArrayList<>();
        // Connection, statement and result set are closed by try-with-resources, even when reading
        // fails.
        try (Connection conn = getPostgresConnectionObj().getConn();
             Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                Map<String, String> map = new HashMap<>();
                // Both values are read as strings, so deviceNum holds the count as text, e.g. "3".
                map.put("id", rs.getString("apId"));
                map.put("deviceNum", rs.getString("deviceNum"));
                resultList.add(map);
            }
        } catch (SQLException e) {
            // A SQLException is printed and swallowed; the caller then gets the rows read so far,
            // or an empty list.
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * 根据deviceId查询SSID
     *
     * @param deviceId
     * @return SSID List
     */
    @Override
    public List<WirelessSSID> selectByDeviceId(String deviceId) {
        String sql = " SELECT document FROM DView8_WirelessSSID ";
        // With the PostgreSQL JDBC driver, ?? is sent as the jsonb ? operator. On a string value
        // it is true when the value equals the bound parameter, so this matches deviceId or apId.
        if( deviceId != null) {
            sql += " WHERE document -> 'deviceId' ?? ? OR document -> 'apId' ?? ?";
        }
        // The id is bound twice, once for each placeholder; a null id returns every SSID row.
        return ( deviceId != null ) ? executeQuery(new ArrayList<>(), sql, deviceId, deviceId) : executeQuery(new ArrayList<>(), sql);
    }

    /**
     * 根据apId查询SSID
     *
     * @param apId
     * @return SSID List
     */
    @Override
    public List<WirelessSSID> selectByAPId(String apId) {
        String sql = " SELECT document FROM DView8_WirelessSSID ";
        if( apId != null) {
            // A null apId skips the filter and returns all rows.
            sql += " WHERE document -> 'apId' ?? ? ";
            return executeQuery(new ArrayList<>(), sql, apId);
        }else{
            return executeQuery(new ArrayList<>(), sql);
        }
    }

    /**
     * 查询ssid信息
     *
     * @param deviceId
     * @return SSID List
     */
    @Override
    public List<WirelessSSID> selectSSID(String deviceId, String ssidMac, String ssidName, List<String> ssidStates, Map<String, String> sortKey) {
        // Unlike the paged query, field names here are plain keys with regex and in operators,
        // because the table is not aliased.
        String condition = "";
        Map<String[], Object> whereMap = new HashMap<>();
        if (!Utils.isEmpty(ssidMac)) {
            whereMap.put(new String[]{"ssidMac", "regex"}, ssidMac);
        }
        if (!Utils.isEmpty(ssidName)) {
            whereMap.put(new String[]{"ssidName", "regex"}, ssidName);
        }
        if (!Utils.isEmpty(ssidStates)){
            whereMap.put(new String[]{"ssidState", "in"}, ssidStates);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        condition = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // The device id is inlined with its quotes doubled rather than bound, so the builder's
        // parameter array stays as it is.
        if( deviceId != null){
            String escapedId = deviceId.replace("'", "''");
            // When no filters were added the builder's clause is taken to be empty, so the id test
            // must open with WHERE instead of AND.
            if(whereMap.size() == 0){
                condition += " WHERE ( document -> 'deviceId' ?? '" + escapedId + "' OR document -> 'apId' ?? '" + escapedId + "' )" ;
            }else{
                condition += " AND ( document -> 'deviceId' ?? '" + escapedId + "' OR document -> 'apId' ?? '" + escapedId + "' )" ;
            }
        }
        //排序策略
        String orderBy = sqlSortString(sortKey, null, null);
        String sql = " SELECT document FROM DView8_WirelessSSID " + condition + orderBy;
        return executeQuery(new ArrayList<>(), sql, params);
    }


    /**
     * 清除迁移服务产生的的SSID数据
     */
    @Override
    public void removeMigrationData() {
        // Matches, ignoring case, deviceIds that begin with "000000-" and end with "-000000".
        String sql = " SELECT document FROM DView8_WirelessSSID " +
                " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        List<WirelessSSID> ssids = executeQuery(new ArrayList<>(), sql);
        // Rows are removed one at a time by id after the select, so each deletion is a separate
        // call.
        for (WirelessSSID wirelessSSID : ssids) {
            super.deleteById(wirelessSSID.getId());
        }
    }

    @Override
    public List<WirelessSSID> queryByDeviceId(String deviceId, String... includeFields) {
        //过滤条件
        Map<String[], Object> whereMap = new HashMap<>();
        // An empty or null deviceId adds no filter, so the query returns every row.
        if (!Utils.isEmpty(deviceId)) {
            whereMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        String whereSql = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessSSID " + whereSql;
        List<String> includes = new ArrayList<>();
        // The varargs are copied into a list because executeQuery takes a List; with no varargs an
        // empty list is passed, as elsewhere in this class.
        for (String include : includeFields) {
            includes.add(include);
        }

        return executeQuery(includes, sql, params);
    }

    @Override
    public List<WirelessSSID> queryByAPId(String apId, String... includeFields) {
        //过滤条件
        Map<String[], Object> whereMap = new HashMap<>();
        // As in queryByDeviceId, an empty apId means no filter.
        if (!Utils.isEmpty(apId)) {
            whereMap.put(new String[]{"apId", "equal"}, apId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        String whereSql = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessSSID " + whereSql;
        List<String> includes = new ArrayList<>();
        for (String include : includeFields) {
            includes.add(include);
        }

        return executeQuery(includes, sql, params);
    }

    @Override
    public List<WirelessSSID> queryByDeviceIds(List<String> deviceIds, String... includeFields) {
        //过滤条件
        Map<String[], Object> whereMap = new HashMap<>();
        // An empty or null list adds no filter, so all rows are returned.
        if (!Utils.isEmpty(deviceIds)) {
            whereMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        String whereSql = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = " SELECT document FROM DView8_WirelessSSID " + whereSql;
        List<String> includes = new ArrayList<>();
        for (String include : includeFields) {
            includes.add(include);
        }

        return executeQuery(includes, sql, params);
    }

    @Override
    public long upsertByDevIdSsidMac(List<WirelessSSID> wirelessSSIDS) {
        long count = 0;
        // Null or empty input returns 0 with no database work.
        if(Utils.isEmpty(wirelessSSIDS)){
            return count;
        }

        for(WirelessSSID ssid : wirelessSSIDS){
            // Entries without a deviceId or ssidName are skipped and do not count.
            if(ssid == null || Utils.isEmpty(ssid.getDeviceId()) || Utils.isEmpty(ssid.getSsidName())){
                continue;
            }
            // Existing rows are found by deviceId plus ssidMac, not by ssidName, so a renamed SSID
            // with the same MAC updates the old row.
            String sql = " SELECT document FROM DView8_WirelessSSID " +
                    " WHERE document -> 'deviceId' ?? ? " +
                    " AND document -> 'ssidMac' ?? ?";
            List<WirelessSSID> ssidList = super.executeQuery(new ArrayList<>(), sql, ssid.getDeviceId(), ssid.getSsidMac());
            //新增
            if(Utils.isEmpty(ssidList)){
                super.insert(ssid);
                count ++;
            }else{
                //更新
                Map<String, Object> doc = new HashMap<>();
                doc.put("apId", ssid.getApId());
                doc.put("apMode", ssid.getApMode());
                doc.put("createTime", ssid.getCreateTime());
                doc.put("createTimestamp", ssid.getCreateTimestamp());
                doc.put("channel", ssid.getChannel());
                doc.put("index", ssid.getIndex());
                doc.put("interfaceName", ssid.getInterfaceName());
                doc.put("managedApMac", ssid.getManagedApMac());
                doc.put("primarySsid", ssid.getPrimarySsid());
                doc.put("radioBand", ssid.getRadioBand());
                doc.put("radioId", ssid.getRadioId());
                doc.put("radioName", ssid.getRadioName());
                doc.put("radioMac", ssid.getRadioMac());
                doc.put("ssidIndex", ssid.getSsidIndex());
                doc.put("ssidName", ssid.getSsidName());
                doc.put("ssidState", ssid.getSsidState());
                doc.put("ssidAuthenticationMode", ssid.getSsidAuthenticationMode());
                doc.put("vapId", ssid.getVapId());
                doc.put("wifiMode", ssid.getWifiMode());
                doc.put("radioState", ssid.getRadioState());
                // Every matching row gets the same field map and adds 1, so one input matching two
                // stored rows raises the count by 2.
                for(WirelessSSID existSsid : ssidList){
                    super.updateById(existSsid.getId(), doc);
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * 根据deviceId、ssidName和radioId删除wirelessSsid
     *
     * @param wirelessSSIDS 待删除的wirelessSSIDS
     * @return 删除的个数
     */
    @Override
    public long removeByDevIdSsidName(List<WirelessSSID> wirelessSSIDS) {
        // Same guards as the upsert: empty input returns 0, and incomplete entries are skipped.
        long count = 0;
        if(Utils.isEmpty(wirelessSSIDS)){
            return count;
        }

        for(WirelessSSID ssid : wirelessSSIDS){
            if(ssid == null || Utils.isEmpty(ssid.getDeviceId()) || Utils.isEmpty(ssid.getSsidName())){
                continue;
            }
            // Rows must match deviceId, ssidName and radioId all at once; one input can delete
            // several rows, each counted.
            String sql = " SELECT document FROM DView8_WirelessSSID " +
                    " WHERE document -> 'deviceId' ?? ? " +
                    " AND document -> 'ssidName' ?? ? " +
                    " AND document -> 'radioId' ?? ? ";
            List<WirelessSSID> ssidList = super.executeQuery(new ArrayList<>(), sql, ssid.getDeviceId(), ssid.getSsidName(), ssid.getRadioId());
            for(WirelessSSID existSsid : ssidList){
                super.deleteById(existSsid.getId());
                count ++;
            }
        }
        return count;
    }

    /**
     * Deletes rows whose deviceId equals the given id and whose apId is in the list. Each filter
     * is added only when its argument is non-empty.
     */
    @Override
    public void removeByAcIdAndApIds(String deviceId, List<String> apId) {
        //过滤条件
        Map<String[], Object> whereMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            whereMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if(!Utils.isEmpty(apId)){
            whereMap.put(new String[]{"apId", "in"}, apId);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(whereMap);
        // The clause and its parameters come from the same builder, so placeholders and values
        // stay in step.
        deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

}
