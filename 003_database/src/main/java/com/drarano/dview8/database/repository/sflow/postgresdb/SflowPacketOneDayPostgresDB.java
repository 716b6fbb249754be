/*
 * Reads and writes sFlow samples that are stored as JSON documents in PostgreSQL. Every filter and
 * output column is pulled out of the document with ->>, and time bounds are compared as formatted
 * text. Most queries follow the same path: SqlConditionBuilder turns the optional createTime
 * bounds into a WHERE fragment with positional parameters, buildDeviceFilter may AND on an inline
 * device and interface filter, and an aggregating SELECT is built. The parameters are then bound
 * in order, and each row is mapped onto SflowPacketOneDay or SflowPacketOneWeek. Each query opens
 * and closes its own connection from the inherited connection object, prints any SQL or parse
 * error, and returns the rows gathered so far.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneDayPersistence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Spring registers this as a component, so it is reached through SflowPacketOneDayPersistence. The
 * base class is typed on SflowPacketOneDay with String ids and supplies getPostgresConnectionObj,
 * batchInsert, delete and executeQuery.
 */
@Component
public class SflowPacketOneDayPostgresDB extends DViewPersistencePostgresDB<SflowPacketOneDay, String> implements SflowPacketOneDayPersistence {

	/**
	 * Ranks traffic senders by byte count. With type "ip" or "mac", rows are grouped by sourceIp
	 * or sourceMac and originalLength is summed per address. Any other type returns raw per-sample
	 * lengths. Either way the result is sorted largest first and capped at 20000, so type "ip"
	 * yields at most 20000 addresses, heaviest sender first.
	 */
	@Override
	public List<SflowPacketOneDay> queryDeviceSourceDayV2(List<SourceInDto> device, String type,String deviceType, Date startDate, Date endDate) {
		// Uses the same pattern that addDeviceNetflowPacketDays uses to serialise dates, so the
		// bounds are written in the same text form as stored createTime values. A new
		// SimpleDateFormat is made per call because instances are not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Each key is a {field, operator} array. Arrays hash by identity, so the two createTime
        // bounds stay separate entries even though they name the same field.
        Map<Object[], Object> conditions = new HashMap<>();
        if (startDate != null) {
            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        // The clause and the parameters come from the same builder, so the n-th parameter fills
        // the n-th placeholder. The device filter appended below adds no placeholders, which keeps
        // that count unchanged.
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        // The device filter is joined with AND, so it narrows the time-bounded rows. A null or
        // empty device list leaves every device in.
        if (!Utils.isEmpty(device)) {
			whereClause += " AND "+buildDeviceFilter(device, deviceType);
        }

        // Query used for any type other than ip or mac: one row per sample, with the packet id in
        // column 1.
        String sql = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_15min"
                + whereClause;

        if ("ip".equals(type)) {
            // Both the bare key and the MAX are labelled sourceIp and carry the same value,
            // because rows are grouped by that key. getString("sourceIp") below reads the first of
            // them.
            sql = " SELECT document ->>'sourceIp' sourceIp, MAX(document ->>'sourceIp') AS sourceIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
            +whereClause+" GROUP BY document ->>'sourceIp'";
         
        }
        if ("mac".equals(type)) {
            sql = " SELECT document ->>'sourceMac' sourceMac, MAX(document ->>'sourceMac') AS sourceMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +whereClause+" GROUP BY document ->>'sourceMac'";
                 
        }
        // The ORDER BY names the originalLength alias. Grouped queries therefore rank by summed
        // bytes, and the raw query ranks by per-sample length.
        String query = sql+" ORDER BY originalLength DESC" +" LIMIT "+20000;

        // 执行SQL查询并处理结果
        List<SflowPacketOneDay> dataList = new ArrayList<>();
        // Try-with-resources closes the statement and connection on every exit, and closing the
        // statement also closes its ResultSet.
        try (Connection dbConnection =getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(query)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            // 执行查询并处理结果
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                SflowPacketOneDay data = new SflowPacketOneDay();
                // 将结果集中的数据映射到 SflowPacketOneDay 对象
                data.setSFlowPacketId(resultSet.getString(1));
                if ("ip".equals(type)) {
                    data.setSourceIp(resultSet.getString("sourceIp"));
                }
                if ("mac".equals(type)) {
                    data.setSourceMac(resultSet.getString("sourceMac"));
                }
                // The summed DECIMAL is read as a long, so any fractional part is not kept.
                data.setOriginalLength(resultSet.getLong("originalLength"));
                dataList.add(data);
            }
        } catch (SQLException e) {
            // The error is printed rather than thrown, and the rows mapped before it are still
            // returned.
            e.printStackTrace();
        }
        return dataList;
	}

