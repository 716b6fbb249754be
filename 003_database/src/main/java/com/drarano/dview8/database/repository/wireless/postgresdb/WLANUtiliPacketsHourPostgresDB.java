/*
 * Reads and writes hourly WLAN packet records, stored as JSON documents in table
 * DView8_WLANUtiliPkts_Hour, on top of the shared PostgreSQL persistence base class. Most queries
 * follow one path. A map of filters keyed by {field, operator} pairs goes into
 * SqlConditionBuilder, which yields a WHERE clause and a parameter array. The SQL is then built
 * around that clause and either handed to the base executeQuery, which returns whole documents as
 * beans, or run directly with the parameters bound by position. Top-N queries return partial beans
 * holding only deviceId and the two packet counters.
 */
package com.drarano.dview8.database.repository.wireless.postgresdb;

import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.wireless.WLANUtiliPacketsHourPersistence;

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

/**
 * PostgresSQL DB implementation (Persistence Layer) Class for 
 * WLAN Packet Count Module.  This class has functions to fetch data
 * in hourly granularity for WLAN Packet Count.
 */
@Component
public class WLANUtiliPacketsHourPostgresDB
				extends DViewPersistencePostgresDB<WLANUtiliPacketsHour, String> 
				implements WLANUtiliPacketsHourPersistence {
	
	/**
	 * Delegates to the base class's createTime-based delete.
	 */
	@Override
	public void removeByDate(Date date) {
		super.deleteByCreateTime(date);
	}

	/**
	 * Each argument is optional: a null one adds no condition, so all nulls return the whole
	 * table. Range checks and ordering compare createTime as text, which follows time order only
	 * while stored values share this ISO pattern and offset form.
	 */
	@Override
	public List<WLANUtiliPacketsHour> selectPacketsByDeviceIdAndTime(String deviceId, Date startDate, Date endDate) {
		
		// A new formatter is created per call because SimpleDateFormat keeps mutable state and
		// this component can serve several threads. XXX writes a zero offset as Z and others as
		// +hh:mm.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		// String[] keys use identity equality, so the two createTime entries (greaterEqual and
		// lessEqual) coexist instead of overwriting each other. HashMap order is unspecified, so
		// placeholder order comes only from the builder.
		Map<String[],Object> filters = new HashMap<>();
		if(deviceId!=null) filters.put(new String[]{"deviceId", "equal"},deviceId);
		if(startDate!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startDate));
		if(endDate!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endDate));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		// These values must be bound in this order, because it matches the placeholders the
		// builder wrote into whereClause.
		Object[] values = sqlBuilder.getParameters();
		
		// SQL related
		String sql = " SELECT document "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";
		
		// The first argument is an empty list here. selectPacketsByDeviceIdsAndTime passes
		// caller-given ids in the same position.
		return super.executeQuery(new ArrayList<String>(), sql, values);
	}

	/**
	 * For each device in range, ARRAY_AGG ordered by createTime DESC with [1] (PostgreSQL arrays
	 * start at 1) picks the values from its newest row. Devices are then ranked by that
	 * receivedDiff. For example, rows with receivedDiff 5 then 8 (newer) give 8. receivedDiff is
	 * cast to DECIMAL so ranking is numeric: as text, "9" would sort above "10".
	 */
	@Override
	public List<WLANUtiliPacketsHour> selectRxTopN(List<String> itemIds, Integer topTile, Boolean sortAscend, Date startTime, Date endTime) {
		Map<String[],Object> filters = new HashMap<>();
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		// The device list is always added as an IN condition.
		filters.put(new String[]{"deviceId", "in"}, itemIds);

		if(startTime!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startTime));
		if(endTime!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endTime));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();
		
		// SQL related
		String sql = " SELECT document ->> 'deviceId' deviceId,  (ARRAY_AGG(CAST(document ->> 'receivedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff ,  (ARRAY_AGG(document ->> 'transmittedDiff' ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause
				+ " GROUP BY document ->> 'deviceId' "
				+ " ORDER BY receivedDiff DESC "
				+ " LIMIT " + topTile;
		
		// Runs group by device id SQL
		List<WLANUtiliPacketsHour> packetList = new ArrayList<>();
		// try-with-resources closes the statement and connection; closing a JDBC Statement also
		// closes its ResultSet.
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sql);) {
			
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet resultset = statement.executeQuery();

			// Sets the values from the DB to the packet object
			while(resultset.next()) {
				// A device whose newest row lacks either field gets SQL NULL and is dropped, so
				// fewer than topTile beans can come back. Text that is not a number makes
				// Double.valueOf throw NumberFormatException, which the SQLException handler does
				// not catch.
				if (resultset.getString("transmittedDiff")!=null && resultset.getString("receivedDiff")!=null) {
					WLANUtiliPacketsHour wlanUtiliPacketsHour = new WLANUtiliPacketsHour();
					wlanUtiliPacketsHour.setDeviceId(resultset.getString("deviceId"));
					wlanUtiliPacketsHour.setTransmittedDiff(Double.valueOf(resultset.getString("transmittedDiff")));
					wlanUtiliPacketsHour.setReceivedDiff(Double.valueOf(resultset.getString("receivedDiff")));
					packetList.add(wlanUtiliPacketsHour);
				}
			}
		}
		catch(SQLException sqlExp) {
			// Database errors do not reach the caller: the trace is printed and the rows gathered
			// before the failure are returned, often none.
			sqlExp.printStackTrace();
		}
		
		return packetList;
	}

	/**
	 * Mirrors selectRxTopN but casts transmittedDiff to DECIMAL and ranks devices by the
	 * transmittedDiff of their newest row.
	 */
	@Override
	public List<WLANUtiliPacketsHour> selectTxTopN(List<String> itemIds, Integer topTile, Boolean sortAscend, Date startTime, Date endTime) {
		Map<String[],Object> filters = new HashMap<>();
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		filters.put(new String[]{"deviceId", "in"}, itemIds);

		if(startTime!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startTime));
		if(endTime!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endTime));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();
		
		// SQL related
		String sql = " SELECT document ->> 'deviceId' deviceId,  (ARRAY_AGG(document ->> 'receivedDiff' ORDER BY document ->> 'createTime' DESC ))[1] receivedDiff ,  (ARRAY_AGG(CAST(document ->> 'transmittedDiff' AS DECIMAL) ORDER BY document ->> 'createTime' DESC ))[1] transmittedDiff "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause
				+ " GROUP BY document ->> 'deviceId' "
				+ " ORDER BY transmittedDiff DESC "
				+ " LIMIT " + topTile;
		
		// Runs group by device id SQL
		List<WLANUtiliPacketsHour> packetList = new ArrayList<>();
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sql);) {
			
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet resultset = statement.executeQuery();

			// Sets the values from the DB to the packet object
			while(resultset.next()) {
				// Same null filter as the receive ranking: both fields must be present for a
				// device to be kept.
				if (resultset.getString("transmittedDiff")!=null && resultset.getString("receivedDiff")!=null) {
					WLANUtiliPacketsHour wlanUtiliPacketsHour = new WLANUtiliPacketsHour();
					wlanUtiliPacketsHour.setDeviceId(resultset.getString("deviceId"));
					wlanUtiliPacketsHour.setTransmittedDiff(Double.valueOf(resultset.getString("transmittedDiff")));
					wlanUtiliPacketsHour.setReceivedDiff(Double.valueOf(resultset.getString("receivedDiff")));
					packetList.add(wlanUtiliPacketsHour);
				}
			}
		}
		catch(SQLException sqlExp) {
			sqlExp.printStackTrace();
		}
		
		return packetList;
	}

	/**
	 * Converts the bean to a field map with bean2Map, then uses the base map-based update.
	 */
	@Override
	public WLANUtiliPacketsHour updateById(String id, WLANUtiliPacketsHour wlanUtiliPacketsHour) {
		return super.updateById(id, super.bean2Map(wlanUtiliPacketsHour));
	}

	/**
	 * The PostgreSQL JDBC driver turns ?? into the jsonb ? operator and leaves the lone ? as the
	 * parameter. For a JSON string, that operator matches when the string equals the argument.
	 * Only the newest matching row is fetched.
	 */
	@Override
	public WLANUtiliPacketsHour selectLatestByDeviceId(String deviceId) {
		// Builds the SQL query
		String sql = " SELECT document"
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ " WHERE document -> 'deviceId' ?? ? "
				+ " ORDER BY document ->> 'createTime' DESC LIMIT 1 ";

		
		List<WLANUtiliPacketsHour> packetList = null;
		packetList = super.executeQuery(new ArrayList<String>(), sql, deviceId);

		// No match gives null, not an exception.
		if (packetList.size() == 0)
			return null;
		else return packetList.get(0);
	}
	/**
	 * Returns whatever count the base deleteByCondition reports for the IN condition on deviceId.
	 */
	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {

		Map<String[], Object> filters = new HashMap<>();
		filters.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		return super.deleteByCondition(sqlBuilder.getWhereClause(), sqlBuilder.getParameters());
	}

	/**
	 * ~* is a case-insensitive regex match. '000000-abc-000000' matches, while '000000-000000'
	 * does not, because the pattern needs a hyphen after the leading block and another before the
	 * trailing one. Matches are loaded as beans and deleted one id at a time, so n matches cost n
	 * deletes.
	 */
	@Override
	public void removeMigrationData() {
		// Fetches migrated data
		String sql = " SELECT document"
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ " WHERE document->> 'deviceId' ~* '^000000-.*?-000000$'";
		
		List<WLANUtiliPacketsHour> migratedDevList = super.executeQuery(new ArrayList<String>(), sql);
		for (WLANUtiliPacketsHour hr:migratedDevList) {
			super.deleteById(hr.getId());
		}
	}

	/**
	 * Retrieves latest WLAN Packet values
	 * for the list of deviceIds
	 * @param deviceIdList - List of Device Ids
	 * @return List of WLANUtiliPacketsHour objects
	 */
	@Override
	public List<WLANUtiliPacketsHour> queryLatestByDeviceIds(List<String> deviceIdList) {
		Map<String[],Object> filters = new HashMap<>();

		// A null or empty list adds no device filter.
		if(!Utils.isEmpty(deviceIdList)) filters.put(new String[]{"deviceId", "in"}, deviceIdList);
		
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();
		
		// SQL related
		String sql = " SELECT (ARRAY_AGG(document->>'deviceId'))[1] deviceId, "
				+ " (ARRAY_AGG(document ->> 'id' ORDER BY document ->> 'createTime' DESC))[1] id, "
				+ " (ARRAY_AGG(document ->> 'createTime' ORDER BY document ->> 'createTime' DESC))[1] createTime, "
				+ " (ARRAY_AGG(document ->> 'rxPkts' ORDER BY document ->> 'createTime' DESC))[1] rxPkts, "
				+ " (ARRAY_AGG(document ->> 'txPkts' ORDER BY document ->> 'createTime' DESC))[1] txPkts, "
				+ " (ARRAY_AGG(document ->> 'createTimestamp' ORDER BY document ->> 'createTime' DESC))[1] createTimestamp "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause		
				+ " GROUP BY document->>'deviceId' "
				+ " ORDER BY MAX(document->>'createTime') DESC "
				+ " LIMIT " + (deviceIdList == null ? null : deviceIdList.size());
		
		// Date formatting for ISO Date conversion
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		// Runs the SQL for fetching latest deviceList
		List<WLANUtiliPacketsHour> wlanPacketsList = new ArrayList<>();
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sql);) {
			
			// Sets the SQL values
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			
			// Runs the query
			ResultSet resultset = statement.executeQuery();

			// Sets the values from the DB to the packet object
			while(resultset.next()) {
				WLANUtiliPacketsHour packets = new WLANUtiliPacketsHour();
				packets.setDeviceId(resultset.getString("deviceId"));
				// A createTime in another form throws ParseException, which ends the loop in the
				// shared catch below.
				packets.setCreateTime(isoFormat.parse(resultset.getString("createTime")));
				// getDouble and getLong convert the text columns and return 0 when the value is
				// SQL NULL.
				packets.setRxPkts(resultset.getDouble("rxPkts"));
				packets.setTxPkts(resultset.getDouble("txPkts"));
				packets.setCreateTimestamp(resultset.getLong("createTimestamp"));
				
				wlanPacketsList.add(packets);
			}
		}
		catch(SQLException | ParseException sqlExp) {
			// Both failure kinds are printed and the partial list is returned.
			sqlExp.printStackTrace();
		}

		return wlanPacketsList;	
	}

	/**
	 * The query has no ORDER BY, so rows arrive in whatever order the database returns them. An
	 * empty or null device list adds no device filter.
	 */
	@Override
	public List<WLANUtiliPacketsHour> selectPacketsByDeviceIdsAndTime(List<String> deviceIds, Date startTime, Date endTime, String... ids) {
		
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[],Object> filters = new HashMap<>();
		if(!Utils.isEmpty(deviceIds)) filters.put(new String[]{"deviceId", "in"}, deviceIds);
		if(startTime!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startTime));
		if(endTime!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endTime));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();
		
		// SQL related
		String sql = " SELECT document "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause;
		List<String> includeIds = new ArrayList <>();
		// Copies the varargs ids into the list given to executeQuery. Calling with no ids gives an
		// empty list.
		for(String Id: ids) {
			includeIds.add(Id);
		}
		return super.executeQuery(includeIds, sql, values);
	}

	/**
	 * Rolls rows up into coarser records for one class pair. Hourly sources (a is
	 * WLANUtiliPacketsHour) aggregate raw receivedDiff, transmittedDiff, rxSpeed and txSpeed into
	 * Max/Min/Avg fields, and Sum for the two diffs. Other sources re-aggregate earlier results:
	 * max of maxes, min of mins, sum of sums, and a plain mean of stored averages. For example,
	 * averages 2.00 and 4.00 merge to 3.00 whatever row counts lay behind them.
	 */
	@Override
	public <T,N> void dataMerge(Date createTimeStart, Date createTimeEnd, Date createTimestampStart,
			Date createTimestampEnd, Class<T> a, Class<N> b) {
		List<String> includeKeyList = Arrays.asList();
		// One merged row is produced per device.
		String groupColumn="GROUP BY document ->> 'deviceId'";
		boolean isHour = false;
		if(a.equals(WLANUtiliPacketsHour.class)) {
			isHour =true;
		}
		List<String> selectColumns;
		if(isHour) {
			// Averages are rounded to DECIMAL(10,2), two decimals with at most eight integer
			// digits. A larger average raises a PostgreSQL numeric overflow error.
			selectColumns = Arrays.asList(
					  " document ->>'deviceId' AS \"deviceId\", "
					+ "MAX(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMax\", "
					+ "MIN(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffMin\", "
					+ "CAST(AVG(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS DECIMAL(10,2)) AS \"receivedDiffAvg\", "
					+ "SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS \"receivedDiffSum\", "
					+ "MAX(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMax\", "
					+ "MIN(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffMin\", "
					+ "CAST(AVG(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS DECIMAL(10,2)) AS \"transmittedDiffAvg\", "
					+ "SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS \"transmittedDiffSum\", "					
					+ "MAX(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMax\", "
					+ "MIN(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS \"rxSpeedMin\", "
					+ "CAST(AVG(CAST(document ->> 'rxSpeed' AS DECIMAL)) AS DECIMAL(10,2)) AS \"rxSpeedAvg\", "	
					+ "MAX(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMax\", "
					+ "MIN(CAST(document ->> 'txSpeed' AS DECIMAL)) AS \"txSpeedMin\", "
					+ "CAST(AVG(CAST(document ->> 'txSpeed' AS DECIMAL)) AS DECIMAL(10,2)) AS \"txSpeedAvg\""
			);
		} else {
			selectColumns = Arrays.asList(
					  " document ->> 'deviceId' AS \"deviceId\", "
					+ "MAX(CAST(document ->> 'receivedDiffMax' AS DECIMAL)) AS \"receivedDiffMax\", "
					+ "MIN(CAST(document ->> 'receivedDiffMin' AS DECIMAL)) AS \"receivedDiffMin\", "
					+ "CAST(AVG(CAST(document ->> 'receivedDiffAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"receivedDiffAvg\", "
					+ "SUM(CAST(document ->> 'receivedDiffSum' AS DECIMAL)) AS \"receivedDiffSum\", "
					+ "MAX(CAST(document ->> 'transmittedDiffMax' AS DECIMAL)) AS \"transmittedDiffMax\", "
					+ "MIN(CAST(document ->> 'transmittedDiffMin' AS DECIMAL)) AS \"transmittedDiffMin\", "
					+ "CAST(AVG(CAST(document ->> 'transmittedDiffAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"transmittedDiffAvg\", "
					+ "SUM(CAST(document ->> 'transmittedDiffSum' AS DECIMAL)) AS \"transmittedDiffSum\", "					
					+ "MAX(CAST(document ->> 'rxSpeedMax' AS DECIMAL)) AS \"rxSpeedMax\", "
					+ "MIN(CAST(document ->> 'rxSpeedMin' AS DECIMAL)) AS \"rxSpeedMin\", "
					+ "CAST(AVG(CAST(document ->> 'rxSpeedAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"rxSpeedAvg\", "	
					+ "MAX(CAST(document ->> 'txSpeedMax' AS DECIMAL)) AS \"txSpeedMax\", "
					+ "MIN(CAST(document ->> 'txSpeedMin' AS DECIMAL)) AS \"txSpeedMin\", "
					+ "CAST(AVG(CAST(document ->> 'txSpeedAvg' AS DECIMAL)) AS DECIMAL(10,2)) AS \"txSpeedAvg\""
			);
		}
		// Hands the column text, grouping and both time windows, with isHour, to the base merge.
		super.dataMerge(selectColumns, groupColumn, createTimeStart, createTimeEnd, createTimestampStart, createTimestampEnd, a,b, isHour);
	}
	
	/**
	 * Unlike selectTxTopN, which takes each device's newest row, this sums every row in range per
	 * device. For example, transmittedDiff 3 and 4 give 7. Devices are ranked by that sum.
	 */
	@Override
	public List<WLANUtiliPacketsHour> queryHourTxTopN(List<String> itemIds, Integer topTile, Boolean sortAscend, Date startTime, Date endTime) {
		Map<String[],Object> filters = new HashMap<>();
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		filters.put(new String[]{"deviceId", "in"}, itemIds);

		if(startTime!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startTime));
		if(endTime!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endTime));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();

		String sql = " SELECT "
				+ "SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff "
				+ ","
				+ "SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff "
				+ ","
				+ "document ->> 'deviceId' deviceId "
				+ " FROM DView8_WLANUtiliPkts_Hour "
				+ whereClause
				+ " GROUP BY document ->> 'deviceId' "
				+ " ORDER BY transmittedDiff DESC NULLS LAST "
				+ " LIMIT " + topTile;
		List<WLANUtiliPacketsHour> packetList = new ArrayList<>();
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sql);) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet resultset = statement.executeQuery();
			while(resultset.next()) {
				// Rows with any NULL column are skipped, so fewer than topTile beans may be
				// returned. The sums are already numeric, so getDouble reads them directly.
				if (resultset.getString("deviceId")!=null && resultset.getString("receivedDiff")!=null && resultset.getString("transmittedDiff")!=null ) {
					WLANUtiliPacketsHour wlanUtiliPacketsHour = new WLANUtiliPacketsHour();
					wlanUtiliPacketsHour.setDeviceId(resultset.getString("deviceId"));
					wlanUtiliPacketsHour.setReceivedDiff(resultset.getDouble("receivedDiff"));
					wlanUtiliPacketsHour.setTransmittedDiff(resultset.getDouble("transmittedDiff"));
					packetList.add(wlanUtiliPacketsHour);
				}
			}
		}
		catch(SQLException sqlExp) {
			sqlExp.printStackTrace();
		}
		return packetList;
	}

	/**
	 * Same summing query as queryHourTxTopN, but devices are ranked by summed receivedDiff, with
	 * NULL sums last.
	 */
	@Override
	public List<WLANUtiliPacketsHour> queryHourRxTopN(List<String> deviceIds, Integer topTile, Boolean sortAscend,
			Date startTime, Date endTime) {
		Map<String[],Object> filters = new HashMap<>();
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		filters.put(new String[]{"deviceId", "in"}, deviceIds);

		if(startTime!=null) filters.put(new String[]{"createTime", "greaterEqual"},isoFormat.format(startTime));
		if(endTime!=null) filters.put(new String[]{"createTime", "lessEqual"},isoFormat.format(endTime));
		
		SqlConditionBuilder sqlBuilder = new SqlConditionBuilder();
		sqlBuilder.addConditions(filters);
		String whereClause = sqlBuilder.getWhereClause();
		Object[] values = sqlBuilder.getParameters();

		String sql = " SELECT "
				+ "SUM(CAST(document ->> 'transmittedDiff' AS DECIMAL)) AS transmittedDiff "
				+ ","
				+ "SUM(CAST(document ->> 'receivedDiff' AS DECIMAL)) AS receivedDiff "
				+ ","
				+ "document ->> 'deviceId' deviceId "
				+ " FROM DView8_WLANUtiliPkts_Hour  "
				+ whereClause
				+ " GROUP BY document ->> 'deviceId' "
				+ " ORDER BY receivedDiff DESC NULLS LAST "
				+ " LIMIT " + topTile;
		List<WLANUtiliPacketsHour> packetList = new ArrayList<>();
		try (Connection connection = getPostgresConnectionObj().getConn();
				PreparedStatement statement = connection.prepareStatement(sql);) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			ResultSet resultset = statement.executeQuery();
			while(resultset.next()) {
				// As in the transmit ranking, deviceId and both sums must be non-null for a row to
				// become a bean.
				if (resultset.getString("deviceId")!=null && resultset.getString("receivedDiff")!=null && resultset.getString("transmittedDiff")!=null ) {
					WLANUtiliPacketsHour wlanUtiliPacketsHour = new WLANUtiliPacketsHour();
					wlanUtiliPacketsHour.setDeviceId(resultset.getString("deviceId"));
					wlanUtiliPacketsHour.setReceivedDiff(resultset.getDouble("receivedDiff"));
					wlanUtiliPacketsHour.setTransmittedDiff(resultset.getDouble("transmittedDiff"));
					packetList.add(wlanUtiliPacketsHour);
				}
			}
		}
		catch(SQLException sqlExp) {
			sqlExp.printStackTrace();
		}
		return packetList;
	}

}
