/*
 * Reads and deletes hourly flash-utilization records stored as JSON documents in the
 * DView8_FlashUtili_Hour table, and hands this table's aggregation query pieces to the base
 * class's merge step. Each query turns its optional device and time arguments into a map of
 * field/operator conditions. SqlConditionBuilder turns that map into a WHERE clause plus
 * positional parameters. The raw-row queries leave mapping to the inherited executeQuery. The
 * grouped queries bind the parameters themselves and build each FlashUtiliHour from the selected
 * JSON fields. Bounds and stored createTime values are compared as text, so they order by time
 * only when both use the same pattern and offset.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.FlashUtiliHourPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class FlashUtiliHourPostgresDB extends DViewPersistencePostgresDB<FlashUtiliHour, String> implements FlashUtiliHourPersistence {

    @Override
    public void removeByDate(Date date) {
        // Deletion by creation time is done entirely by the base class; this table adds no
        // conditions of its own.
        super.deleteByCreateTime(date);
    }

    @Override
    public List<FlashUtiliHour> selectFlashByDeviceIdAndTime(String deviceId, Date startTime, Date endTime) {
        // Created per call because SimpleDateFormat is not thread-safe. The same pattern formats
        // the bounds and parses createTime back from the rows.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // Each condition key is a fresh String[], and arrays hash by identity. So the greaterEqual
        // and lessEqual entries for createTime are separate keys and never overwrite each other.
        Map<String[], Object> map = new HashMap<>();
        // Only null skips the device filter here, so an empty string still adds an equality
        // condition. The grouped queries below skip it with Utils.isEmpty instead.
        if (deviceId != null) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();
        // Selects whole documents, and the base executeQuery maps each one to a FlashUtiliHour.
        // Rows are sorted by the createTime text in ascending order.
        String sql = " SELECT document FROM DView8_FlashUtili_Hour " + whereClause + " ORDER BY document ->> 'createTime' ASC ";
        List<FlashUtiliHour> list = executeQuery(new ArrayList<>(), sql, parameter);
        return list;
    }
    /**
     * 根据设备ID和时间范围查询分组基站flash利用率
     */
    @Override
    public List<FlashUtiliHour> selectFlashGroupDeviceIdAndUnitId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();

        // One row comes out per distinct (deviceId, unitId, createTime). Documents sharing all
        // three are averaged into a single value, and the unitId values come back as text from the
        // JSON.
        String sql = "SELECT AVG(CAST(document->>'value' AS DECIMAL)) AS value, "
                + " document->>'deviceId' deviceId, "
                + " document->>'unitId' unitId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_FlashUtili_Hour "
                + whereClause
                + " GROUP BY document->>'deviceId', document->>'unitId', document->>'createTime' "
                + " ORDER BY createTime ASC ";
        List<FlashUtiliHour> list = new ArrayList<>();
        // The connection and statement close when the block exits. Closing the statement also
        // closes the ResultSet opened from it.
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql);) {
            // JDBC parameters are 1-based, so parameter[0] fills the first placeholder, in the
            // order SqlConditionBuilder produced them.
            for (int i = 0; i < parameter.length; i++) {
                stmt.setObject(i + 1, parameter[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                FlashUtiliHour flashUtil = new FlashUtiliHour();
                flashUtil.setDeviceId(rs.getString("deviceId"));
                flashUtil.setUnitId(rs.getLong("unitId"));
                // Parsing expects createTime stored in exactly the df pattern. Any other text
                // throws ParseException and ends the loop.
                flashUtil.setCreateTime(df.parse(rs.getString("createTime")));
                flashUtil.setValue(rs.getLong("value"));
                list.add(flashUtil);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询设备最新的flash利用率记录
     *
     * @param deviceId 设备ID
     * @return 最新的flash利用率记录
     */
    @Override
    public FlashUtiliHour selectNewestFlashByDeviceId(String deviceId) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // When deviceId is empty there is no device filter, so the result is the newest record
        // across all devices.
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();

        // Groups by device and timestamp, keeping the largest value in each. Sorting by createTime
        // descending puts the latest timestamp first, and only that first row is returned below.
        String sql = "SELECT MAX(CAST(document->>'value' AS DECIMAL)) AS value, "
                + " document->>'deviceId' deviceId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_FlashUtili_Hour "
                + whereClause
                + " GROUP BY document->>'deviceId', document->>'createTime' "
                + " ORDER BY createTime DESC ";
        List<FlashUtiliHour> list = new ArrayList<>();
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql);) {
            for (int i = 0; i < parameter.length; i++) {
                stmt.setObject(i + 1, parameter[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                FlashUtiliHour flashUtil = new FlashUtiliHour();
                flashUtil.setDeviceId(rs.getString("deviceId"));
                flashUtil.setCreateTime(df.parse(rs.getString("createTime")));
                flashUtil.setValue(rs.getLong("value"));
                list.add(flashUtil);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        // If no rows match, or an error was caught before the first row, the list is empty and
        // null is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<FlashUtiliHour> selectMonitorTopN(List<String> deviceId, Date startTime, Date endTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> map = new HashMap<>();
        // Utils.isEmpty decides whether to filter. When the list is skipped, every device in the
        // time range is included.
        if (!Utils.isEmpty(deviceId)) {
            map.put(new String[]{"deviceId", "in"}, deviceId);
        }
        if (startTime != null) {
            map.put(new String[]{"createTime", "greaterEqual"}, df.format(startTime));
        }
        if (endTime != null) {
            map.put(new String[]{"createTime", "lessEqual"}, df.format(endTime));
        }
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        String whereClause = sqlCB.getWhereClause();
        Object[] parameter = sqlCB.getParameters();
        // Unlike the month table's variant, no LIMIT is applied. Every (deviceId, createTime)
        // group is returned, ordered by its maximum value from highest to lowest.
        String sql = "SELECT MAX(CAST(document->>'value' AS DECIMAL)) AS value, "
                + " document->>'deviceId' deviceId, "
                + " document->>'createTime' createTime "
                + " FROM DView8_FlashUtili_Hour "
                + whereClause
                + " GROUP BY document->>'deviceId', document->>'createTime' "
                + " ORDER BY value DESC ";
        List<FlashUtiliHour> list = new ArrayList<>();
        try (Connection conn = super.getPostgresConnectionObj().getConn();
             PreparedStatement stmt = conn.prepareStatement(sql);) {
            for (int i = 0; i < parameter.length; i++) {
                stmt.setObject(i + 1, parameter[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                FlashUtiliHour flashUtiliHour = new FlashUtiliHour();
                flashUtiliHour.setDeviceId(rs.getString("deviceId"));
                flashUtiliHour.setValue(rs.getLong("value"));
                flashUtiliHour.setCreateTime(df.parse(rs.getString("createTime")));
                list.add(flashUtiliHour);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> map = new HashMap<>();
        // The device list is added whether or not it is null or empty. How that case becomes SQL
        // is left to SqlConditionBuilder.
        map.put(new String[]{"deviceId", "in"}, deviceIds);
        SqlConditionBuilder sqlCB = new SqlConditionBuilder();
        sqlCB.addConditions(map);
        return deleteByCondition(sqlCB.getWhereClause(), sqlCB.getParameters());
    }

    @Override
    public <T, N> void dataMerge(Date startTime, Date endTime, Date currentTime, Date globalStart, Class<T> clazz, Class<N> clazzId) {
        List<String> idList = Arrays.asList();

        // The grouping text is passed to the base merge, which aggregates one row per device, unit
        // and flash.
        String whereIdCond = "GROUP BY \"deviceId\", \"unitId\", \"flashId\"";
        List<String> needProj;
        // Hourly rows carry a single raw value, while other tables carry values that are already
        // aggregated. This flag selects the projection and is also passed on to the base merge.
        boolean isHourTable = clazz.equals(FlashUtiliHour.class);
        if (isHourTable) {
            // The hour table aggregates the raw value. For example, values 40, 55 and 61 for one
            // device/unit/flash give maxValue 61, minValue 40 and avgValue 52.00.
            needProj = Arrays.asList(" MAX(CAST( document->>'value' AS Decimal)) AS \"maxValue\", "
                    + " MIN(CAST( document->>'value' AS Decimal)) AS \"minValue\", "
                    + " CAST(AVG(CAST( document->>'value' AS Decimal)) AS DECIMAL(10,2)) AS \"avgValue\", "
                    + " document->>'deviceId' \"deviceId\" , "
                    + " document ->>'unitId' \"unitId\" , "
                    + " document ->>'flashId' \"flashId\" ");
        } else {
            // Coarser tables combine earlier aggregates: the max of the maxValues, the min of the
            // minValues, and an unweighted average of the avgValues. For example, averages 50 and
            // 70 give 60.00 no matter how many samples each one covered.
            needProj = Arrays.asList(" MAX(CAST( document->>'maxValue' AS Decimal)) AS \"maxValue\", "
                    + " MIN(CAST( document->>'minValue' AS Decimal)) AS \"minValue\", "
                    + " CAST(AVG(CAST( document->>'avgValue' AS Decimal)) AS DECIMAL(10,2)) AS \"avgValue\", "
                    + " document->>'deviceId' \"deviceId\" , "
                    + " document ->>'unitId' \"unitId\" , "
                    + " document ->>'flashId' \"flashId\" ");
        }
        super.dataMerge(needProj, whereIdCond, startTime, endTime, currentTime, globalStart, clazz, clazzId, isHourTable);
    }
}
