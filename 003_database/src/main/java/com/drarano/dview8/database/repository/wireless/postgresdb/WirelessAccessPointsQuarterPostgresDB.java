/*
 * Reads and writes fifteen-minute wireless access point monitoring rows, kept as JSON documents in
 * DView8_WirelessAccessPoints_Quarter, on top of the generic PostgreSQL persistence base. The
 * filtering methods put (field, operator) keyed conditions into a map, turn it into a WHERE clause
 * and a parameter array with one SqlConditionBuilder, and pass both to an inherited executor.
 * Inserts and date-based removal go straight to the base class.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessAccessPointsQuarterPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 15分钟无线接入点监控 仓库接口实现
 * </p>
 */
@Component
public class WirelessAccessPointsQuarterPostgresDB
        extends DViewPersistencePostgresDB<WirelessAccessPointsQuarter,String>
        implements WirelessAccessPointsQuarterPersistence {
    @Override
    public void removeByDate(Date date) {
        // Delegates wholly to the inherited deleteByCreateTime, so which rows count as matching
        // the date is decided by the base class.
        super.deleteByCreateTime(date);
    }

    /**
     * 删除设备数据
     * @param deviceIds
     * @return
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        // An empty id list returns 0 deleted rows at once, without sending any statement.
        if(Utils.isEmpty(deviceIds)){return 0;}
        Map<Object,Object> conditions = new HashMap<>(2);
        // Each key is a new String[] pair, and arrays use identity equality, so every put adds its
        // own entry and keys never collide.
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);


        return deleteByCondition(sqlCondition.getWhereClause(),sqlCondition.getParameters());
    }

    /**
     * 查询15分钟设备监控数据
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<WirelessAccessPointsQuarter> selectAccessPointsByDeviceIdAndTime(String deviceId,Date startTime, Date endTime){

        // SimpleDateFormat is not thread-safe, so each call makes its own; it formats in the JVM
        // default time zone and appends that zone's offset.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );

        Map<Object,Object> conditions = new HashMap<>(3);

        // Only null drops the device filter; any other value, including an empty id, becomes an
        // equality condition.
        if(deviceId != null) {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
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


        // ->> yields text, so rows sort by the createTime string, which follows time order only
        // while the stored strings share one format and offset.
        String bs = " SELECT document FROM DView8_WirelessAccessPoints_Quarter " + whereClause+ " ORDER BY document ->> 'createTime' ASC ";

        List<WirelessAccessPointsQuarter> accessPointsQuarterEn = executeQuery(new ArrayList<>(),bs,Objects);

        return accessPointsQuarterEn;
    }


    /**
     * 批量添加15分钟设备数据
     * @param accessPointsQuarterEns
     */
    @Override
    public  void adds(List<WirelessAccessPointsQuarter> accessPointsQuarterEns){

        batchInsert(accessPointsQuarterEns);

    }

}
