/*
 * Reads and deletes quarterly WLAN packet records stored as JSON documents in table
 * DView8_WLANUtiliPkts_Quarter, mirroring the monthly class method for method. Filters are
 * collected in a map of {field, operator} keys, turned by SqlConditionBuilder into a WHERE clause
 * plus positional parameters, and passed to inherited helpers from DViewPersistencePostgresDB. The
 * two top-N queries bypass those helpers: they group by deviceId, sum both counters and build
 * result objects from the raw rows. Nothing is kept between calls.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsQuarterPersistence;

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

@Component
public class WLANUtiliPacketsQuarterPostgresDB
    extends DViewPersistencePostgresDB<WLANUtiliPacketsQuarter, String>
    implements WLANUtiliPacketsQuarterPersistence {
    
    /**
     * Matching by date is left entirely to the inherited deleteByCreateTime.
     */
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    /**
     * Returns one device's quarterly documents in a time window, oldest createTime text first.
     * Null arguments simply omit their condition.
     */
    @Override
    public List<WLANUtiliPacketsQuarter> selectPacketsByDeviceIdAndTime(String deviceId, Date createTime,
            Date createTime2) {
        // A fresh formatter per call, since SimpleDateFormat must not be shared across threads.
        // The offset comes from the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Because array keys compare by identity, the two createTime entries for the lower and
        // upper bounds coexist in the map.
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
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // document ->> 'createTime' is text, so the sort is lexical on the stored string.
        String sqlDataSelect=" SELECT document FROM DView8_WLANUtiliPkts_Quarter "+sqlCondition+" ORDER BY document ->> 'createTime' ASC ";
        // An empty field list is passed to executeQuery.
        List<Object> sqlArg=new ArrayList<>();
        List<WLANUtiliPacketsQuarter> resList=executeQuery(sqlArg,sqlDataSelect,params);
        return resList;
    }

    /**
     * Removes all quarterly records for the listed devices and returns the number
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
        String sql = " SELECT document FROM DView8_WLANUtiliPkts_Quarter " 
                    + " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
        // Only ids are needed from these documents. ~* matches without regard to case.
        List<WLANUtiliPacketsQuarter> resultList = executeQuery(new ArrayList<>(), sql);
        
        // Each match costs its own deleteById call after the single select.
        for (WLANUtiliPacketsQuarter result : resultList) {
            super.deleteById(result.getId());
        }
        
    }

    /**
     * Many-device query with an optional field list. With no ORDER BY, the order of the returned
     * rows is not fixed.
     */
    @Override
    public List<WLANUtiliPacketsQuarter> selectPacketsByDeviceIdsAndTime(List<String> deviceId, Date createTime,
            Date createTime2, String... fields) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[],Object> map = new HashMap<String[],Object>();
        // No ids, as judged by Utils.isEmpty, means no device filter at all.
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
        String sqlDataSelect=" SELECT document FROM DView8_WLANUtiliPkts_Quarter "+sqlCondition;
        List<Object> sqlArg=new ArrayList<>();
        // The fields are copied into the list that executeQuery takes first. Calling with no
        // fields leaves it empty.
        for (String field : fields) {
          sqlArg.add(field);
        }
        List<WLANUtiliPacketsQuarter> resList=executeQuery(sqlArg,sqlDataSelect,params);
        return resList;
    }

    /**
     * One row per device, ranked by total transmitted difference, with the received total carried
     * along.
     */
    @Override
    public List<WLANUtiliPacketsQuarter> queryTxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
            Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[],Object> map = new HashMap<String[],Object>();
        // Added even when the list is empty, unlike in selectPacketsByDeviceIdsAndTime.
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
        // desc must be non-null because of unboxing. true lists the largest transmitted totals
        // first.
        String orderType = "DESC";
        if (!desc) {
        	orderType = "ASC";
		}
        // A stored value that is not numeric text makes the cast, and so the query, fail. Rows of
        // 4 and 6 for one device sum to 10. A null topN turns into LIMIT null, meaning no limit in
        // PostgreSQL.
        String sqlDataSelect=" SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
        		+ ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
        		+ ",document ->> 'deviceId' deviceId "
                +" FROM DView8_WLANUtiliPkts_Quarter "+sqlCondition +" GROUP BY document ->> 'deviceId' "
                +" ORDER BY transmittedDiffSum "+orderType+" LIMIT "+topN;
        List<WLANUtiliPacketsQuarter> resList = new ArrayList<WLANUtiliPacketsQuarter>();
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement ps = conn.prepareStatement(sqlDataSelect)) {
            // Placeholders are numbered from 1, hence i + 1.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // Closing the statement at the end of the try also closes this ResultSet.
            ResultSet rs = ps.executeQuery();
            WLANUtiliPacketsQuarter mWlanUtiliPacketsQuarter;
            while (rs.next()) {
                mWlanUtiliPacketsQuarter = new WLANUtiliPacketsQuarter();
                // A NULL sum is read as 0 by getDouble.
                mWlanUtiliPacketsQuarter.setDeviceId(rs.getString("deviceId"));
                mWlanUtiliPacketsQuarter.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                mWlanUtiliPacketsQuarter.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                resList.add(mWlanUtiliPacketsQuarter);
            }
        } catch (SQLException e) {
            // The failure is only printed. The list returned holds the rows read so far and may be
            // empty.
            e.printStackTrace();
        }
        return resList;
    }

    /**
     * Same as queryTxTopN but ordered by the received total.
     */
    @Override
    public List<WLANUtiliPacketsQuarter> queryRxTopN(List<String> deviceIds, Integer topN, Boolean desc, Date startTime,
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
        // The clause and parameters come from one builder and are bound by position below.
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();
        // desc must be non-null since it is unboxed. true ranks the largest received sums first
        // and false the smallest. With DESC, a NULL sum sorts first.
        String orderType = "DESC";
        if (!desc) {
        	orderType = "ASC";
		}
        // Grouping by deviceId gives one row per device. LIMIT then keeps the first topN in the
        // chosen order.
        String sqlDataSelect=" SELECT SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS transmittedDiffSum "
        		+ ",SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS receivedDiffSum "
        		+ ",document ->> 'deviceId' deviceId "
                +" FROM DView8_WLANUtiliPkts_Quarter "+sqlCondition +" GROUP BY document ->> 'deviceId' "
                +" ORDER BY receivedDiffSum "+orderType+" LIMIT "+topN;
        List<WLANUtiliPacketsQuarter> resList = new ArrayList<WLANUtiliPacketsQuarter>();
        try (Connection conn = getPostgresConnectionObj().getConn();
                PreparedStatement ps = conn.prepareStatement(sqlDataSelect)) {
            // Binds params[i] to placeholder i + 1.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            WLANUtiliPacketsQuarter mWlanUtiliPacketsQuarter;
            while (rs.next()) {
                mWlanUtiliPacketsQuarter = new WLANUtiliPacketsQuarter();
                // A device whose rows lack a counter gets 0 here from getDouble.
                mWlanUtiliPacketsQuarter.setDeviceId(rs.getString("deviceId"));
                mWlanUtiliPacketsQuarter.setReceivedDiffSum(rs.getDouble("receivedDiffSum"));
                mWlanUtiliPacketsQuarter.setTransmittedDiffSum(rs.getDouble("transmittedDiffSum"));
                resList.add(mWlanUtiliPacketsQuarter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resList;
    }
}
