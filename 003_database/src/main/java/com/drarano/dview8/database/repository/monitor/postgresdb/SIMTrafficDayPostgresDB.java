/*
 * Keeps daily SIM traffic records in the DView8_SIMTraffic_Day table. It relies on base-class
 * calls for bulk insert, deletion by age or by device, and cleanup of migration rows. queryMonitor
 * builds optional device and createTime-range conditions with SqlConditionBuilder. It returns the
 * matching documents with no ORDER BY, so row order is whatever the database produces.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.SIMTrafficDayPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SIMTrafficDayPostgresDB extends DViewPersistencePostgresDB<SIMTrafficDay, String> implements SIMTrafficDayPersistence {
	@Override
	public void removeByDate(Date beforeTime) {
		// The cutoff is passed unchanged to the base class's createTime deletion.
		super.deleteByCreateTime(beforeTime);
	}

	@Override
	public void  adds(List<SIMTrafficDay> traffic) {
		// The whole list goes to the database in a single batchInsert call.
		super.batchInsert(traffic);
	}

	@Override
	public void removeMigrationData() {
		// deviceId is matched case-insensitively against the migration pattern, and each hit is
		// then deleted by its own id.
		List<SIMTrafficDay> result = executeQuery(new ArrayList<>(),
				" SELECT document FROM DView8_SIMTraffic_Day  WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$'");
		for (SIMTrafficDay item : result) {
			super.deleteById(item.getId());
		}
	}

	@Override
	public List<SIMTrafficDay> queryMonitor(String deviceId, Date startDate, Date endDate) {
		// A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
		// across threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		// Each of the three filters is added only when its argument is given; an empty deviceId
		// counts as absent.
		if(!Utils.isEmpty(deviceId)) {
			queryParams.put(new String[]{"deviceId", "equal"}, deviceId);
		}
		if (startDate != null) {
			// Both bounds are bound as formatted text with milliseconds and zone offset, not as
			// Date objects.
			queryParams.put(new String[]{"createTime", "greaterEqual"}, sdf.format(startDate));
		}
		if (endDate != null) {
			queryParams.put(new String[]{"createTime", "lessEqual"}, sdf.format(endDate));
		}

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);
		String whereClause = conditionBuilder.getWhereClause();
		Object[] parameters = conditionBuilder.getParameters();

		String cmd = " SELECT document FROM DView8_SIMTraffic_Day " + whereClause;
		return executeQuery(new ArrayList<>(), cmd, parameters);
	}

	@Override
	public long deleteByDeviceIds(List<String> deviceIds) {
		// A null or empty list returns 0 without running any SQL.
		if (Utils.isEmpty(deviceIds)) {
			return 0L;
		}

		//构造查询参数
		Map<String[], Object> queryParams = new HashMap<>();
		queryParams.put(new String[]{"deviceId", "in"}, deviceIds);

		//构建查询参数
		SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
		conditionBuilder.addConditions(queryParams);

		return deleteByCondition(conditionBuilder.getWhereClause(),
				conditionBuilder.getParameters());
	}
}
