/*
 * Keeps ScheduleRange documents in DView8_ScheduleRange, with inserts, id updates and lookups,
 * exact-name search, and a filtered, sorted, paged listing with a count. Filters arrive as a map
 * keyed by field name. queryWithPage and countWithPage read the same keys, so both must change
 * together. A "userId" entry widens the match to that user's ranges and to those owned by
 * "PublicID".
 */
package com.drarano.dview8.database.repository.schedule.postgresdb;

import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.schedule.ScheduleRangePersistence;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ScheduleRangePostgresDB extends DViewPersistencePostgresDB <ScheduleRange, String>  implements ScheduleRangePersistence {

	@Override
	public void insertOne(ScheduleRange scheduleRange) {
		super.insert(scheduleRange);
	}

	@Override
	public List<ScheduleRange> queryByName(String name,String userId) {
		
		// The name is matched with jsonb "?" through the "??" escape, so it must equal the stored
		// string; a non-empty userId binds second and also admits public ranges.
		String sql = " SELECT document FROM DView8_ScheduleRange  WHERE document -> 'name' ?? ?";
		List<ScheduleRange> resultList;
		if(!Utils.isEmpty(userId)) {
			sql +=" AND document ->> 'userId' IN ('PublicID' , ?)";
			resultList = executeQuery(new ArrayList<ScheduleRange>(), sql, name,userId);
		}else {
			resultList = executeQuery(new ArrayList<ScheduleRange>(), sql, name);
		}
		
		return resultList;
	}


	@Override
	public List<ScheduleRange> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> sortMap,Map<String,Object> filterMap) {
		//分页
		if(Utils.isEmpty(sortMap)) {
			// As in the schedule listing, an empty sort map gets updateTime DESC put into the
			// caller's map, so the most recently updated ranges come first.
			sortMap.put("updateTime", "DESC");//默认排序
		}
		String sortSql = sqlSortString(sortMap,pageNum,pageSize);
		
		SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		
		Map<String[], Object> conditions = new HashMap<>();
		// A null or empty filter map adds no conditions, so every range is listed, one page at a
		// time.
		if(!Utils.isEmpty(filterMap)) {
			if(filterMap.get("name")!=null) {
				conditions.put(new String[] {"name","regex"}, filterMap.get("name"));
			}
			if(filterMap.get("expirationTime")!=null) {
				// Format.format takes an Object, so these entries must be a Date or a Number of
				// epoch milliseconds; anything else throws IllegalArgumentException.
				conditions.put(new String[] {"expirationTime","greaterEqual"}, dateFormatISO.format(filterMap.get("expirationTime")));
			}
			if(filterMap.get("effectiveTime")!=null) {
				conditions.put(new String[] {"effectiveTime","lessEqual"}, dateFormatISO.format(filterMap.get("effectiveTime")));
			}
			if(filterMap.get("ids")!=null) {
				// The ids value goes to the "in" condition as the caller put it in the map, with
				// no check of its type or size.
				Object ids = filterMap.get("ids");
				conditions.put(new String[] {"id","in"}, ids);
			}
			if(filterMap.get("description")!=null) {
				conditions.put(new String[] {"description","regex"}, filterMap.get("description"));
			}
			if(filterMap.get("userId")!=null) {
				// The cast means "userId" must hold a String; Lists.newArrayList returns a
				// modifiable list, so "PublicID" can be appended, giving for example ["u1",
				// "PublicID"].
				List<String> userIdList = Lists.newArrayList((String)filterMap.get("userId"));
				userIdList.add("PublicID");
				conditions.put(new String[] {"userId","in"}, userIdList);
			}
		}
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		
		String sql = " SELECT document FROM DView8_ScheduleRange " + whereClause + sortSql;
		
		List<ScheduleRange> resultList = executeQuery(new ArrayList<ScheduleRange>(), sql,parameters);
		
		return resultList;
		
	}

	@Override
	public long countWithPage(Map<String, Object> filterMap) {
		SimpleDateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Map<String[], Object> conditions = new HashMap<>();
        if(!Utils.isEmpty(filterMap)) {
            if(filterMap.get("name")!=null) {
				conditions.put(new String[] {"name","regex"}, filterMap.get("name"));
			}
			if(filterMap.get("expirationTime")!=null) {
				conditions.put(new String[] {"expirationTime","greaterEqual"}, dateFormatISO.format(filterMap.get("expirationTime")));
			}
			if(filterMap.get("effectiveTime")!=null) {
				conditions.put(new String[] {"effectiveTime","lessEqual"}, dateFormatISO.format(filterMap.get("effectiveTime")));
			}
			if(filterMap.get("ids")!=null) {
				conditions.put(new String[] {"id","in"}, filterMap.get("ids"));
			}
			if(filterMap.get("description")!=null) {
				conditions.put(new String[] {"description","regex"}, filterMap.get("description"));
			}
			if(filterMap.get("userId")!=null) {
				List<String> userIdList = Lists.newArrayList((String)filterMap.get("userId"));
				userIdList.add("PublicID");
				conditions.put(new String[] {"userId","in"}, userIdList);
			}
        }
		
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		// This counts all rows matching the same filters as queryWithPage, with no sort or paging,
		// giving the total behind the pages.
		String sql = " SELECT count(*) FROM DView8_ScheduleRange " + whereClause;
		long count = count(sql,parameters);
		return count;
	}

	@Override
	public List<ScheduleRange> queryAll() {
		return super.selectAll();
	}

	@Override
	public void modifyById(String scheduleRangeId, ScheduleRange scheduleRange) {
		// The row is found by scheduleRangeId, not by the bean's own id, and is written with the
		// field map bean2Map builds from the range.
		super.updateById(scheduleRangeId, super.bean2Map(scheduleRange));
	}


	@Override
	public ScheduleRange queryById(String scheduleRangeId) {
		return super.selectById(scheduleRangeId);
	}

	@Override
	public List<ScheduleRange> queryByIds(List<String> ids) {
		Map<String[], Object> conditions = new HashMap<>();
		// A null or empty id list names no range, so none is returned.
		if(!Utils.isEmpty(ids)) {
			conditions.put(new String[] {"id","in"}, ids);
		} else {
			return new ArrayList<ScheduleRange>();
		}
		
		SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
		sqlConditionBuilder.addConditions(conditions);
		
		String whereClause = sqlConditionBuilder.getWhereClause();
		Object[] parameters = sqlConditionBuilder.getParameters();
		
		String sql = " SELECT document FROM DView8_ScheduleRange "+ whereClause ;
		
		List<ScheduleRange> resultList = executeQuery(new ArrayList<ScheduleRange>(), sql,parameters);
		return resultList;
	}

	



}
