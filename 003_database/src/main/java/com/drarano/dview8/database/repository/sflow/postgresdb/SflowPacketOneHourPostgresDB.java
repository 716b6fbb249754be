/*
 * Reads and writes hourly sFlow packet records that Postgres keeps as JSON documents, mostly in
 * the sFlow_samplerData_raw table, using the parent persistence class's connection, batch-insert,
 * executeQuery and dataMerge helpers. Most queries take the same path. Formatted time bounds go
 * into a SqlConditionBuilder, whose WHERE text and parameters start a list of bind values. The
 * three-argument buildDeviceCondition then appends an OR'd device and interface clause and adds
 * its own values to that list in placeholder order, and prepareBound binds the list by position.
 * Rows become SflowPacketOneHour objects or, in queryLastDatas, caller-chosen DTOs through a JSON
 * round trip. In the query methods SQL errors are printed and the list built so far is returned.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.utils.FieldNamesUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneHourPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring component persisting SflowPacketOneHour with String keys. Every method that needs a
 * SimpleDateFormat creates its own, so no formatter is shared between calls; SimpleDateFormat
 * keeps mutable state.
 */
@Component
public class SflowPacketOneHourPostgresDB extends DViewPersistencePostgresDB<SflowPacketOneHour, String> implements SflowPacketOneHourPersistence {

    /**
     * 批量添加流量信息
     *
     * @param sFlowPacketOneHours sFlowPacketOneHours
     */
    @Override
    public void addSflowPacketsOneHour(List<SflowPacketOneHour> sFlowPacketOneHours) {
        // Hands the list to the parent's batch insert with the class token, so the parent knows
        // which entity type it is writing.
        super.batchInsert(sFlowPacketOneHours, SflowPacketOneHour.class);
    }

    /**
     * 批量添加流量信息
     *
     * @param netflowPacketOneHours netflowPacketOneHours
     */
    @Override
    public void addNetflowPacketsOneHour(List<NetflowPacketOneHour> netflowPacketOneHours) {
        // Same batch path, but typed by NetflowPacketOneHour, so Netflow records go through the
        // parent helper under their own class.
        super.batchInsert(netflowPacketOneHours, NetflowPacketOneHour.class);
    }

