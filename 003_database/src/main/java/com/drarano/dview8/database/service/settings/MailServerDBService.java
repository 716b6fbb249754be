/*
 * Declares storage calls for MailServer records: single and batch create, update, deletion by id
 * or ids, lookup by id or org id, listing and migration clean-up.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.MailServer;

import java.util.List;

/**
 * Storage operations for MailServer records.
 */
public interface MailServerDBService {

	void createMailServers(List<MailServer> t);

	void updateMailServer(MailServer t);

	void deleteMailServerById(String id);

	MailServer queryMailServerById(String id);

	List<MailServer> queryAll();

	MailServer queryByOrgId(String orgId);

	void createMailServer(MailServer mailServer);

	void removeMigrationData();

	void deleteMailServers(List<String> ids);
}
