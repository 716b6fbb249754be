/*
 * Reads, aggregates, inserts and deletes sFlow traffic records kept as JSON documents in
 * PostgreSQL, chiefly in the sFlow_samplerData_8hour table, whose `document` column is queried
 * field by field with the ->> operator. Most read methods follow one path: a map of {field,
 * operator} conditions on createTime and device is rendered into a where clause by inherited
 * helpers, optional device/interface conditions from buildDeviceInterfaceCondition are ANDed on,
 * and the SQL groups and sums originalLength before each row is mapped into a model object. Every
 * method opens its own connection from getPostgresConnectionObj and closes it with
 * try-with-resources, and builds its own SimpleDateFormat with one fixed ISO-style pattern. That
 * pattern is used both to write createTime filters and stored dates and to parse createTime
 * strings back. SQL and parse failures are printed, not thrown, so callers get whatever rows were
 * read before the failure.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneMonthPersistence;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Spring component that serves the SflowPacketOneMonthPersistence interface, with the inherited
 * PostgreSQL base typed to SflowPacketOneMonth entities keyed by String ids.
 */
@Component
public class SflowPacketOneMonthPostgresDB extends DViewPersistencePostgresDB<SflowPacketOneMonth, String> implements SflowPacketOneMonthPersistence {
    /**
     * Sums traffic per (source IP, destination IP, source port, destination port, protocol) over
     * the optional time range and device list, returning at most 20000 groups, newest first. Each
     * result carries the latest createTime seen in its group and the summed originalLength.
     */
    @Override
    public List<SflowPacketOneMonth> queryPortApplicationMonth(List<String> deviceIds, Date from, Date to) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Keys are two-element arrays {field, operator}; HashMap compares arrays by identity, so
        // every put adds a separate entry and the iteration order is not the insertion order.
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            // Dates are turned into strings in the same pattern as stored createTime values, so
            // the comparison is done on that text form.
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }

        // The device filter is added only for a non-empty list, so a null or empty list leaves
        // devices unrestricted.
        if(!Utils.isEmpty(deviceIds)){
            queryMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        // The inherited helper renders the map into where-clause text that is concatenated into
        // the SQL, not bound as parameters.
        String whereQuery = sqlConditionString(queryMap);
        int queryLimit = 20000;
        // MAX over createTime is a text maximum; with the fixed-width pattern it picks the latest
        // time as long as the values share one offset. GROUP BY and ORDER BY refer to the select
        // aliases, so ordering is by that latest time.
        String query = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp,"
                + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort,"
                + " document->>'protocol' protocol,"
                + " MAX(document->>'createTime') AS createTime,"
                + " SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
                + " FROM sFlow_samplerData_8hour " 
                + whereQuery 
                + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol "
                + " ORDER BY createTime DESC "
                + " LIMIT "+ queryLimit;
        List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();
        // One connection and one plain Statement per call, both closed when the block exits.
        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {

            try (ResultSet rs = stmt.executeQuery(query); ) {
                while (rs.next()) {
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    sflowPacketOneMinute.setSourceIp(rs.getString("sourceIp"));
                    sflowPacketOneMinute.setDestinationIp(rs.getString("destinationIp"));
                    sflowPacketOneMinute.setSourcePort(rs.getString("sourcePort"));
                    sflowPacketOneMinute.setDestinationPort(rs.getString("destinationPort"));
                    sflowPacketOneMinute.setProtocol(rs.getString("protocol"));
                    // The MAX result is parsed back with the same pattern, so a stored createTime
                    // in any other shape raises ParseException and stops the loop.
                    sflowPacketOneMinute.setCreateTime(sdf.parse(rs.getString("createTime")));
                    sflowPacketOneMinute.setOriginalLength(rs.getDouble("originalLength"));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }
            }

        } catch (SQLException | ParseException e) {
            // After a failure the stack trace is printed and the method still returns the list,
            // holding only the rows mapped before the error.
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }

    /**
     * Like queryPortApplicationMonth but keyed additionally by source and destination MAC and DSCP
     * name, filtered by device/interface selections instead of a device id list, and ordered
     * oldest group first. groupBy is handed to buildDeviceInterfaceCondition as its in/out/all
     * selector.
     */
    @Override
    public List<SflowPacketOneMonth> queryDeviceConversationMonth(List<SourceInDto> sourceInList, String groupBy, Date from, Date to) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }
        String whereQuery = sqlConditionString(queryMap);

        // The interface condition is appended with AND after the rendered where clause, and only
        // when selections were given.
        if(!Utils.isEmpty(sourceInList)){
            String sql = this.buildDeviceInterfaceCondition(sourceInList,groupBy);
            whereQuery += " AND " + sql ;
        }

        int queryLimit = 20000;
        // The grouping key here has eight fields, so the same IP pair splits into separate rows
        // per MAC pair, port pair, protocol and DSCP name.
        String query = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp,"
                + " document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac, "
                + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort,"
                + " document->>'protocol' protocol, document->>'dscpName' dscpName,"
                + "   MAX(document->>'createTime') AS createTime,"
                + " SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
                + " FROM sFlow_samplerData_8hour " 
                + whereQuery 
                + " GROUP BY sourceIp, destinationIp, sourceMac, destinationMac, sourcePort, destinationPort, protocol, dscpName "
                + " ORDER BY createTime"
                + " LIMIT "+ queryLimit;
        List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();
        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(query); ) {
                while (rs.next()) {
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    sflowPacketOneMinute.setSourceIp(rs.getString("sourceIp"));
                    sflowPacketOneMinute.setDestinationIp(rs.getString("destinationIp"));
                    sflowPacketOneMinute.setSourceMac(rs.getString("sourceMac"));
                    sflowPacketOneMinute.setDestinationMac(rs.getString("destinationMac"));
                    sflowPacketOneMinute.setSourcePort(rs.getString("sourcePort"));
                    sflowPacketOneMinute.setDestinationPort(rs.getString("destinationPort"));
                    sflowPacketOneMinute.setProtocol(rs.getString("protocol"));
                    sflowPacketOneMinute.setDscpName(rs.getString("dscpName"));
                    sflowPacketOneMinute.setCreateTime(sdf.parse(rs.getString("createTime")));
                    sflowPacketOneMinute.setOriginalLength(rs.getDouble("originalLength"));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }
            }

        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }

    /**
     * Ranks traffic by source address: groupBy "ip" or "mac" sums originalLength per source IP or
     * per source MAC (at most 20000 rows, in descending address order), while any other value
     * returns one unaggregated row per matching record. topN, not groupBy, chooses the in/out/all
     * interface mode.
     */
    @Override
    public List<SflowPacketOneMonth> queryDeviceSourceMonthV2(List<SourceInDto> sourceInList, String groupBy, String topN, Date from, Date to) {
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }

        String whereQuery = sqlConditionString(queryMap);
        
        if(!Utils.isEmpty(sourceInList)){
            // topN is passed as the direction selector, so values such as "in", "out" or "all" are
            // expected in it.
            String sql = this.buildDeviceInterfaceCondition(sourceInList,topN);
            whereQuery += " AND " + sql ;
        }
        int queryLimit = 20000;
        // Fallback when groupBy is neither "ip" nor "mac": packet id and length of each matching
        // record, with no grouping and no row limit.
        String query = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_8hour " + whereQuery ;
        if ("ip".equals(groupBy)) {
            query = " SELECT MAX(document ->>'sourceIp') AS sourceIp,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'sourceIp'"
                    + " ORDER BY sourceIp DESC, originalLength DESC"
                    + " LIMIT "+ queryLimit;
        }

        if ("mac".equals(groupBy)) {
            query = " SELECT MAX(document ->>'sourceMac') AS sourceMac,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'sourceMac'"
                    + " ORDER BY sourceMac DESC, originalLength DESC"
                    + " LIMIT "+ queryLimit;
        }

        List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();
        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(query); ) {
                while (rs.next()) {
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    // Column 1 is the packet id in the fallback query but the grouped address in
                    // the ip and mac queries, so this field then holds the address.
                    sflowPacketOneMinute.setSFlowPacketId(rs.getString(1));
                    if ("ip".equals(groupBy)) {
                        sflowPacketOneMinute.setSourceIp(rs.getString("sourceIp"));
                    }
                    if ("mac".equals(groupBy)) {
                        sflowPacketOneMinute.setSourceMac(rs.getString("sourceMac"));
                    }
                    sflowPacketOneMinute.setOriginalLength(rs.getDouble("originalLength"));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }

    /**
     * Mirror of queryDeviceSourceMonthV2 keyed on destination IP or MAC; the same groupBy, topN
     * and fallback rules apply.
     */
    @Override
    public List<SflowPacketOneMonth> queryDeviceDestinationMonthV2(List<SourceInDto> sourceInList, String groupBy, String topN, Date from, Date to) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }

        String whereQuery = sqlConditionString(queryMap);
        if(!Utils.isEmpty(sourceInList)){
            String sql = this.buildDeviceInterfaceCondition(sourceInList,topN);
            whereQuery += " AND " + sql ;
        }

        int queryLimit = 20000;

        String query = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_8hour " + whereQuery ;
        if ("ip".equals(groupBy)) {
            query = " SELECT MAX(document ->>'destinationIp') AS destinationIp,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'destinationIp'"
                    + " ORDER BY destinationIp DESC, originalLength DESC"
                    + " LIMIT "+ queryLimit;
        }

        if ("mac".equals(groupBy)) {
            query = " SELECT MAX(document ->>'destinationMac') AS destinationMac,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'destinationMac'"
                    + " ORDER BY destinationMac DESC, originalLength DESC"
                    + " LIMIT "+ queryLimit;
        }

        List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();

        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(query); ) {
                while (rs.next()) {
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    // As in the source variant, column 1 holds the packet id only for the fallback
                    // query and the grouped destination address otherwise.
                    sflowPacketOneMinute.setSFlowPacketId(rs.getString(1));
                    if ("ip".equals(groupBy)) {
                        sflowPacketOneMinute.setDestinationIp(rs.getString("destinationIp"));
                    }
                    if ("mac".equals(groupBy)) {
                        sflowPacketOneMinute.setDestinationMac(rs.getString("destinationMac"));
                    }
                    sflowPacketOneMinute.setOriginalLength(rs.getDouble("originalLength"));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }

    /**
     * Returns either raw records for a detailed table (isDetailed true) or per-flow sums for an
     * application view; both share the same time and device/interface filters, with groupBy used
     * as the in/out/all selector.
     */
    @Override
    public List<SflowPacketOneMonth> queryDeviceApplicationMonthV2(List<SourceInDto> sourceInList, String groupBy, 
    Date from, Date to, boolean isDetailed ) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }

        String whereQuery = sqlConditionString(queryMap);
        
        if(!Utils.isEmpty(sourceInList)){
            String sql = this.buildDeviceInterfaceCondition(sourceInList,groupBy);
            whereQuery += " AND " + sql ;
        }

        // The detailed branch reads whole documents, newest first, capped at 100000, which is five
        // times the aggregated cap.
        if(isDetailed){
            //--Detailed Table View
            int queryLimit = 100000;
            String query = "SELECT document FROM sFlow_samplerData_8hour " + whereQuery 
                            + " ORDER BY document ->> 'createTime' DESC"
                            + " LIMIT "+ queryLimit;
            // Names of the document attributes the inherited executeQuery is given for building
            // each returned object from the JSON document.
            List<String> cust_attribute = new ArrayList<String>(Arrays.asList("sourceIp", "destinationIp",
                    "sourcePort", "destinationPort", "protocol", "createTime", "originalLength"));
            List<SflowPacketOneMonth> snmpTimeseriesList = executeQuery(cust_attribute, query);

            return snmpTimeseriesList;

        }else{
            //--Aggregated Application View
            int queryLimit = 20000;
            // Same five-field grouping as queryPortApplicationMonth, but without ORDER BY, so
            // which groups fall inside the 20000 limit is not defined by the query.
            String query = " SELECT document ->> 'sourceIp' sourceIp, document ->> 'destinationIp' destinationIp,"
                            + " document ->> 'sourcePort' sourcePort, document ->> 'destinationPort' destinationPort,"
                            + " document ->> 'protocol' protocol,"
                            + " MAX(document->>'createTime') AS createTime,"
                            + " SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
                            + " FROM sFlow_samplerData_8hour " 
                            + whereQuery 
                            + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol "
                            + " LIMIT "+ queryLimit;

            List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();
            try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
                try (ResultSet rs = stmt.executeQuery(query); ) {
                    while (rs.next()) {
                        SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                        sflowPacketOneMinute.setSourceIp(rs.getString("sourceIp"));
                        sflowPacketOneMinute.setDestinationIp(rs.getString("destinationIp"));
                        sflowPacketOneMinute.setSourcePort(rs.getString("sourcePort"));
                        sflowPacketOneMinute.setDestinationPort(rs.getString("destinationPort"));
                        sflowPacketOneMinute.setProtocol(rs.getString("protocol"));
                        sflowPacketOneMinute.setCreateTime(sdf.parse(rs.getString("createTime")));
                        sflowPacketOneMinute.setOriginalLength(rs.getDouble("originalLength"));
                        snmpTimeseriesList.add(sflowPacketOneMinute);
                    }
                }
            } catch (SQLException | ParseException e) {
                e.printStackTrace();
            }
            return snmpTimeseriesList;
        }
    }

    /**
     * Hands the whole list to the inherited batchInsert; the raw List cast only adapts
     * List<Object> to the base class's generic parameter, so the elements must be entities the
     * base class can store.
     */
    @Override
    public void addDeviceSflowPacketMonths(List<Object> deviceSflowPacketMonths) {
        super.batchInsert((List) deviceSflowPacketMonths);
    }

    /**
     * Inserts each element as a JSON document into NetFlow_samplerData_8hour, one INSERT per
     * element, with the ID column taken from the element's sFlowPacketId or a fresh UUID.
     */
    @Override
    public void addDeviceNetworkPacketMonths(List<Object> deviceNetFlowPacketMonths) {
        // Each element gets its own connection and statement; a failure on one element is printed
        // and the loop continues, so rows inserted before it stay.
        for(int x = 0; x < deviceNetFlowPacketMonths.size();x++){
            String query = " INSERT INTO NetFlow_samplerData_8hour (ID,DOCUMENT) VALUES (?,?); ";
            try (Connection connection = this.getPostgresConnectionObj().getConn(); PreparedStatement stmt = connection.prepareStatement(query);) {
                
                // Dates are serialized with the same pattern the read methods parse, keeping
                // stored createTime values readable by them.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
                // The Gson output is re-parsed with fastjson to get a mutable JSONObject that the
                // id can be written into.
                JSONObject jsonObject = JSON.parseObject(gson.toJson(deviceNetFlowPacketMonths.get(x)));

                if(jsonObject.getString("sFlowPacketId") != null){
                    stmt.setString(1,jsonObject.getString("sFlowPacketId"));
                }else{
                    String randomId = UUID.randomUUID().toString();
                    stmt.setString(1,randomId);
                    // The generated id is also written into the document, so the ID column and the
                    // stored sFlowPacketId agree; the caller's object is not changed.
                    jsonObject.put("sFlowPacketId", randomId);
                }
               
                stmt.setString(2, jsonObject.toString());

                stmt.execute();
                stmt.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every record whose createTime is at or before the given date; a null date deletes
     * nothing.
     */
    @Override
    public void removeByDate(Date date) {
        if(date != null){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();
        queryMap.put(new String[]{"createTime","lessEqual"}, sdf.format(date));
        String sql = "DELETE FROM sFlow_samplerData_8hour ";
        // Unlike sqlConditionString, SqlConditionBuilder yields placeholder text plus a separate
        // parameter array, so the date is bound rather than inlined.
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(queryMap);
        String whereQuery = sqlCondition.getWhereClause();
        Object[] conditionObjects = sqlCondition.getParameters();
        sql = sql + whereQuery;
        try(Connection connection = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = connection.prepareStatement(sql);){
                
                // JDBC parameters are 1-based, so array slot x binds to placeholder x+1 in the
                // order getParameters returns them.
                for(int x = 0; x < conditionObjects.length;x++){
                    stmt.setObject(x+1,conditionObjects[x]);
                }
                stmt.executeUpdate();
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Rolls records up for a quarterly model: packets and originalLength are summed per device,
     * interface indexes, address, port, protocol and DSCP combination, with no row limit and no
     * ordering.
     */
    @Override
    public List<SflowPacketOneQuarter> selectSflowPacketQuarterByDeviceIdsAndCreateTime(List<String> deviceIds, Date from, Date to) {
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();
        // Unlike the other readers, the device condition is added even when the list is null or
        // empty.
        queryMap.put(new String[]{"deviceId", "in"}, deviceIds);
        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }

        String whereQuery = sqlConditionString(queryMap);
        
        // Twelve grouping fields mean one output row per distinct flow on each interface triple;
        // createTime is filtered on but not returned.
        String query = " SELECT document->>'deviceId' deviceId, document->>'ifIndex' ifIndex,"
                + " document->>'inputIndex' inputIndex, document->>'outputIndex' outputIndex,"
                + " document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp,"
                + " document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac,"
                + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort,"
                + " document->>'protocol' protocol, document->>'dscpName' dscpName,"
                + " SUM(CAST(document->>'packets'AS DECIMAL)) AS packets,"
                + " SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
                + " FROM sFlow_samplerData_8hour " 
                + whereQuery 
                +" GROUP BY deviceId, ifIndex, inputIndex, outputIndex, sourceIp, destinationIp, "
                + "sourceMac, destinationMac, sourcePort, destinationPort, protocol, dscpName";
        List<SflowPacketOneQuarter> snmpTimeseriesList = new ArrayList<SflowPacketOneQuarter>();
        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
            try (ResultSet rs = stmt.executeQuery(query); ) {
                while (rs.next()) {
                    SflowPacketOneQuarter sflowPacketOneQuarter = new SflowPacketOneQuarter();
                    sflowPacketOneQuarter.setDeviceId(rs.getString("deviceId"));
                    sflowPacketOneQuarter.setIfIndex(rs.getString("ifIndex"));
                    sflowPacketOneQuarter.setInputIndex(rs.getString("inputIndex"));
                    sflowPacketOneQuarter.setOutputIndex(rs.getString("outputIndex"));
                    sflowPacketOneQuarter.setSourceIp(rs.getString("sourceIp"));
                    sflowPacketOneQuarter.setDestinationIp(rs.getString("destinationIp"));
                    sflowPacketOneQuarter.setSourceMac(rs.getString("sourceMac"));
                    sflowPacketOneQuarter.setDestinationMac(rs.getString("destinationMac"));
                    sflowPacketOneQuarter.setSourcePort(rs.getString("sourcePort"));
                    sflowPacketOneQuarter.setDestinationPort(rs.getString("destinationPort"));
                    sflowPacketOneQuarter.setProtocol(rs.getString("protocol"));
                    sflowPacketOneQuarter.setDscpName(rs.getString("dscpName"));
                    // The summed packet count comes back as DECIMAL and is read through getLong.
                    sflowPacketOneQuarter.setPackets(rs.getLong("packets"));
                    sflowPacketOneQuarter.setOriginalLength(rs.getDouble("originalLength"));
                    snmpTimeseriesList.add(sflowPacketOneQuarter);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }

    /**
     * Deletes the records of the given devices. With a null or empty list no device condition is
     * added, so the statement has only whatever where text getWhereClause produces for an empty
     * map.
     */
    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> queryMap = new HashMap<String[], Object>();
        if(!Utils.isEmpty(deviceIds)){
            queryMap.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        String sql = "DELETE FROM sFlow_samplerData_8hour ";
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(queryMap);
        String whereQuery = sqlCondition.getWhereClause();
        Object[] conditionObjects = sqlCondition.getParameters();
        sql = sql + whereQuery;
        try(Connection connection = this.getPostgresConnectionObj().getConn();
                PreparedStatement stmt = connection.prepareStatement(sql);){
                
                for(int x = 0; x < conditionObjects.length;x++){
                    stmt.setObject(x+1,conditionObjects[x]);
                }
                stmt.executeUpdate();
            }catch(SQLException e){
                e.printStackTrace();
            }
        
    }

     /**
      * Builds one parenthesized condition per DTO and joins them with OR, escaping single quotes
      * by doubling them, so O'x becomes O''x. For device A with indexes [1, 2] and mode "all" it
      * yields (( document->>'deviceId' = 'A' AND document->>'ifIndex' IN ('1','2') )); more DTOs
      * add further OR terms.
      */
     private String buildDeviceInterfaceCondition(List<SourceInDto> sourceInDtoList,String inOutAll ) {
        List<String> conditions = new ArrayList<>();

        for (SourceInDto dto : sourceInDtoList) {
            // Escape single quotes to prevent SQL injection
            String escapedDeviceId = dto.getDeviceId().replace("'", "''");
            
            // This is the DTO's own list, not a copy, so the escaped values are written back into
            // the caller's objects.
            List<String> escapedIfIndexes = dto.getIfIndexList();
            
            for (int x = 0; x < escapedIfIndexes.size(); x++) {
                escapedIfIndexes.set(x, escapedIfIndexes.get(x).replace("'", "''"));
            }

            // Joining with ',' gives 1','2, which the quotes around the IN list complete into
            // '1','2'.
            String ifIndexCondition = String.join("','", escapedIfIndexes);
            String condition = " ( document->>'deviceId' = '" + escapedDeviceId + "' ) ";
            // "in" also requires inputIndex in the list, "out" requires outputIndex, "all" checks
            // ifIndex only, and any other value matches on deviceId alone; the string checks are
            // case-sensitive.
            if("in".equals(inOutAll)){
                condition = " ( document->>'deviceId' = '" + escapedDeviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + ifIndexCondition + "') "
                        + " AND document->>'inputIndex' IN ('" + ifIndexCondition + "') )";
            }
            if("out".equals(inOutAll)){
                condition = " ( document->>'deviceId' = '" + escapedDeviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + ifIndexCondition + "') "
                        + " AND document->>'outputIndex' IN ('" + ifIndexCondition + "') )";
            }
            if("all".equals(inOutAll)){
                condition = " ( document->>'deviceId' = '" + escapedDeviceId + "' "
                        + " AND document->>'ifIndex' IN ('" + ifIndexCondition + "') )";
            }
            conditions.add(condition);
        }

        // The outer parentheses keep the OR terms together when the result is appended with AND to
        // the time conditions.
        return '(' + String.join(" OR ", conditions)  + ')';
    }

    /**
     * Builds dashboard top lists: for topNType "mac" or "ip" (case ignored) it sums originalLength
     * per source and per destination address, each capped at 20000 rows, newest group first.
     * Source rows come first in the returned list, then destination rows, told apart by which
     * address field is set.
     */
    @Override
    public List<SflowPacketOneMonth> queryDashSourceMonth(List<String> deviceIds, String label, Date from, Date to,String topNType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> queryMap = new HashMap<String[], Object>();

        if(from != null) {
            queryMap.put(new String[]{"createTime", "greaterEqual"}, sdf.format(from));
        }

        if(to != null){
            queryMap.put(new String[]{"createTime", "lessEqual"}, sdf.format(to));
        }
        // The device condition is always added here, whatever the list holds.
        queryMap.put(new String[]{"deviceId", "in"}, deviceIds);
        String whereQuery = sqlConditionString(queryMap);
        
        String sourceQuery = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_8hour " + whereQuery ;
        String destinationQuery = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_8hour" + whereQuery ;
        int queryLimit = 20000;


        // Both queries are replaced as a pair, so source and destination results always use the
        // same grouping.
        if ("Mac".equalsIgnoreCase(topNType)) {
            sourceQuery = " SELECT document ->>'sourceMac' sourceMac, MAX(document ->>'createTime') AS createTime,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'sourceMac'"
                    + " ORDER BY createTime DESC"
                    + " LIMIT "+ queryLimit;

            destinationQuery = " SELECT document ->>'destinationMac' destinationMac, MAX(document ->>'createTime') AS createTime,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'destinationMac'"
                    + " ORDER BY createTime DESC"
                    + " LIMIT "+ queryLimit;
        }

        if ("ip".equalsIgnoreCase(topNType)) {
            sourceQuery = " SELECT document ->>'sourceIp' sourceIp, MAX(document ->>'createTime') AS createTime,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'sourceIp'"
                    + " ORDER BY createTime DESC"
                    + " LIMIT "+ queryLimit;

            destinationQuery = " SELECT document ->>'destinationIp' destinationIp, MAX(document ->>'createTime') AS createTime,"
                    + " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
                    + " FROM sFlow_samplerData_8hour " 
                    + whereQuery 
                    + " GROUP BY document ->>'destinationIp'"
                    + " ORDER BY createTime DESC"
                    + " LIMIT "+ queryLimit;
        }

        List<SflowPacketOneMonth> snmpTimeseriesList = new ArrayList<SflowPacketOneMonth>();

        // Both queries run on one Statement one after the other; the source result set is closed
        // before the destination query executes.
        try (Connection connection = this.getPostgresConnectionObj().getConn(); Statement stmt = connection.createStatement();) {
            try (ResultSet sourceRs = stmt.executeQuery(sourceQuery); ) {
                while (sourceRs.next()) {
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    // Column 1 is the grouped MAC or IP in the grouped queries, so the packet id
                    // field and the address field get the same value; only the fallback queries
                    // return a real packet id there.
                    sflowPacketOneMinute.setSFlowPacketId(sourceRs.getString(1));

                    if ("Mac".equalsIgnoreCase(topNType)) {
                        sflowPacketOneMinute.setSourceMac(sourceRs.getString(1));
                    }

                    if ("ip".equalsIgnoreCase(topNType)) {
                        sflowPacketOneMinute.setSourceIp(sourceRs.getString(1));
                    }
                    
                    sflowPacketOneMinute.setOriginalLength(sourceRs.getLong("originalLength"));
                    sflowPacketOneMinute.setCreateTime(sdf.parse(sourceRs.getString("createTime")));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }
            }

            // Destination rows are appended to the same list after all source rows, so their count
            // and order depend on the source query having finished.
            try (ResultSet destinationRs = stmt.executeQuery(destinationQuery); ) {
                while (destinationRs.next()) {
                    System.out.println(destinationQuery);
                    SflowPacketOneMonth sflowPacketOneMinute = new SflowPacketOneMonth();
                    sflowPacketOneMinute.setSFlowPacketId(destinationRs.getString(1));
                    if ("Mac".equalsIgnoreCase(topNType)) {
                        sflowPacketOneMinute.setDestinationMac(destinationRs.getString(1));
                    }

                    if ("ip".equalsIgnoreCase(topNType)) {
                        sflowPacketOneMinute.setDestinationIp(destinationRs.getString(1));
                    }

                    sflowPacketOneMinute.setOriginalLength(destinationRs.getLong("originalLength"));
                    sflowPacketOneMinute.setCreateTime(sdf.parse(destinationRs.getString("createTime")));
                    snmpTimeseriesList.add(sflowPacketOneMinute);
                }

            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return snmpTimeseriesList;
    }
}
