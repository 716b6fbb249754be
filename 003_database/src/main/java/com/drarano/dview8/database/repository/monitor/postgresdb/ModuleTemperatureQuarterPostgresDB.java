/*
 * Reads and deletes ModuleTemperatureQuarter records stored as JSON documents in
 * DView8_ModuleTemperature_Quarter through the inherited DViewPersistencePostgresDB helpers. The
 * time-range read gathers optional device and createTime conditions, lets SqlConditionBuilder
 * render them as a WHERE clause with positional parameters, and returns documents ascending by
 * createTime text. Removal goes through the inherited createTime delete, or selects documents
 * whose deviceId matches a fixed regex and deletes each by id.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureQuarter;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureQuarterPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @Description : Monitor Manager 运维监控 ModuleTemperatureQuarter 数据持久层
 */
@Component
public class ModuleTemperatureQuarterPostgresDB extends DViewPersistencePostgresDB<ModuleTemperatureQuarter, String> implements ModuleTemperatureQuarterPersistence {
    
    @Override
    public void removeByDate(Date cycle) {
         super.deleteByCreateTime( cycle );
    }
    

	@Override
	public List<ModuleTemperatureQuarter> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		// Any null argument is skipped. The identity-hashed array keys let the lower and upper
		// createTime bounds coexist.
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

		// Sorting compares createTime strings, which matches chronological order only while all
		// values share this layout and offset.
		String sql = 
				" SELECT document FROM DView8_ModuleTemperature_Quarter "
				+ whereClause
				+ " ORDER BY document ->> 'createTime' ASC ";

		List<Object> fields = new ArrayList<>();
		List<ModuleTemperatureQuarter> list = executeQuery(fields, sql, joinValues);
		
		return list;
	}


	@Override
	public void removeMigrationData() {
		// Anchored, case-insensitive regex test on the deviceId text. The pattern is inline, so
		// nothing is bound.
		String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Quarter  WHERE document ->> 'deviceId' ~* "
                + "'^000000-.*?-000000$'" 
                ;

		List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureQuarter> temperatures = executeQuery(fields, sql);
        
        String id = null;
        // Every matching document triggers its own deleteById, one statement per row.
        for (ModuleTemperatureQuarter temperature : temperatures) {
        	id = temperature.getId();
        	super.deleteById(id);
        }
	}
}
