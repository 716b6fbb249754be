/*
 * Keeps Schedule documents in DView8_Schedule, with single and bulk inserts, id-based updates and
 * deletes, exact-name and id lookups, and a filtered, sorted, paged listing with a matching count.
 * The listing and its count build the same filter map from a sample Schedule, so a page and the
 * total agree; a change to one filter must be made in both. Where a user id is given, rows owned
 * by that user and rows owned by "PublicID" both match. removeMigrationData deletes by an id
 * pattern, one row at a time.
 */
package com.drarano.dview8.database.repository.schedule.postgresdb;

import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.schedule.SchedulePersistence;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SchedulePostgresDB extends DViewPersistencePostgresDB <Schedule, String> implements SchedulePersistence {

	@Override
	public void insertOne(Schedule schedule) {
		super.insert(schedule);
	}

	@Override
	public List<Schedule> selectWithPage(Integer pageNum, Integer pageSize, Map<String, String> sorter,Schedule schedule) {
		//分页
		if(Utils.isEmpty(sorter)) {
			// An empty sorter gets updateTime DESC written into the caller's own map, so the most
			// recently updated schedules come first.
			sorter.put("updateTime", "DESC");//默认排序
		}
		// sqlSortString turns the sort map, page number and page size into the tail appended after
		// the WHERE clause.
		String sortSql = sqlSortString(sorter,pageNum,pageSize);
		
		// A new formatter per call keeps it off shared state, since SimpleDateFormat is not
		// thread-safe; the pattern gives ISO 8601 text with milliseconds and zone offset.
		SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<>();
		if(schedule!=null) {
			if(schedule.getName()!=null) {
				// name is matched as a regex whenever it is non-null, even when empty, while an
				// empty description is skipped.
				conditions.put(new String[] {"name","regex"}, schedule.getName());
			}
			if(!Utils.isEmpty(schedule.getDescription())) {
				conditions.put(new String[] {"description","regex"}, schedule.getDescription());
			}
			
			if(schedule.getIsOpen()!=null) {
				conditions.put(new String[] {"isOpen","equal"}, schedule.getIsOpen());
			}
			if(schedule.getIsSinglePlan()!=null) {
				conditions.put(new String[] {"isSinglePlan","equal"}, schedule.getIsSinglePlan());
			}
			if(schedule.getPeriodicPlan()!=null) {
				PeriodicPlan periodicPlan = schedule.getPeriodicPlan();
				if(periodicPlan.getIsRange()!=null) {
					// The field string here carries a JSON path into periodicPlan and is passed to
					// SqlConditionBuilder as it stands.
					conditions.put(new String[] {"document -> 'periodicPlan',isRange","arrayEqual"}, periodicPlan.getIsRange());
				}
			}
			if(schedule.getExpirationTime()!=null) {
				// Expiration is matched at or after the given time and effective time at or before
				// it, so with both set to the same instant only schedules in force at that instant
				// match.
				conditions.put(new String[] {"expirationTime","greaterEqual"}, dateFormatISO.format(schedule.getExpirationTime()));
			}
			if(schedule.getEffectiveTime()!=null) {
				conditions.put(new String[] {"effectiveTime","lessEqual"}, dateFormatISO.format(schedule.getEffectiveTime()));
			}
			
			if(schedule.getUserId()!=null) {
				List<String> userIdList = Lists.newArrayList();
				userIdList.add(schedule.getUserId());
				userIdList.add("PublicID");
				// The list becomes an "in" filter, so the user's own schedules and public ones are
				// both returned.
				conditions.put(new String[] {"userId","in"}, userIdList);
			}
		}
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		
		String sql = " SELECT document FROM DView8_Schedule " + whereClause + sortSql;
		
		List<Schedule> resultList = executeQuery(new ArrayList<Schedule>(), sql,parameters);
		
		return resultList;
	}

	@Override
	public long countWithPage(Schedule schedule) {
		SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
        if(schedule!=null) {
        	if(schedule.getName()!=null) {
				conditions.put(new String[] {"name","regex"}, schedule.getName());
			}
			if(!Utils.isEmpty(schedule.getDescription())) {
				conditions.put(new String[] {"description","regex"}, schedule.getDescription());
			}
			
			if(schedule.getIsOpen()!=null) {
				conditions.put(new String[] {"isOpen","equal"}, schedule.getIsOpen());
			}
			if(schedule.getIsSinglePlan()!=null) {
				conditions.put(new String[] {"isSinglePlan","equal"}, schedule.getIsSinglePlan());
			}
			if(schedule.getPeriodicPlan()!=null) {
				PeriodicPlan periodicPlan = schedule.getPeriodicPlan();
				if(periodicPlan.getIsRange()!=null) {
					conditions.put(new String[] {"document -> 'periodicPlan',isRange","arrayEqual"}, periodicPlan.getIsRange());
				}
			}
			if(schedule.getExpirationTime()!=null) {
				conditions.put(new String[] {"expirationTime","greaterEqual"}, dateFormatISO.format(schedule.getExpirationTime()));
			}
			if(schedule.getEffectiveTime()!=null) {
				conditions.put(new String[] {"effectiveTime","lessEqual"}, dateFormatISO.format(schedule.getEffectiveTime()));
			}
			if(schedule.getUserId()!=null) {
				List<String> userIdList = Lists.newArrayList();
				userIdList.add(schedule.getUserId());
				userIdList.add("PublicID");
				conditions.put(new String[] {"userId","in"}, userIdList);
			}
        }
        
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		
		// There is no sort or paging here, so the count is the total across all pages for the same
		// filters as selectWithPage.
		String sql = " SELECT count(*) FROM DView8_Schedule " +whereClause;
		
		long count = count(sql,parameters);
		return count;
	}

	@Override
	public List<Schedule> queryAll() {
		return super.selectAll();
	}

	@Override
	public List<Schedule> queryByName(String name, String userId) {
		// "??" is the driver escape for jsonb "?", which matches a name stored as exactly this
		// string; the first bound value fills it.
		String sql = " SELECT document FROM DView8_Schedule  WHERE document -> 'name' ?? ?";
		List<Schedule> resultList;
		
		if(!Utils.isEmpty(userId)) {
			// The user id binds second, after the name, and public schedules match alongside the
			// user's own.
			sql +=" AND document ->> 'userId' IN ('PublicID' , ?)";
			resultList = executeQuery(new ArrayList<Schedule>(), sql, name,userId);
		}else {
			resultList = executeQuery(new ArrayList<Schedule>(), sql, name);
		}
		
		return resultList;
	}

	@Override
	public List<Schedule> queryByIds(List<String> ids) {
		Map<String[], Object> conditions = new HashMap<>();
		conditions.put(new String[] {"id","in"}, ids);
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		
		String sql = " SELECT document FROM DView8_Schedule "+ whereClause ;
		
		List<Schedule> resultList = executeQuery(new ArrayList<Schedule>(), sql,parameters);
		return resultList;
	}

	@Override
	public void removeMigrationData() {
		// ~* is a case-insensitive regex match, selecting ids that start with "000000-" and end
		// with "-000000".
		String sql = " SELECT document FROM DView8_Schedule  WHERE document ->> 'id' ~* '^000000-.*?-000000$'";
		List<Schedule> resultList = executeQuery(new ArrayList<Schedule>(),sql);
		for (Schedule schedule : resultList) {
			// Rows are deleted one at a time by id through the base class.
			super.deleteById(schedule.getId());
		}
	}

	@Override
	public void adds(List<Schedule> schedules) {
		this.batchInsert(schedules);
	}

	@Override
	public Schedule updateById(String scheduleId,Schedule schedule) {
		// This returns whatever the base updateById returns for the written field map.
		return super.updateById(scheduleId, super.bean2Map(schedule));
	}

	



}
