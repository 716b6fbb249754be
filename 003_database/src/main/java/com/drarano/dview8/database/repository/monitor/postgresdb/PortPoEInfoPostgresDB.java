/*
 * Stores and queries PoE port records kept as JSON documents in the DView8_PortPoEInfo table,
 * reading fields from the document column with PostgreSQL's ->> operator. Most methods put
 * conditions into a map keyed by a {field, operator} pair. SqlConditionBuilder turns that map into
 * a where clause plus positional parameters, which are then handed to inherited helpers such as
 * executeQuery, count and deleteByCondition, or bound to a statement the method runs itself. The
 * self-run queries (the per-device rankings and the port index list) open a connection per call in
 * try-with-resources and bind parameters in order. On SQLException they print the trace and return
 * whatever rows were collected, often an empty list.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.PortPoEInfoPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PortPoEInfoPostgresDB extends DViewPersistencePostgresDB<PortPoEInfo, String> implements PortPoEInfoPersistence {


    @Override
    public List<PortPoEInfo> adds(List<PortPoEInfo> poEInfos) {
        return super.batchInsert(poEInfos);
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // The "in" operator takes the whole deviceIds list as a single value, and the long from
        // deleteByCondition is returned unchanged.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
    }


    /**
     * 查询设备Id的poe口的信息列表
     */
    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceId(String deviceId) {
        Map<String[], Object> conditions = new HashMap<>();
        // A null or empty deviceId adds no condition, so no device filter is applied.
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        // The empty list passed first is the same argument that queryPoeInfoByDeviceIds fills with
        // requested field names.
        return executeQuery(new ArrayList<>(), sqlQuery, parameters);
    }

    /**
     * 按设备统计功率大于0的POE口数量，降序取前若干条
     */
    @Override
    public List<Map<String, Object>> countPoeByPdDevice(List<String> deviceIds, Integer degreeOfOrder) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        // Only ports with power above 0 are counted, so this ranks devices by how many ports draw
        // power, and devices with none do not appear at all.
        conditions.put(new String[]{"power", "greater"}, 0d);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // LIMIT is appended as text, so a null degreeOfOrder becomes "LIMIT null", which
        // PostgreSQL treats as no limit. The aliases are unquoted, so PostgreSQL folds them to
        // lower case, and reading them back relies on the driver matching column labels without
        // regard to case.
        String sql = "SELECT COUNT(document->>'deviceId') devicesNum,  document->>'deviceId' deviceId  FROM DView8_PortPoEInfo "
                + whereClause + " GROUP BY document->>'deviceId'  ORDER BY devicesNum DESC  LIMIT " + degreeOfOrder;
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                // JDBC placeholders start at 1, so parameter i goes to placeholder i + 1, in the
                // order the builder returned them.
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Map<String, Object> rowData = new HashMap<>();
                rowData.put("devicesNum", resultSet.getInt("devicesNum"));
                rowData.put("deviceId", resultSet.getString("deviceId"));
                result.add(rowData);
            }
        } catch (SQLException e) {
            // The exception is only printed, so callers get the rows read so far and cannot tell a
            // failure from an empty result.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 当前Poe口的电流值 降序
     */
    @Override
    public List<Map<String, Object>> countPoeByCurrentDevice(List<String> deviceIds, Integer degreeOfEntry) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Ports are ordered by current cast to NUMERIC, highest first, and NULLS LAST puts ports
        // without a current value behind every measured one. Example: currents 0.3, null and 1.2
        // come back as 1.2, 0.3, null. A value that cannot be cast makes the statement fail, which
        // ends in an empty list.
        String sql = "SELECT document FROM DView8_PortPoEInfo " + whereClause + " ORDER BY CAST(document->>'current' AS NUMERIC) DESC NULLS LAST " + " LIMIT " + degreeOfEntry;
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String document = resultSet.getString("document");
                // Gson reads each document into a generic Map, so JSON numbers such as portIndex
                // arrive as Double (3 becomes 3.0), not Integer.
                result.add(new Gson().fromJson(document, Map.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询Poe电源列表分组后 的值，设备ID POE口总功率总和
     */
    @Override
    public List<Map<String, Object>> countPoeByPowerDevice(List<String> deviceIds, Integer degreeOfEntry) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Power is summed per device. ORDER BY ... DESC has no NULLS clause, so PostgreSQL's
        // default puts devices whose ports all lack power, and therefore have a null sum, ahead of
        // the rest.
        String sql = "SELECT SUM(CAST(document->>'power' AS DECIMAL)) powerTotal,  document->>'deviceId' deviceId  FROM DView8_PortPoEInfo "
                + whereClause + " GROUP BY document->>'deviceId'  ORDER BY powerTotal DESC  LIMIT " + degreeOfEntry;
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Map<String, Object> rowData = new HashMap<>();
                // getDouble returns 0 for a null sum, so such devices appear with powerTotal 0.0.
                rowData.put("powerTotal", resultSet.getDouble("powerTotal"));
                rowData.put("deviceId", resultSet.getString("deviceId"));
                result.add(rowData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询设备Id的poe口的 portIndex信息列表
     */
    @Override
    public List<Integer> queryPoePortsByDeviceId(String deviceId) {
        String sqlQuery = "SELECT document->>'portIndex' portIndex FROM DView8_PortPoEInfo ";
        if (!Utils.isEmpty(deviceId)) {
            // The driver turns ?? into the jsonb ? operator and binds the lone ? as the parameter.
            // For a string value the test holds when the stored deviceId is that same string.
            sqlQuery += " WHERE document -> 'deviceId' ?? ?";
        }
        List<Integer> result = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sqlQuery)) {
            if (!Utils.isEmpty(deviceId)) {
                statement.setString(1, deviceId);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                // portIndex is read as text and converted by getInt, and a missing portIndex reads
                // as 0.
                result.add(resultSet.getInt("portIndex"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> countPortPoeByPowerDevice(List<String> deviceIds, Integer degreeOfEntry) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // This is the same ranking as countPoeByCurrentDevice, but by each port's own power rather
        // than a per-device sum. It returns whole documents, highest power first, with unpowered
        // ports last.
        String sql = "SELECT document FROM DView8_PortPoEInfo " + whereClause + " ORDER BY CAST(document->>'power' AS NUMERIC) DESC NULLS LAST LIMIT " + degreeOfEntry;
        List<Map<String, Object>> result = new ArrayList<>();
        try (Connection connection = this.getPostgresConnectionObj().getConn();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // 设置参数
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String document = resultSet.getString("document");
                result.add(new Gson().fromJson(document, Map.class));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * poe信息列表
     */
    @Override
    public PageUtils<PortPoEInfo> pagePortPoEInfos(Map<String, Object> params) {
        // 构建查询条件 Map 结构
        Map<String[], Object> conditions = new HashMap<>();
        // Only deviceId is taken from params as a filter, and a null params map adds no condition.
        if (params != null && params.get("deviceId") != null) {
            conditions.put(new String[]{"deviceId", "equal"}, params.get("deviceId"));
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // A caller-supplied "sorts" map is used as is; otherwise ports are sorted by portIndex
        // ascending.
        Map<String, Object> sortList = params == null ? null : (Map<String, Object>) params.get("sorts");
        if (params == null || params.get("sorts") == null) {
            sortList = new HashMap<>();
            sortList.put("portIndex", "ASC");
        }

        int pageNo = 1;
        int pageSize = 10;
        if (params != null && params.get("pageNo") != null) {
            // pageNo and pageSize must be Integer values, since any other type fails the cast, and
            // zero or negative values keep the defaults 1 and 10. Example: pageNo 0 with pageSize
            // 25 gives page 1 with 25 rows.
            if ((Integer) params.get("pageNo") > 0) {
                pageNo = (Integer) params.get("pageNo");
            }
        }
        if (params != null && params.get("pageSize") != null) {
            if ((Integer) params.get("pageSize") > 0) {
                pageSize = (Integer) params.get("pageSize");
            }
        }

        // The sort map, the paging values, and portIndex with NUMERIC go to the inherited
        // sqlSortString, and its output is appended after the where clause.
        String sort = this.sqlSortString(sortList, pageNo, pageSize, "portIndex", "NUMERIC");

        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause + sort;

        List<PortPoEInfo> query = executeQuery(new ArrayList<>(), sqlQuery, parameters);
        PageUtils<PortPoEInfo> page = new PageUtils<>();
        // The total uses the same where clause and parameters but no sort or paging, so it counts
        // every matching row, not just this page.
        page.setTotal(count("SELECT COUNT(*) FROM DView8_PortPoEInfo " + whereClause, parameters));
        page.setContent(query);
        return page;
    }

    @Override
    public PortPoEInfo queryPoeInfoByDeviceIdAndPort(String deviceId, Integer portIndex) {
        Map<String[], Object> conditions = new HashMap<>();
        // Each missing argument drops its condition, and only the first returned row is kept, so
        // with both absent the result is simply the first row the query yields.
        if (!Utils.isEmpty(deviceId)) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }

        if (portIndex != null) {
            conditions.put(new String[]{"portIndex", "equal"}, portIndex);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        List<PortPoEInfo> query = executeQuery(new ArrayList<>(), sqlQuery, parameters);
        // No match gives null rather than an exception.
        if (query.size() == 0) {
            return null;
        }
        return query.get(0);
    }

    /**
     * 更新POE信息
     */
    @Override
    public void updatePortPoeInfos(List<PortPoEInfo> portPoEInfos) {
        super.batchUpdateById(portPoEInfos);
    }

    /**
     * 删除迁移数据
     */
    @Override
    public void removeMigrationData() {
        // Loads every document whose id matches the case-insensitive pattern anchored at both
        // ends, then deletes them one at a time by id, one call per record.
        List<PortPoEInfo> query = executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_PortPoEInfo " + " "
                + " WHERE document ->> 'id' ~* '^000000-.*?-000000$'");
        for (PortPoEInfo portPoEInfo : query) {
            super.deleteById(portPoEInfo.getId());
        }
    }

    @Override
    public List<PortPoEInfo> selectPoeInfoByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        // Unlike queryPoeInfoByDeviceId, the device condition here is always added.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        return executeQuery(new ArrayList<>(), sqlQuery, parameters);
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIds(List<String> deviceIds, String... fields) {
        Map<String[], Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        List<String> orFields = new ArrayList<>();
        // The fields are copied into the list passed as executeQuery's first argument, the slot
        // other methods fill with an empty list. With no fields given, the call behaves like
        // selectPoeInfoByDeviceIds.
        for (String str : fields) {
            orFields.add(str);
        }
        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        return executeQuery(orFields, sqlQuery, parameters);
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIdAndStatus(String deviceId, String status, String... fields) {
        Map<String[], Object> conditions = new HashMap<>();
        // deviceId is added even when empty, whereas status is added only when non-empty.
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        if (!Utils.isEmpty(status)) {
            conditions.put(new String[]{"status", "regex2"}, status);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        List<String> orFields = new ArrayList<>();
        for (String str : fields) {
            orFields.add(str);
        }
        // 构建包含条件的 SQL 查询语句
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        return executeQuery(orFields, sqlQuery, parameters);
    }

    @Override
    public List<PortPoEInfo> queryPoeInfoByDeviceIdAndPorts(List<String> deviceIds, List<Integer> portIndexs) {
        String whereClause = "";
        // deviceIds and portIndexs are read as pairs by position, so portIndexs needs at least as
        // many entries as deviceIds or get(i) throws. Each pair becomes "OR (...)", with the WHERE
        // prefix stripped from sqlConditionString's output.
        for (int i = 0; i < deviceIds.size(); i++) {
            Map<String[], Object> conditions = new HashMap<>();
            conditions.put(new String[]{"deviceId", "equal"}, deviceIds.get(i));
            conditions.put(new String[]{"portIndex", "equal"}, portIndexs.get(i));
            whereClause += "OR (" + sqlConditionString(conditions).replace("WHERE ", "") + ")";
        }
        // Turning the first OR into WHERE gives, for two pairs, "WHERE (a)OR (b)". With an empty
        // deviceIds the clause stays empty and no filter is applied.
        whereClause = whereClause.replaceFirst("OR", "WHERE");
        String sqlQuery = " SELECT document FROM DView8_PortPoEInfo " + whereClause;
        // No parameter array is passed here, so the clause text is sent exactly as built.
        return executeQuery(new ArrayList<>(), sqlQuery);
    }
}
