/*
 * Looks up a TimeSetting by name in DView8_TimeSetting and returns its value, or 0 when no row is
 * found or the first result is null.
 */
package com.drarano.dview8.database.repository.setting.postgresdb;

import com.drarano.dview8.common.model.setting.TimeSetting;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.setting.TimeSettingPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TimeSettingPostgresDB
	extends DViewPersistencePostgresDB<TimeSetting, String>		
	implements TimeSettingPersistence {
	@Override
	public Long selectByName(String name) {
		// With the PostgreSQL JDBC driver, ?? reaches the database as the jsonb ? operator, which
		// for a string name field is true when it equals the bound name.
		String sql = " SELECT document FROM DView8_TimeSetting  WHERE document -> 'name' ?? ? ";
		List<TimeSetting> result = executeQuery(
			new ArrayList<TimeSetting>(), sql, name);
		if(result.size() == 0) {
			return 0L;
		}
		if(result.get(0) == null) {
			return 0L;
		}
		return result.get(0).getValue();
	}
}
