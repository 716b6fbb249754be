/*
 * Handles deletion and lookup of weekly custom-monitor rows in the PostgreSQL table
 * DView8_CustomMonitorData_Week, where each row's data sits in a JSON document column. Conditions
 * are collected as {field, operator} keys with values. SqlConditionBuilder turns them into a WHERE
 * clause and parameter array, which are executed through the inherited deleteByCondition and
 * executeQuery. groupByDevAndCategoryId reads distinct device and category pairs with its own JDBC
 * statement and connection.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.CustomMonitorDataWeekPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CustomMonitorDataWeekPostgresDB extends DViewPersistencePostgresDB<CustomMonitorDataWeek, String> implements
		CustomMonitorDataWeekPersistence {
	
	@Override
	public void removeByDate(Date date) {
		// Delegates straight to the inherited create-time delete.
		super.deleteByCreateTime(date);
	}

	/**
	 * 按设备ID删除
	 */
	@Override
	public long deleteByDeviceIds(List<String> devIds) {
		// No ids means nothing to delete, so 0 is returned and no statement runs.
		if (Utils.isEmpty(devIds)) return 0;
		Map<String[], Object> dataMap = new HashMap<>();
		// A single in condition covers every listed device in one statement.
		dataMap.put(new String[]{"deviceId", "in"}, devIds);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(dataMap);
		return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}

	/**
	 * 按设备ID和分类ID删除
	 */
	@Override
	public long deleteByCategoryAndDevId(List<CustomMonitorDataWeek> dataWeekList) {
		// Accumulates the counts from one delete per usable entry.
		long count = 0;
		for (CustomMonitorDataWeek dataWeek : dataWeekList) {
			String devId = dataWeek.getDeviceId();
			String categoryId = dataWeek.getCategoryId();
			// An entry lacking either id contributes nothing. For example, entries (d1,c1) and
			// (d2,null) produce a single delete for d1/c1.
			if (Utils.isEmpty(devId) || Utils.isEmpty(categoryId)) continue;
			Map<String[], Object> dataMap = new HashMap<>();
			dataMap.put(new String[]{"deviceId", "equal"}, devId);
			dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
			SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
			sqlConditionBuilder.addConditions(dataMap);
			count += deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
		}
		return count;
	}

	@Override
	public List<CustomMonitorDataWeek> groupByDevAndCategoryId() {
		// Text extraction with ->> lets the pair be grouped. Each distinct device/category
		// combination appears once, ordered by deviceId descending.
		String selectSQL = " SELECT  document->>'deviceId' deviceId , document->>'categoryId' categoryId "+
				" FROM DView8_CustomMonitorData_Week  "+
				" GROUP BY deviceId ,categoryId  ORDER BY deviceId DESC ";
		List<CustomMonitorDataWeek> dataWeekList = new ArrayList<>();
		// All three JDBC resources are closed automatically in reverse order when the block exits.
		try (Connection connection = getPostgresConnectionObj().getConn();
			 Statement statement = connection.createStatement();
			 ResultSet resultSet = statement.executeQuery(selectSQL);) {
			while (resultSet.next()) {
				CustomMonitorDataWeek customMonitorDataWeek = new CustomMonitorDataWeek();
				customMonitorDataWeek.setDeviceId(resultSet.getString("deviceId"));
				customMonitorDataWeek.setCategoryId(resultSet.getString("categoryId"));
				dataWeekList.add(customMonitorDataWeek);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dataWeekList;
	}

	@Override
	public List<CustomMonitorDataWeek> queryByDevOrCategoryId(String devId, String categoryId) {
		// Null is returned, not an empty list, when no id is given.
		if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
		Map<String[], Object> dataMap = new HashMap<>();
		// Absent ids add no condition, so a lone device id matches all of that device's
		// categories.
		if (!Utils.isEmpty(devId)) dataMap.put(new String[]{"deviceId", "equal"}, devId);
		if (!Utils.isEmpty(categoryId)) dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(dataMap);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] params = sqlConditionBuilder.getParameters();
		String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Week " + sqlWhere;
		return executeQuery(new ArrayList<>(), sqlSelect, params);
	}

	@Override
	public CustomMonitorDataWeek queryByDevAndCategoryId(String devId, String categoryId) {
		// Only rejects the case where both ids are empty. A single empty id is still added as an
		// equal condition.
		if (Utils.isEmpty(devId) && Utils.isEmpty(categoryId)) return null;
		Map<String[], Object> dataMap = new HashMap<>();
		dataMap.put(new String[]{"deviceId", "equal"}, devId);
		dataMap.put(new String[]{"categoryId", "equal"}, categoryId);
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(dataMap);
		String sqlWhere = sqlConditionBuilder.getWhereClause();
		Object[] params = sqlConditionBuilder.getParameters();
		String sqlSelect = " SELECT document FROM DView8_CustomMonitorData_Week " + sqlWhere;
		List<CustomMonitorDataWeek> dataWeekList = executeQuery(new ArrayList<>(), sqlSelect, params);
		// Returns null when the result is empty, otherwise the first document.
		return Utils.isEmpty(dataWeekList) ? null : dataWeekList.get(0);
	}

	@Override
	public long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime) {
		if (Utils.isEmpty(categoryIds) && beforeTime == null) return 0;
		// Created per call since SimpleDateFormat is not thread-safe. Output carries milliseconds
		// and an offset such as +08:00 or Z.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> dataMap = new HashMap<>();
		if (!Utils.isEmpty(categoryIds)) dataMap.put(new String[]{"categoryId", "in"}, categoryIds);
		// The cutoff goes in as formatted text and is matched by the less operator against
		// createTime.
		if (beforeTime != null) dataMap.put(new String[]{"createTime", "less"}, simpleDateFormat.format(beforeTime));

		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(dataMap);
		return deleteByCondition(sqlConditionBuilder.getWhereClause(), sqlConditionBuilder.getParameters());
	}

	@Override
	public void removeByDeviceIds(List<String> devIds) {
		// Runs deleteByDeviceIds and ignores its count.
		deleteByDeviceIds(devIds);
	}
}
