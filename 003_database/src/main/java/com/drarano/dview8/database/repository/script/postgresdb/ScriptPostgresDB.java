/*
 * Persists Script records in DView8_Cfg_Script: insertOne delegates to the inherited insert, and
 * selectByPage reads one page of JSON documents.
 */
package com.drarano.dview8.database.repository.script.postgresdb;

import com.drarano.dview8.common.model.script.Script;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.script.ScriptPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ScriptPostgresDB
	extends DViewPersistencePostgresDB<Script, String>
	implements ScriptPersistence {

	@Override
	public void insertOne(Script script) {
		super.insert(script);
	}

	@Override
	public List<Script> selectByPage(Integer pageNo, Integer pageSize) {
		// An empty sort map is passed, so the suffix is built from pageNo and pageSize alone and
		// follows the table name directly, with no WHERE clause.
		String pageSort = sqlSortString(new HashMap<String, String>(), pageNo, pageSize);
		String sql = " SELECT document FROM DView8_Cfg_Script " + pageSort;
			return executeQuery(new ArrayList<Script>(), sql);
	}
}