	/**
	 * Same flow as queryDeviceSourceDayV2, keyed on destinationIp or destinationMac instead. Here
	 * the bare key column has no alias, so getString("destinationIp") reads the MAX column, which
	 * equals the group key.
	 */
	@Override
	public List<SflowPacketOneDay> queryDeviceDestinationDayV2(List<SourceInDto> device, String type,String deviceType, Date startDate,
			Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object[], Object> conditions = new HashMap<>();
        if (startDate != null) {
            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        
        if (!Utils. isEmpty(device)) {
            whereClause += " AND "+buildDeviceFilter(device, deviceType);
		}

        String sql1 = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_15min"
                + whereClause;

        if ("ip".equals(type)) {
            sql1 = " SELECT document ->>'destinationIp', MAX(document ->>'destinationIp') AS destinationIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
            +whereClause+" GROUP BY document ->>'destinationIp'";
         
        }
        if ("mac".equals(type)) {
            sql1 = " SELECT document ->>'destinationMac', MAX(document ->>'destinationMac') AS destinationMac, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +whereClause+" GROUP BY document ->>'destinationMac'";
                 
        }
        
        // At most 20000 rows, heaviest first, the same cap as the source query.
        String query = sql1+" ORDER BY originalLength DESC" +" LIMIT "+20000;

        // 执行SQL查询并处理结果
        List<SflowPacketOneDay> dataList = new ArrayList<>();
        try (Connection dbConnection = getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(query)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            // 执行查询并处理结果
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                SflowPacketOneDay data = new SflowPacketOneDay();
                // 将结果集中的数据映射到 SflowPacketOneDay 对象
                data.setSFlowPacketId(resultSet.getString(1));
                if ("ip".equals(type)) {
                    data.setDestinationIp(resultSet.getString("destinationIp"));
                }
                if ("mac".equals(type)) {
                    data.setDestinationMac(resultSet.getString("destinationMac"));
                }
                data.setOriginalLength(resultSet.getLong("originalLength"));
                dataList.add(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataList;
	}

	/**
	 * Returns recent traffic for the selected devices and interfaces in two shapes. When limitNum
	 * is true it returns whole sample documents, newest first. Otherwise it returns one row per
	 * five-tuple conversation, with the latest createTime and the summed bytes. Both shapes are
	 * capped at 100000 rows.
	 */
	@Override
	public List<SflowPacketOneDay> queryDeviceApplicationDayV2(List<SourceInDto> device, String deviceType, Date startDate, Date endDate,
			boolean limitNum) {
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");


	        Map<Object[], Object> conditions = new HashMap<>();

	        if (startDate != null) {
	            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
	        }

	        if (endDate != null) {
	            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
	        }

	        SqlConditionBuilder builder = new SqlConditionBuilder();
	        builder.addConditions(conditions);
	        String whereClause = builder.getWhereClause();
	        Object[] parameters = builder.getParameters();
	        if (!Utils. isEmpty(device)) {
	        	 whereClause += " AND "+buildDeviceFilter(device, deviceType);
	        }

	        String filter = "";
	        // With limitNum, raw documents are fetched and mapping is left to the inherited
	        // executeQuery, together with the field names listed below.
	        if (limitNum){
	            filter =" LIMIT "+100000;
	            List<String> values = new ArrayList<>(
	                    Arrays.asList("sourceIp", "destinationIp", "sourcePort", "destinationPort", "protocol", "createTime", "originalLength")
	            );
	            // 执行SQL查询并处理结果
	            StringBuilder query = new StringBuilder();
	            query.append(" SELECT document FROM sFlow_samplerData_15min ");
	            query.append(whereClause);
	            // The ORDER BY compares createTime as text, so newest first holds as long as the
	            // stored strings share one format and offset.
	            query.append(" ORDER BY document->>'").append("createTime").append("' DESC")
	                    .append(filter);
	            return executeQuery(values, query.toString(), parameters);
	        } else{
	            List<SflowPacketOneDay>  dataList = new ArrayList<>();


	            filter =" LIMIT "+100000;
	            StringBuilder query = new StringBuilder();
	            // Groups on sourceIp, destinationIp, sourcePort, destinationPort and protocol. No
	            // ORDER BY comes before the LIMIT, so when more than 100000 groups exist, the
	            // database decides which ones are returned.
	            query.append(" SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol,  MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min ");
	            query.append(whereClause);
	            query.append(" GROUP BY document->>'sourceIp', document->>'destinationIp', document->>'sourcePort', document->>'destinationPort', document->>'protocol' ");
	            query.append(filter);
	            try (Connection dbConnection = getPostgresConnectionObj().getConn();  PreparedStatement statement = dbConnection.prepareStatement(query.toString())) {
	                // 设置参数
	                for (int i = 0; i < parameters.length; i++) {
	                    statement.setObject(i + 1, parameters[i]);
	                }

	                ResultSet resultSet = statement.executeQuery();
	                while (resultSet.next()) {
	                    SflowPacketOneDay data = new SflowPacketOneDay();
	                    data.setProtocol(resultSet.getString("protocol"));
	                    data.setSourceIp(resultSet.getString("sourceIp"));
	                    data.setDestinationIp(resultSet.getString("destinationIp"));
	                    data.setSourcePort(resultSet.getString("sourcePort"));
	                    data.setDestinationPort(resultSet.getString("destinationPort"));
	                    // The MAX createTime comes back as text and is parsed with the same
	                    // pattern. A value in another format raises ParseException, which ends the
	                    // loop, and the rows collected so far are returned.
	                    data.setCreateTime(sdf.parse(resultSet.getString("createTime")));
	                    data.setOriginalLength(resultSet.getLong("originalLength"));
	                    dataList.add(data);
	                }
	            } catch (SQLException | ParseException e) {
	                e.printStackTrace();
	            }
	            return dataList;
	        }
	}

	@Override
	public void addDeviceSflowPacketDays(List<Object> deviceSflowPacketDays) {
    	// The raw List cast lets the List<Object> through to the inherited batchInsert without a
    	// compile-time element check.
    	super.batchInsert((List) deviceSflowPacketDays);
    }

	/**
	 * Stores each element as its own row in NetFlow_samplerData_15min, using a fresh connection
	 * and statement per element. A null or empty list returns at once. If one element fails, the
	 * error is printed and the loop goes on, so the other elements are still stored.
	 */
	@Override
	public void addDeviceNetflowPacketDays(List<Object> deviceNetflowPacketDays) {
        if (Utils.isEmpty(deviceNetflowPacketDays)){
            return ;
        }
        for (int max = 0; max < deviceNetflowPacketDays.size(); max++) {
            String insertQuery = " INSERT INTO NetFlow_samplerData_15min (ID,DOCUMENT) VALUES (?,?); ";
            try (Connection connection = getPostgresConnectionObj().getConn(); PreparedStatement statement = connection.prepareStatement(insertQuery)) {
                // Gson writes Date fields with the same pattern that the queries format and parse.
                // Fastjson then re-reads that JSON so the id can be read or added before the
                // document is stored.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
                // 设置参数值
                JSONObject object = JSON.parseObject(gson.toJson(deviceNetflowPacketDays.get(max)));
                // The document's own sFlowPacketId becomes the row id when it is present.
                if (object.getString("sFlowPacketId")!=null){
                    statement.setString(1, object.getString("sFlowPacketId")); // 设置ID字段的值
                }else{
                    // When the id is missing, a random UUID is used and also put into the
                    // document. In both branches the ID column and the document's sFlowPacketId
                    // hold the same value.
                    String uuid = UUID.randomUUID().toString();
                    statement.setString(1, uuid); // 设置ID字段的值
                    object.put("sFlowPacketId",uuid);
                }
                statement.setString(2,object.toString());       // 设置DOCUMENT字段的值
                statement.execute();
                // Try-with-resources closes the statement again afterwards, and under JDBC a
                // second close has no effect.
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void removeByDate(Date occurTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(occurTime));
        delete(conditions);
    }

	/**
	 * Rolls the 15-minute samples of the given devices within a time window up to one row per
	 * distinct combination of twelve fields: device, ifIndex, input and output index, both
	 * addresses, both MACs, both ports, protocol and dscpName. Bytes and packets are summed per
	 * row. No LIMIT is applied, so every combination in the window is returned.
	 */
	@Override
	public List<SflowPacketOneWeek> selectSflowPacketsWeekByDeviceIdsAndCreateTime(List<String> deviceIds,
			Date startDate, Date endDate) {
		// 指定日期格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
        Map<Object[], Object> conditions = new HashMap<>();
        // The deviceId IN condition is always added here, whereas queryPortApplicationDay adds it
        // only for a non-empty list.
        conditions.put(new String[] { "deviceId", "in" }, deviceIds);

        if (startDate != null) {
            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }

        if (endDate != null) {
            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = new StringBuilder().append(" SELECT ")
        		.append(" document->>'deviceId' deviceId,  document->>'ifIndex' ifIndex,  document->>'inputIndex' inputIndex,  document->>'outputIndex' outputIndex,")
        		.append("document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac,")
        		.append("document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, document->>'dscpName' dscpName ")
        		.append(" , SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength,  SUM(CAST(document->>'packets'AS DECIMAL)) AS packets  FROM sFlow_samplerData_15min ")
        		.append(whereClause)
        		.append(" GROUP BY deviceId,ifIndex,inputIndex,outputIndex,sourceIp,destinationIp,sourceMac,destinationMac,sourcePort,destinationPort,protocol,dscpName ")
        		.toString();

        List<SflowPacketOneWeek> dataList = new ArrayList<>();
        try (Connection dbConnection = getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            // 执行查询并处理结果
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                SflowPacketOneWeek data = new SflowPacketOneWeek();
                
                data.setDeviceId(resultSet.getString("deviceId")); 
                data.setIfIndex(resultSet.getString("ifIndex"));
                data.setInputIndex(resultSet.getString("inputIndex"));
                data.setOutputIndex(resultSet.getString("outputIndex"));  
                 
                data.setSourceIp(resultSet.getString("sourceIp")); 
                data.setDestinationIp(resultSet.getString("destinationIp"));
                
                data.setSourceMac(resultSet.getString("sourceMac")); 
                data.setDestinationMac(resultSet.getString("destinationMac"));
                
                data.setSourcePort(resultSet.getString("sourcePort")); 
                data.setDestinationPort(resultSet.getString("destinationPort"));
                
                data.setProtocol(resultSet.getString("protocol"));
                data.setDscpName(resultSet.getString("dscpName"));
                // Bytes are read as a double here, while packets are read as a long.
                data.setOriginalLength(resultSet.getDouble("originalLength")); 
                data.setPackets(resultSet.getLong("packets")); 
                dataList.add(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataList;
	}

	@Override
	public void deleteByDeviceIds(List<String> deviceIds) {
        // With a null or empty list no deviceId condition is added, and delete receives an empty
        // map.
        Map<String[], Object> conditions = new HashMap<>();
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[] { "deviceId", "in" }, deviceIds);
        }
        delete(conditions);
    }

	/**
	 * Builds one parenthesised clause per DTO and joins them with OR. type sets how interfaces
	 * must match: "in" needs ifIndex and inputIndex both in the list, "out" needs ifIndex and
	 * outputIndex, "all" needs ifIndex only, and any other value matches on the device id alone.
	 * For example, device R1 with ifIndexes ["1","2"] and type "all" gives deviceId = 'R1' AND
	 * ifIndex IN ('1','2') inside parentheses.
	 */
	private String buildDeviceFilter(List<SourceInDto> device, String type) {
		List<String> devicefilter = new ArrayList<>();

		for (SourceInDto dto : device) {
			// single quotes are doubled because the values are inlined into the SQL text
			String deviceId = dto.getDeviceId().replace("'", "''");
			List<String> ifIndexList = dto.getIfIndexList();
			for (int i = 0; i < ifIndexList.size(); i++) {
				// The doubled values are written back with set into the list that getIfIndexList
				// returned.
				ifIndexList.set(i, ifIndexList.get(i).replace("'", "''"));
			}
			// Joining with ',' inside the surrounding (' ') produces a quoted IN list, so
			// ["1","2"] becomes ('1','2'). An empty list gives IN (''), which matches only an
			// empty ifIndex.
			String ifIndexes = String.join("','", ifIndexList);

			String deviceFilter = " ( document->>'deviceId' = '" + deviceId + "' ) ";
			if ("in".equals(type)) {
				deviceFilter = " ( document->>'deviceId' = '" + deviceId + "' "
							+ " AND document->>'ifIndex' IN ('" + ifIndexes + "') "
							+ " AND document->>'inputIndex' IN ('" + ifIndexes + "') )";

			}
			if ("out".equals(type)) {
				deviceFilter = " ( document->>'deviceId' = '" + deviceId + "' "
							+ " AND document->>'ifIndex' IN ('" + ifIndexes + "') "
							+ " AND document->>'outputIndex' IN ('" + ifIndexes + "') )";

			}
			if ("all".equals(type)) {
				deviceFilter = " ( document->>'deviceId' = '" + deviceId + "' "
							+ " AND document->>'ifIndex' IN ('" + ifIndexes + "') )";
			}
			devicefilter.add(deviceFilter);
		}
		// An empty device list would give "()", which is why each caller in this class checks the
		// list before calling.
		return "(" + String.join(" OR ", devicefilter) + ")";
	}

	/**
	 * Summarises conversations for a set of devices as five-tuple groups with the latest
	 * createTime and summed bytes, up to 20000 groups, most recent first. Every condition is
	 * optional, so with no devices and no dates, the whole table is grouped.
	 */
	@Override
	public List<SflowPacketOneDay> queryPortApplicationDay(List<String> allDeviceId, Date startDate, Date endDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
        String filter = "";
        SqlConditionBuilder builder = new SqlConditionBuilder();
        Object[] parameters = null;
        	// When there is no device and no date condition, the query has no WHERE clause and
        	// parameters stays null, which is why the binding loop below checks for null.
        	Map<Object[], Object> conditions = new HashMap<>();
        	if (!Utils. isEmpty(allDeviceId)) {
        		conditions.put(new String[] { "deviceId", "in" }, allDeviceId);
        	}
                if (startDate != null) {
                    conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
                }
                if (endDate != null) {
                    conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
                }
        	// Only a non-empty map reaches the builder, so filter stays empty and parameters stays
        	// null when nothing is given.
        	if (!conditions.isEmpty()) {
                builder.addConditions(conditions);
                filter = builder.getWhereClause();
                parameters = builder.getParameters();
        	}

        String sql = new StringBuilder().append(" SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol,  MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min ")
                .append(filter)
                .append(" GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol  ORDER BY createTime DESC")
                .append(" LIMIT ").append(20000)
                .toString();

        List<SflowPacketOneDay> result = new ArrayList<>();

        try (Connection dbConnection = getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(sql)) {
            // 设置查询参数
        	if(parameters!=null) {
        		for (int i = 0; i < parameters.length; i++) {
                    statement.setObject(i + 1, parameters[i]);
                }
        	}

            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                SflowPacketOneDay sflowPacketOneDay = new SflowPacketOneDay();
                sflowPacketOneDay.setSourceIp(resultSet.getString("sourceIp"));
                sflowPacketOneDay.setDestinationIp(resultSet.getString("destinationIp"));
                sflowPacketOneDay.setSourcePort(resultSet.getString("sourcePort"));
                sflowPacketOneDay.setDestinationPort(resultSet.getString("destinationPort"));
                sflowPacketOneDay.setProtocol(resultSet.getString("protocol"));
                // Unlike the V2 queries, bytes are kept as a double here.
                sflowPacketOneDay.setOriginalLength(resultSet.getDouble("originalLength"));
                sflowPacketOneDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));

                result.add(sflowPacketOneDay);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }

        return result;
	
	}

	/**
	 * Like queryPortApplicationDay, but limited by the device and interface filter, and grouped on
	 * eight fields: it adds both MACs and dscpName to the five-tuple. The 20000 most recent groups
	 * are returned.
	 */
	@Override
	public List<SflowPacketOneDay> queryDeviceConversationDay(List<SourceInDto> device, String deviceType, Date startDate, Date endDate) {
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	        Map<Object[], Object> conditions = new HashMap<>();

	        if (startDate != null) {
	            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
	        }

	        if (endDate != null) {
	            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
	        }

	        SqlConditionBuilder builder = new SqlConditionBuilder();
	        builder.addConditions(conditions);
	        String whereClause = builder.getWhereClause();
	        // Parameters hold only the date bounds, because the device filter is inline text.
	        Object[] parameters = builder.getParameters();
	        if (!Utils. isEmpty(device)) {
				 whereClause += " AND "+buildDeviceFilter(device, deviceType);
	        }

	        String sql = new StringBuilder()
	                .append(" SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, document->>'destinationMac' destinationMac, document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort, document->>'protocol' protocol, document->>'dscpName' dscpName, MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min ")
	                .append(whereClause)
	                .append(" GROUP BY sourceIp, destinationIp, sourceMac, destinationMac, sourcePort, destinationPort, protocol ,dscpName ORDER BY ")
	                .append("createTime DESC ")
	                .append("LIMIT ").append(20000)
	                .toString();
	        List<SflowPacketOneDay> result = new ArrayList<>();

	        try (Connection dbConnection = getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(sql)) {
	        	// 设置参数
	            for (int i = 0; i < parameters.length; i++) {
	                statement.setObject(i + 1, parameters[i]);
	            }
	            ResultSet resultSet = statement.executeQuery();

	            while (resultSet.next()) {
	                SflowPacketOneDay sflowPacketOneDay = new SflowPacketOneDay();
	                sflowPacketOneDay.setSourceIp(resultSet.getString("sourceIp"));
	                sflowPacketOneDay.setDestinationIp(resultSet.getString("destinationIp"));
	                sflowPacketOneDay.setSourceMac(resultSet.getString("sourceMac"));
	                sflowPacketOneDay.setDestinationMac(resultSet.getString("destinationMac"));
	                sflowPacketOneDay.setSourcePort(resultSet.getString("sourcePort"));
	                sflowPacketOneDay.setDestinationPort(resultSet.getString("destinationPort"));
	                sflowPacketOneDay.setProtocol(resultSet.getString("protocol"));
	                sflowPacketOneDay.setDscpName(resultSet.getString("dscpName"));
	                sflowPacketOneDay.setOriginalLength(resultSet.getDouble("originalLength"));
	                // A createTime that does not parse ends the loop, and the rows mapped so far
	                // are returned.
	                sflowPacketOneDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));

	                result.add(sflowPacketOneDay);
	            }
	        } catch (SQLException | ParseException e) {
	            e.printStackTrace();
	        }

	        return result;
	}

	/**
	 * Returns destination totals followed by source totals in one list. Both statements use the
	 * same devices and time window, and each returns up to 20000 groups, ordered by latest
	 * createTime. type is matched case-insensitively against "mac" and "ip". For any other type,
	 * both statements run the same ungrouped text, so each matching sample is added twice, once
	 * per pass.
	 */
	@Override
	public List<SflowPacketOneDay> queryDashSourceDay(List<String> deviceIds,String name, Date startDate, Date endDate, String type) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<Object[], Object> conditions = new HashMap<>();

        if (startDate != null) {
            conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startDate));
        }
        if (endDate != null) {
            conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endDate));
        }

        // deviceIds is always added as an IN condition, whatever was passed.
        conditions.put(new String[] { "deviceId", "in" }, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();

        String sql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_15min"
                + whereClause;
        String srcSql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_15min"
                + whereClause;
        if ("Mac".equalsIgnoreCase(type)) {
            sql = " SELECT document ->>'destinationMac' destinationMac, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +  whereClause
                    + " GROUP BY document ->>'destinationMac' ORDER BY createTime DESC "
                    + "LIMIT "
                    + 20000;
            srcSql = " SELECT document ->>'sourceMac' sourceMac, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +  whereClause
                    + " GROUP BY document ->>'sourceMac' ORDER BY createTime DESC "
                    + "LIMIT "
                    + 20000;

        }
        if ("ip".equalsIgnoreCase(type)) {
            sql = " SELECT document ->>'destinationIp' destinationIp, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +  whereClause
                    + " GROUP BY document ->>'destinationIp' ORDER BY createTime DESC "
                    + "LIMIT "
                    + 20000;
            srcSql = " SELECT document ->>'sourceIp' sourceIp, MAX(document ->>'createTime') AS createTime, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength  FROM sFlow_samplerData_15min "
                    +  whereClause
                    + " GROUP BY document ->>'sourceIp' ORDER BY createTime DESC "
                    + "LIMIT "
                    + 20000;
        }
        List<SflowPacketOneDay> result = new ArrayList<>();

        try (Connection dbConnection = getPostgresConnectionObj().getConn(); PreparedStatement statement = dbConnection.prepareStatement(sql)) {
            // 设置查询参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }

            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                SflowPacketOneDay sflowPacketOneDay = new SflowPacketOneDay();
                // Column 1 is the grouped address for the mac and ip types, so the packet id field
                // and the address field get the same value.
                sflowPacketOneDay.setSFlowPacketId(resultSet.getString(1));
                if ("Mac".equalsIgnoreCase(type)) {
                    sflowPacketOneDay.setDestinationMac(resultSet.getString(1));
                }
                if ("ip".equalsIgnoreCase(type)) {
                    sflowPacketOneDay.setDestinationIp(resultSet.getString(1));
                }
                sflowPacketOneDay.setOriginalLength(resultSet.getLong("originalLength"));
                sflowPacketOneDay.setCreateTime(sdf.parse(resultSet.getString("createTime")));


                result.add(sflowPacketOneDay);
            }
            // the source query needs its own prepared statement with the same parameters
            try (PreparedStatement srcStatement = dbConnection.prepareStatement(srcSql)) {
                for (int i = 0; i < parameters.length; i++) {
                    srcStatement.setObject(i + 1, parameters[i]);
                }
                ResultSet resultSet1 = srcStatement.executeQuery();
                while (resultSet1.next()) {
                    SflowPacketOneDay sflowPacketOneDay = new SflowPacketOneDay();
                    sflowPacketOneDay.setSFlowPacketId(resultSet1.getString(1));
                    if ("Mac".equalsIgnoreCase(type)) {
                        sflowPacketOneDay.setSourceMac(resultSet1.getString(1));
                    }
                    if ("ip".equalsIgnoreCase(type)) {
                        sflowPacketOneDay.setSourceIp(resultSet1.getString(1));
                    }
                    sflowPacketOneDay.setOriginalLength(resultSet1.getLong("originalLength"));
                    // A parse failure in this second pass still returns the destination rows and
                    // any source rows already added.
                    sflowPacketOneDay.setCreateTime(sdf.parse(resultSet1.getString("createTime")));

                    result.add(sflowPacketOneDay);
                }
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
