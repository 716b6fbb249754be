/*
 * Persists CLI connection records held as JSON documents in table DView8_CliConnection. Batch
 * save, update, delete and lookup by id are passed to the generic PostgreSQL base class. Only the
 * per-user lookup builds its own SQL against the document column.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.maintenance.CliConnectionPersistence;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CliConnectionPostgresDB extends DViewPersistencePostgresDB<CliConnection, String>
		implements CliConnectionPersistence {

	@Override
	public void saveCliConnections(List<CliConnection> cliConnectionList) {
		super.batchInsert(cliConnectionList);
	}

	@Override
	public int updateCliConnections(List<CliConnection> cliConnectionList) {
		return super.batchUpdateById(cliConnectionList);
	}

	@Override
	public int deleteCliConnections(List<String> cliConnectionIdList) {
		return super.deleteAll(cliConnectionIdList);
	}

	@Override
	public List<CliConnection> queryByUserId(String userId) {
		// The trailing space matters: the ORDER BY fragment below starts with no space of its own.
		String query = " SELECT document FROM DView8_CliConnection ";

		if (!Utils.isEmpty(userId)) {
			// With the PostgreSQL JDBC driver, "??" is the escaped jsonb "?" operator, so the lone
			// "?" after it is the only bind parameter. The clause is added only when userId is not
			// empty; an empty value returns every user's connections.
			query += " WHERE document -> 'userId' ?? ? ";
		}
		// "->>" extracts the id as text, so the order is by string, not number: "9" comes before
		// "10".
		query += "ORDER BY  document ->> 'id' DESC";

		return this.executeQuery(new ArrayList<String>(), query, userId);

	}

	@Override
	public CliConnection queryById(String cliConnectionId) {

		return super.selectById(cliConnectionId);
	}

}
