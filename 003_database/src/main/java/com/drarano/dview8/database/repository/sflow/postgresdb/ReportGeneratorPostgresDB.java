/*
 * Stores and queries ReportGenerator records in the DView8_ReportSetting table through the
 * inherited PostgreSQL persistence base. The query methods build {field, operator} keyed condition
 * maps, render them with SqlConditionBuilder and run a SELECT on the document column. Several
 * write methods first select matching rows and then issue one updateById or deleteById per row, so
 * those writes are not atomic as a group. Time filters arrive as millisecond timestamps. The paged
 * and recurrent queries format them as ISO-8601 strings with a zone offset before they are
 * compared.
 */
package com.drarano.dview8.database.repository.sflow.postgresdb;

import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.sflow.ReportGeneratorPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ReportGeneratorPostgresDB extends DViewPersistencePostgresDB<ReportGenerator, String>
		implements ReportGeneratorPersistence {

	/**
	 * Builds optional filters from the DTO: a regex on reportName, IN lists for type and status,
	 * equality on frequency, recurrent, immediatelyExecute and creator, and inclusive time ranges.
	 * It then sorts and pages the result.
	 */
	@Override
	public List<ReportGenerator> queryReportGeneratorsByPage(ReportInDto reportInDto, Integer offset, Integer limit,
			Map<String, String> sort) {

		// The pattern gives millisecond precision, and XXX writes the offset as Z or as something
		// like +08:00. A new instance is made per call because SimpleDateFormat keeps mutable
		// state and is not thread-safe.
		@SuppressWarnings("deprecation")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		Map<String[], Object> conditions = new HashMap<>();
		if (null != reportInDto) {
			if (!Utils.isEmpty(reportInDto.getReportName()))
				conditions.put(new String[] { "reportName", "regex" }, reportInDto.getReportName());

			if (!Utils.isEmpty(reportInDto.getType()))
				conditions.put(new String[] { "type", "in" }, reportInDto.getType());

			if (!Utils.isEmpty(reportInDto.getStatus()))
				conditions.put(new String[] { "status", "in" }, reportInDto.getStatus());

			if (!Utils.isEmpty(reportInDto.getFrequency()))
				conditions.put(new String[] { "frequency", "equal" }, reportInDto.getFrequency());

			if (null != reportInDto.getRecurrent())
				conditions.put(new String[] { "recurrent", "equal" }, reportInDto.getRecurrent());

			if (null != reportInDto.getImmediatelyExecute())
				conditions.put(new String[] { "immediatelyExecute", "equal" }, reportInDto.getImmediatelyExecute());

			if (!Utils.isEmpty(reportInDto.getCreator()))
				conditions.put(new String[] { "creator", "equal" }, reportInDto.getCreator());

			// The greaterEqual and lessEqual bounds both use createTime, but their keys are
			// distinct arrays, so both stay in the map and together form an inclusive range.
			if (null != reportInDto.getStartTimeTamp())
				conditions.put(new String[] { "createTime", "greaterEqual" },
						sdf.format(new Date(reportInDto.getStartTimeTamp())));

			if (null != reportInDto.getEndTimeTamp())
				conditions.put(new String[] { "createTime", "lessEqual" },
						sdf.format(new Date(reportInDto.getEndTimeTamp())));

			if (null != reportInDto.getExecuteStartTimeTamp())
				conditions.put(new String[] { "nextExecuteTime", "greaterEqual" },
						sdf.format(new Date(reportInDto.getExecuteStartTimeTamp())));

			if (null != reportInDto.getExecuteEndTimeTamp())
				conditions.put(new String[] { "nextExecuteTime", "lessEqual" },
						sdf.format(new Date(reportInDto.getExecuteEndTimeTamp())));
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		// An empty sort map defaults to newest createTime first, and this puts the entry into the
		// caller's own map.
		if (Utils.isEmpty(sort))
			sort.put("createTime", "DESC");
		String sqlSort = sqlSortString(sort, offset, limit);

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql + sqlSort;
		List<ReportGenerator> list = this.executeQuery(new ArrayList<>(), sql, params);
		return list;
	}

	@Override
	public void removeReportGenerators(List<String> generatorIds) {
		super.deleteAll(generatorIds);
	}

	@Override
	public ReportGenerator queryReportGeneratorById(String generatorId) {
		return super.selectById(generatorId);
	}

	@Override
	public void createReportGenerators(List<ReportGenerator> reportGenerators) {
		super.batchInsert(reportGenerators);
	}

	/**
	 * Equality on reportName when one is given. The column varargs are copied into a list for
	 * executeQuery, and with no columns the list is empty.
	 */
	@Override
	public List<ReportGenerator> queryAllByReportGenerator(ReportGenerator reportGenerator, String... columns) {
		Map<String[], Object> conditions = new HashMap<>();
		if (null != reportGenerator && !Utils.isEmpty(reportGenerator.getReportName()))
			conditions.put(new String[] { "reportName", "equal" }, reportGenerator.getReportName());

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		List<String> cs = new ArrayList<>();
		for (String column : columns) {
			cs.add(column);
		}

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(cs, sql, params);
		return list;
	}

	/**
	 * Each generator is rewritten field by field from bean2Map, keyed by its generatorId.
	 */
	@Override
	public void updateReportGenerators(List<ReportGenerator> reportGenerator) {
		for (ReportGenerator generator : reportGenerator) {
			Map<String, Object> updateParams = super.bean2Map(generator);
			super.updateById(generator.getGeneratorId(), updateParams);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Long queryCount(ReportInDto reportInDto) {
		Map<String[], Object> conditions = new HashMap<>();
		if (null != reportInDto) {
			if (!Utils.isEmpty(reportInDto.getReportName()))
				conditions.put(new String[] { "reportName", "regex" }, reportInDto.getReportName());

			if (!Utils.isEmpty(reportInDto.getType()))
				conditions.put(new String[] { "type", "in" }, reportInDto.getType());

			if (!Utils.isEmpty(reportInDto.getStatus()))
				conditions.put(new String[] { "status", "in" }, reportInDto.getStatus());

			if (!Utils.isEmpty(reportInDto.getFrequency()))
				conditions.put(new String[] { "frequency", "equal" }, reportInDto.getFrequency());

			if (null != reportInDto.getRecurrent())
				conditions.put(new String[] { "recurrent", "equal" }, reportInDto.getRecurrent());

			if (null != reportInDto.getImmediatelyExecute())
				conditions.put(new String[] { "immediatelyExecute", "equal" }, reportInDto.getImmediatelyExecute());

			if (!Utils.isEmpty(reportInDto.getCreator()))
				conditions.put(new String[] { "creator", "equal" }, reportInDto.getCreator());

			// Unlike queryReportGeneratorsByPage, the time bounds here are passed as Date objects
			// rather than formatted strings.
			if (null != reportInDto.getStartTimeTamp())
				conditions.put(new String[] { "createTime", "greaterEqual" }, new Date(reportInDto.getStartTimeTamp()));

			if (null != reportInDto.getEndTimeTamp())
				conditions.put(new String[] { "createTime", "lessEqual" }, new Date(reportInDto.getEndTimeTamp()));

			if (null != reportInDto.getExecuteStartTimeTamp())
				conditions.put(new String[] { "nextExecuteTime", "greaterEqual" },
						new Date(reportInDto.getExecuteStartTimeTamp()));

			if (null != reportInDto.getExecuteEndTimeTamp())
				conditions.put(new String[] { "nextExecuteTime", "lessEqual" },
						new Date(reportInDto.getExecuteEndTimeTamp()));
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		Long count = this.count(" SELECT count(*) FROM DView8_ReportSetting " + whereSql, params);
		return count;
	}

	/**
	 * A null name drops the condition. The first row is returned, or null when nothing matches.
	 */
	@Override
	public ReportGenerator queryReportGeneratorByName(String reportName, String... columns) {
		Map<String[], Object> conditions = new HashMap<>();
		if (null != reportName)
			conditions.put(new String[] { "reportName", "equal" }, reportName);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		List<String> cs = new ArrayList<>();
		for (String column : columns) {
			cs.add(column);
		}

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(cs, sql, params);
		if (list.size() == 0)
			return null;
		return list.get(0);
	}

	/**
	 * Returns true if at least one row is recurrent, has a status other than 5 and, when
	 * scheduleId is not null, has that scheduleId.
	 */
	@Override
	public boolean queryByScheduleId(String scheduleId) {
		Map<String[], Object> conditions = new HashMap<>();

		if (null != scheduleId)
			conditions.put(new String[] { "scheduleId", "equal" }, scheduleId);
		conditions.put(new String[] { "recurrent", "equal" }, true);
		conditions.put(new String[] { "status", "notEqual" }, 5);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(new ArrayList<>(), sql, params);
		if (list.size() == 0)
			return false;
		return true;
	}

	@Override
	public void removeMigrationData() {
		// The ~* operator is PostgreSQL's case-insensitive regex match. It selects generatorIds
		// that begin with "000000-" and end with "-000000", and each one is then deleted on its
		// own.
		String sql = " SELECT document FROM DView8_ReportSetting "
				+ " WHERE document ->> 'generatorId' ~* '^000000-.*?-000000$'";
		List<ReportGenerator> list = this.executeQuery(new ArrayList<>(), sql);
		for (ReportGenerator reportGenerator : list) {
			super.deleteById(reportGenerator.getGeneratorId());
		}
	}

	/**
	 * Collects the generatorId of each row created by the user. An empty username adds no filter.
	 */
	@Override
	public List<String> queryReportGeneratorIds(String username) {
		Map<String[], Object> conditions = new HashMap<>();
		if (!Utils.isEmpty(username))
			conditions.put(new String[] { "creator", "equal" }, username);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(new ArrayList<>(), sql, params);
		List<String> reportGeneratorIds = new ArrayList<>();
		for (ReportGenerator reportGenerator : list) {
			reportGeneratorIds.add(reportGenerator.getGeneratorId());
		}
		return reportGeneratorIds;
	}

	/**
	 * Always requires immediatelyExecute to be false and status not equal to 5. When device ids
	 * are given, it also requires the deviceIds text to match at least one of them.
	 */
	@Override
	public List<ReportGenerator> queryReportGeneratorsByDeviceIds(List<String> deviceIds, String... columns) {
		Map<String[], Object> conditions = new HashMap<>();

		conditions.put(new String[] { "immediatelyExecute", "equal" }, false);
		conditions.put(new String[] { "status", "notEqual" }, 5);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String deviceIdSql = "";
		if (!Utils.isEmpty(deviceIds)) {
			for (int i = 0; i < deviceIds.size(); i++) {
				// quotes are doubled so a device id cannot end the SQL string literal
				deviceIdSql += "OR document ->> 'deviceIds' ~* '" + String.valueOf(deviceIds.get(i)).replace("'", "''")
						+ "' ";
			}
			// For ids a and b the loop builds "OR …'a' OR …'b' ". substring(2) cuts off the
			// leading "OR", and the OR group is then attached with AND after the fixed conditions.
			deviceIdSql = "AND (" + deviceIdSql.substring(2) + ")";
		}

		List<String> cs = new ArrayList<>();
		for (String column : columns) {
			cs.add(column);
		}

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql + deviceIdSql;

		List<ReportGenerator> list = this.executeQuery(cs, sql, params);
		return list;
	}

	/**
	 * Removes every generator whose creator is in the list, in one deleteByCondition call.
	 */
	@Override
	public void removeReportGeneratorsByUserNames(List<String> userNames) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] { "creator", "in" }, userNames);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		super.deleteByCondition(builder.getWhereClause(), builder.getParameters());

	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateReportGeneratorFields(List<ReportGenerator> reportGenerators, String field) {
		// A field equal to "deviceId" in any letter case updates deviceIds. Only an exact
		// "nextExecuteTime" updates that time, formatted as in the paged query. Any other field
		// leaves the map empty, and updateById still runs for each generator.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		for (ReportGenerator reportGenerator : reportGenerators) {
			Map<String, Object> updateParams = new HashMap<>();
			if ("deviceId".equalsIgnoreCase(field)) {
				updateParams.put("deviceIds", reportGenerator.getDeviceIds());
			}
			if ("nextExecuteTime".equals(field)) {
				updateParams.put("nextExecuteTime", sdf.format(reportGenerator.getNextExecuteTime()));
			}
			super.updateById(reportGenerator.getGeneratorId(), updateParams);
		}
	}

	/**
	 * Selects rows whose status matches the character '5' and that are not recurrent, optionally
	 * limited to the given ids, and sets each row's status to the string "6". An empty id list
	 * applies this to every such row.
	 */
	@Override
	public void updateReportGeneratorsByIds(List<String> ids) {

		Map<String[], Object> conditions = new HashMap<>();

		if (!Utils.isEmpty(ids))
			conditions.put(new String[] { "generatorId", "in" }, ids);
		conditions.put(new String[] { "status", "equal" }, '5');
		conditions.put(new String[] { "recurrent", "notEqual" }, true);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(new ArrayList<>(), sql, params);
		if (list.size() == 0) {
			return;
		}

		for (ReportGenerator reportGenerator : list) {
			Map<String, Object> updateParam = new HashMap<>();
			updateParam.put("status", "6");
			super.updateById(reportGenerator.getGeneratorId(), updateParam);
		}

	}

	/**
	 * Finds recurrent generators whose status is not "5" and, when a time is given, whose
	 * nextExecuteTime is at or before it. The time is formatted with the same pattern used
	 * elsewhere, so the comparison runs against strings stored in that format.
	 */
	@Override
	public List<ReportGenerator> queryRecurrentReports(Date nextExecuteTime, String... columns) {
		@SuppressWarnings("deprecation")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();

		if (null != nextExecuteTime)
			conditions.put(new String[] { "nextExecuteTime", "lessEqual" }, sdf.format(nextExecuteTime));
		conditions.put(new String[] { "status", "notEqual" }, "5");
		conditions.put(new String[] { "recurrent", "equal" }, true);

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);
		String whereSql = builder.getWhereClause();
		Object[] params = builder.getParameters();

		List<String> cs = new ArrayList<>();
		for (String column : columns) {
			cs.add(column);
		}
		String sql = " SELECT document FROM DView8_ReportSetting " + whereSql;
		List<ReportGenerator> list = this.executeQuery(cs, sql, params);
		return list;
	}

}
