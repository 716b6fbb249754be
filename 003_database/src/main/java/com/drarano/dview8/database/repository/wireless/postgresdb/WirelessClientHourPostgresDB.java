/*
 * Stores and queries hourly wireless station (client) monitoring rows in
 * DView8_WirelessClient_Hour, and rolls hourly or already-aggregated rows up into a coarser table.
 * The list and top-N queries build optional device and time conditions through a single
 * SqlConditionBuilder, so the WHERE clause and its ordered parameters stay paired. The list
 * queries hand those to the inherited executeQuery. The top-N query opens its own connection and
 * binds the parameters by position. dataMerge only chooses the SELECT expressions and GROUP BY
 * text, leaving the merge over the two date ranges and two entity classes to the base class.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WirelessClientHourPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 无线STA(Station 工作站)表现按小时监控数据 仓库接口实现
 * </p>
 */
@Component
public class WirelessClientHourPostgresDB extends DViewPersistencePostgresDB<WirelessClientHour, String>
        implements WirelessClientHourPersistence
{
    @Override
    public void removeByDate(Date date)
    {
        // Which rows match the date is decided entirely by the inherited deleteByCreateTime.
        super.deleteByCreateTime(date);
    }

    /**
     * 新增无线客户端按小时数据
     *
     * @param wirelessClient
     * @return
     */
    @Override
    public WirelessClientHour add(WirelessClientHour wirelessClient)
    {

        // Returns whatever the base insert returns for the row, so callers get the base class's
        // view of the stored entity.
        return super.insert(wirelessClient);

    }

    /**
     * 批量添加无线STA(Station 工作站)表现按小时监控数据
     *
     * @param accessPointsDayEns
     */
    @Override
    public List<WirelessClientHour> adds(List<WirelessClientHour> accessPointsDayEns){

        // Unlike the daily repository, the base batchInsert result is passed back to the caller.
        return super.batchInsert(accessPointsDayEns);

    }

    /**
     * 根据deviceId，批量去删除
     */
    @Override
    public long removeByDeviceIds(List<String> deviceIds)
    {
        // No ids means 0 removed rows and no DELETE statement.
        if(Utils.isEmpty(deviceIds)){return 0;}

        Map<Object,Object> conditions = new HashMap<>(2);
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);

        return deleteByCondition(sqlCondition.getWhereClause(),sqlCondition.getParameters());

    }


    /**
     * 查询无线STA(Station 工作站)表现按小时监控数据
     * @param deviceId
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public List<WirelessClientHour> selectClientHoursByDeviceIdAndTime(
            String deviceId,
            Date startTime,
            Date endTime
    )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>(3);
        // An empty or null id skips the device filter, so rows of every device in the range are
        // returned.
        if (!Utils.isEmpty(deviceId))
        {
            conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        // Both time bounds are inclusive, and each is optional; with neither, only the device
        // filter, if any, applies.
        if (startTime != null)
        {
            String startTimeStr = sdf.format(startTime);
            conditions.put(new String[]{"createTime", "greaterEqual"},
                    startTimeStr);
        }
        if (endTime != null)
        {
            String endTimeStr = sdf.format(endTime);
            conditions.put(new String[]{"createTime", "lessEqual"},
                    endTimeStr);
        }
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);
        String whereClause = sqlCondition.getWhereClause();
        Object[] Objects = sqlCondition.getParameters();

        String bs = " SELECT document FROM DView8_WirelessClient_Hour " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";

        List<WirelessClientHour> wirelessClientDay = executeQuery(new ArrayList<>(), bs, Objects);

        return wirelessClientDay;
    }

    /**
     * Despite the Days in its name, this reads the hourly table; an empty id list removes the
     * device restriction instead of matching nothing.
     */
    @Override
    public List<WirelessClientHour> selectClientDaysByDeviceIdAndTime(
            List<String> deviceIds
            , Date startTime
            , Date endTime
            , String... fields
    )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<Object, Object> conditions = new HashMap<>(3);
        if (!Utils.isEmpty(deviceIds))
        {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }
        if (startTime != null)
        {
            String startTimeStr = sdf.format(startTime);
            conditions.put(new String[]{"createTime", "greaterEqual"},
                    startTimeStr);
        }
        if (endTime != null)
        {
            String endTimeStr = sdf.format(endTime);
            conditions.put(new String[]{"createTime", "lessEqual"},
                    endTimeStr);
        }
        SqlConditionBuilder sqlCondition = new SqlConditionBuilder();
        sqlCondition.addConditions(conditions);
        String whereClause = sqlCondition.getWhereClause();
        Object[] Objects = sqlCondition.getParameters();
        String bs = " SELECT document FROM DView8_WirelessClient_Hour " + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";
        // The requested fields are copied into a list for executeQuery; no fields gives an empty
        // list, the same value the single-device query passes.
        List<String> fieldList = new ArrayList<>();
        for (String f : fields)
        {
            fieldList.add(f);
        }
        List<WirelessClientHour> wirelessClientDays = executeQuery(fieldList, bs, Objects);
        return wirelessClientDays;
    }

    /**
     * Ranks devices by their average hourly authenticatedClientsCount, largest first, or smallest
     * first when desc is false. For example,
     * counts of 4, 6 and 11 give devicesNum 7.
     */
    @Override
    public List<Map<String, Object>> countClientTopN(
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

        // Values that are missing or not numeric turn into NULL and are skipped by AVG, so they
        // lower neither the sum nor the count.
        String bs = " SELECT AVG(CAST(document ->> 'authenticatedClientsCount' AS DECIMAL)) AS devicesNum"
                + " ,document ->> 'deviceId' deviceId "
                + " FROM DView8_WirelessClient_Hour " + whereClause
                + " GROUP BY document ->> 'deviceId' "
                + " ORDER BY devicesNum " + (Boolean.FALSE.equals(desc) ? "ASC " : "DESC ")
                + " LIMIT " + topnNum;


        List<Map<String, Object>> TopnList = new ArrayList<>();
        try(
                Connection connection = getPostgresConnectionObj().getConn();
                PreparedStatement statement = connection.prepareStatement(bs);
        )
        {
            // Bind order follows the builder's parameter array; placeholder i+1 takes element i.
            for (int i = 0; i < Objects.length; i++)
            {
                statement.setObject(i+1, Objects[i]);
            }
            ResultSet resultSet = statement.executeQuery();
            Map<String, Object> map = null;
            while(resultSet.next())
            {
                map = new HashMap<>();
                // The average comes back as a string, so callers receive text such as the decimal
                // form of 7 and must parse it.
                map.put("devicesNum", resultSet.getString("devicesNum"));
                map.put("deviceId", resultSet.getString("deviceId"));
                TopnList.add(map);
            }
        }
        catch (SQLException e)
        {
            // The exception is rethrown unchecked, so callers can tell a failed query from no data.
            throw new RuntimeException(e);
        }
        return TopnList;
    }

    @Override
    public <T, N> void dataMerge(
            Date dateFrom
            , Date dateTo
            , Date dateFrom2
            , Date dateTo2
            , Class<T> entityClass
            , Class<N> entityClass2
    )
    {
        List<String> splicingList = Arrays.asList();
        // The quoted identifiers refer to the "deviceId" and "ssidName" output aliases of the
        // SELECT list, so results are grouped per device and SSID pair.
        String groupBy = "GROUP BY "
                + "\"" + "deviceId" + "\""
                + ", "
                + "\"" + "ssidName" + "\""
                + " ";

        List<String> groupByList;
        // The source class decides the aggregation: hourly rows hold a raw count, while any other
        // class is taken to hold already aggregated Max, Min and Svg fields.
        boolean isHour = entityClass.equals(WirelessClientHour.class);
        if (isHour)
        {
            // From raw hourly counts, for example 3, 5 and 10 for one device and SSID, this gives
            // Max 10, Min 3 and Svg 6.00, rounded to two decimals.
            groupByList = Arrays
                    .asList(
                    " MAX(CAST( document->>'authenticatedClientsCount' AS Decimal)) AS \"authenticatedClientsCountMax\", "
                    + " MIN(CAST( document->>'authenticatedClientsCount' AS Decimal)) AS \"authenticatedClientsCountMin\", "
                    + " CAST(AVG(CAST( document->>'authenticatedClientsCount' AS Decimal)) AS DECIMAL(10,2)) AS \"authenticatedClientsCountSvg\", "
                    + " document->>'deviceId' \"deviceId\" , "
                    + " document ->>'ssidName' \"ssidName\"  "
                    );
        } else
        {
            // Rolling up aggregated rows takes the max of maxima, the min of minima and an
            // unweighted mean of the Svg values; Svg values of 2 and 4 give 3.00 however many
            // hours each covered.
            groupByList = Arrays
                    .asList(
                            " MAX(CAST( document->>'authenticatedClientsCountMax' AS Decimal)) AS \"authenticatedClientsCountMax\", "
                                    + " MIN(CAST( document->>'authenticatedClientsCountMin' AS Decimal)) AS \"authenticatedClientsCountMin\", "
                                    + " CAST(AVG(CAST( document->>'authenticatedClientsCountSvg' AS Decimal)) AS DECIMAL(10,2)) AS \"authenticatedClientsCountSvg\", "
                                    + " document->>'deviceId' \"deviceId\" , "
                                    + " document ->>'ssidName' \"ssidName\"  "
                    );
        }
        // Both date ranges, both entity classes and isHour are passed through unchanged, and the
        // base class runs the merge with these SELECT and GROUP BY fragments.
        super.dataMerge(groupByList, groupBy, dateFrom, dateTo, dateFrom2, dateTo2, entityClass, entityClass2,isHour);
    }
}
