/*
 * Reads, counts and deletes wireless client records stored as JSON documents in
 * DView8_Wireless_Client, as the PostgreSQL implementation of WirelessClientPersistence. Most
 * lookups fill a map from {json path, operator} pairs to values and pass it to
 * SqlConditionBuilder. They then splice its WHERE clause into a statement and bind its parameters
 * in order. Entity lists go through the inherited executeQuery, while the grouping counts open a
 * connection from getPostgresConnectionObj and turn each result row into a map. Several queries
 * join DView8_APManaged laterally so that clients reported under a switch are kept only for
 * directly managed APs.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessClientPostgresDB extends DViewPersistencePostgresDB<WirelessClient, String> implements WirelessClientPersistence {
	@Override
	public long deleteByDeviceIds(List<String> deviceId) {
		// The ids become a quoted, comma-led SQL list: for ids a and b it is ",'a','b'", and
		// substring(1) drops the first comma. An empty list leaves the string empty, so
		// substring(1) throws StringIndexOutOfBoundsException; callers must pass at least one id.
		String deviceIds = "";
		for (String dev : deviceId) {
			// 转义单引号后拼接,防止注入风险
			deviceIds += ",'" + dev.replace("'", "''") + "'";
		}
		// A record matches when either its deviceId or its apId is one of the ids, so clients
		// attached through an AP with that id are removed as well.
		String sql = " SELECT document FROM DView8_Wireless_Client "
				+ " WHERE document ->> 'deviceId' IN ( " + deviceIds.substring(1) + " ) OR document ->> 'apId' IN ( " + deviceIds.substring(1) + " )";
		List<WirelessClient> wirelessClientList = executeQuery(new ArrayList<String>(), sql);
		// Each row is deleted separately through the inherited deleteById. The returned count is
		// the number of documents the query found, not a count reported by the database for the
		// deletes.
		for (WirelessClient wirelessClient : wirelessClientList) {
			super.deleteById(wirelessClient.getId());
		}
		return wirelessClientList.size();
	}
	
	@Override
	public List<WirelessClient> selectClientByPage(String deviceId, List<String> apId, String mac, String ssid, List<String> radioInterface,
			String ssidRegex, Integer pageIndex, Integer pageSize, Map<String, String> mapSort) {
		// 获取分页SQL语句组装
		String pageSql = sqlSortString(null, pageIndex, pageSize);
		String filterSql = "";
		// 排序条件不为空进行组装
		if (!Utils.isEmpty(mapSort)) {
            // Each sort key becomes a JSON text field with a whitelisted direction, e.g. {mac:
            // "desc"} gives ", wireless.document ->> 'mac' DESC", and substring(1) strips the
            // leading comma. Keys follow the map's iteration order, and quotes inside a key are
            // doubled so it stays one literal.
            for (String key : mapSort.keySet()) {
	        	filterSql +=  ", wireless.document ->> '" + key.replace("'","''") +"' "+sortDirection(mapSort.get(key));
            }
            filterSql = " ORDER BY " + filterSql.substring(1);
		}
		
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceId)) {
			mapFilter.put(new String[] { "wireless.document,deviceId",
					"arrayEqual" },
					deviceId);
		}
		// Only null skips these list filters; an empty list is still handed to the builder.
		if (apId != null) {
			mapFilter.put(new String[] { "wireless.document,apId",
					"arrayIn" },
					apId);
		}
		if (radioInterface != null) {
			mapFilter.put(new String[] { "wireless.document,radioInterface",
					"arrayIn" },
					radioInterface);
		}
		if (!Utils.isEmpty(mac)) {
			mapFilter.put(new String[] { "wireless.document,mac",
					"arrayRegex" },
					mac);
		}
		// An exact ssid takes precedence; ssidRegex is used only when ssid is empty.
		if (!Utils.isEmpty(ssid)) {
			mapFilter.put(new String[] { "wireless.document,ssid",
					"arrayIn" },
					ssid);
		} else if (!Utils.isEmpty(ssidRegex)) {
			mapFilter.put(new String[] { "wireless.document,ssid",
					"arrayRegex" },
					ssidRegex);
		}
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// The lateral join attaches every DView8_APManaged row whose switchId equals the client's
		// deviceId. A client is kept when no such row exists, or when the joined row has the same
		// apId and its directlyMng is the text 'true'. Clients of a switch with managed APs are
		// thus limited to directly managed ones. Sorting and paging follow this filter.
		String sql = " SELECT wireless.document FROM DView8_Wireless_Client wireless "
				+ " LEFT JOIN LATERAL ( "
				+ " SELECT * FROM DView8_APManaged ap "
				+ " WHERE wireless.document ->>'deviceId' = ap.document ->>'switchId' "
				+ " )acManagedAps ON true "
				+ whereSql
				+ " AND( acManagedAps IS NULL OR (CASE WHEN wireless.document ->>'apId' = acManagedAps.document ->>'apId' THEN true ELSE false END = true "
				+ " AND acManagedAps.document ->>'directlyMng' = 'true') )"
				+ filterSql + pageSql;
		// Field names handed to executeQuery together with the statement and the builder's
		// parameters.
		List<String> queryField = new ArrayList<String>(Arrays.asList("deviceId", "apId", "authTime", "connectionTime", "radioInterface", "ip", "ssid", "mac", "rxBps", "txBps", "txPps", "rxPps"));
		List<WirelessClient> wirelessClientList = executeQuery(queryField, sql, parameters);
		return wirelessClientList;
	}

	/**
	 * Maps the caller's direction to the keyword DESC or ASC, ignoring case and surrounding
	 * spaces. Null or any other text gives an empty string, which leaves PostgreSQL's default
	 * ascending order and keeps arbitrary text out of the ORDER BY.
	 */
	private static String sortDirection(String direction) {
		if (direction == null) {
			return "";
		}
		String value = direction.trim();
		if ("DESC".equalsIgnoreCase(value)) {
			return "DESC";
		}
		if ("ASC".equalsIgnoreCase(value)) {
			return "ASC";
		}
		return "";
	}

	/**
	 * Applies the same filters and managed-AP join as selectClientByPage, without sorting or
	 * paging. It counts by loading the matching documents and returning the list size. Note that
	 * radioInterface and ssid come in a different parameter order here.
	 */
	@Override
	public Long countClient(String deviceId, List<String> apId, String mac, List<String> radioInterface, String ssid,
			String ssidRegex) {
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		if (!Utils.isEmpty(deviceId)) {
			mapFilter.put(new String[] { "wireless.document,deviceId",
					"arrayEqual" },
					deviceId);
		}
		if (apId != null) {
			mapFilter.put(new String[] { "wireless.document,apId",
					"arrayIn" },
					apId);
		}
		if (radioInterface != null) {
			mapFilter.put(new String[] { "wireless.document,radioInterface",
					"arrayIn" },
					radioInterface);
		}
		if (!Utils.isEmpty(mac)) {
			mapFilter.put(new String[] { "wireless.document,mac",
					"arrayRegex" },
					mac);
		}
		if (!Utils.isEmpty(ssid)) {
			mapFilter.put(new String[] { "wireless.document,ssid",
					"arrayIn" },
					ssid);
		} else if (!Utils.isEmpty(ssidRegex)) {
			mapFilter.put(new String[] { "wireless.document,ssid",
					"arrayRegex" },
					ssidRegex);
		}
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String sql = " SELECT wireless.document FROM DView8_Wireless_Client wireless "
				+ " LEFT JOIN LATERAL ( "
				+ " SELECT * FROM DView8_APManaged ap "
				+ " WHERE wireless.document ->>'deviceId' = ap.document ->>'switchId' "
				+ " )acManagedAps ON true "
				+ whereSql
				+ " AND( acManagedAps IS NULL OR (CASE WHEN wireless.document ->>'apId' = acManagedAps.document ->>'apId' THEN true ELSE false END = true "
				+ " AND acManagedAps.document ->>'directlyMng' = 'true') )";
		List<String> queryField = new ArrayList<String>(Arrays.asList("deviceId", "apId", "authTime", "connectionTime", "radioInterface", "ip", "ssid", "mac", "rxBps", "txBps", "txPps", "rxPps"));
		List<WirelessClient> wirelessClientList = executeQuery(queryField, sql, parameters);
		return (long) wirelessClientList.size();
	}

	/**
	 * Counts clients per deviceId, apId, radioInterface and ssid across the whole table, with the
	 * same managed-AP rule as the paged query, sorted by ssid. The count is read as a string into
	 * the "sum" entry, and an SQLException is rethrown wrapped in a RuntimeException.
	 */
	@Override
	public List<Map> groupSumBySSID() {
		String sql=" SELECT COUNT(*) AS sum "
				 + " ,wireless.document->>'deviceId' deviceId "
				 + " ,wireless.document->>'apId' apId "
				 + " ,wireless.document->>'radioInterface' radioInterface "
				 + " ,wireless.document->>'ssid' ssid "
				 + " FROM DView8_Wireless_Client wireless "
				 + " LEFT JOIN LATERAL ( SELECT * FROM DView8_APManaged ap "
				 + " WHERE wireless.document ->>'deviceId' = ap.document ->>'switchId' )acManagedAps ON true "
				 + " WHERE acManagedAps IS NULL "
				 + " OR (CASE WHEN wireless.document ->>'apId' = acManagedAps.document ->>'apId' THEN true ELSE false END = true "
				 + " AND acManagedAps.document ->>'directlyMng' = 'true') "
				 + " GROUP BY deviceId, apId, radioInterface ,ssid "
				 + " ORDER BY ssid ASC ";
		List<Map> list=new ArrayList<Map>();
        try {
	        try (Connection conn = this.getPostgresConnectionObj().getConn();) {
	            try (Statement statement = conn.createStatement();) {
	                try (ResultSet rs = statement.executeQuery(sql);) {
                        while (rs.next()) {
    	                	Map map=new HashMap();
    	                	String sum = rs.getString("sum");
            	            map.put("sum", sum);
            	            String deviceId=rs.getString("deviceId");
            	            map.put("deviceId", deviceId);
            	            String apId=rs.getString("apId");
            	            map.put("apId", apId);
            	            String radioInterface=rs.getString("radioInterface");
            	            map.put("radioInterface", radioInterface);
            	            String ssidOne=rs.getString("ssid");
            	            map.put("ssid", ssidOne);
            	            list.add(map);
	                    }
	                }
	            }
	        }
	    } catch (SQLException e) {
	        throw new RuntimeException(e);
	    }
		return list;
	}

	@Override
	public Long countClientSumByDevIds(List<String> devIds) {
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// Filters on the apId field despite the parameter name; a null list adds no condition to
		// the count.
		if (devIds != null) {
			mapFilter.put(new String[] { "apId", "in"  },
					devIds);
		}
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// The inherited count runs the statement with the builder's parameters.
		String sql = " SELECT count(*) FROM DView8_Wireless_Client " + whereSql;
		return count(sql, parameters);
	}
	
	@Override
	public List<Map<String, Object>> countClientByAp(List<String> apIds) {
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// The apIds list is always added as a filter, even when null. Rows are grouped per apId
		// and sorted by client count, highest first.
		mapFilter.put(new String[] { "apId", "in"  },
				apIds);
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String sql = " SELECT COUNT(document ->> 'apId') devicesNum "
				+ " ,document ->> 'apId' apId "
				+ " FROM DView8_Wireless_Client " 
				+ whereSql 
				+ " GROUP BY document ->> 'apId' "
				+ " ORDER BY devicesNum DESC ";
		
		List<Map<String, Object>> totalAPclient = new ArrayList<>();
		String devicesNum = "";
		String apId = "";
		
		// On SQLException the stack trace is printed and whatever rows were collected so far are
		// returned, possibly an empty list.
		try {
			try (Connection connection = this.getPostgresConnectionObj().getConn()) {
				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					
					// Builder parameters are bound in array order to the 1-based placeholders.
					for(int i = 0; i < parameters.length; i++) {
						statement.setObject(i + 1, parameters[i]);
					}
					
					ResultSet rs = statement.executeQuery();
					while (rs.next()) {
						Map<String, Object> map = new HashMap<>();
						devicesNum = rs.getString("devicesNum");
						map.put("devicesNum", devicesNum);
						apId = rs.getString("apId");
						map.put("apId", apId);
						totalAPclient.add(map);
					}
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return totalAPclient;
	}

	@Override
	public List<Map> countClientBySsid(List<String> deviceId) {
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// Groups clients of the given devices by device, AP, radio interface and ssid, largest
		// group first; here "sum" holds an int.
		mapFilter.put(new String[] { "deviceId", "in"  },
				deviceId);
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String sql = " SELECT document ->> 'deviceId' deviceId "
				+ " ,document ->> 'apId' apId "
				+ " ,document ->> 'radioInterface' radioInterface "
				+ " ,document ->> 'ssid' ssid "
				+ " , count(*) sum "
				+ " FROM DView8_Wireless_Client " 
				+ whereSql
				+ " GROUP BY document ->> 'deviceId' "
				+ " ,document ->> 'apId' "
				+ " ,document ->> 'radioInterface' "
				+ " ,document ->> 'ssid' "
				+ " ORDER BY sum DESC ";
		
		List<Map> list = new ArrayList<>();
		String deviceIds = "";
		String apId = "";
		String radioInterface = "";
		String ssid = "";
		int sum = 0;
		
		try {
			try (Connection connection = this.getPostgresConnectionObj().getConn()) {
				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					
					for(int i = 0; i < parameters.length; i++) {
						statement.setObject(i + 1, parameters[i]);
					}
					
					ResultSet rs = statement.executeQuery();
					while (rs.next()) {
						Map<String, Object> map = new HashMap<>();
						deviceIds = rs.getString("deviceId");
						map.put("deviceId", deviceIds);
						apId = rs.getString("apId");
						map.put("apId", apId);
						radioInterface = rs.getString("radioInterface");
						map.put("radioInterface", radioInterface);
						ssid = rs.getString("ssid");
						map.put("ssid", ssid);
						sum = rs.getInt("sum");
						map.put("sum", sum);
						list.add(map);
					}
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return list;
	}

	@Override
	public List<Map> countClientOnlyBySsid(List<String> apIds) {
		//获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// A null list drops the filter, so every client is grouped by AP, ssid and radio
		// interface.
		if(apIds != null) {
			mapFilter.put(new String[] { "apId", "in" }, apIds);
		}
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String sql = " SELECT document ->> 'apId' apId "
				+ " ,document ->> 'ssid' ssid "
				+ " ,document ->> 'radioInterface' radioInterface "
				+ " ,count(*) sum "
				+ " FROM DView8_Wireless_Client " 
				+ whereSql
				+ " GROUP BY document ->> 'apId' "
				+ " ,document ->> 'ssid' "
				+ " ,document ->> 'radioInterface' "
				+ " ORDER BY sum DESC ";
		
		List<Map> list = new ArrayList<>();
		String apId = "";
		String radioInterface = "";
		String ssid = "";
		int sum = 0;
		
		try {
			try (Connection connection = this.getPostgresConnectionObj().getConn()) {
				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					
					for(int i = 0; i < parameters.length; i++) {
						statement.setObject(i + 1, parameters[i]);
					}
					
					ResultSet rs = statement.executeQuery();
					while (rs.next()) {
						Map<String, Object> map = new HashMap<>();
						apId = rs.getString("apId");
						map.put("apId", apId);
						radioInterface = rs.getString("radioInterface");
						map.put("radioInterface", radioInterface);
						ssid = rs.getString("ssid");
						map.put("ssid", ssid);
						sum = rs.getInt("sum");
						map.put("sum", sum);
						list.add(map);
					}
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return list;
	}

	@Override
	public List<Map<String, Object>> countClientByType(List<String> deviceId, String groupingKey) {
		// The grouping key is placed directly into the SQL. Single quotes are doubled for its use
		// as a JSON field literal, and double quotes are doubled where it serves as a quoted
		// column alias.
		String keyTemp = groupingKey.replace("'","''");
		// Each id needs a placeholder in both IN lists; for ids [a, b] the clause reads "deviceId
		// IN (?,?) OR apId IN (?,?)".
		String whereDeviceIds = " WHERE document ->> 'deviceId' IN ("
				+ String.join(",", Collections.nCopies(deviceId.size(), "?")) //填充占位符
				+ " ) OR document ->> 'apId' IN ("
				+ String.join(",", Collections.nCopies(deviceId.size(), "?")) + " )";
		String keyAlias = "\"" + groupingKey.replace("\"", "\"\"") + "\"";
		String sql = " SELECT document ->> '" + keyTemp + "' " + keyAlias + " ,count(*) devicesNum "   
				+ " FROM DView8_Wireless_Client " 
				+ whereDeviceIds
				+ " GROUP BY document ->> '" + keyTemp + "' "
				+ " ORDER BY devicesNum DESC ";
		
		List<Map<String, Object>> list = new ArrayList<>();
		int devicesNum = 0;
		String groupingValue = "";
		
		try {
			try (Connection connection = this.getPostgresConnectionObj().getConn()) {
				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					// The first loop fills placeholders 1..n and the second fills n+1..2n with the
					// same ids; with two ids, a binds to 1 and 3, b to 2 and 4.
					for(int i = 0; i < deviceId.size(); i++) {
						statement.setString(i + 1, deviceId.get(i));
					}
					
					for(int i = 0; i < deviceId.size(); i++) {
						statement.setString( i + 1 + deviceId.size(), deviceId.get(i));
					}
										
					//执行查询
					ResultSet rs = statement.executeQuery();
					while (rs.next()) {
						Map<String, Object> map = new HashMap<>();
						// The grouped value is read by position, because its column label is the
						// caller's key. It is stored in the map under the quote-escaped key.
						groupingValue = rs.getString(1);
						map.put(keyTemp, groupingValue);
						devicesNum = rs.getInt("devicesNum");
						map.put("devicesNum", devicesNum);
						list.add(map);
					}
					statement.close();
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		
		return list;
	}

	@Override
	public List<WirelessClient> selectClientByDeviceId(String deviceId) {
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// A null deviceId adds no condition to the query.
		if (deviceId != null) {
			mapFilter.put(new String[] { "deviceId", "equal" },
					deviceId);
		}
		
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		
		String sql = " SELECT document FROM DView8_Wireless_Client " + whereSql;
		List<WirelessClient> wirelessClientList = executeQuery(new ArrayList<String>(), sql, parameters);
		return wirelessClientList;
	}
	
	@Override
	public List<WirelessClient> selectClient(String apId, String mac, String ssid, List<String> radioInterface, String ssidRegex,
			Map<String, String> mapSort) {
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		if (apId != null) {
			mapFilter.put(new String[] { "apId", "equal" },
					apId);
		}
		if (radioInterface != null) {
			mapFilter.put(new String[] { "radioInterface", "in" },
					radioInterface);
		}
		if(!Utils.isEmpty(ssid)) {
			mapFilter.put(new String[] { "ssid", "in" },
				ssid);
		} else if(!Utils.isEmpty(ssidRegex)) {
			mapFilter.put(new String[] { "ssid", "regex" },
					ssidRegex);
		}
		// mac is added as a regex condition whether or not it is null.
		mapFilter.put(new String[] { "mac", "regex" },
				mac);
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		
		// Here sorting goes through the inherited sqlSortString with no paging, since this query
		// has no alias or join.
		String sortSql = sqlSortString(mapSort, null, null);
		String sql = " SELECT document FROM DView8_Wireless_Client " + whereSql	+ sortSql;
		List<WirelessClient> wirelessClientList = executeQuery(new ArrayList<String>(), sql, parameters);
		return wirelessClientList;
	}

	@Override
	public WirelessClient selectClientNewest(String apId, String mac) {
		// 获取过滤条件
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		if (apId != null) {
			mapFilter.put(new String[] { "apId", "equal" },
					apId);
		}
		if (mac != null) {
			mapFilter.put(new String[] { "mac", "equal" },
					mac);
		}
		// 拼接筛选条件语句
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		// 组装查询语句
		String sql = " SELECT document FROM DView8_Wireless_Client " + whereSql
				+ " ORDER BY document ->> 'createTime' DESC ";
		List<WirelessClient> wirelessClientList = executeQuery(new ArrayList<String>(), sql, parameters);
		if (wirelessClientList.size() == 0){
			return null;
		}
		return wirelessClientList.get(0);
	}
	
	@Override
	public Map<String, Long> countClientByDeviceIds(List<String> deviceIds) {
		Map<String, Long> map = new HashMap<>();
		// Runs one count per id using the jsonb ? operator, which matches when apId is that string
		// or, for an array, contains it as an element. A duplicate id re-runs the count and
		// overwrites the same key.
		for (String deviceId : deviceIds) {
			String sql = " SELECT count(*) FROM DView8_Wireless_Client "
					+ "WHERE document -> 'apId' ? '" + deviceId.replace("'", "''") + "' ";
			long count = count(sql);
			map.put(deviceId, count);
		}
		return map;
	}

	@Override
	public List<Map> groupSumByAPAndSSID() {
		// Like groupSumBySSID but grouped only by apId, ssid and radio interface, with no
		// managed-AP filter, largest group first. On SQLException the trace is printed and the
		// partial list is returned.
		String sql=" SELECT document ->> 'apId' apId "
				 + " ,document ->> 'ssid' ssid "
				 + " ,document ->> 'radioInterface' radioInterface "
				 + " ,count(*) sum "
				 + " FROM DView8_Wireless_Client " 
				 + " GROUP BY document ->> 'apId' "
				 + " ,document ->> 'ssid' "
				 + " ,document ->> 'radioInterface' "
				 + " ORDER BY sum DESC ";
		List<Map> list=new ArrayList<Map>();
        try {
	        try (Connection conn = this.getPostgresConnectionObj().getConn();) {
	            try (Statement statement = conn.createStatement();) {
	                try (ResultSet rs = statement.executeQuery(sql);) {
	                    while (rs.next()) {
	                    	Map map=new HashMap();
	                    	String apId = rs.getString("apId");
	        	            map.put("apId", apId);
	        	            String radioInterface = rs.getString("radioInterface");
	        	            map.put("radioInterface", radioInterface);
	        	            String ssid = rs.getString("ssid");
	        	            map.put("ssid", ssid);
	        	            int sum = rs.getInt("sum");
	        	            map.put("sum", sum);
	        	            list.add(map);
	                    }
	                }
	            }
	        }
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
		return list;
	}

	@Override
	public void removeMigrationData() {
		// The ~* operator is a case-insensitive regex match on deviceId: the value must begin with
		// 000000- and end with -000000. Each match is then deleted by id.
		String sql = " SELECT document FROM DView8_Wireless_Client "
				+ "  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'";
		List<WirelessClient> wirelessClients = executeQuery(new ArrayList<String>(), sql);
		for (WirelessClient wirelessClient : wirelessClients) {
			super.deleteById(wirelessClient.getId());
		}
	}

	@Override
	public List<WirelessClient> queryClientByDeviceIds(List<String> deviceIds) {
		Map<String[], Object> mapFilter = new HashMap<String[], Object>();
		// A null list drops the filter, returning every client document.
		if(deviceIds != null) {
			mapFilter.put(new String[] {"deviceId" , "in"}
			, deviceIds);
		}
		SqlConditionBuilder sqlFilter = new SqlConditionBuilder();
		sqlFilter.addConditions(mapFilter);
		String whereSql = sqlFilter.getWhereClause();
		Object[] parameters = sqlFilter.getParameters();
		String sql = " SELECT document FROM DView8_Wireless_Client " + whereSql;
		List<WirelessClient> clients = executeQuery(new ArrayList<String>(), sql, parameters);
		return clients;
	}


}
