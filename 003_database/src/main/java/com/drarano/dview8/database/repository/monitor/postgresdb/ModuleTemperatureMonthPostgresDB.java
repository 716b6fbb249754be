/*
 * Reads and deletes ModuleTemperatureMonth records stored as JSON documents in
 * DView8_ModuleTemperature_Month, using the inherited DViewPersistencePostgresDB helpers. The
 * time-range read turns optional device and createTime bounds into a WHERE clause and parameters
 * through SqlConditionBuilder, and returns documents ascending by createTime text. Deletion either
 * calls the inherited createTime delete or selects documents whose deviceId matches a fixed regex
 * and removes each one by id.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureMonth;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureMonthPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @Description : Monitor Manager 运维监控 ModuleTemperatureMonth 数据持久层
 */
@Component
public class ModuleTemperatureMonthPostgresDB extends DViewPersistencePostgresDB<ModuleTemperatureMonth, String> implements ModuleTemperatureMonthPersistence {
    
    @Override
    public void removeByDate(Date cycle) {
         super.deleteByCreateTime( cycle );
    }
    

	@Override
	public List<ModuleTemperatureMonth> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// Null arguments add no condition. Because array keys compare by identity, both createTime
		// entries survive in the map.
		Map<String[], Object> conditions = new HashMap<>();
		{
			if (deviceId != null) conditions.put(new String[] { "deviceId", "equal" }, deviceId);
			if (startTime != null) conditions.put(new String[] { "createTime", "greaterEqual" }, sdf.format(startTime));
			if (endTime != null) conditions.put(new String[] { "createTime", "lessEqual" }, sdf.format(endTime));
		}

		SqlConditionBuilder builder = new SqlConditionBuilder();
		builder.addConditions(conditions);

		String whereClause = builder.getWhereClause();
		Object[] joinValues = builder.getParameters();

		// Ascending order uses createTime as text, so it follows time order only when every stored
		// value has the same layout and offset.
		String sql = 
				" SELECT document FROM DView8_ModuleTemperature_Month "
				+ whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";

		List<Object> fields = new ArrayList<>();
		List<ModuleTemperatureMonth> list = executeQuery(fields, sql, joinValues);
		
		return list;
	}

	@Override
	public void removeMigrationData() {
		// ~* matches the deviceId text case-insensitively against a pattern anchored at both ends,
		// with no bound parameters.
		String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Month  WHERE document ->> 'deviceId' ~* "
                + "'^000000-.*?-000000$'" 
                ;

		List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureMonth> temperatures = executeQuery(fields, sql);
        
        String id = null;
        // Matches are removed one deleteById call at a time after the full list has been read.
        for (ModuleTemperatureMonth temperature : temperatures) {
        	id = temperature.getId();
        	super.deleteById(id);
        }
	}
}