    /**
     * Returns one row per conversation (addresses, MACs, ports, protocol and DSCP name) with its
     * latest createTime and summed originalLength, capped at 20000 groups. A null start or end
     * just drops that bound.
     */
    @Override
    public List<SflowPacketOneHour> queryDeviceConversationHour(List<SourceInDto> sourceInList, String direction, Date startTime, Date endTime) {
        // Millisecond ISO-8601 text with an offset such as +08:00. The same instance formats the
        // bounds and parses createTime back, so stored times must follow this pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        if (startTime != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder whereClause = new SqlConditionBuilder();
        whereClause.addConditions(params);
        String sqlWhere = whereClause.getWhereClause();
        // Copied into a mutable list because buildDeviceCondition appends its values after these,
        // matching the order in which the device placeholders follow the time placeholders.
        List<Object> values = new ArrayList<>(Arrays.asList(whereClause.getParameters()));

        // 若deviceIds不为空，则进行关联查询，主要查询deviceId以及ifIndex | inputIndex | outIndex
        if (!Utils.isEmpty(sourceInList)) {
            // buildDeviceCondition wraps its OR'd devices in parentheses, so they stay grouped
            // under this AND.
            sqlWhere = sqlWhere + " AND " + buildDeviceCondition(sourceInList, direction, values);
        }

        // limit 子查询最大条数限定
        int limit = 20000;
        // sql 查询条件
        String sql = " SELECT " +
                "document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac, " +
                " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, document->>'dscpName' dscpName, " +
                "  MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength " +
                " FROM sFlow_samplerData_raw " + sqlWhere +
                " GROUP BY sourceIp, destinationIp, sourceMac, destinationMac, sourcePort, destinationPort, protocol, dscpName " +
                " ORDER BY createTime LIMIT " + limit;
        List<SflowPacketOneHour> flowEntities = new ArrayList<>();
        // Connection, statement and result set are all closed by try-with-resources; if binding
        // fails, prepareBound has already closed its statement.
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = prepareBound(conn, sql, values);
             ResultSet resultSet = stmt.executeQuery()) {
            while (resultSet.next()) {
                SflowPacketOneHour flowDoc = new SflowPacketOneHour();
                flowDoc.setSourceIp(resultSet.getString("sourceIp"));
                flowDoc.setDestinationIp(resultSet.getString("destinationIp"));
                flowDoc.setSourceMac(resultSet.getString("sourceMac"));
                flowDoc.setDestinationMac(resultSet.getString("destinationMac"));
                flowDoc.setSourcePort(resultSet.getString("sourcePort"));
                flowDoc.setDestinationPort(resultSet.getString("destinationPort"));
                flowDoc.setProtocol(resultSet.getString("protocol"));
                flowDoc.setDscpName(resultSet.getString("dscpName"));
                // A createTime that doesn't fit the pattern throws ParseException, which ends the
                // loop, but the rows added before it are still returned.
                flowDoc.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                // The DECIMAL sum is read as a double.
                flowDoc.setOriginalLength(resultSet.getDouble("originalLength"));

                flowEntities.add(flowDoc);
            }
        } catch (SQLException | ParseException throwables) {
            throwables.printStackTrace();
        }
        return flowEntities;
    }

    /**
     * Returns whole documents, mapped by the parent's executeQuery into the given list, capped at
     * 20000 rows with no ordering.
     */
    @Override
    public List<SflowPacketOneHour> queryPacketByDeviceIdAndIndexsAndTime(List<String> deviceIds, List<String> ifIndexs, Date start, Date end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        // The time window is applied only when both ends are given. Start is exclusive ("greater")
        // and end inclusive, unlike the other queries, which use greaterEqual.
        if (start != null && end != null) {
            params.put(new String[]{"createTime", "greater"}, sdf.format(start));
            params.put(new String[]{"createTime", "lessEqual"}, sdf.format(end));
        }
        // Device ids and interface indexes are independent IN lists, not paired per device as in
        // buildDeviceCondition.
        if (!Utils.isEmpty(deviceIds)) {
            params.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (!Utils.isEmpty(ifIndexs)) {
            params.put(new String[]{"ifIndex", "in"}, ifIndexs);
        }
        SqlConditionBuilder whereClause = new SqlConditionBuilder();
        whereClause.addConditions(params);
        String sql = whereClause.getWhereClause();
        Object[] values = whereClause.getParameters();
        int limit = 20000;
        String selectSql = "SELECT document FROM sFlow_samplerData_raw " + sql + " LIMIT " + limit;
        List<SflowPacketOneHour> packets = new ArrayList<>();
        return this.executeQuery(packets, selectSql, values);
    }

    /**
     * Totals traffic per source address for a chart: "ip" groups by sourceIp and "mac" by
     * sourceMac. Any other chartType, null included, returns one unaggregated row per packet with
     * its id and length and no LIMIT.
     */
    @Override
    public List<SflowPacketOneHour> queryDeviceSourceHourV2(List<SourceInDto> sourceInList, String chartType,
                                                            String direction, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        if (startTime != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder whereClause = new SqlConditionBuilder();
        whereClause.addConditions(params);
        String sqlWhere = whereClause.getWhereClause();
        List<Object> values = new ArrayList<>(Arrays.asList(whereClause.getParameters()));

        //若deviceIds不为空，则进行关联查询，主要查询deviceId以及ifIndex | inputIndex | outIndex
        if (!Utils.isEmpty(sourceInList)) {
            sqlWhere = sqlWhere + " AND " + buildDeviceCondition(sourceInList, direction, values);
        }

        // limit 子查询最大条数限定
        int limit = 20000;
        // sql 查询条件
        String sqlSuffix = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_raw " + sqlWhere;

        // Calling equals on the literal keeps a null chartType from throwing; it simply falls
        // through to the default query.
        if ("ip".equals(chartType)) {
            sqlSuffix = " SELECT " +
                    "MAX(document ->>'sourceIp') AS sourceIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'sourceIp' ORDER BY sourceIp DESC, originalLength DESC LIMIT " + limit;
        }
        if ("mac".equals(chartType)) {
            sqlSuffix = " SELECT " +
                    "MAX(document ->>'sourceMac') AS sourceMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'sourceMac' ORDER BY sourceMac DESC, originalLength DESC LIMIT " + limit;
        }
        List<SflowPacketOneHour> flowEntities = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sqlSuffix)) {
            // Binds the collected values to 1-based positions in list order, time bounds first and
            // device values after.
            for (int i = 0; i < values.size(); i++) {
                stmt.setObject(i + 1, values.get(i));
            }
            ResultSet resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                SflowPacketOneHour flowDoc = new SflowPacketOneHour();
                // Column 1 is the packet id only in the default query. In the ip or mac query it
                // is the grouped address, so the id field then holds that address.
                flowDoc.setSFlowPacketId(resultSet.getString(1));
                if ("ip".equals(chartType)) {
                    flowDoc.setSourceIp(resultSet.getString("sourceIp"));
                }
                if ("mac".equals(chartType)) {
                    flowDoc.setSourceMac(resultSet.getString("sourceMac"));
                }

                flowDoc.setOriginalLength(resultSet.getDouble("originalLength"));
                flowEntities.add(flowDoc);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return flowEntities;
    }

    /**
     * Mirror of queryDeviceSourceHourV2 that totals by destinationIp or destinationMac instead.
     */
    @Override
    public List<SflowPacketOneHour> queryDeviceDestinationHourV2(List<SourceInDto> sourceInList, String chartType,
                                                                 String direction, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        if (startTime != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        SqlConditionBuilder whereClause = new SqlConditionBuilder();
        whereClause.addConditions(params);
        String sqlWhere = whereClause.getWhereClause();
        List<Object> values = new ArrayList<>(Arrays.asList(whereClause.getParameters()));

        //若deviceIds不为空，则进行关联查询，主要查询deviceId以及ifIndex | inputIndex | outIndex
        if (!Utils.isEmpty(sourceInList)) {
            sqlWhere = sqlWhere + " AND " + buildDeviceCondition(sourceInList, direction, values);
        }

        // limit 子查询最大条数限定
        int limit = 20000;
        // sql 查询条件
        String sqlSuffix = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_raw " + sqlWhere;

        // As in the source variant, chartType picks the grouping, and any other value keeps the
        // per-packet default.
        if ("ip".equals(chartType)) {
            sqlSuffix = " SELECT " +
                    "MAX(document ->>'destinationIp') AS destinationIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'destinationIp' ORDER BY destinationIp DESC, originalLength DESC LIMIT " + limit;
        }
        if ("mac".equals(chartType)) {
            sqlSuffix = " SELECT " +
                    "MAX(document ->>'destinationMac') AS destinationMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'destinationMac' ORDER BY destinationMac DESC, originalLength DESC LIMIT " + limit;
        }
        List<SflowPacketOneHour> flowEntities = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = prepareBound(conn, sqlSuffix, values);
             ResultSet resultSet = stmt.executeQuery()) {
            while (resultSet.next()) {
                SflowPacketOneHour flowDoc = new SflowPacketOneHour();
                // Column 1 is the grouped destination address in ip or mac mode and the packet id
                // otherwise.
                flowDoc.setSFlowPacketId(resultSet.getString(1));
                if ("ip".equals(chartType)) {
                    flowDoc.setDestinationIp(resultSet.getString("destinationIp"));
                }
                if ("mac".equals(chartType)) {
                    flowDoc.setDestinationMac(resultSet.getString("destinationMac"));
                }

                flowDoc.setOriginalLength(resultSet.getDouble("originalLength"));
                flowEntities.add(flowDoc);
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return flowEntities;
    }

    /**
     * Builds a query on the table derived from the entity class from optional keys in params, then
     * maps rows onto the dto class. If conversation, field or app is present, it groups by those
     * document fields with the latest createTime and summed originalLength, newest first.
     * Otherwise it returns whole documents, sorted newest first and limited only when size is
     * given.
     */
    @Override
    public <T, N> List<N> queryLastDatas(Map<String, Object> params, Class<T> entity, Class<N> dto) {
        String tableName = FieldNamesUtils.getTableName(entity.getName());
        String sqlWhere = "";
        List<String> fields = new ArrayList<>();
        //排序
        String sort = "";
        //条数
        String limitSql = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<Object> values = new ArrayList<>();
        // Both keys must be present. Their values go through SimpleDateFormat.format, which
        // accepts a Date or a Number and throws IllegalArgumentException for anything else.
        if (params.containsKey("startTime") && params.containsKey("endTime")) {
            // 查询条件
            Map<String[], Object> times = new HashMap<>();
            times.put(new String[]{"createTime", "greaterEqual"}, sdf.format(params.get("startTime")));
            times.put(new String[]{"createTime", "lessEqual"}, sdf.format(params.get("endTime")));
            SqlConditionBuilder timeClause = new SqlConditionBuilder();
            timeClause.addConditions(times);
            // Every fragment appended to sqlWhere starts with "AND", so the builder's leading "
            // WHERE" is rewritten to "AND" here. The final query later drops the first three
            // characters and puts WHERE in front.
            sqlWhere += timeClause.getWhereClause().replace(" WHERE", "AND");
            values.addAll(Arrays.asList(timeClause.getParameters()));
        }

        if (params.containsKey("sourceInDtos") && params.containsKey("direction")) {
            // The cast to ArrayList is checked at runtime, so a different List implementation
            // under this key throws ClassCastException.
            List<SourceInDto> sourceInDtos = (ArrayList<SourceInDto>) params.get("sourceInDtos");
            String direction = params.get("direction").toString();
            sqlWhere += "AND " + buildDeviceCondition(sourceInDtos, direction, values);
        }

        if (params.containsKey("size")) {
            // size sets both a limit and a newest-first sort, but the sort is used only by the
            // whole-document branch; the grouped branch always orders by createTime DESC. A
            // non-numeric size throws NumberFormatException.
            limitSql = " limit " + Long.valueOf(params.get("size").toString());
            sort = " ORDER BY document->>'createTime' DESC";
        }
        if (params.containsKey("conversation")) {
            fields.add("document->>'sourceIp'");
            fields.add("document->>'destinationIp'");
            fields.add("document->>'sourceMac'");
            fields.add("document->>'destinationMac'");
            fields.add("document->>'sourcePort'");
            fields.add("document->>'destinationPort'");
            fields.add("document->>'protocol'");
            fields.add("document->>'dscpName'");
            // Replaces any limit set from size.
            limitSql = " limit 100000";
        }
        if (params.containsKey("dscp")) {
            String dscp = String.valueOf(params.get("dscp"));
            // Filter values are bound as strings because ->> yields text; for example, a port
            // passed as the Integer 443 is bound as "443".
            sqlWhere += "AND document->>'dscpName' = ? ";
            values.add(dscp);
        }
        if (params.containsKey("port")) {
            String port = String.valueOf(params.get("port"));
            sqlWhere += "AND " +
                    "( document->>'sourcePort' = ? OR document->>'destinationPort' = ? ) ";
            // The port is bound twice, once for each placeholder, so it matches either end.
            values.add(port);
            values.add(port);
        }
        if (params.containsKey("protocol")) {
            String protocol = String.valueOf(params.get("protocol"));
            sqlWhere += "AND document->>'protocol' = ? ";
            values.add(protocol);
        }
        // Matches the pair in either direction. With source A and destination B, the values become
        // A, B, B, A, so both A→B and B→A rows match. A missing source or destination becomes the
        // string "null" through String.valueOf and is bound as such.
        if (params.containsKey("showType")) {
            String showType = params.get("showType").toString();
            // 以参数方式传入 SQL
            String source = String.valueOf(params.get("source"));
            String destination = String.valueOf(params.get("destination"));
            if ("ip".equals(showType)) {
                sqlWhere += "AND " +
                        "(( document->>'sourceIp' = ? AND document->>'destinationIp' = ? ) "
                        + " OR ( document->>'sourceIp' = ? AND document->>'destinationIp' = ? ) ) ";
                values.add(source);
                values.add(destination);
                values.add(destination);
                values.add(source);
            }
            if ("mac".equals(showType)) {
                sqlWhere += "AND " +
                        "(( document->>'sourceMac' = ? AND document->>'destinationMac' = ? ) "
                        + " OR ( document->>'sourceMac' = ? AND document->>'destinationMac' = ? ) ) ";
                values.add(source);
                values.add(destination);
                values.add(destination);
                values.add(source);
            }
        }
        if (params.containsKey("field")) {
            String field = params.get("field").toString();
            // Only the name between the quotes is used later; in the grouped branch it is bound as
            // a parameter rather than run as SQL text.
            fields.add("document->>'" + field + "'");
        }
        if (params.containsKey("app")) {
            fields.add("document->>'sourceIp'");
            fields.add("document->>'destinationIp'");
            fields.add("document->>'sourcePort'");
            fields.add("document->>'destinationPort'");
            fields.add("document->>'protocol'");
            // Also overrides earlier limits. If both conversation and app are present, both sets
            // of fields are added and some keys repeat.
            limitSql = " limit 100000";
        }
        List<N> dtos = new ArrayList<>();
        String sql = " SELECT doucment FROM " + tableName;
        if (fields.size() != 0) {
            List<String> columns = new ArrayList<>();
            List<String> positions = new ArrayList<>();
            List<Object> queryValues = new ArrayList<>();
            for (int i = 0; i < fields.size(); i++) {
                String fieldName = fields.get(i);
                // Each selected column is document->>? with the key bound as a parameter.
                // substring(12, length - 1) strips the 12-character prefix document->>' and the
                // closing quote, so document->>'sourceIp' gives sourceIp.
                columns.add("document->>?");
                positions.add(String.valueOf(i + 1));
                queryValues.add(fieldName.substring(12, fieldName.length() - 1));
            }
            // Key names go first because their placeholders appear in the SELECT list, before the
            // WHERE placeholders.
            queryValues.addAll(values);
            // GROUP BY uses ordinal positions 1..n, so it refers to the selected columns without
            // repeating the parameterized expressions. substring(3) removes the first "AND" so
            // WHERE is followed directly by a condition.
            sql = " SELECT " + String.join(" ,", columns) +
                    ", MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM " + tableName + (sqlWhere.isEmpty() ? "" : " WHERE " + sqlWhere.substring(3)) + " GROUP BY " + String.join(" ,", positions) + " ORDER BY " + "createTime DESC " + limitSql;
            try (Connection conn = this.getPostgresConnectionObj().getConn();
                 PreparedStatement stmt = prepareBound(conn, sql, queryValues);
                 ResultSet resultSet = stmt.executeQuery()) {
                while (resultSet.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < fields.size(); i++) {
                        String fieldName = fields.get(i).toString();
                        // Output keys are the document field names, and values are read by index i
                        // + 1, in the same order as fields.
                        jsonObject.put(fieldName.substring(12, fieldName.length() - 1), resultSet.getString(i + 1));
                    }
                    jsonObject.put("createTime", resultSet.getString("createTime"));
                    jsonObject.put("originalLength", resultSet.getLong("originalLength"));
                    Gson gson = new Gson();
                    // Gson fills the dto from these key names, so dto properties must use the same
                    // names to be populated.
                    dtos.add(gson.fromJson(jsonObject.toString(), dto));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        } else {
            sql = " SELECT document " + " FROM " + tableName + (sqlWhere.isEmpty() ? "" : " WHERE " + sqlWhere.substring(3)) + sort + limitSql;
            try (Connection conn = this.getPostgresConnectionObj().getConn();
                 PreparedStatement stmt = prepareBound(conn, sql, values);
                 ResultSet resultSet = stmt.executeQuery()) {
                while (resultSet.next()) {
                    String document = resultSet.getString(1);
                    Gson gson = new Gson();
                    // Gson parses the document into a map, where numbers become Double. The map is
                    // copied into a fastjson object and serialized again before conversion to the
                    // dto.
                    Map<String, Object> documentMap = gson.fromJson(document, HashMap.class);
                    JSONObject jsonObject = new JSONObject();
                    for (String key : documentMap.keySet()) {
                        jsonObject.put(key, documentMap.get(key));
                    }
                    gson = new Gson();
                    dtos.add(gson.fromJson(jsonObject.toString(), dto));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        return dtos;
    }

    /**
     * Groups documents of the entity class by twelve device, interface and conversation fields,
     * summing packets and originalLength, and hands the select list and grouping text to the
     * parent's dataMerge with both time windows.
     */
    @Override
    public <T, N> void dataMerge(Date firstStart, Date firstEnd, Date secondStart, Date secondEnd, Class<T> entity, Class<N> dto) {
        boolean isOneHourPacket = false;
        // The flag passed to the parent is true for either one-hour class.
        if (entity.equals(SflowPacketOneHour.class) || entity.equals(NetflowPacketOneHour.class)) {
            isOneHourPacket = true;
        }
        // Quoted identifiers keep the camelCase aliases; unquoted, Postgres would fold them to
        // lowercase and they would not match the quoted select aliases.
        String setGroupByFields = "GROUP BY \"deviceId\", \"ifIndex\", \"inputIndex\", \"outputIndex\", \"sourceIp\"," +
                " \"destinationIp\", \"sourceMac\", \"destinationMac\", \"sourcePort\", \"destinationPort\", \"protocol\", \"dscpName\"";

        List<String> setFields = new ArrayList<>();
        setFields.add("SUM(CAST(document->>'packets' AS DECIMAL)) AS \"packets\"");
        setFields.add("SUM(CAST(document->>'originalLength' AS DECIMAL)) AS \"originalLength\"");
        setFields.add("document->>'deviceId' \"deviceId\"");
        setFields.add("document->>'ifIndex' \"ifIndex\"");
        setFields.add("document->>'inputIndex' \"inputIndex\"");
        setFields.add("document->>'outputIndex' \"outputIndex\"");
        setFields.add("document->>'sourceIp' \"sourceIp\"");
        setFields.add("document->>'destinationIp' \"destinationIp\"");
        setFields.add("document->>'sourceMac' \"sourceMac\"");
        setFields.add("document->>'destinationMac' \"destinationMac\"");
        setFields.add("document->>'sourcePort' \"sourcePort\"");
        setFields.add("document->>'destinationPort' \"destinationPort\"");
        setFields.add("document->>'protocol' \"protocol\"");
        setFields.add("document->>'dscpName' \"dscpName\"");

        // The LIMIT rides on the end of the grouping text, so it lands after GROUP BY wherever the
        // parent places that text, capping the merge at 100000 groups.
        setGroupByFields += " LIMIT " + 100000;
        super.dataMerge(setFields, setGroupByFields, firstStart, firstEnd, secondStart, secondEnd, entity, dto, isOneHourPacket);
    }

    /**
     * Deletes rows whose deviceId is in the list from the table derived from clazz. With a null or
     * empty list, no deviceId condition is given to the builder.
     */
    @Override
    public <T> void deleteByDeviceIds(List<String> deviceIds, Class<T> clazz) {
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            params.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        SqlConditionBuilder whereClause = new SqlConditionBuilder();
        whereClause.addConditions(params);
        String sql = whereClause.getWhereClause();
        Object[] values = whereClause.getParameters();

        String tableName = FieldNamesUtils.getTableName(clazz.getName());
        sql = "DELETE FROM " + tableName + sql;
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // Binds the builder's parameters to 1-based positions in the order it returns
                // them.
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    /**
     * Builds the same device clause shape as the three-argument overload, but puts values into the
     * SQL as quoted literals, doubling each single quote. The doubled index values are written
     * back via set into the list returned by getIfIndexList.
     */
    private String buildDeviceCondition(List<SourceInDto> sourceInList, String direction) {
        List<String> conditions = new ArrayList<>();

        for (SourceInDto device : sourceInList) {
            String deviceId = device.getDeviceId().replace("'", "''");
            List<String> interfaceIndexs = device.getIfIndexList();
            for (int i = 0; i < interfaceIndexs.size(); i++) {
                String escapedValue = interfaceIndexs.get(i).replace("'", "''");
                interfaceIndexs.set(i, escapedValue);
            }
            // Joining with "','" inside the surrounding quotes turns ["3","5"] into IN ('3','5').
            String interfaceIndex = String.join("','", interfaceIndexs);
            String deviceCondition = " ( document->>'deviceId' = '" + deviceId + "' ) ";
            // A null, empty or unrecognized direction keeps the plain deviceId match, with no
            // interface filter.
            if (!Utils.isEmpty(direction) && "in".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = '" + deviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + interfaceIndex + "') "
                        + " AND document->>'inputIndex' IN ('" + interfaceIndex + "') )";
            }
            if (!Utils.isEmpty(direction) && "out".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = '" + deviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + interfaceIndex + "') "
                        + " AND document->>'outputIndex' IN ('" + interfaceIndex + "') )";
            }
            if (!Utils.isEmpty(direction) && "all".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = '" + deviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + interfaceIndex + "') )";
            }

            conditions.add(deviceCondition);
        }

        String query = String.join(" OR ", conditions);
        query = "(" + query + ")";

        return query;
    }

    /**
     * Parameterized device clause. Placeholders are written into the SQL, and matching values are
     * appended to the caller's list in the same order. For device d1 with indexes ["3","5"] and
     * direction "in", the clause is deviceId = ? AND ifIndex IN (?,?) AND inputIndex IN (?,?), and
     * the values are d1, 3, 5, 3, 5.
     */
    private String buildDeviceCondition(List<SourceInDto> sourceInList, String direction, List<Object> values) {
        List<String> conditions = new ArrayList<>();

        for (SourceInDto device : sourceInList) {
            String deviceId = device.getDeviceId();
            List<String> interfaceIndexs = device.getIfIndexList();
            // IN () is invalid SQL, so an empty index list becomes one empty-string value. With
            // in, out or all, such a device then matches only rows whose index text is empty.
            if (interfaceIndexs.isEmpty()) {
                interfaceIndexs = Collections.singletonList("");
            }
            // For example, three indexes give "?,?,?". The same text serves ifIndex and
            // inputIndex/outputIndex, which is why the list is added twice below.
            String interfaceIndex = String.join(",", Collections.nCopies(interfaceIndexs.size(), "?"));
            String deviceCondition = " ( document->>'deviceId' = ? ) ";
            // The device id is added before the indexes because its placeholder comes first in
            // every variant.
            values.add(deviceId);
            if (!Utils.isEmpty(direction) && "in".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = ? "
                        + " AND document->>'ifIndex' IN (" + interfaceIndex + ") "
                        + " AND document->>'inputIndex' IN (" + interfaceIndex + ") )";
                values.addAll(interfaceIndexs);
                values.addAll(interfaceIndexs);
            }
            if (!Utils.isEmpty(direction) && "out".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = ? "
                        + " AND document->>'ifIndex' IN (" + interfaceIndex + ") "
                        + " AND document->>'outputIndex' IN (" + interfaceIndex + ") )";
                values.addAll(interfaceIndexs);
                values.addAll(interfaceIndexs);
            }
            if (!Utils.isEmpty(direction) && "all".equals(direction)) {
                deviceCondition = " ( document->>'deviceId' = ? "
                        + " AND document->>'ifIndex' IN (" + interfaceIndex + ") )";
                // "all" filters only ifIndex, so the list is added once.
                values.addAll(interfaceIndexs);
            }

            conditions.add(deviceCondition);
        }

        // Devices are OR'd and the result wrapped in parentheses, so the whole clause acts as one
        // term after the caller's AND.
        String query = String.join(" OR ", conditions);
        query = "(" + query + ")";

        return query;
    }

    /**
     * Binds values to 1-based positions in list order. If binding throws, the statement is closed
     * before rethrowing, because the caller's try-with-resources never received it.
     */
    private PreparedStatement prepareBound(Connection conn, String sql, List<Object> values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                stmt.setObject(i + 1, values.get(i));
            }
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
        return stmt;
    }

    /**
     * Runs two queries, source then destination, grouped by MAC or IP according to dimension
     * (compared case-insensitively). Both result sets go into one list, source rows first.
     */
    @Override
    public List<SflowPacketOneHour> queryDashSourceHour(List<String> deviceIds, String chartType,
                                                        Date startTime, Date endTime, String dimension) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 查询条件
        Map<String[], Object> params = new HashMap<>();
        if (startTime != null) {
            params.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }
        if (endTime != null) {
            params.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }
        // Unlike the other queries, deviceIds is added without an emptiness check.
        params.put(new String[]{"deviceId", "in"}, deviceIds);
        // The parent turns the conditions into SQL text that is embedded directly, which is why a
        // plain Statement with no bound parameters runs these queries.
        String sqlWhere = sqlConditionString(params);
        // limit 子查询最大条数限定
        int limit = 20000;
        // sql 查询条件
        String sourceSql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_raw " + sqlWhere;
        String destinationSql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_raw" + sqlWhere;
        if ("Mac".equalsIgnoreCase(dimension)) {
            sourceSql = " SELECT document ->>'sourceMac' sourceMac, " +
                    "MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'sourceMac' ORDER BY createTime DESC LIMIT " + limit;

            destinationSql = " SELECT document ->>'destinationMac' destinationMac, " +
                    "MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'destinationMac' ORDER BY createTime DESC LIMIT " + limit;
        }
        if ("ip".equalsIgnoreCase(dimension)) {
            sourceSql = " SELECT document ->>'sourceIp' sourceIp, " +
                    "MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'sourceIp' ORDER BY createTime DESC LIMIT " + limit;

            destinationSql = " SELECT document ->>'destinationIp' destinationIp, " +
                    "MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " +
                    " FROM sFlow_samplerData_raw " + sqlWhere +
                    " GROUP BY document ->>'destinationIp' ORDER BY createTime DESC LIMIT " + limit;
        }
        List<SflowPacketOneHour> flowEntities = new ArrayList<>();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             Statement stmt = conn.createStatement()) {
            // The source rows must be read fully here, since the next query on this Statement
            // replaces this result set.
            ResultSet resultSet = stmt.executeQuery(sourceSql);
            while (resultSet.next()) {
                SflowPacketOneHour flowDoc = new SflowPacketOneHour();
                // In Mac or ip mode, column 1 is the grouped address, so it fills both the id and
                // the address field.
                flowDoc.setSFlowPacketId(resultSet.getString(1));
                if ("Mac".equalsIgnoreCase(dimension)) {
                    flowDoc.setSourceMac(resultSet.getString(1));
                }
                if ("ip".equalsIgnoreCase(dimension)) {
                    flowDoc.setSourceIp(resultSet.getString(1));
                }
                // The summed DECIMAL is read with getLong here, while the V2 queries read it as a
                // double.
                flowDoc.setOriginalLength(resultSet.getLong("originalLength"));
                flowDoc.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                flowEntities.add(flowDoc);
            }

            // In JDBC, running another query on the same Statement closes its previous ResultSet,
            // so the source loop above has to finish first.
            resultSet = stmt.executeQuery(destinationSql);
            while (resultSet.next()) {
                SflowPacketOneHour flowDoc = new SflowPacketOneHour();
                flowDoc.setSFlowPacketId(resultSet.getString(1));
                if ("Mac".equalsIgnoreCase(dimension)) {
                    flowDoc.setDestinationMac(resultSet.getString(1));
                }
                if ("ip".equalsIgnoreCase(dimension)) {
                    flowDoc.setDestinationIp(resultSet.getString(1));
                }
                flowDoc.setOriginalLength(resultSet.getLong("originalLength"));
                // As with the source rows, a createTime that doesn't fit the pattern throws
                // ParseException and stops reading, but the rows already added are still returned.
                flowDoc.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                flowEntities.add(flowDoc);
            }
        } catch (SQLException | ParseException throwables) {
            throwables.printStackTrace();
        }
        return flowEntities;
    }
}
