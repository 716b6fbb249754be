/*
 * Reads and deletes monthly WLAN packet records kept as JSON documents in table
 * DView8_WLANUtiliPkts_Month, using PostgreSQL access inherited from DViewPersistencePostgresDB.
 * The filtered methods follow one pattern. Each optional filter goes into a map keyed by a {field,
 * operator} array. SqlConditionBuilder turns that map into a WHERE clause and a parameter array,
 * and both are handed to an inherited query or delete helper. The two top-N methods instead run
 * their own aggregate statement on a connection from getPostgresConnectionObj() and map each row
 * by hand. The class holds no fields, so calls share no state here.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsMonthPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 无线打包(月)的信息 数据库操作类，实现对表DView8_WLANUtiliPkts_Month的增删改查
 */
@Component
public class WLANUtiliPacketsMonthPostgresDB
    extends DViewPersistencePostgresDB<WLANUtiliPacketsMonth, String>
    implements WLANUtiliPacketsMonthPersistence {
    
    /**
     * Which records count as matching the date is decided wholly by the inherited
     * deleteByCreateTime; no filter is added here.
     */
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    /**
     * Returns one device's documents between two instants, ordered by createTime. A null argument
     * drops its condition, so with all three null no condition is added at all.
     */
    @Override
    public List<WLANUtiliPacketsMonth> selectPacketsByDeviceIdAndTime(String deviceId, Date createTime,
            Date createTime2) {
        // SimpleDateFormat is not thread-safe, so each call makes its own. XXX writes the JVM
        // default zone's offset as ±hh:mm, or Z at offset zero.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Array keys hash by identity, so the lower and upper createTime bounds stay as two
        // separate entries instead of one overwriting the other.
        Map<String[],Object> map = new HashMap<String[],Object>();
        if (deviceId!=null) {
            map.put(new String[]{"deviceId","equal"},deviceId);
        }
        if (createTime!=null) {
            String value = sdf.format(createTime);
            map.put(new String[]{"createTime","greaterEqual"},value);
        }
        if(createTime2!=null){
            String value =sdf.format(createTime2);
            map.put(new String[]{"createTime","lessEqual"},value);
        }
        // The clause and the parameter array come from the same builder and are always passed on
        // together.
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // The ->> operator yields text, so rows are ordered by the string form of createTime, not
        // by a timestamp value.
        String sqlDataSelect=" SELECT document FROM DView8_WLANUtiliPkts_Month "+sqlCondition+" ORDER BY document ->> 'createTime' ASC ";
        // An empty list passes no field selection to executeQuery.
        List<Object> sqlArg=new ArrayList<>();
        List<WLANUtiliPacketsMonth> resList=executeQuery(sqlArg,sqlDataSelect,params);
        return resList;
    }

    /**
     * Deletes every monthly record whose deviceId is in the list and returns the count that
     * deleteByCondition reports.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[],Object> map = new HashMap<String[],Object>();
        map.put(new String[]{"deviceId","in"},deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        return deleteByCondition(sqlCondition, params);
    }

    @Override
    public void removeMigrationData() {
        // Records whose deviceId has the form 000000-...-000000
        String sql = " SELECT document FROM DView8_WLANUtiliPkts_Month " 
                    + " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        // Whole documents are loaded only to get their ids. The ~* operator makes the match
        // case-insensitive.
        List<WLANUtiliPacketsMonth> resultList = executeQuery(new ArrayList<>(), sql);
        
        // Rows are removed one at a time, so N matches cost one select plus N separate deleteById
        // calls.
        for (WLANUtiliPacketsMonth mWlanUtiliPacketsMonth : resultList) {
            super.deleteById(mWlanUtiliPacketsMonth.getId());
        }
    }

    /**
     * Multi-device variant that can also pass a field list. It has no ORDER BY, so row order is
     * whatever PostgreSQL returns.
     */
    @Override
    public List<WLANUtiliPacketsMonth> selectPacketsByDeviceIdsAndTime(List<String> deviceId,Date createTime, Date createTime2, String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[],Object> map = new HashMap<String[],Object>();
        // When Utils.isEmpty reports no ids, no device condition is added and every device within
        // the time range matches.
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId","in"},deviceId);
        }
        if (createTime!=null) {
            String value = sdf.format(createTime);
            map.put(new String[]{"createTime","greaterEqual"},value);
        }
        if(createTime2!=null){
            String value =sdf.format(createTime2);
            map.put(new String[]{"createTime","lessEqual"},value);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        String sqlDataSelect=" SELECT document FROM DView8_WLANUtiliPkts_Month "+sqlCondition;
        List<Object> sqlArg=new ArrayList<>();
        // The requested fields become executeQuery's first argument. If none are given, the list
        // stays empty, as in the single-device query.
        for (String field : fields) {
          sqlArg.add(field);
        }
        List<WLANUtiliPacketsMonth> resList=executeQuery(sqlArg,sqlDataSelect,params);
        return resList;
    }

    /**
     * Ranks devices by their summed transmitted difference within the window. Each result holds
     * one device with both of its sums.
     */
    @Override
    public List<WLANUtiliPacketsMonth> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
            Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[],Object> map = new HashMap<String[],Object>();
        // Unlike the select methods, the deviceIds condition is added unconditionally, even for an
        // empty list.
        map.put(new String[]{"deviceId","in"},deviceIds);
        if (startTime!=null) {
        	String value = sdf.format(startTime);
            map.put(new String[]{"createTime","greaterEqual"},value);
        }
        if (endTime!=null) {
        	String value = sdf.format(endTime);
            map.put(new String[]{"createTime","lessEqual"},value);
        }
        
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // desc must be non-null, because it is unboxed here. true lists the largest transmitted
        // sums first and false the smallest. Under DESC, PostgreSQL sorts a NULL sum first.
        String orderType = "DESC";
        if (!desc) {
        	orderType = "ASC";
		}
        // Each stored value must be numeric text for the DECIMAL cast. A non-numeric one fails the
        // whole query. Example: one device with rows of 10 and 15 gets transmittedDiffSum 25. topN
        // is concatenated into the SQL, and a null one becomes LIMIT null, which PostgreSQL treats
        // as no limit.
        String sqlDataSelect=" SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
        		+ ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
        		+ ",document ->> 'deviceId' deviceId "
                +" FROM DView8_WLANUtiliPkts_Month "+sqlCondition +" GROUP BY document ->> 'deviceId' "
                +" ORDER BY transmittedDiffSum "+orderType+" LIMIT "+topN;
        List<WLANUtiliPacketsMonth> resList = new ArrayList<WLANUtiliPacketsMonth>();
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement ps = conn.prepareStatement(sqlDataSelect)) {
            // JDBC positions start at 1, so params[0] binds the first placeholder of the WHERE
            // clause.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // The ResultSet is closed together with its statement when the try block ends.
            ResultSet rs = ps.executeQuery();
            WLANUtiliPacketsMonth mWlanUtiliPacketsMonth;
            while (rs.next()) {
                mWlanUtiliPacketsMonth = new WLANUtiliPacketsMonth();
                // getDouble returns 0 for SQL NULL, so a device with no values shows 0 here even
                // though it sorted as NULL.
                mWlanUtiliPacketsMonth.setDeviceId(rs.getString("deviceId"));
                mWlanUtiliPacketsMonth.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                mWlanUtiliPacketsMonth.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                resList.add(mWlanUtiliPacketsMonth);
            }
        } catch (SQLException e) {
            // The exception is printed and swallowed. The caller then gets whatever rows were read
            // before it, often an empty list, which looks the same as no data.
            e.printStackTrace();
        }
        return resList;
    }

    /**
     * Identical to queryTxTopN except that devices are ranked by the summed received difference.
     */
    @Override
    public List<WLANUtiliPacketsMonth> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
            Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[],Object> map = new HashMap<String[],Object>();
        map.put(new String[]{"deviceId","in"},deviceIds);
        if (startTime!=null) {
        	String value = sdf.format(startTime);
            map.put(new String[]{"createTime","greaterEqual"},value);
        }
        if (endTime!=null) {
        	String value = sdf.format(endTime);
            map.put(new String[]{"createTime","lessEqual"},value);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // desc is unboxed, so a null value throws NullPointerException. true puts the largest
        // received sums first.
        String orderType = "DESC";
        if (!desc) {
        	orderType = "ASC";
		}
        String sqlDataSelect=" SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
        		+ ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
        		+ ",document ->> 'deviceId' deviceId "
                +" FROM DView8_WLANUtiliPkts_Month "+sqlCondition +" GROUP BY document ->> 'deviceId' "
                +" ORDER BY receivedDiffSum "+orderType+" LIMIT "+topN;
        List<WLANUtiliPacketsMonth> resList = new ArrayList<WLANUtiliPacketsMonth>();
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement ps = conn.prepareStatement(sqlDataSelect)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            WLANUtiliPacketsMonth mWlanUtiliPacketsMonth;
            while (rs.next()) {
                mWlanUtiliPacketsMonth = new WLANUtiliPacketsMonth();
                mWlanUtiliPacketsMonth.setDeviceId(rs.getString("deviceId"));
                mWlanUtiliPacketsMonth.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                mWlanUtiliPacketsMonth.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                resList.add(mWlanUtiliPacketsMonth);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resList;
    }
}
