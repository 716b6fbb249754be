/*
 * Reads and writes weekly wireless access point monitoring rows held as JSON documents in
 * DView8_WirelessAccessPoints_Week, using the same pattern as the other wireless repositories.
 * Deletes and queries collect (field, operator) conditions in a map and turn them into one WHERE
 * clause plus an ordered parameter array with a single SqlConditionBuilder. Both outputs are
 * handed together to the inherited deleteByCondition or executeQuery. Batch inserts and removal by
 * date are passed straight to the base class.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsWeekPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WirelessAccessPointsWeekPostgresDB extends DViewPersistencePostgresDB<WirelessAccessPointsWeek, String> implements WirelessAccessPointsWeekPersistence {
    @Override
    public void removeByDate(Date date) {
        super.deleteByCreateTime(date);
    }

    /**
     * 删除设备数据
     * @param deviceIds
     * @return
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // With no ids the method reports 0 deleted rows and skips the database entirely.
        if(Utils.isEmpty(deviceIds)){return 0;}
        Map<Object,Object> conditions = new HashMap<>(2);
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);


        return deleteByCondition(sqlCondition.getWhereClause(),sqlCondition.getParameters());
    }

    /**
     * 查询数据
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<WirelessAccessPointsWeek> selectAccessPointsByDeviceIdAndTime(String deviceId, Date startTime, Date endTime){

        // A local formatter per call avoids sharing the non-thread-safe SimpleDateFormat; bounds
        // are rendered in the JVM default zone with milliseconds and offset.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );

        Map<Object,Object> conditions = new HashMap<>(3);

        // A null deviceId leaves the query unrestricted by device, so all devices in the time
        // range are returned.
        if(deviceId != null) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // Both bounds are inclusive (greaterEqual and lessEqual), and either may be null to leave
        // that side of the range open.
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


        String bs = " SELECT document FROM DView8_WirelessAccessPoints_Week " + whereClause+ " ORDER BY document ->> 'createTime' ASC ";

        // An empty field list is passed here, unlike the field-selecting overloads in the client
        // repositories, which pass the caller's fields.
        List<WirelessAccessPointsWeek> accessPointsQuarterEn = executeQuery(new ArrayList<>(),bs,Objects);

        return accessPointsQuarterEn;
    }

    /**
     * 批量添加设备数据
     * @param accessPointsWeekEns
     */
    @Override
    public  void adds(List<WirelessAccessPointsWeek> accessPointsWeekEns){

        batchInsert(accessPointsWeekEns);

    }

}
