/*
 * Reads, inserts and deletes sFlow sample rows stored as JSON documents in the
 * sFlow_samplerData_1day PostgreSQL table, plus one insert path into NetFlow_samplerData_1day.
 * Each query method puts createTime bounds and device filters into a condition map and lets
 * SqlConditionBuilder turn it into a WHERE clause with a parameter array. Some methods then append
 * a device/interface clause whose values go into the same parameter list. The SQL runs through
 * bindParameters, and each row is mapped into an SflowPacketOneQuarter. Timestamps are formatted
 * to text and parsed back with one ISO-8601 pattern carrying milliseconds and an offset, and
 * failures are printed rather than thrown.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.SflowPacketOneQuarterPersistence;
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
 * Spring component implementing SflowPacketOneQuarterPersistence on top of
 * DViewPersistencePostgresDB, whose getPostgresConnectionObj and batchInsert it uses; each method
 * opens and closes its own connection and no instance fields are kept, so calls need no particular
 * order.
 */
@Component
public class SflowPacketOneQuarterPostgresDB extends DViewPersistencePostgresDB<SflowPacketOneQuarter, String> implements SflowPacketOneQuarterPersistence {

    /**
     * Aggregates traffic per source/destination IP, port and protocol for the given devices and
     * time window. Rows are grouped by the five output aliases, createTime is the text maximum
     * within each group and originalLength is the summed DECIMAL read back as a long; at most
     * 20000 groups come back and there is no ORDER BY, so which groups fall inside the limit is
     * left to the database.
     */
    @Override
    public List<SflowPacketOneQuarter> queryPortApplicationQuarter(List<String> deviceIds, Date fromDate, Date toDate) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe and this component
        // is a shared singleton bean; the same instance formats the bounds and parses createTime
        // back.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // 构建 WHERE 子句
        Map<String[], Object> conditions = new HashMap<>();

                // Keys are String[] arrays, which hash by identity, so the lower and upper
                // createTime bounds stay separate map entries even though they name the same
                // field; a null bound adds no condition at all.
                if (null != fromDate) {
                    conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
                }

                if (null != toDate) {
                    conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
                }

                // An empty device list adds no deviceId condition, leaving only the time bounds.
                if (!Utils.isEmpty(deviceIds)) {
                    conditions.put(new String[] {"deviceId", "in"}, deviceIds);
                }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        // Parameters come out in the builder's order, which matches its placeholders in
        // whereClause, so the array is bound unchanged.
        Object[] values = builder.getParameters();
            
