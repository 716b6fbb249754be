/*
 * Reads and deletes ModuleTemperatureWeek records stored as JSON documents in
 * DView8_ModuleTemperature_Week, using the inherited DViewPersistencePostgresDB helpers. The
 * time-range read builds its filter from whichever of device id, start and end are non-null.
 * SqlConditionBuilder renders that filter as a WHERE clause and parameters, and the documents come
 * back oldest first by createTime text. Deletion either relies on the inherited createTime delete
 * or finds documents whose deviceId matches a fixed regex and deletes them one by one.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureWeek;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureWeekPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @Description : Monitor Manager 运维监控 ModuleTemperatureWeek 数据持久层
 */
@Component
public class ModuleTemperatureWeekPostgresDB extends DViewPersistencePostgresDB<ModuleTemperatureWeek, String> implements ModuleTemperatureWeekPersistence {
    
    @Override
    public void removeByDate(Date cycle) {
         super.deleteByCreateTime(cycle);
    }

    @Override
    public List<ModuleTemperatureWeek> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // Null arguments contribute no condition. Array keys are compared by identity, so two
        // createTime keys never overwrite each other.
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

        // createTime is sorted as text, which equals time order only while stored values share one
        // layout and offset.
        String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Week "
                + whereClause
                + " ORDER BY document ->> 'createTime' ASC ";

        List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureWeek> list = executeQuery(fields, sql, joinValues);
        
        return list;
    }

	@Override
	public void removeMigrationData() {
		// Case-insensitive match of the deviceId text against a regex anchored at both ends; the
		// query takes no parameters.
		String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Week  WHERE document ->> 'deviceId' ~* "
                + "'^000000-.*?-000000$'" 
                ;

		List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureWeek> temperatures = executeQuery(fields, sql);
        
        String id = null;
        // The whole match list is loaded first, then each document is deleted with a separate
        // deleteById call.
        for (ModuleTemperatureWeek temperature : temperatures) {
        	id = temperature.getId();
        	super.deleteById(id);
        }
	}

    
}
