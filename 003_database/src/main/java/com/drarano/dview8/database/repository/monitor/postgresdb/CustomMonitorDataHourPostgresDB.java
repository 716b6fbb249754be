/*
 * Manages hour-level custom monitor data in DView8_CustomMonitorData_Hour, matching the day-level
 * store and adding an isMerge flag, a value-merging update and an aggregation step. Filters are
 * built as field-and-operator maps, turned into a where clause and parameters by
 * SqlConditionBuilder, and passed to base-class query, delete and update helpers.
 * upsertByDevAndCategoryId reads the existing rows for a device and category, appends new value
 * documents to each one and writes it back by id. dataMerge picks min and max aggregation columns
 * depending on whether hour rows are the source, then leaves the grouping to the base class.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.utils.Document;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataHourPersistence;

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

@Component
public class CustomMonitorDataHourPostgresDB extends DViewPersistencePostgresDB<CustomMonitorDataHour, String>
		implements CustomMonitorDataHourPersistence {

	@Override
	public void removeByDate(Date date) {
		// Age-based cleanup is handed entirely to the base class's createTime delete.
		super.deleteByCreateTime(date);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// An empty or null list returns 0 with no SQL issued.
		if (Utils.isEmpty(deviceIds)) {
			return 0;
		}
		Map<Object[], Object> mapCondition = new HashMap<>();
		mapCondition.put(new String[] { "deviceId", "in" }, deviceIds);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(mapCondition);

		return super.deleteByCondition(builder.getWhereClause(), builder.getParameters());

	}

	@Override
	public long deleteByCategoryAndDevId(List<CustomMonitorDataHour> cmd) {
		long affectedAmound = 0;
		if (Utils.isEmpty(cmd)) {
			return affectedAmound;
		}

		// Each complete entry costs one delete; entries missing either id are skipped, and the
		// per-entry counts are summed.
		for (CustomMonitorDataHour customMonitorDataHour : cmd) {
			String deviceId = customMonitorDataHour.getDeviceId();
			String categoryId = customMonitorDataHour.getCategoryId();
			if (!Utils.isEmpty(deviceId) && !Utils.isEmpty(categoryId)) {
				Map<Object[], Object> conditionMap = new HashMap<>();
				conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
				conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);

				SqlConditionBuilder builder = new SqlConditionBuilder();
				builder.addConditions(conditionMap);
				affectedAmound += super.deleteByCondition(builder.getWhereClause(), builder.getParameters());
			}
		}

		return affectedAmound;
	}

	@Override
	public List<CustomMonitorDataHour> groupByDevAndCategoryId() {
		// Only rows whose isMerge field equals true are grouped.
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "isMerge", "equal" }, true);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		
		List<CustomMonitorDataHour> result = new ArrayList<>();
		// The where clause sits between FROM and GROUP BY, and the result holds one object per
		// distinct deviceId, categoryId and isMerge combination, ordered by deviceId descending.
		String sql = " SELECT  document->>\'deviceId\' deviceId , document->>\'categoryId\' categoryId , document->>\'isMerge\' isMerge "
				+ " FROM DView8_CustomMonitorData_Hour  " + whereClause
				+ " GROUP BY deviceId ,categoryId ,isMerge ORDER BY deviceId DESC ";

		try (	Connection con = super.getPostgresConnectionObj().getConn();
				PreparedStatement pstmt = con.prepareStatement(sql)) {
			// The builder's parameters bind to the placeholders in array order, and JDBC indexes
			// start at 1, so parameters[0] goes to index 1.
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}

			ResultSet rs = pstmt.executeQuery();

			while (rs.next()) {
				CustomMonitorDataHour customMonitorDataHour = new CustomMonitorDataHour();
				customMonitorDataHour.setDeviceId(rs.getString("deviceId"));
				customMonitorDataHour.setCategoryId(rs.getString("categoryId"));
				customMonitorDataHour.setMerge(rs.getBoolean("isMerge"));
				result.add(customMonitorDataHour);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public List<CustomMonitorDataHour> queryByDevOrCategoryId(String deviceId, String categoryId) {
		// Returns null when both ids are empty; otherwise only the non-empty ids become
		// conditions.
		if (Utils.isEmpty(deviceId) && Utils.isEmpty(categoryId)) {
			return null;
		}

		Map<Object[], Object> conditionMap = new HashMap<>();
		if (!Utils.isEmpty(deviceId)) {
			conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		}

		if (!Utils.isEmpty(categoryId)) {
			conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_CustomMonitorData_Hour " + whereClause;
		return super.executeQuery(new ArrayList<>(), sql, parameters);
	}

	@Override
	public CustomMonitorDataHour queryByDevAndCategoryId(String deviceId, String categoryId) {
		// Null is returned early only when both ids are empty. If just one is empty, both
		// conditions are still added, the empty one included.
		if (Utils.isEmpty(deviceId) && Utils.isEmpty(categoryId)) {
			return null;
		}
		Map<Object[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] { "deviceId", "equal" }, deviceId);
		conditionMap.put(new String[] { "categoryId", "equal" }, categoryId);
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);
		String whereClause = builder.getWhereClause();
		Object[] parameters = builder.getParameters();
		String sql = " SELECT document FROM DView8_CustomMonitorData_Hour " + whereClause;
		// When no row matches, null is returned.
		List<CustomMonitorDataHour> lstCmh = super.executeQuery(new ArrayList<>(), sql, parameters);
		return Utils.isEmpty(lstCmh) ? null : lstCmh.get(0);
	}

	@Override
	public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date time) {

		if (Utils.isEmpty(categoryIds) && null == time) {
			return 0;
		}
		// The cutoff is formatted with milliseconds and a zone offset and tested with "less"
		// against createTime. Category and time filters share one delete statement.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<Object[], Object> conditionMap = new HashMap<>();
		long affectedAmount = 0;
		if (!Utils.isEmpty(categoryIds)) {
			conditionMap.put(new String[] { "categoryId", "in" }, categoryIds);
		}

		if (null != time) {
			conditionMap.put(new String[] { "createTime", "less" }, sdf.format(time));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditionMap);

		affectedAmount += super.deleteByCondition(builder.getWhereClause(), builder.getParameters());

		return affectedAmount;
	}

	@Override
	public int upsertByDevAndCategoryId(List<CustomMonitorDataHour> chds) {
		if (Utils.isEmpty(chds)) {
			return 0;
		}

		for (CustomMonitorDataHour chd : chds) {
			// Entries that are null, or that lack a device id, category id or value list, are
			// skipped.
			if (null != chd && !Utils.isEmpty(chd.getDeviceId()) && !Utils.isEmpty(chd.getCategoryId())
					&& !Utils.isEmpty(chd.getValue())) {
				Map<Object[], Object> conditionMap = new HashMap<>();
				conditionMap.put(new String[] { "deviceId", "equal" }, chd.getDeviceId());
				conditionMap.put(new String[] { "categoryId", "equal" }, chd.getCategoryId());
				SqlConditionBuilder builder = new SqlConditionBuilder();
				builder.addConditions(conditionMap);
				String whereClause = builder.getWhereClause();
				Object[] parameters = builder.getParameters();
				String sql = " SELECT document FROM DView8_CustomMonitorData_Hour " + whereClause;
				List<CustomMonitorDataHour> lstCmh = super.executeQuery(new ArrayList<>(), sql, parameters);
				// The same field map is reused for every matching row. isMerge and createTime come
				// from the incoming entry, and value is replaced for each row just before that
				// row's update.
				Map<String, Object> field = new HashMap<>();
				field.put("isMerge", chd.isMerge());
				field.put("createTime", chd.getCreateTime());
				// When no row matches, nothing is written, so a new device and category pair is
				// not inserted. Each matching row keeps its stored documents and gains the
				// incoming ones it does not already contain by equals; for example, stored [a, b]
				// plus incoming [b, c] become [a, b, c].
				for (int i = 0; i < lstCmh.size(); i++) {
					CustomMonitorDataHour tmpCmh = lstCmh.get(i);
					List<Document> tmpDcList = tmpCmh.getValue();
					for (Document node : chd.getValue()) {
						if (!tmpDcList.contains(node)) {
							tmpDcList.add(node);
						}
					}
					field.put("value", tmpDcList);
					super.updateById(tmpCmh.getId(), field);
				}
			}
		}
		// The result is 0 however many rows were updated.
		return 0;

	}

	@Override
	public void removeByDeviceIds(List<String> deviceIds) {
		// Same as deleteByDeviceIds, but the count of deleted rows is discarded.
		this.deleteByDeviceIds(deviceIds);

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, N> void dataMerge(Date startDate, Date endDate, Date startCreateTime, Date endCreateTime,
			Class<T> externalClass, Class<N> objclass) {

		List<String> orderBy = Arrays.asList();
		// Rows are grouped by device, category and value name, and each group yields one pair of
		// minimum and maximum values.
		String groupByValue = "GROUP BY \"deviceId\", \"categoryId\", \"name\"";
		List<String> selectValue;
		// fetch as minValue or maxValue
		boolean isHourData = externalClass.equals(CustomMonitorDataHour.class);
		// For hour rows both extremes come from value.value. For any other class the lowest
		// value.minValue and highest value.maxValue are taken, and every value is cast to Decimal
		// so the comparison is numeric rather than textual.
		if (isHourData) {
			selectValue = Arrays.asList(" MAX(CAST( document->>\'value.value\' AS Decimal)) AS \"maxValue\",  "
					+ "MIN(CAST( document->>\'value.value\' AS Decimal)) AS \"minValue\",  "
					+ "document->>\'deviceId\' \"deviceId\" ,  document ->>\'categoryId\' \"categoryId\" ,  "
					+ "document ->>\'value.name\' \"name\" ");
		} else {
			selectValue = Arrays.asList(" MIN( CAST(document->>\'value.minValue\'"
					+ " AS Decimal)) \"minValue\" ," + "MAX( CAST(document->>\'value.maxValue\'"
					+ " AS Decimal)) \"maxValue\" ," + "document->>\'deviceId\' \"deviceId\" ,"
					+ "document->>\'categoryId\' \"categoryId\" ," + "document->>\'value.name\' \"name\" ");
		}

		// Both date ranges, both classes and the isHourData flag are passed on unchanged to the
		// base class, which runs the aggregation.
		super.dataMerge(selectValue, groupByValue, startDate, endDate, startCreateTime, endCreateTime, externalClass,
				objclass, isHourData);

	}

}
