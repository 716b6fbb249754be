/*
 * Stores and queries daily wireless station (client) monitoring rows kept as JSON documents in
 * DView8_WirelessClient_Day. Every query method builds its filter the same way: optional device,
 * start and end conditions go into a map, one SqlConditionBuilder turns them into a WHERE clause
 * and an ordered parameter array, and both are used together. The list queries hand them to the
 * inherited executeQuery, while the top-N ranking opens its own connection, binds the parameters
 * itself and reads an aggregate result into maps. Inserts, device deletes and removal by date
 * reuse base-class operations.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientDayPersistence;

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
 * <p>
 * 无线STA(Station 工作站)表现按天监控数据 仓库接口实现
 * </p>
 */
@Component
public class WirelessClientDayPostgresDB extends DViewPersistencePostgresDB<WirelessClientDay, String>
        implements WirelessClientDayPersistence
{
    @Override
    public void removeByDate(Date date)
    {
        // The date rule of the removal lives in the inherited deleteByCreateTime; this method adds
        // nothing to it.
        super.deleteByCreateTime(date);
    }

    /**
     * 查询每天无线STA(Station 工作站)表现监控数据
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<WirelessClientDay> selectClientDaysByDeviceIdAndTime(
            String deviceId,
            Date startTime,
            Date endTime
    )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<Object, Object> conditions = new HashMap<>(3);

        // Unlike the access point repositories, the device filter is applied only when
        // Utils.isEmpty rejects the id, not merely when it is non-null.
        if (!Utils.isEmpty(deviceId))
        {
            conditions.put(new String[]{"deviceId", "equal"},
                    deviceId);
        }
        if(startTime != null) {
            String startTimeStr = sdf.format(startTime);
            conditions.put(new String[]{"createTime", "greaterEqual"}, startTimeStr);
        }
        if(endTime != null) {
            String endTimeStr = sdf.format(endTime);
            conditions.put(new String[]{"createTime", "lessEqual"}, endTimeStr);
        }
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);
        String whereClause = sqlCondition.getWhereClause();
        Object[] Objects = sqlCondition.getParameters();

        String bs = " SELECT document FROM DView8_WirelessClient_Day " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";

        List<WirelessClientDay> wirelessClientDay = executeQuery(new ArrayList<>(), bs, Objects);

        return wirelessClientDay;
    }

    @Override
    public  void adds(List<WirelessClientDay> wirelessClientDayEns){

        // Returns nothing, so any result of batchInsert is discarded here, whereas the hourly
        // repository returns it.
        batchInsert(wirelessClientDayEns);

    }

    /**
     * 删除设备数据
     * @param deviceIds
     * @return
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        // An empty id list yields 0 at once and no DELETE is issued.
        if(Utils.isEmpty(deviceIds)){return 0;}
        Map<Object,Object> conditions = new HashMap<>(2);
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);


        return deleteByCondition(sqlCondition.getWhereClause(),sqlCondition.getParameters());
    }


    /**
     * 查询无线STA(Station 工作站)表现监控数据
     *
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<WirelessClientDay> selectClientDaysByDeviceIdAndTime(
            List<String> deviceIds
            , Date startTime
            , Date endTime
            , String... fields
    )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<Object, Object> conditions = new HashMap<>(3);

        // An empty or missing id list means no device restriction at all, so every device in the
        // time range is returned, not none.
        if(!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime != null) {
            String startTimeStr = sdf.format(startTime);
            conditions.put(new String[]{"createTime", "greaterEqual"}, startTimeStr);
        }
        if(endTime != null) {
            String endTimeStr = sdf.format(endTime);
            conditions.put(new String[]{"createTime", "lessEqual"}, endTimeStr);
        }
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);
        String whereClause = sqlCondition.getWhereClause();
        Object[] Objects = sqlCondition.getParameters();
        String bs = " SELECT document FROM DView8_WirelessClient_Day " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        // The varargs array is copied into a list for executeQuery; calling with no fields gives
        // an empty list, the same argument the single-device query passes.
        List<String> fieldList = new ArrayList<>();
        for (String f:fields)
        {
            fieldList.add(f);
        }
        List<WirelessClientDay> wirelessClientDays  = executeQuery(fieldList, bs, Objects);
        return wirelessClientDays;
    }

    /**
     * Ranks devices by their highest daily authenticatedClientsCountAvg in the range, largest
     * first, or smallest first when desc is false.
     */
    @Override
    public List<Map<String, Object>> countDayWirlessTopN(
            List<String> deviceIds
            , Integer topnNum
            , Boolean desc
            , Date startTime
            , Date endTime
    )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>(3);
        if(!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if(startTime != null) {
            String startTimeStr = sdf.format(startTime);
            conditions.put(new String[]{"createTime", "greaterEqual"}, startTimeStr);
        }
        if(endTime != null) {
            String endTimeStr = sdf.format(endTime);
            conditions.put(new String[]{"createTime", "lessEqual"}, endTimeStr);
        }
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);
        String whereClause = sqlCondition.getWhereClause();
        Object[] Objects = sqlCondition.getParameters();
        // Non-numeric or missing values become NULL and are ignored by MAX; a device with no
        // values gets a NULL devicesNum, which PostgreSQL sorts first under DESC.
        String bs = " SELECT MAX(CAST(document ->> 'authenticatedClientsCountAvg' AS DECIMAL)) AS devicesNum"
                + " ,document ->> 'deviceId' deviceId "
                + " FROM DView8_WirelessClient_Day " + whereClause
                + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY devicesNum " + (Boolean.FALSE.equals(desc) ? "ASC" : "DESC")
                + " LIMIT " + topnNum;
        List<Map<String, Object>> TopnList = new ArrayList<>();;
        try(
                Connection connection = getPostgresConnectionObj().getConn();
                PreparedStatement statement = connection.prepareStatement(bs);
        )
        {
            // Parameters are bound 1-based in the builder's array order, which must match the
            // placeholder order in whereClause.
            for (int i = 0; i < Objects.length; i++)
            {
                statement.setObject(i+1, Objects[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            Map<String, Object> map = null;
            while(resultSet.next())
            {
                map = new HashMap<>();
                // devicesNum is read as text, not a number, so callers must parse it; a device
                // whose MAX is NULL gets a null value here.
                map.put("devicesNum", resultSet.getString("devicesNum"));
                map.put("deviceId", resultSet.getString("deviceId"));
                TopnList.add(map);
            }
        }
        catch (SQLException e)
        {
            // The exception is rethrown unchecked, so callers can tell a failed query from a
            // range with no data.
            throw new RuntimeException(e);
        }
        return TopnList;
    }
}
