/*
 * Reads and deletes ModuleTemperatureHour records held as JSON documents in
 * DView8_ModuleTemperature_Hour through the inherited DViewPersistencePostgresDB helpers. Lookups
 * by one device, by a device list, and by device plus time range build SQL either inline or
 * through SqlConditionBuilder, and map rows with executeQuery. Deletion takes three routes: the
 * inherited createTime delete, one deleteByCondition for a device list, and select-then-deleteById
 * loops for one device or for ids matching a fixed regex. Unlike the other temperature tables, the
 * time-range read returns the newest documents first.
 */
package com.drarano.dview8.database.repository.monitor.postgresdb;

import com.drarano.dview8.common.model.monitor.ModuleTemperatureHour;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.monitor.ModuleTemperatureHourPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * @Description : Monitor Manager 运维监控 ModuleTemperatureHour 数据持久层
 */
@Component
public class ModuleTemperatureHourPostgresDB extends DViewPersistencePostgresDB<ModuleTemperatureHour, String> implements ModuleTemperatureHourPersistence {
    
    @Override
    public void removeByDate(Date cycle) {
         super.deleteByCreateTime(cycle);
    }

	@Override
	public ModuleTemperatureHour selectByDeviceId(String deviceId) {
		// ?? is the PostgreSQL JDBC escape for the jsonb ? operator, leaving the final ? as the
		// bind placeholder. On a string-valued deviceId the operator is true when the string
		// equals the argument.
		String sql = " SELECT document FROM DView8_ModuleTemperature_Hour  WHERE document -> 'deviceId' ?? ?";
		
		List<Object> fields = new ArrayList<>();
		List<ModuleTemperatureHour> datas = executeQuery(fields, sql, deviceId);
		
		// Only the first match is returned, and null when nothing matches. Without an ORDER BY,
		// which document comes first is not fixed when a device has several.
		if (datas.size() == 0) {
			return null;
		}
		
        return datas.get(0);
	}

	@Override
	public List<ModuleTemperatureHour> selectByDeviceIds(List<String> deviceIds) {
	    Map<String[], Object> conditions = new HashMap<>();
	    {
	        // The list goes in without an emptiness check, so null or empty input is left to
	        // SqlConditionBuilder.
	        conditions.put(new String[] {"deviceId", "in"}, deviceIds);
	    }

	    SqlConditionBuilder builder = new SqlConditionBuilder();
	    builder.addConditions(conditions);

	    String whereClause = builder.getWhereClause();
	    Object[] joinValues = builder.getParameters();

	    String sql = " SELECT document FROM DView8_ModuleTemperature_Hour " + whereClause;

	    List<Object> fields = new ArrayList<>();
	    return executeQuery(fields, sql, joinValues);
	}
    
    
    @Override
    public long deleteByDeviceId(String deviceId) {

    	// The count is the number of deleteById calls made, one per document found. For example,
    	// three hourly documents for the device give 3.
    	long count = 0;

    	String findDeviceId = 
    			" SELECT document FROM DView8_ModuleTemperature_Hour "
    			+ " WHERE document ->> 'deviceId' = ? "; 

    	List <Object> fields = new ArrayList<>();
    	List<ModuleTemperatureHour> temperatureDatas = executeQuery(fields, findDeviceId, deviceId);

    	for (ModuleTemperatureHour temperatureHour : temperatureDatas) {
    		super.deleteById(temperatureHour.getId());
    		count++;
    	}

    	return count;
    }

    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<String[], Object> conditions = new HashMap<>();
        {
            conditions.put(new String[] {"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);

        // The returned number comes directly from deleteByCondition in a single statement, unlike
        // the per-row loop in deleteByDeviceId.
        return deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    @Override
    public List<ModuleTemperatureHour> queryByDeviceId(String deviceId, Date startTime, Date endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" );

        Map<String[], Object> conditions = new HashMap<>();
        {
            // A null device id or bound drops its condition. Array keys keep both createTime
            // bounds as separate entries.
            if (deviceId != null) conditions.put( new String[] {"deviceId", "equal"}, deviceId );
            if (startTime != null) conditions.put(new String[] {"createTime", "greaterEqual"}, sdf.format(startTime));
            if (endTime != null) conditions.put(new String[] {"createTime", "lessEqual"}, sdf.format(endTime));
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);

        String whereClause = builder.getWhereClause();
        Object[] joinValues = builder.getParameters();

        // DESC puts the latest createTime text first, comparing strings, not timestamps.
        String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Hour "
                + whereClause
                + " ORDER BY document ->> 'createTime' DESC ";

        List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureHour> temperatureDatas = executeQuery(fields, sql, joinValues);

        return temperatureDatas;
    }

	@Override
	public void removeMigrationData() {
		// Same anchored, case-insensitive deviceId match as the other tables. Each matching
		// document is then removed by its own deleteById call.
		String sql = 
                " SELECT document FROM DView8_ModuleTemperature_Hour  WHERE document ->> 'deviceId' ~* "
                + "'^000000-.*?-000000$'" 
                ;

		List<Object> fields = new ArrayList<>();
        List<ModuleTemperatureHour> temperatures = executeQuery(fields, sql);
        
        String id = null;
        for (ModuleTemperatureHour temperature : temperatures) {
        	id = temperature.getId();
        	super.deleteById(id);
        }
	}
}