        // 构建最终的 SQL 查询
        String sql = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourcePort' sourcePort, "
        		+ "document->>'destinationPort' destinationPort,"
        		+ " document->>'protocol' protocol,"
        		+ " MAX(document->>'createTime') AS createTime,"
        		+ " SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
        		+ " FROM sFlow_samplerData_1day "+  whereClause + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol " + " LIMIT " + 20000;
        List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
        // Try-with-resources closes result set, statement and connection in reverse order;
        // bindParameters has already bound every value before executeQuery runs.
        try (
                Connection studentDBCon = getPostgresConnectionObj().getConn();
                PreparedStatement studentSt = bindParameters(studentDBCon, sql, values);
                ResultSet studentSet = studentSt.executeQuery();
        ) {
            while (studentSet.next()) {
                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
                sflowPacketQuarter.setSourceIp(studentSet.getString("sourceIp"));
                sflowPacketQuarter.setDestinationIp(studentSet.getString("destinationIp"));
                sflowPacketQuarter.setSourcePort(studentSet.getString("sourcePort"));
                sflowPacketQuarter.setDestinationPort(studentSet.getString("destinationPort"));
                sflowPacketQuarter.setProtocol(studentSet.getString("protocol"));
                // createTime is the text MAX from the query, parsed with the same pattern used for
                // the bounds; a value in another shape throws ParseException, which ends the loop.
                sflowPacketQuarter.setCreateTime(simpleDateFormat.parse(studentSet.getString("createTime")));
                sflowPacketQuarter.setOriginalLength(studentSet.getLong("originalLength"));
                sflowPacketQuarters.add(sflowPacketQuarter);
            }
        } catch (SQLException | ParseException e) {
            // Errors are only printed; the returned list then holds just the rows mapped before
            // the failure, possibly none.
            e.printStackTrace();
        }
        return sflowPacketQuarters;
    }

    /**
     * Like queryPortApplicationQuarter but filtered per device interface and direction, and
     * grouped additionally by MAC addresses and DSCP name; groups are ordered newest createTime
     * first before the 20000 limit, and originalLength is read as a double.
     */
    @Override
    public List<SflowPacketOneQuarter> queryDeviceConversationQuarter(List<SourceInDto> deviceIfIndexs, String direction, Date fromDate, Date toDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 构建 WHERE 子句
        Map<String[], Object> conditions = new HashMap<>();

        if (null != fromDate) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
        }

        if (null != toDate) {
            conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClauseStr = builder.getWhereClause();
        // Copied into a mutable list because buildDeviceIfIndexCondition appends its device and
        // ifIndex values after the builder's, matching the order in which its placeholders follow
        // the builder's clause.
        List<Object> values = new ArrayList<>(Arrays.asList(builder.getParameters()));

        if (!Utils.isEmpty(deviceIfIndexs)) {
            // The device clause is joined with AND after the builder's clause, so its markers come
            // last, as do its values. Example: one device D with ifIndex [1, 2] and direction
            // "all" appends D, 1, 2 to values.
            whereClauseStr += " AND " + buildDeviceIfIndexCondition(deviceIfIndexs, direction, values);
        }

        // 构建最终的 SQL 查询
        String sql = " SELECT document->>'sourceIp' sourceIp, document->>'destinationIp' destinationIp, document->>'sourceMac' sourceMac, "
        		+ "document->>'destinationMac' destinationMac, " + " document->>'sourcePort' sourcePort, document->>'destinationPort' destinationPort,"
        		+ " document->>'protocol' protocol, document->>'dscpName' dscpName,  "
        		+ " MAX(document->>'createTime') AS createTime, SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
        		+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY sourceIp, destinationIp, sourceMac, "
        		+ "destinationMac, sourcePort, destinationPort, protocol, dscpName " + " ORDER BY createTime DESC "
        				+ " LIMIT " + 20000;
        List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
        try (
                Connection studentDBCon = getPostgresConnectionObj().getConn();
                PreparedStatement studentSt = bindParameters(studentDBCon, sql, values.toArray());
                ResultSet studentSet = studentSt.executeQuery();
        ) {
            while (studentSet.next()) {
                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
                sflowPacketQuarter.setSourceIp(studentSet.getString("sourceIp"));
                sflowPacketQuarter.setDestinationIp(studentSet.getString("destinationIp"));
                sflowPacketQuarter.setSourceMac(studentSet.getString("sourceMac"));
                sflowPacketQuarter.setDestinationMac(studentSet.getString("destinationMac"));
                sflowPacketQuarter.setSourcePort(studentSet.getString("sourcePort"));
                sflowPacketQuarter.setDestinationPort(studentSet.getString("destinationPort"));
                sflowPacketQuarter.setProtocol(studentSet.getString("protocol"));
                sflowPacketQuarter.setDscpName(studentSet.getString("dscpName"));
                sflowPacketQuarter.setCreateTime(simpleDateFormat.parse(studentSet.getString("createTime")));
                sflowPacketQuarter.setOriginalLength(studentSet.getDouble("originalLength"));
                sflowPacketQuarters.add(sflowPacketQuarter);
            }
        } catch (SQLException | ParseException e) {
            // Printed only; rows already mapped are still returned.
            e.printStackTrace();
        }
        return sflowPacketQuarters;
    }

    /**
     * Totals traffic per source IP or source MAC depending on dimension ("ip" or "mac", compared
     * case-sensitively). Any other dimension keeps the default per-packet statement with no
     * grouping, ordering or limit, returning packet id and length for each row.
     */
    @Override
    public List<SflowPacketOneQuarter> queryDeviceSourceQuarter(List<SourceInDto> deviceIfIndexs, String dimension, String direction, Date fromDate, Date toDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 构建 WHERE 子句
        Map<String[], Object> conditions = new HashMap<>();

        if (null != fromDate) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
        }

        if (null != toDate) {
            conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClauseStr = builder.getWhereClause();
        List<Object> values = new ArrayList<>(Arrays.asList(builder.getParameters()));
        if (!Utils.isEmpty(deviceIfIndexs)) {
            whereClauseStr += " AND " + buildDeviceIfIndexCondition(deviceIfIndexs, direction, values);
        }

        // Default statement used when dimension is neither value; its first column is the packet
        // id.
        String sql = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_1day " + whereClauseStr;

        // "ip" replaces the default with a sum per source IP, sorted by the IP text descending,
        // then by total, limited to 20000 groups.
        if ("ip".equals(dimension)) {
            sql = " SELECT MAX(document ->>'sourceIp') AS sourceIp, SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
        			+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY document ->>'sourceIp' ORDER BY sourceIp DESC, "
        			+ "originalLength DESC " + " LIMIT " + 20000;
        }
        
        if ("mac".equals(dimension)) {
        	sql = " SELECT MAX(document ->>'sourceMac') AS sourceMac, "
        			+ "SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
        			+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY document ->>'sourceMac' ORDER BY sourceMac DESC, "
        					+ "originalLength DESC " + " LIMIT " + 20000;
        }

        List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
        try (
                Connection studentDBCon = getPostgresConnectionObj().getConn();
                PreparedStatement studentSt = bindParameters(studentDBCon, sql, values.toArray());
                ResultSet studentSet = studentSt.executeQuery();
        ) {
            while (studentSet.next()) {
                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
                
                // Column 1 is the packet id only for the default statement; for "ip" or "mac" it
                // is the grouped source IP or MAC, which is then stored in sFlowPacketId as well.
                sflowPacketQuarter.setSFlowPacketId(studentSet.getString(1));
                
                if ("ip".equals(dimension)) {
                	sflowPacketQuarter.setSourceIp(studentSet.getString("sourceIp"));
                }
                if ("mac".equals(dimension)) {
                	sflowPacketQuarter.setSourceMac(studentSet.getString("sourceMac"));
                }
                sflowPacketQuarter.setOriginalLength(studentSet.getDouble("originalLength"));
                sflowPacketQuarters.add(sflowPacketQuarter);
            }
        } catch (SQLException e) {
            // Only SQLException is caught here, since no date is parsed from these rows.
            e.printStackTrace();
        }
        return sflowPacketQuarters;
    }
    
    /**
     * Destination-side counterpart of queryDeviceSourceQuarter: groups by destinationIp or
     * destinationMac for "ip" or "mac", and otherwise returns the raw per-packet rows without a
     * limit.
     */
    @Override
    public List<SflowPacketOneQuarter> queryDeviceDestinationQuarter(List<SourceInDto> deviceIfIndexs, String dimension, String direction, Date fromDate, Date toDate) {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    	// 构建 WHERE 子句
    	Map<String[], Object> conditions = new HashMap<>();

    	if (null != fromDate) {
    		conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
    	}

    	if (null != toDate) {
    		conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
    	}

    	SqlConditionBuilder builder = new SqlConditionBuilder();
    	builder.addConditions(conditions);
    	String whereClauseStr = builder.getWhereClause();
    	List<Object> values = new ArrayList<>(Arrays.asList(builder.getParameters()));
    	if (!Utils.isEmpty(deviceIfIndexs)) {
    		whereClauseStr += " AND " + buildDeviceIfIndexCondition(deviceIfIndexs, direction, values);
    	}
    	
    	String sql = "SELECT document ->>'sFlowPacketId', CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_1day " + whereClauseStr;

    	if ("ip".equals(dimension)) {
    		sql = " SELECT MAX(document ->>'destinationIp') AS destinationIp,"
    				+ " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
    				+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY document ->>'destinationIp'"
    						+ " ORDER BY destinationIp DESC, " + "originalLength DESC " + " LIMIT " + 20000;
    	}

    	if ("mac".equals(dimension)) {
    		sql = " SELECT MAX(document ->>'destinationMac') AS destinationMac, "
    				+ "SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
    				+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY document ->>'destinationMac' ORDER BY destinationMac DESC, "
    						+ "originalLength DESC " + " LIMIT " + 20000;
    	}

    	List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
    	try (
    			Connection studentDBCon = getPostgresConnectionObj().getConn();
    			PreparedStatement studentSt = bindParameters(studentDBCon, sql, values.toArray());
    			ResultSet studentSet = studentSt.executeQuery();
    			)
    	{
    		while (studentSet.next()) {
    			SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();

    			// As on the source side, column 1 is the packet id for the default statement and
    			// the grouped destination address otherwise.
    			sflowPacketQuarter.setSFlowPacketId(studentSet.getString(1));

    			if ("ip".equals(dimension)) {
    				sflowPacketQuarter.setDestinationIp(studentSet.getString("destinationIp"));
    			}
    			if ("mac".equals(dimension)) {
    				sflowPacketQuarter.setDestinationMac(studentSet.getString("destinationMac"));
    			}
    			sflowPacketQuarter.setOriginalLength(studentSet.getDouble("originalLength"));
    			sflowPacketQuarters.add(sflowPacketQuarter);
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return sflowPacketQuarters;
    }

    /**
     * With detail false, aggregates per IP/port/protocol five-tuple like
     * queryPortApplicationQuarter but filtered by device interfaces and direction. With detail
     * true, it returns up to 100000 raw documents, newest first, through executeQuery, and the
     * aggregate code below is not reached.
     */
    @Override
    public List<SflowPacketOneQuarter> queryDeviceApplicationQuarter(List<SourceInDto> deviceIfIndexs, String direction, Date fromDate, Date toDate, boolean detail) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 构建 WHERE 子句
        Map<String[], Object> conditions = new HashMap<>();

        if (null != fromDate) {
            conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
        }

        if (null != toDate) {
            conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClauseStr = builder.getWhereClause();
        List<Object> values = new ArrayList<>(Arrays.asList(builder.getParameters()));
        if (!Utils.isEmpty(deviceIfIndexs)) {
            whereClauseStr += " AND " + buildDeviceIfIndexCondition(deviceIfIndexs, direction, values);
        }

        String sql;

        if (detail) {
            // The detail statement is built by sqlConditionString and the two-argument
            // buildDeviceIfIndexCondition, which write the values into the SQL text instead of
            // placeholders; the values list built above is not bound on this path.
            String detailWhereClause = sqlConditionString(conditions);
            if (!Utils.isEmpty(deviceIfIndexs)) {
                detailWhereClause += " AND " + buildDeviceIfIndexCondition(deviceIfIndexs, direction);
            }
            sql = "SELECT document FROM sFlow_samplerData_1day " + detailWhereClause + " ORDER BY document ->> 'createTime' DESC" + " LIMIT " + 100000;
            // Names of the document fields executeQuery is asked to read for each detail row.
            ArrayList<String> params = new ArrayList<>(Arrays.asList(
					"sourceIp", "destinationIp", "sourcePort", "destinationPort", "protocol",
					"createTime", "originalLength"
		             ));
		    return executeQuery(params, sql);
        } else {
            // Aggregate path: same grouping and 20000 limit as queryPortApplicationQuarter, with
            // placeholders filled from values.
            sql = " SELECT document ->> 'sourceIp' sourceIp, document ->> 'destinationIp' destinationIp, "
            		+ "document ->> 'sourcePort' sourcePort, document ->> 'destinationPort' destinationPort,"
            		+ " document ->> 'protocol' protocol, MAX(document->>'createTime') AS createTime, "
            		+ "SUM(CAST(document->>'originalLength'AS DECIMAL)) AS originalLength "
            		+ " FROM sFlow_samplerData_1day " + whereClauseStr + " GROUP BY sourceIp, destinationIp, sourcePort, destinationPort, protocol " + " LIMIT " + 20000;
        }

        List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
        try (
                Connection studentDBCon = getPostgresConnectionObj().getConn();
                PreparedStatement studentSt = bindParameters(studentDBCon, sql, values.toArray());
                ResultSet studentSet = studentSt.executeQuery();
        ) {
            while (studentSet.next()) {
                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
                sflowPacketQuarter.setSourceIp(studentSet.getString("sourceIp"));
                sflowPacketQuarter.setDestinationIp(studentSet.getString("destinationIp"));
                sflowPacketQuarter.setSourcePort(studentSet.getString("sourcePort"));
                sflowPacketQuarter.setDestinationPort(studentSet.getString("destinationPort"));
                sflowPacketQuarter.setProtocol(studentSet.getString("protocol"));
                sflowPacketQuarter.setCreateTime(simpleDateFormat.parse(studentSet.getString("createTime")));
                sflowPacketQuarter.setOriginalLength(studentSet.getDouble("originalLength"));
                sflowPacketQuarters.add(sflowPacketQuarter);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return sflowPacketQuarters;
    }

    /**
     * Both batch insert methods hand the list to the inherited batchInsert through a raw List
     * cast, so element types are not checked here.
     */
    @Override
    public void addDeviceSflowPacketQuarters(List<Object> deviceSflowPacketQuarters) {
        super.batchInsert((List) deviceSflowPacketQuarters);
    }

    /**
     * Deletes rows matching a createTime lessEqual condition on toDate; a null toDate does nothing
     * and opens no connection.
     */
    @Override
    public void removeByDate(Date toDate) {
        if (null != toDate) {
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            Map<String[], Object> conditions = new HashMap<>();
			conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));

            SqlConditionBuilder builder = new SqlConditionBuilder();
			builder.addConditions(conditions);
			String whereClause = builder.getWhereClause();
			Object[] values = builder.getParameters();

			String sql = "DELETE FROM " + "sFlow_samplerData_1day "  + whereClause;
            try (
                    Connection connection = getPostgresConnectionObj().getConn();
                    PreparedStatement preparedStatement = connection.prepareStatement(sql)
            ) {
                // Binds the builder's parameters in order at 1-based positions, as JDBC requires.
                for (int i = 0; i < values.length; i++) {
                    preparedStatement.setObject(i + 1, values[i]);
                }

                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
        }
    }

    /**
     * Same delegation to batchInsert as addDeviceSflowPacketQuarters.
     */
    @Override
    public void adds(List<Object> sflowPacketQuarters) {
    	super.batchInsert((List) sflowPacketQuarters);
    }

    /**
     * Inserts each element with its own statement on a fresh connection into
     * NetFlow_samplerData_1day, not the sFlow table the other methods use. A failing element is
     * printed and the loop moves on, so earlier rows stay inserted.
     */
    @Override
    public void addsNetflow(List<Object> sFlowNetQuarters) {
    	for (int i = 0; i < sFlowNetQuarters.size(); i++) {
			
    		 String sql = " INSERT INTO " + "NetFlow_samplerData_1day" + " (ID,DOCUMENT) VALUES (?,?); ";
             try (Connection connection = getPostgresConnectionObj().getConn();
             		PreparedStatement preparedStatement = connection.prepareStatement(sql)) {

                 // Dates are serialized by Gson with the same ISO pattern the queries parse; the
                 // JSON text is then reparsed with fastjson so the id can be read and set.
                 GsonBuilder gB = new GsonBuilder();
                 gB.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                 Gson gson = gB.create();

                 JSONObject jsonObject = JSON.parseObject(gson.toJson(sFlowNetQuarters.get(i)));

                 // An existing sFlowPacketId becomes the row ID; otherwise a random UUID fills the
                 // ID column and is also written into the document, so both carry the same id.
                 if (jsonObject.getString("sFlowPacketId") != null) {
                     preparedStatement.setString(1, jsonObject.getString("sFlowPacketId"));
                 } else {
                     String id = UUID.randomUUID().toString();
                     preparedStatement.setString(1, id);
                     jsonObject.put("sFlowPacketId", id);
                 }
                 preparedStatement.setString(2, jsonObject.toString());
                 preparedStatement.execute();
                 preparedStatement.close();

             } catch (SQLException e) {
                 e.printStackTrace();
             }
		}
    }

    /**
     * Deletes rows for the given device ids. With an empty list no deviceId condition is put, so
     * the DELETE is limited only by whatever clause the builder returns for an empty map.
     */
    @Override
    public void deleteByDeviceIds(List<String> deviceIds) {
    	Map<String[], Object> conditions = new HashMap<>();
		
		if (!Utils.isEmpty(deviceIds)) {
			conditions.put(new String[] {"deviceId", "in"}, deviceIds);
		}
		
        SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereClause = builder.getWhereClause();
		Object[] values = builder.getParameters();
		
		String sql = "DELETE FROM " + "sFlow_samplerData_1day " + whereClause;
		
		try (
                Connection connection = getPostgresConnectionObj().getConn();
                PreparedStatement preparedStatement = connection.prepareStatement(sql)
        ) {
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }

            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds devices ifIndex conditions.
     *
     * @param deviceIfIndexs List.
     * @param direction String.
     * @return String.
     */
    private String buildDeviceIfIndexCondition(List<SourceInDto> deviceIfIndexs, String direction) {
		List<String> list = new ArrayList<>();
		for (SourceInDto deviceIfIndex : deviceIfIndexs) {
			String deviceId = deviceIfIndex.getDeviceId();
            // Single quotes are doubled because the device id and interface indexes are written
            // into the SQL text as literals, not bound.
            deviceId = deviceId.replace("'", "''");
            
		    List<String> ifIndex = deviceIfIndex.getIfIndexList();
		    
		    // 处理每个字符串中的单引号
		    for (int i = 0; i < ifIndex.size(); i++) {
		    	// set is called on the list returned by getIfIndexList, so if that is the DTO's
		    	// own list its entries are changed in place, and a second call would double the
		    	// quotes again.
		    	ifIndex.set(i, ifIndex.get(i).replace("'", "''"));
		    }
		    
		    // 使用单引号和逗号将 ifIndex 组合成一个字符串
		    String combinedIfIndex = String.join("','", ifIndex);
		    
            // Default for a direction other than in, out or all: match the device alone. Example:
            // ifIndex [1, 2] joins to 1','2, giving IN ('1','2'); an empty list gives IN ('').
            String condition = " ( document->>'deviceId' = '" + deviceId + "' ) ";

            if ("in".equals(direction)) {
            	condition = " ( document->>'deviceId' = '" + deviceId + "' "
            			+ " AND document->>'ifIndex' IN ('" + combinedIfIndex + "') " + " AND document->>'inputIndex' IN ('" + combinedIfIndex + "') )";
			}
            
            if ("out".equals(direction)) {
                condition = " ( document->>'deviceId' = '" + deviceId + "' "
                		+ " AND document->>'ifIndex' IN ('" + combinedIfIndex + "') "
                		+ " AND document->>'outputIndex' IN ('" + combinedIfIndex + "') )";
            }

            if ("all".equals(direction)) {
                condition = " ( document->>'deviceId' = '" + deviceId + "' "
                		+ " AND document->>'ifIndex' IN ('" + combinedIfIndex + "') )";
            }
            
			list.add(condition);
		}
		// Device clauses are ORed and the whole is wrapped in parentheses so it acts as one term
		// after the caller's AND.
		return "(" + String.join(" OR ", list) + ")";
	}

    /**
     * Builds devices ifIndex conditions with placeholders.
     *
     * @param deviceIfIndexs List.
     * @param direction String.
     * @param values List receiving the bound values in placeholder order.
     * @return String.
     */
    private String buildDeviceIfIndexCondition(List<SourceInDto> deviceIfIndexs, String direction, List<Object> values) {
		List<String> list = new ArrayList<>();
		for (SourceInDto deviceIfIndex : deviceIfIndexs) {
		    List<String> ifIndex = deviceIfIndex.getIfIndexList();
		    // An empty ifIndex list is replaced by one empty string so the clause reads IN (?)
		    // rather than IN (), which PostgreSQL rejects; such a device then matches only
		    // documents whose ifIndex is empty text.
		    List<String> ifIndexValues = ifIndex.isEmpty() ? Collections.singletonList("") : ifIndex;
		    String placeholders = String.join(",", Collections.nCopies(ifIndexValues.size(), "?"));

		    // The device id goes in first because its placeholder precedes the IN lists in every
		    // variant, including the device-only default.
		    values.add(deviceIfIndex.getDeviceId());
            String condition = " ( document->>'deviceId' = ? ) ";

            if ("in".equals(direction)) {
            	condition = " ( document->>'deviceId' = ? "
            			+ " AND document->>'ifIndex' IN (" + placeholders + ") " + " AND document->>'inputIndex' IN (" + placeholders + ") )";
            	// Added twice because the same placeholder list appears twice, once for ifIndex
            	// and once for inputIndex. Example: D with [1, 2] yields deviceId = ? then (?,?)
            	// and (?,?), and values gain D, 1, 2, 1, 2.
            	values.addAll(ifIndexValues);
            	values.addAll(ifIndexValues);
			}

            if ("out".equals(direction)) {
                condition = " ( document->>'deviceId' = ? "
                		+ " AND document->>'ifIndex' IN (" + placeholders + ") "
                		+ " AND document->>'outputIndex' IN (" + placeholders + ") )";
                values.addAll(ifIndexValues);
                values.addAll(ifIndexValues);
            }

            if ("all".equals(direction)) {
                condition = " ( document->>'deviceId' = ? "
                		+ " AND document->>'ifIndex' IN (" + placeholders + ") )";
                // Only one IN list here, so the interface values go in once.
                values.addAll(ifIndexValues);
            }

			list.add(condition);
		}
		return "(" + String.join(" OR ", list) + ")";
	}

    /**
     * Creates a statement and binds values at 1-based positions. If a bind fails, the statement is
     * closed before rethrowing, because the caller's try-with-resources only owns it once this
     * returns; on success the caller must close it.
     */
    private PreparedStatement bindParameters(Connection connection, String sql, Object[] values) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                preparedStatement.setObject(i + 1, values[i]);
            }
        } catch (SQLException e) {
            preparedStatement.close();
            throw e;
        }
        return preparedStatement;
    }


	/**
	 * Runs two queries with one filter: totals per source and per destination, by MAC or IP
	 * according to dimension compared case-insensitively, and appends both to one list, source
	 * rows first. With any other dimension, both statements are the default per-packet selections.
	 */
	@Override
	public List<SflowPacketOneQuarter> queryDashSourceQuarter(List<String> hostIds, String transportProtocolValue,
			Date fromDate, Date toDate, String dimension) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// 构建 WHERE 子句
		Map<String[], Object> conditions = new HashMap<>();

		if (null != fromDate) {
			conditions.put(new String[] {"createTime", "greaterEqual"}, simpleDateFormat.format(fromDate));
		}

		if (null != toDate) {
			conditions.put(new String[] {"createTime", "lessEqual"}, simpleDateFormat.format(toDate));
		}

		// Put unconditionally, unlike the other methods; how an empty hostIds list is rendered is
		// left to SqlConditionBuilder.
		conditions.put(new String[] {"deviceId", "in"}, hostIds);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereClause = builder.getWhereClause();
		// The same parameter array is bound to both statements, since both use this whereClause.
		Object[] values = builder.getParameters();
		
		String sql = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_1day " + whereClause;
		
		String sql1 = "SELECT document ->>'sFlowPacketId', document ->>'createTime' AS createTime, CAST(document ->>'originalLength' AS DECIMAL) AS originalLength FROM sFlow_samplerData_1day" + whereClause;

		if ("Mac".equalsIgnoreCase(dimension)) {
			sql = " SELECT document ->>'sourceMac' sourceMac, MAX(document ->>'createTime') AS createTime, "
					+ "SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
					+ " FROM sFlow_samplerData_1day " + whereClause+" GROUP BY document ->>'sourceMac' ORDER BY createTime DESC" + " LIMIT " + 20000;
			sql1 = " SELECT document ->>'destinationMac' destinationMac, MAX(document ->>'createTime') AS createTime, "
					+ "SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
					+ " FROM sFlow_samplerData_1day " + whereClause+" GROUP BY document ->>'destinationMac' ORDER BY createTime DESC" + " LIMIT " + 20000;
		}
		
		if ("ip".equalsIgnoreCase(dimension)) {
			sql = " SELECT document ->>'sourceIp' sourceIp, MAX(document ->>'createTime') AS createTime,"
					+ " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
					+ " FROM sFlow_samplerData_1day " + whereClause+" GROUP BY document ->>'sourceIp' ORDER BY createTime DESC" + " LIMIT " + 20000;
			sql1 = " SELECT document ->>'destinationIp' destinationIp, MAX(document ->>'createTime') AS createTime,"
					+ " SUM(CAST(document ->>'originalLength'AS DECIMAL)) AS originalLength "
					+ " FROM sFlow_samplerData_1day " + whereClause+" GROUP BY document ->>'destinationIp' ORDER BY createTime DESC" 
					+ " LIMIT " + 20000;
		}
		
		

		List<SflowPacketOneQuarter> sflowPacketQuarters = new ArrayList<>();
		// Both statements share one connection and are prepared and bound before either runs; they
		// then execute one after the other.
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement studentSt = bindParameters(connection, sql, values);
				PreparedStatement studentSt1 = bindParameters(connection, sql1, values);) {

			ResultSet studentSet = studentSt.executeQuery();

				 // 执行查询并获取结果集
	            while (studentSet.next()) {
	                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
	                // Column 1 holds the MAC or IP for grouped queries and the packet id
	                // otherwise; it fills sFlowPacketId and, per dimension, the source field.
	                sflowPacketQuarter.setSFlowPacketId(studentSet.getString(1));
	                if ("Mac".equalsIgnoreCase(dimension)) {
	                	sflowPacketQuarter.setSourceMac(studentSet.getString(1));
	                }
	                if ("ip".equalsIgnoreCase(dimension)) {
	                	sflowPacketQuarter.setSourceIp(studentSet.getString(1));
	                }
	                // originalLength is read as a long here, while the device queries read it as a
	                // double.
	                sflowPacketQuarter.setOriginalLength(studentSet.getLong("originalLength"));
	                sflowPacketQuarter.setCreateTime(simpleDateFormat.parse(studentSet.getString("createTime")));
	                sflowPacketQuarters.add(sflowPacketQuarter);
	            }
	            
	            // Destination rows are appended after all source rows, so callers tell them apart
	            // by which address field is set.
	            ResultSet studentSet1 = studentSt1.executeQuery();
	            while (studentSet1.next()) {
	            	System.out.println(sql1);
	                SflowPacketOneQuarter sflowPacketQuarter = new SflowPacketOneQuarter();
	                sflowPacketQuarter.setSFlowPacketId(studentSet1.getString(1));
	                if ("Mac".equalsIgnoreCase(dimension)) {
	                	sflowPacketQuarter.setDestinationMac(studentSet1.getString(1));
	                }
	                if ("ip".equalsIgnoreCase(dimension)) {
	                	sflowPacketQuarter.setDestinationIp(studentSet1.getString(1));
	                }
	                sflowPacketQuarter.setOriginalLength(studentSet1.getLong("originalLength"));
	                sflowPacketQuarter.setCreateTime(simpleDateFormat.parse(studentSet1.getString("createTime")));
	                sflowPacketQuarters.add(sflowPacketQuarter);
	            }

		} catch (SQLException | ParseException e) {
			// Printed only; rows mapped before the failure are still returned.
			e.printStackTrace();
		}
		
		return sflowPacketQuarters;
	}

}
