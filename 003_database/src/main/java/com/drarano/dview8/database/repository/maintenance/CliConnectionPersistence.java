/*
 * Declares CliConnection operations: batch save, batch update and batch delete (the last two
 * return an int), and lookups by user id or by connection id.
 */
package com.drarano.dview8.database.repository.maintenance;

import com.drarano.dview8.common.model.maintenance.CliConnection;

import java.util.List;

/**
 * Storage of CliConnection documents.
 */
public interface CliConnectionPersistence {

	void saveCliConnections(List<CliConnection> cliConnectionList);

	int updateCliConnections(List<CliConnection> cliConnectionList);

	int deleteCliConnections(List<String> cliConnectionIdList);

	List<CliConnection> queryByUserId(String userId);

	CliConnection queryById(String cliConnectionId);
}
