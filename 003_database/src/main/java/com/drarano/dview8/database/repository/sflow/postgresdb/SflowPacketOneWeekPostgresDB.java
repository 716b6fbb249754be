/*
 * Reads, writes and deletes sFlow sample documents stored as JSON in the PostgreSQL table
 * sFlow_samplerData_2hour, and maps query rows to SflowPacketOneWeek or SflowPacketOneMonth
 * objects. Most queries follow one path: optional time bounds, and sometimes device ids, become
 * conditions for SqlConditionBuilder. The builder's clause and parameter array are then taken, and
 * the device and interface filters from the two private helpers are appended, with their values in
 * the same order. Finally prepareBound binds everything and the rows are mapped. Timestamps are
 * formatted, compared and parsed as text in one pattern, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX". Query
 * failures are printed, and the rows gathered so far are returned.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneWeekPersistence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component. The generic base class supplies getPostgresConnectionObj and
 * batchInsert, with String ids, and the methods here use those for their connections and bulk
 * writes.
 */
@Component
public class SflowPacketOneWeekPostgresDB extends DViewPersistencePostgresDB<SflowPacketOneWeek, String> implements SflowPacketOneWeekPersistence {

    /**
     * Sums originalLength per five-tuple (source and destination IP and port, plus protocol)
     * inside the time window and optional device list, keeping each group's latest createTime. At
     * most 20000 groups come back, in no fixed order because the SQL has no ORDER BY.
     */
    @Override
    public List<SflowPacketOneWeek> queryPortApplicationWeek(List<String> deviceIds, Date startTime, Date endTime) {
        // The same pattern is used by Gson when documents are inserted, so the formatted bounds
        // line up with the stored createTime text. A new local instance per call also keeps
        // SimpleDateFormat, which is not thread-safe, from being shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Each key is a fresh [field, operator] array, so the two createTime bounds stay separate
        // map entries even though they name the same field.
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        // When Utils.isEmpty reports the list empty, no device condition is added and rows from
        // every device in the window are included.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        // The builder's parameter array is copied into a mutable list so that values for later
        // filters can be appended after it. The order of this list must match the order of the
        // placeholders in the final SQL.
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        // MAX compares createTime as text, so the latest sample is picked by string order of the
        // stored timestamps. GROUP BY refers to the select aliases, and each length is cast from
        // JSON text to DECIMAL before summing.
        String sql = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol  LIMIT " + 20000;

        List<SflowPacketOneWeek> sflowPacketOneWeeks = new ArrayList<SflowPacketOneWeek>();
        // prepareBound binds every parameter before executeQuery runs. The result set, statement
        // and connection are closed in reverse order when the block ends.
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                sflowPacketOneWeek.setSourceIp(resultSet.getString("sourceIp"));
                sflowPacketOneWeek.setDestinationIp(resultSet.getString("destinationIp"));
                sflowPacketOneWeek.setSourcePort(resultSet.getString("sourcePort"));
                sflowPacketOneWeek.setDestinationPort(resultSet.getString("destinationPort"));
                sflowPacketOneWeek.setProtocol(resultSet.getString("protocol"));
                // The MAX text must parse with the same pattern. A value that does not parse
                // throws ParseException, which stops the loop and leaves only the rows already
                // added.
                sflowPacketOneWeek.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                sflowPacketOneWeek.setOriginalLength(resultSet.getLong("originalLength"));
                sflowPacketOneWeeks.add(sflowPacketOneWeek);
            }
        } catch (SQLException | ParseException e) {
            // Errors are only printed, so the caller gets a partial or empty list rather than an
            // exception.
            e.printStackTrace();
        }
        return sflowPacketOneWeeks;
    }

    /**
     * Like the five-tuple summary, but it also groups by MAC addresses and dscpName, filters by
     * per-device interface lists instead of plain device ids, and returns the newest conversations
     * first.
     */
    @Override
    public List<SflowPacketOneWeek> queryDeviceConversationWeek(List<SourceInDto> sourceIns, String flowType, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        // The interface clause is joined with AND to the builder's clause, and its values are
        // added after the builder's values, which keeps placeholders and parameters aligned. Both
        // helpers must get the same sourceIns and flowType.
        if (!Utils.isEmpty(sourceIns)) {
            conditionSql += " AND " + buildDeviceInterfaceCondition(sourceIns, flowType);
            params.addAll(buildDeviceInterfaceParameters(sourceIns, flowType));
        }
        // ORDER BY createTime uses the MAX alias, so groups are sorted by their latest sample
        // text, newest first, before the 20000-row cap is applied.
        String sql = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac, " + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, document->>'dscpName' dscpName, " + "  MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY sourceIp, destinationIp, sourceMac, destinationMac, sourcePort, destinationPort, protocol, dscpName " + " ORDER BY createTime DESC " + " LIMIT " + 20000;

        List<SflowPacketOneWeek> sflowPacketOneWeeks = new ArrayList<SflowPacketOneWeek>();
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                sflowPacketOneWeek.setSourceIp(resultSet.getString("sourceIp"));
                sflowPacketOneWeek.setDestinationIp(resultSet.getString("destinationIp"));
                sflowPacketOneWeek.setSourceMac(resultSet.getString("sourceMac"));
                sflowPacketOneWeek.setDestinationMac(resultSet.getString("destinationMac"));
                sflowPacketOneWeek.setSourcePort(resultSet.getString("sourcePort"));
                sflowPacketOneWeek.setDestinationPort(resultSet.getString("destinationPort"));
                sflowPacketOneWeek.setProtocol(resultSet.getString("protocol"));
                sflowPacketOneWeek.setDscpName(resultSet.getString("dscpName"));
                sflowPacketOneWeek.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                // The DECIMAL sum is read as a double, so byte totals keep any fractional part
                // from the cast.
                sflowPacketOneWeek.setOriginalLength(resultSet.getDouble("originalLength"));
                sflowPacketOneWeeks.add(sflowPacketOneWeek);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return sflowPacketOneWeeks;
    }

    /**
     * groupField sets the shape of the result. "ip" sums bytes per source IP and "mac" sums them
     * per source MAC, each capped at 20000 groups. Any other value returns ungrouped rows of
     * packet id and length with no row cap.
     */
    @Override
    public List<SflowPacketOneWeek> queryDeviceSourceWeekV2(List<SourceInDto> sourceIns, String groupField, String flowType, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        if (!Utils.isEmpty(sourceIns)) {
            conditionSql += " AND " + buildDeviceInterfaceCondition(sourceIns, flowType);
            params.addAll(buildDeviceInterfaceParameters(sourceIns, flowType));
        }

        // This is the default query when groupField is neither "ip" nor "mac". Its first column is
        // the unaliased packet-id expression, so it can only be read by position.
        String sql = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_2hour " + conditionSql;
        if ("ip".equals(groupField)) {
            // This replaces the default query. MAX of the grouped key returns the key itself,
            // because every row in a group shares that value.
            sql = " SELECT MAX(document ->>'sourceIp') AS sourceIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'sourceIp' ORDER BY sourceIp DESC, originalLength DESC " + "LIMIT " + 20000;
        }

        if ("mac".equals(groupField)) {
            sql = " SELECT MAX(document ->>'sourceMac') AS sourceMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'sourceMac' ORDER BY sourceMac DESC, originalLength DESC " + "LIMIT " + 20000;
        }

        List<SflowPacketOneWeek> sflowPacketOneWeeks = new ArrayList<SflowPacketOneWeek>();
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                // Column 1 holds the packet id only in the default query. In the grouped queries
                // it is the source IP or MAC, which is then stored in sFlowPacketId as well.
                sflowPacketOneWeek.setSFlowPacketId(resultSet.getString(1));
                // Only the label that exists in the chosen query is read by name, because the
                // other grouped label is absent from that result.
                if ("ip".equals(groupField)) {
                    sflowPacketOneWeek.setSourceIp(resultSet.getString("sourceIp"));
                }

                if ("mac".equals(groupField)) {
                    sflowPacketOneWeek.setSourceMac(resultSet.getString("sourceMac"));
                }

                sflowPacketOneWeek.setOriginalLength(resultSet.getDouble("originalLength"));
                sflowPacketOneWeeks.add(sflowPacketOneWeek);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sflowPacketOneWeeks;
    }

    /**
     * Mirrors the source-side query, but groups by destination IP or destination MAC. Any other
     * groupField again returns ungrouped packet-id rows with no cap.
     */
    @Override
    public List<SflowPacketOneWeek> queryDeviceDestinationWeekV2(List<SourceInDto> sourceIns, String groupField, String flowType, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        if (!Utils.isEmpty(sourceIns)) {
            conditionSql += " AND " + buildDeviceInterfaceCondition(sourceIns, flowType);
            params.addAll(buildDeviceInterfaceParameters(sourceIns, flowType));
        }

        String sql = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_2hour " + conditionSql;
        if ("ip".equals(groupField)) {
            sql = " SELECT MAX(document ->>'destinationIp') AS destinationIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'destinationIp' ORDER BY destinationIp DESC, originalLength DESC " + "LIMIT " + 20000;
        }

        if ("mac".equals(groupField)) {
            sql = " SELECT MAX(document ->>'destinationMac') AS destinationMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'destinationMac' ORDER BY destinationMac DESC, originalLength DESC " + "LIMIT " + 20000;
        }

        List<SflowPacketOneWeek> sflowPacketOneWeeks = new ArrayList<SflowPacketOneWeek>();
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                // As on the source side, column 1 is the grouped destination address in the "ip"
                // and "mac" modes, and it is copied into sFlowPacketId.
                sflowPacketOneWeek.setSFlowPacketId(resultSet.getString(1));
                if ("ip".equals(groupField)) {
                    sflowPacketOneWeek.setDestinationIp(resultSet.getString("destinationIp"));
                }

                if ("mac".equals(groupField)) {
                    sflowPacketOneWeek.setDestinationMac(resultSet.getString("destinationMac"));
                }

                sflowPacketOneWeek.setOriginalLength(resultSet.getDouble("originalLength"));
                sflowPacketOneWeeks.add(sflowPacketOneWeek);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sflowPacketOneWeeks;
    }

    /**
     * applyHw picks between raw documents and a grouped five-tuple summary. Both use the same time
     * and interface filters.
     */
    @Override
    public List<SflowPacketOneWeek> queryDeviceApplicationWeekV2(List<SourceInDto> sourceIns, String flowType, Date startTime, Date endTime, boolean applyHw) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        if (!Utils.isEmpty(sourceIns)) {
            conditionSql += " AND " + buildDeviceInterfaceCondition(sourceIns, flowType);
            params.addAll(buildDeviceInterfaceParameters(sourceIns, flowType));
        }

        // With applyHw, rows are not aggregated. Whole documents come back newest first by
        // createTime text, up to 100000 of them, and queryDocuments trims each one to the seven
        // listed fields.
        if (applyHw) {
            String selectSql = "SELECT document FROM sFlow_samplerData_2hour " + conditionSql + " ORDER BY document ->> 'createTime' DESC " + "LIMIT " + 100000;
            List<SflowPacketOneWeek> sflowPacketOneWeeks = queryDocuments(Arrays.asList("sourceIp", "destinationIp", "sourcePort", "destinationPort", "protocol", "createTime", "originalLength"), selectSql, params);
            return sflowPacketOneWeeks;
        } else {
            // Without applyHw, this uses the same five-tuple grouping as queryPortApplicationWeek,
            // with the interface filter in place of device ids, capped at 20000 groups and
            // unordered.
            String sql = " SELECT document ->> 'sourceIp' sourceIp, document ->> 'destinationIp' destinationIp, document ->> 'sourcePort' sourcePort, document ->> 'destinationPort' destinationPort, document ->> 'protocol' protocol, MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol " + " LIMIT " + 20000;
            List<SflowPacketOneWeek> sflowPacketOneWeeks = new ArrayList<SflowPacketOneWeek>();
            try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
                while (resultSet.next()) {
                    SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                    sflowPacketOneWeek.setSourceIp(resultSet.getString("sourceIp"));
                    sflowPacketOneWeek.setDestinationIp(resultSet.getString("destinationIp"));
                    sflowPacketOneWeek.setSourcePort(resultSet.getString("sourcePort"));
                    sflowPacketOneWeek.setDestinationPort(resultSet.getString("destinationPort"));
                    sflowPacketOneWeek.setProtocol(resultSet.getString("protocol"));
                    sflowPacketOneWeek.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                    sflowPacketOneWeek.setOriginalLength(resultSet.getDouble("originalLength"));
                    sflowPacketOneWeeks.add(sflowPacketOneWeek);
                }
            } catch (SQLException | ParseException e) {
                e.printStackTrace();
            }
            return sflowPacketOneWeeks;
        }
    }

    /**
     * Hands the list to the inherited batchInsert. The raw cast lets the List of Object pass where
     * the base expects its entity type, so element types are not checked here.
     */
    @Override
    public void addSflowPacketOneWeeks(List<Object> sflowPacketOneWeeks) {
        super.batchInsert((List) sflowPacketOneWeeks);
    }

    /**
     * Inserts each element as its own row, opening a separate connection and statement for every
     * element.
     */
    @Override
    public void addNetSflowPacketOneWeeks(List<Object> list) {
        for (int i = 0; i < list.size(); i++) {
            String sql = " INSERT INTO sFlow_samplerData_2hour (ID,DOCUMENT) VALUES (?,?); ";
            // Each element has its own try, so a failed insert is printed and the loop moves on to
            // the next element.
            try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement preparedStatement = connection.prepareStatement(sql);) {
                // Gson writes Date fields in the pattern the queries use for bounds and parsing,
                // so createTime stored here can be compared and parsed back.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
                String json = gson.toJson(list.get(i));
                // Serializing with Gson and then parsing with fastjson turns any object into a
                // JSONObject, from which the id field can be read and to which it can be added.
                JSONObject jsonObject = JSON.parseObject(json);
                String id;
                // An existing sFlowPacketId becomes the row ID. Otherwise a random UUID is used
                // and also written into the document, so the ID column and the document's
                // sFlowPacketId always agree.
                if (jsonObject.getString("sFlowPacketId") != null) {
                    id = jsonObject.getString("sFlowPacketId");
                } else {
                    id = UUID.randomUUID().toString();
                    jsonObject.put("sFlowPacketId", id);
                }

                preparedStatement.setString(1, id);
                preparedStatement.setString(2, jsonObject.toString());
                preparedStatement.execute();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes rows whose createTime text is at or before recordTime. A null recordTime does
     * nothing.
     */
    @Override
    public void removeByDate(Date recordTime) {
        if (recordTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

            Map<String[], Object> conditions = new HashMap<>();
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(recordTime));
            // 创建条件构造器
            SqlConditionBuilder builder = new SqlConditionBuilder();
            builder.addConditions(conditions);

            // 生成删除语句
            String conditionSql = builder.getWhereClause();
            Object[] params = builder.getParameters();

            String sql = "DELETE FROM sFlow_samplerData_2hour " + conditionSql;
            try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement preparedStatement = connection.prepareStatement(sql);) {
                for (int i = 0; i < params.length; i++) {
                    // JDBC parameter indexes start at 1, so array element i is bound to position i
                    // + 1.
                    preparedStatement.setObject(i + 1, params[i]);
                }
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums bytes and packets per device, interface indexes, addresses, ports, protocol and
     * dscpName over the window. It returns month-model objects, with no row limit and no ordering.
     */
    @Override
    public List<SflowPacketOneMonth> selectSflowPacketMonthByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        // Unlike queryPortApplicationWeek, the device condition is added whether or not the list
        // is empty, and the list goes to the builder as passed.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        String sql = " SELECT document->>'deviceId' deviceId, document->>'ifIndex' ifIndex, document->>'inputIndex' inputIndex, document->>'outputIndex' outputIndex, " + " document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac, " + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, document->>'dscpName' dscpName, " + "  SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength, SUM(CAST(document->>'packets'AS DECIMAL)) AS packets " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY deviceId, ifIndex, inputIndex, outputIndex, sourceIp, destinationIp, sourceMac, destinationMac, sourcePort, destinationPort, protocol, dscpName ";

        List<SflowPacketOneMonth> sflowPacketOneMonths = new ArrayList<SflowPacketOneMonth>();
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                SflowPacketOneMonth s = new SflowPacketOneMonth();
                s.setDeviceId(resultSet.getString("deviceId"));
                s.setIfIndex(resultSet.getString("ifIndex"));
                s.setInputIndex(resultSet.getString("inputIndex"));
                s.setOutputIndex(resultSet.getString("outputIndex"));
                s.setSourceIp(resultSet.getString("sourceIp"));
                s.setDestinationIp(resultSet.getString("destinationIp"));
                s.setSourceMac(resultSet.getString("sourceMac"));
                s.setDestinationMac(resultSet.getString("destinationMac"));
                s.setSourcePort(resultSet.getString("sourcePort"));
                s.setDestinationPort(resultSet.getString("destinationPort"));
                s.setProtocol(resultSet.getString("protocol"));
                s.setDscpName(resultSet.getString("dscpName"));
                s.setOriginalLength(resultSet.getDouble("originalLength"));
                // The packets sum is cast to DECIMAL in SQL and read back as a long.
                s.setPackets(resultSet.getLong("packets"));
                sflowPacketOneMonths.add(s);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sflowPacketOneMonths;
    }

    /**
     * Deletes the rows of the given devices. With an empty list, no device condition is handed to
     * the builder.
     */
    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);

        // 生成删除语句
        String conditionSql = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "DELETE FROM sFlow_samplerData_2hour " + conditionSql;
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement preparedStatement = connection.prepareStatement(sql);) {
            for (int i = 0; i < params.length; i++) {
                preparedStatement.setObject(i + 1, params[i]);
            }
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one parenthesized clause per SourceInDto and joins them with OR. The clause holds
     * only placeholders; buildDeviceInterfaceParameters supplies the values in the same order.
     */
    private String buildDeviceInterfaceCondition(List<SourceInDto> sourceInDto, String flowType) {
        List<String> conditions = new ArrayList<>();

        for (SourceInDto dto : sourceInDto) {
            // Math.max keeps at least one placeholder, so an empty index list never produces "IN
            // ()", which PostgreSQL rejects. The parameter helper binds "" to that single slot.
            String ifIndexList = String.join(",", Collections.nCopies(Math.max(1, dto.getIfIndexList().size()), "?"));
            // A flowType other than "in", "out" or "all" matches on the device alone, with one
            // placeholder.
            String condition = " ( document->>'deviceId' = ? ) ";
            if ("in".equals(flowType)) {
                // For "in", the index list appears twice, for ifIndex and inputIndex. Example:
                // device "d1" with indexes ["3","5"] gives ( deviceId = ? AND ifIndex IN (?,?) AND
                // inputIndex IN (?,?) ), bound to d1, 3, 5, 3, 5.
                condition = " ( document->>'deviceId' = ? " + " AND document->>'ifIndex' IN (" + ifIndexList + ") " + " AND document->>'inputIndex' IN (" + ifIndexList + ") )";
            }

            if ("out".equals(flowType)) {
                condition = " ( document->>'deviceId' = ? " + " AND document->>'ifIndex' IN (" + ifIndexList + ") " + " AND document->>'outputIndex' IN (" + ifIndexList + ") )";
            }

            if ("all".equals(flowType)) {
                condition = " ( document->>'deviceId' = ? " + " AND document->>'ifIndex' IN (" + ifIndexList + ") )";
            }
            conditions.add(condition);
        }
        // The outer parentheses keep the OR group together when the caller joins it with AND to
        // the time conditions.
        return "(" + String.join(" OR ", conditions) + ")";
    }

    /**
     * Must emit values in the order the condition helper emits placeholders: the device id first,
     * then the index list once for each IN clause of that flowType.
     */
    private List<Object> buildDeviceInterfaceParameters(List<SourceInDto> sourceInDto, String flowType) {
        List<Object> params = new ArrayList<>();
        for (SourceInDto dto : sourceInDto) {
            // An empty index list is replaced by a one-element list of "", so the single
            // placeholder made by Math.max still gets a value.
            List<String> idxList = dto.getIfIndexList().isEmpty() ? Collections.singletonList("") : dto.getIfIndexList();
            params.add(dto.getDeviceId());
            // For any other flowType only the device id is added, matching the device-only clause.
            if ("in".equals(flowType) || "out".equals(flowType)) {
                params.addAll(idxList);
                params.addAll(idxList);
            } else if ("all".equals(flowType)) {
                params.addAll(idxList);
            }
        }
        return params;
    }

    /**
     * Binds the parameters by position, starting at 1, and returns the open statement. The
     * caller's try-with-resources then owns it and closes it.
     */
    private PreparedStatement prepareBound(Connection connection, String sql, List<Object> params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
        return statement;
    }

    /**
     * Reads column 1 of each row as a JSON document, copies only the listed fields, and converts
     * the result to SflowPacketOneWeek with Gson.
     */
    private List<SflowPacketOneWeek> queryDocuments(List<String> fields, String sql, List<Object> params) {
        // The date pattern lets Gson parse createTime strings back into Date values.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
        List<SflowPacketOneWeek> result = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, sql, params); ResultSet resultSet = statement.executeQuery();) {
            while (resultSet.next()) {
                JSONObject document = JSON.parseObject(resultSet.getString(1));
                JSONObject selected = new JSONObject();
                // Fields missing from a document are left unset. A row whose parse yields null
                // still adds an object with no fields set.
                if (document != null) {
                    for (String field : fields) {
                        if (document.containsKey(field)) {
                            selected.put(field, document.get(field));
                        }
                    }
                }
                result.add(gson.fromJson(selected.toJSONString(), SflowPacketOneWeek.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs two queries with the same filters, one keyed on the source address and one on the
     * destination address. It returns both results in one list, source rows first.
     */
    @Override
    public List<SflowPacketOneWeek> queryDashSourceWeek(List<String> deviceIds, String type, Date startTime, Date endTime, String apply) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        if (startTime != null) {
            conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startTime));
        }

        if (endTime != null) {
            conditions.put(new String[]{"createTime", "lessEqual"}, sdf.format(endTime));
        }

        // The device condition is added whatever the list holds, and the same parameters serve
        // both queries.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String conditionSql = builder.getWhereClause();
        List<Object> params = new ArrayList<>(Arrays.asList(builder.getParameters()));
        // When apply is neither "Mac" nor "ip", both queries stay this same ungrouped packet-id
        // query, so each matching row is added to the result twice.
        String flowQuerySql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_2hour " + conditionSql;
        String destFlowQuerySql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_2hour " + conditionSql;

        // apply is compared ignoring case, so "mac", "MAC" and "Mac" all select MAC grouping; "ip"
        // works the same way.
        if ("Mac".equalsIgnoreCase(apply)) {
            flowQuerySql = " SELECT document ->>'sourceMac' sourceMac, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'sourceMac' ORDER BY createTime DESC " + "LIMIT " + 20000;

            destFlowQuerySql = " SELECT document ->>'destinationMac' destinationMac, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'destinationMac' ORDER BY createTime DESC " + "LIMIT " + 20000;
        }

        if ("ip".equalsIgnoreCase(apply)) {
            flowQuerySql = " SELECT document ->>'sourceIp' sourceIp, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'sourceIp' ORDER BY createTime DESC " + "LIMIT " + 20000;

            destFlowQuerySql = " SELECT document ->>'destinationIp' destinationIp, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength " + " FROM sFlow_samplerData_2hour " + conditionSql + " GROUP BY document ->>'destinationIp' ORDER BY createTime DESC " + "LIMIT " + 20000;
        }

        List<SflowPacketOneWeek> flowPacketOneWeeks = new ArrayList<>();
        // Both statements share one connection and one parameter list, because their conditions
        // are identical.
        try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = prepareBound(connection, flowQuerySql, params); PreparedStatement destStatement = prepareBound(connection, destFlowQuerySql, params);) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                // In the grouped modes, column 1 is the source address, stored both as
                // sFlowPacketId and in the matching address field.
                sflowPacketOneWeek.setSFlowPacketId(resultSet.getString(1));
                if ("Mac".equalsIgnoreCase(apply)) {
                    sflowPacketOneWeek.setSourceMac(resultSet.getString(1));

                }
                if ("ip".equalsIgnoreCase(apply)) {
                    sflowPacketOneWeek.setSourceIp(resultSet.getString(1));
                }
                // The summed length is read as a long, and createTime is the group's MAX text,
                // parsed with the shared pattern.
                sflowPacketOneWeek.setOriginalLength(resultSet.getLong("originalLength"));
                sflowPacketOneWeek.setCreateTime(sdf.parse(resultSet.getString("createTime")));
                flowPacketOneWeeks.add(sflowPacketOneWeek);
            }
            // The destination query runs only after every source row has been read. A failure in
            // either query ends the method with whatever rows were already added.
            ResultSet destflowResultSet = destStatement.executeQuery();
            while (destflowResultSet.next()) {
                System.out.println(destFlowQuerySql);
                SflowPacketOneWeek sflowPacketOneWeek = new SflowPacketOneWeek();
                sflowPacketOneWeek.setSFlowPacketId(destflowResultSet.getString(1));
                if ("Mac".equalsIgnoreCase(apply)) {
                    sflowPacketOneWeek.setDestinationMac(destflowResultSet.getString(1));
                }
                if ("ip".equalsIgnoreCase(apply)) {
                    sflowPacketOneWeek.setDestinationIp(destflowResultSet.getString(1));
                }
                sflowPacketOneWeek.setOriginalLength(destflowResultSet.getLong("originalLength"));
                sflowPacketOneWeek.setCreateTime(sdf.parse(destflowResultSet.getString("createTime")));
                flowPacketOneWeeks.add(sflowPacketOneWeek);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return flowPacketOneWeeks;
    }
}
