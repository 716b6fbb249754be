/*
 * Reads hourly port traffic from DView8_PortTraffic_Hour as PortTrafficHourPro records. One
 * queryPortTraffic overload runs its own JDBC statement to sum chosen fields per device, turning
 * each row into a JSON object that Gson converts into a record. The other selects whole documents
 * for a set of device and port pairs through the inherited executeQuery. Both get their createTime
 * bounds from SqlConditionBuilder and must merge their own parameters with the builder's in the
 * order the placeholders appear in the SQL.
 */
package com.drarano.dview8.database.repository.statistics.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.statistics.PortTrafficHourProPersistence;
import com.google.gson.Gson;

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
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PortTrafficHourProPostgresDB extends DViewPersistencePostgresDB<PortTrafficHourPro, String>
        implements PortTrafficHourProPersistence {
    private static final Logger logger = LoggerFactory.getLogger(PortTrafficHourProPostgresDB.class);

    @Override
    public void removeby(Date date) {
        super.deleteByCreateTime(date);
    }

    @Override
    public List<PortTrafficHourPro> queryPortTraffic(List<String> lstDeviceIds, Date startTime, Date endTime,
            String... fieldName) {
        List<PortTrafficHourPro> result = new ArrayList<>();
        String sql = "";
        SimpleDateFormat invertedSourceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        map.put(new String[]{"deviceId", "in"}, lstDeviceIds);
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, invertedSourceTimeFormat.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, invertedSourceTimeFormat.format(endTime));
        }
        // fieldName[0] is the key that holds the deviceId column, and fieldName[1] and
        // fieldName[2] name both the document fields to sum and the keys for their totals. With
        // fewer than two names an empty list is returned before any query runs.
        String columnName;
        List<Object> columnParams = new ArrayList<>();
        if (fieldName.length >= 3) {
            // The field names are bound as parameters of ->> instead of being spliced into the SQL
            // text.
            columnName = " SUM(CAST(document ->> ? AS DECIMAL))"
                    + ",SUM(CAST(document ->> ? AS DECIMAL))";
            columnParams.add(fieldName[1]);
            columnParams.add(fieldName[2]);
        } else if (fieldName.length >= 2) {
            columnName = " SUM(CAST(document ->> ? AS DECIMAL))";
            columnParams.add(fieldName[1]);
        } else {
            return new ArrayList<>();
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] conditionParams = sqlConditionBuilder.getParameters();
        // The column placeholders come before the WHERE clause in the SQL, so their values fill
        // the front of params and the condition values follow.
        Object[] params = new Object[columnParams.size() + conditionParams.length];
        for (int i = 0; i < columnParams.size(); i++) {
            params[i] = columnParams.get(i);
        }
        System.arraycopy(conditionParams, 0, params, columnParams.size(), conditionParams.length);
        // Grouping by deviceId gives one row per device, totalling all of its ports and hours
        // within the window.
        sql = "SELECT document ->> 'deviceId' deviceId," + columnName + " FROM DView8_PortTraffic_Hour "
                + conditionSQL + "GROUP BY document ->> 'deviceId' ";
        // try-with-resources closes the statement and connection; an SQLException is printed, and
        // the rows added before it are still returned.
        try (Connection connect = getPostgresConnectionObj().getConn();
                PreparedStatement ps = connect.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();

            // 将结果添加到列表中
            while (rs.next()) {
                JSONObject obj = new JSONObject();
                // Column i+1 is stored under fieldName[i], so the names must follow the select
                // order.
                for (int i = 0; i < fieldName.length; i++) {
                    obj.put(fieldName[i], rs.getString(i + 1));
                }
                // trafficId receives the deviceId, because a grouped row has no record id of its
                // own.
                obj.put("trafficId", rs.getString("deviceId"));
                result.add(
                        new Gson().fromJson(obj.toString(), PortTrafficHourPro.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Errors while logging, such as a failed JSON conversion of the first record, are printed
        // and not passed on.
        try {
            logger.info("[queryPortTraffic] \nsql:{}\nrsCount:{}\nrs:{}", sql, result.size(),
                    result.isEmpty() ? "" : Utils.obj2JsonStr(result.get(0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<PortTrafficHourPro> queryPortTraffic(Map<String, List<String>> portMap, Date startTime, Date endTime,
            String... args) {
        List<String> fieldList = new ArrayList<>();
        // Empty strings are dropped, and a null args leaves the field list empty before it goes to
        // executeQuery.
        if (null != args && args.length > 0) {
            for (String str : args) {
                if (!str.equals("")) {
                    fieldList.add(str);
                }
            }
        }
        StringBuilder sBuilder = new StringBuilder();
        List<Object> deviceIdParams = new ArrayList<>();
        if (!Utils.isEmpty(portMap)) {
            // Each map entry becomes one OR group on its deviceId, narrowed by an IN over its
            // ports when its list is non-empty. For example, d1 mapped to 1 and 2 gives ( document
            // ->> 'deviceId' = ? AND document ->> 'ifIndex' IN ('1','2')).
            for (Map.Entry<String, List<String>> entry : portMap.entrySet()) {
                sBuilder.append("OR ( document ->> 'deviceId' = ? ");
                deviceIdParams.add(entry.getKey());
                List<String> portList = entry.getValue();
                if (!Utils.isEmpty(portList)) {
                    // Integer.parseInt throws NumberFormatException for a port entry that is not
                    // numeric.
                    List<Integer> ifIndexes = portList.stream().map(Integer::parseInt).collect(Collectors.toList());
                    String ifIndexList = "";
                    for (Integer ifIndex : ifIndexes) {
                        // The ports are written into the SQL as quoted literals because ->> yields
                        // text; substring(1) then drops the leading comma.
                        ifIndexList += ",'" + ifIndex.toString() + "'";
                    }
                    sBuilder.append("AND document ->> 'ifIndex' IN (" + ifIndexList.substring(1) + ")");
                }
                sBuilder.append(")");
            }
        }
        SimpleDateFormat invertedSourceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, invertedSourceTimeFormat.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, invertedSourceTimeFormat.format(endTime));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(map);
        String conditionSQL = sqlConditionBuilder.getWhereClause();
        Object[] conditionParams = sqlConditionBuilder.getParameters();
        // 条件参数在前，设备 ID 参数按 OR 子句顺序在后
        Object[] params = new Object[conditionParams.length + deviceIdParams.size()];
        System.arraycopy(conditionParams, 0, params, 0, conditionParams.length);
        for (int i = 0; i < deviceIdParams.size(); i++) {
            params[conditionParams.length + i] = deviceIdParams.get(i);
        }
        // substring(3) strips the OR before the first group, and the parentheses keep the whole
        // chain together as one condition.
        String portSQL = sBuilder.length() > 0 ? "(" + sBuilder.substring(3) + ")" : "";
        String sql = " SELECT document FROM DView8_PortTraffic_Hour" + conditionSQL;
        if (!portSQL.isEmpty()) {
            // The port clause is joined with WHERE when the builder produced no clause and with
            // AND otherwise, after the time conditions, which matches the order of the values in
            // params.
            sql += (conditionSQL.trim().isEmpty() ? " WHERE " : " AND ") + portSQL;
        }
        List<PortTrafficHourPro> rs = executeQuery(fieldList, sql, params);
        try {
            logger.info("[queryPortTraffic] \nsql:{}\nrsCount:{}\nrs:{}", sql, rs.size(), rs.isEmpty() ? "" : Utils.obj2JsonStr(rs.get(0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

}
