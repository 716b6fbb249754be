/*
 * Stores and retrieves ScheduleTaskInfo records in the DView8_ScheduleTaskInfo table, and the
 * inherited executeQuery maps each row's JSON document column back into the model. Most lookups
 * and deletions follow one pattern. Optional filters go into a map keyed by a {field, operator}
 * pair, and SqlConditionBuilder turns that map into a WHERE clause plus its positional parameters.
 * That clause is then appended to a fixed SELECT or passed to deleteByCondition. Plain inserts,
 * id-based reads, updates and deletes go straight to the inherited DViewPersistencePostgresDB
 * methods, and the two paging queries append the ordering and paging text from sqlSortString.
 */
package com.drarano.dview8.database.repository.schedule.postgresdb;

import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.schedule.ScheduleTaskPersistence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ScheduleTaskPostgresDB
	extends DViewPersistencePostgresDB<ScheduleTaskInfo, String>
	implements ScheduleTaskPersistence {
    
    @Override
    public void create(ScheduleTaskInfo model) {
	super.insert(model);
    }
    
    @Override
    public List<ScheduleTaskInfo> queryByScheduleId(String scheduleId,
	    String status) {
	// Each filter is added only when its argument is non-empty, so passing empty values widens the
	// query instead of matching empty fields.
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(scheduleId)) {
	    conditions.put(new String[]{"scheduleId", "equal"}, scheduleId);
	}
	if (!Utils.isEmpty(status)) {
	    conditions.put(new String[]{"status", "equal"}, status);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	
	return executeQuery(new ArrayList<ScheduleTaskInfo>(), sql, parameters);
    }
    
    @Override
    public long countByScheduleId(String scheduleId, String status) {
	// Uses the same filter rules as queryByScheduleId, so the count matches the rows that method
	// returns for the same arguments.
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(scheduleId)) {
	    conditions.put(new String[]{"scheduleId", "equal"}, scheduleId);
	}
	if (!Utils.isEmpty(status)) {
	    conditions.put(new String[]{"status", "equal"}, status);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	String sql = " SELECT count(*) FROM DView8_ScheduleTaskInfo " + where;
	return count(sql, parameters);
    }
    
    @Override
    public void deleteScheduleTasks(List<String> idList) {
	super.deleteAll(idList);
    }
    
    @Override
    public void creates(List<ScheduleTaskInfo> models) {
	super.batchInsert(models);
    }
    
    @Override
    public void updateScheculeTasks(List<ScheduleTaskInfo> models,
	    String... toBeupdatedProperties) {
	// An explicitly passed null array replaces each whole row via batchUpdateById. Calling with no
	// names at all gives an empty array, which takes the else branch and sends an empty property
	// map for every model.
	if (toBeupdatedProperties == null) {
	    super.batchUpdateById(models);
	} else {
	    for (ScheduleTaskInfo model : models) {
		// Models without an id are skipped because updateById needs the id to target the row.
		if (Utils.isEmpty(model.getId())) {
		    continue;
		}
		Map<String, Object> props = new HashMap<>();
		Object value = null;
		for (String propName : toBeupdatedProperties) {
		    if (propName != null) {
			try {
			    // getDeclaredField finds only fields declared on the model's own class, not
			    // inherited ones. A name that is not found, or whose read throws, is caught below
			    // and left out of props; for example, names {"status", "nosuch"} yield a map
			    // holding only status.
			    Field field = model.getClass()
				    .getDeclaredField(propName);
			    field.setAccessible(true);
			    value = field.get(model);
			    props.put(propName, value);
			} catch (Exception e) {}
		    }
		}
		super.updateById(model.getId(), props);
	    }
	}
    }
    
    @Override
    public void removeScheduleTasksByBusinessIds(List<String> businessIds) {
	
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(businessIds)) {
	    conditions.put(new String[]{"businessId", "in"}, businessIds);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	super.deleteByCondition(builder.getWhereClause(),
		builder.getParameters());
    }
    
    @Override
    public ScheduleTaskInfo queryByBusiness(String businessId,
	    String businessType) {
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(businessId)) {
	    conditions.put(new String[]{"businessId", "equal"}, businessId);
	}
	if (!Utils.isEmpty(businessType)) {
	    conditions.put(new String[]{"businessType", "equal"},
		    businessType);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	List<ScheduleTaskInfo> results = executeQuery(
		new ArrayList<ScheduleTaskInfo>(), sql, parameters);
	// When several rows match, the first row the database returns is used, and with no ORDER BY
	// which row that is, is not fixed.
	if (results.size() == 0) {
	    return null;
	}
	return results.get(0);
    }
    
    @Override
    public void updateScheculeTask(ScheduleTaskInfo updated) {
	// bean2Map converts the whole model, so every mapped property is written, unlike the selective
	// path in updateScheculeTasks.
	Map<String, Object> map = super.bean2Map(updated);
	super.updateById(updated.getId(), map);
    }
    
    @Override
    public List<ScheduleTaskInfo> queryAllBySpecificDate(String status) {
	Map<Object, Object> conditions = new HashMap<>();
	// This filter is always present and compares against the literal string "null"; status is
	// added only when non-empty.
	conditions.put(new String[]{"specificDate", "notEqual"}, "null");
	if (!Utils.isEmpty(status)) {
	    conditions.put(new String[]{"status", "equal"}, status);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	return executeQuery(new ArrayList<ScheduleTaskInfo>(), sql, parameters);
    }
    
    @Override
    public void deleteScheduleTask(String scheduleTaskId) {
	super.deleteById(scheduleTaskId);
    }
    
    @Override
    public PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByIds(
	    List<String> scheduleTaskIds, Integer pageNum, Integer pageSize,
	    Map<String, String> sortFields) {
	Map<Object, Object> conditions = new HashMap<>();
	conditions.put(new String[]{"id", "in"}, scheduleTaskIds);
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	// The default createTime DESC is put into the caller's own map, so the caller sees that entry
	// afterwards.
	if (Utils.isEmpty(sortFields)) {
	    sortFields.put("createTime", "DESC");
	}
	// sqlSortString builds the ordering and paging suffix that is appended after the WHERE clause.
	String pageSort = sqlSortString(sortFields, pageNum, pageSize);
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where
		+ pageSort;
	List<ScheduleTaskInfo> result = executeQuery(
		new ArrayList<ScheduleTaskInfo>(), sql, parameters);
	PageUtils<ScheduleTaskInfo> pageUtils = new PageUtils<>();
	// The total recorded is the number of rows on this page, since no separate count query is run.
	pageUtils.setTotal(result.size());
	pageUtils.setContent(result);
	return pageUtils;
    }
    
    @Override
    public void deleteScheduleTask(String businessId, String businessType) {
	Map<Object, Object> conditions = new HashMap<>();
	// These checks test for null rather than using Utils.isEmpty, so an empty string still becomes
	// an equality filter on that field.
	if (businessId != null) {
	    conditions.put(new String[]{"businessId", "equal"}, businessId);
	}
	if (businessType != null) {
	    conditions.put(new String[]{"businessType", "equal"},
		    businessType);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	super.deleteByCondition(builder.getWhereClause(),
		builder.getParameters());
    }
    
    @Override
    public PageUtils<ScheduleTaskInfo> pageScheduleTaskinfoByDeviceId(
	    String deviceId, Integer pageNum, Integer pageSize,
	    Map<String, String> sortFields) {
	if (Utils.isEmpty(sortFields)) {
	    sortFields.put("createTime", "DESC");
	}
	String pageSort = sqlSortString(sortFields, pageNum, pageSize);
	
	// With the PostgreSQL JDBC driver, ?? is sent as the jsonb ? operator, which is true when
	// deviceId is an element or key of the realtionDeviceIds field. The final ? is the only bound
	// parameter.
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo  WHERE document -> 'realtionDeviceIds' ?? ?"
		+ pageSort;
	List<ScheduleTaskInfo> result = executeQuery(
		new ArrayList<ScheduleTaskInfo>(), sql, deviceId);
	PageUtils<ScheduleTaskInfo> pageUtils = new PageUtils<>();
	pageUtils.setTotal(result.size());
	pageUtils.setContent(result);
	return pageUtils;
    }
    
    @Override
    public List<ScheduleTaskInfo> queryByIds(List<String> idList) {
	return selectAllByIds(idList);
    }
    
    @Override
    public void removeScheduleTasks(int numberToRetain) {
	super.deleteAndNumberToRetain(numberToRetain);
    }
    
    @Override
    public void removeScheduleTasks(List<String> scheduleTaskIds) {
	Map<Object, Object> conditions = new HashMap<>();
	conditions.put(new String[]{"id", "in"}, scheduleTaskIds);
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	super.deleteByCondition(builder.getWhereClause(),
		builder.getParameters());
    }
    
    @Override
    public List<ScheduleTaskInfo> queryAllScheduleByStatus(String status) {
	Map<Object, Object> conditions = new HashMap<>();
	// Like queryAllBySpecificDate, this always applies the scheduleId filter against the literal
	// string "null".
	conditions.put(new String[]{"scheduleId", "notEqual"}, "null");
	if (!Utils.isEmpty(status)) {
	    conditions.put(new String[]{"status", "equal"}, status);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	return executeQuery(new ArrayList<ScheduleTaskInfo>(), sql, parameters);
    }
    
    @Override
    public ScheduleTaskInfo queryById(String scheduleTaskId) {
	return selectById(scheduleTaskId);
    }
    
    @Override
    public List<ScheduleTaskInfo> queryByScheduleIds(List<String> scheduleIds) {
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(scheduleIds)) {
	    conditions.put(new String[]{"scheduleId", "in"}, scheduleIds);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	return executeQuery(new ArrayList<ScheduleTaskInfo>(), sql, parameters);
    }
    
    @Override
    public void removeMigrationData() {
	// ~* is a case-insensitive regex match, and this pattern selects ids that start with 000000-
	// and end with -000000. Matching rows are loaded first and then deleted one by one through
	// deleteById.
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
	List<ScheduleTaskInfo> result = executeQuery(
		new ArrayList<ScheduleTaskInfo>(), sql);
	for (ScheduleTaskInfo schedule : result) {
	    super.deleteById(schedule.getId());
	}
    }
    
    @Override
    public List<ScheduleTaskInfo> queryBy(String businessType, String status) {
	Map<Object, Object> conditions = new HashMap<>();
	if (!Utils.isEmpty(businessType)) {
	    conditions.put(new String[]{"businessType", "equal"},
		    businessType);
	}
	if (!Utils.isEmpty(status)) {
	    conditions.put(new String[]{"status", "equal"},status);
	}
	SqlConditionBuilder builder = new SqlConditionBuilder();
	builder.addConditions(conditions);
	String where = builder.getWhereClause();
	Object[] parameters = builder.getParameters();
	
	String sql = " SELECT document FROM DView8_ScheduleTaskInfo " + where;
	return executeQuery(new ArrayList<ScheduleTaskInfo>(), sql, parameters);
    }
    
    @Override
    public void removePoeSchedules(List<String> scheduleIds) {
	// Each schedule id runs its own select, followed by one delete per matching row.
	for (String scheduleId : scheduleIds) {
	    // the id pattern is bound as a parameter instead of being spliced into the SQL
	    String sql = " SELECT document FROM DView8_ScheduleTaskInfo  WHERE document ->> 'id' ~* ?";
	    // The bound text is scheduleId followed by '#', used as an unanchored case-insensitive
	    // regex, so any id containing that text matches. Regex metacharacters in scheduleId are
	    // interpreted as such.
	    List<ScheduleTaskInfo> result = executeQuery(
		    new ArrayList<ScheduleTaskInfo>(), sql, scheduleId + "#");
	    for (ScheduleTaskInfo schedule : result) {
		super.deleteById(schedule.getId());
	    }
	}
    }
}
