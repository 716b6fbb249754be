/*
 * Spring service over CliConnectionPersistence that saves, updates, deletes and looks up CLI
 * connection records. It skips save and update for empty batches, and update and delete return the
 * count reported by the repository.
 */
package com.drarano.dview8.database.service.maintenance.impl;

import com.drarano.dview8.common.model.maintenance.CliConnection;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.maintenance.CliConnectionPersistence;
import com.drarano.dview8.database.service.maintenance.CliConnectionDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CliConnectionDBServiceImpl implements CliConnectionDBService {

	@Autowired
	private CliConnectionPersistence cliConnectionPersistence;
	
	@Override
	public void saveCliConnections(List<CliConnection> cliConnections) {
		// An empty list returns before touching the repository.
		if(Utils.isEmpty(cliConnections)) {
			return;
		}
		cliConnectionPersistence.saveCliConnections(cliConnections);
	}

	@Override
	public int updateCliConnections(List<CliConnection> cliConnections) {
		if(Utils.isEmpty(cliConnections)) {
			// An empty batch reports zero updated rows without a repository call.
			return 0;
		}
		return cliConnectionPersistence.updateCliConnections(cliConnections);
	}

	@Override
	public int deleteCliConnections(List<String> ids) {
		return cliConnectionPersistence.deleteCliConnections(ids);
	}

	@Override
	public List<CliConnection> queryByUserId(String uid) {
		return cliConnectionPersistence.queryByUserId(uid);
	}

	@Override
	public CliConnection queryById(String id) {
		// The lookup by id returns the repository result as is, with no check on the id.
		return cliConnectionPersistence.queryById(id);
	}

}
