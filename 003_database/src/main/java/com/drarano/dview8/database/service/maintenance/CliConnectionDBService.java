/*
 * Saves, updates and deletes CLI connections in batches and reads them by user id or by id; update
 * and delete return an int.
 */
package com.drarano.dview8.database.service.maintenance;

import com.drarano.dview8.common.model.maintenance.CliConnection;

import java.util.List;

/**
 * Storage operations for CliConnection records.
 */
public interface CliConnectionDBService {

	void saveCliConnections(List<CliConnection> cliConnections);

	int updateCliConnections(List<CliConnection> cliConnections);

	int deleteCliConnections(List<String> ids);

	List<CliConnection> queryByUserId(String uid);

	CliConnection queryById(String id);
}
