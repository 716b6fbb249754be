package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.MailServerV;

import java.util.List;

/**
 * Storage operations for MailServerV records, used by the deprecated mail server calls.
 */
public interface MailServerVDBService {

	/**
	 * MailServerVDBServiceImpl returns null for a null id without querying.
	 */
	MailServerV queryMailServerById(String id);

	MailServerV queryByOrgId(String orgId);

	List<MailServerV> queryAll();

	void createMailServer(MailServerV mailServer);

	void updateMailServer(MailServerV mailServer);

	void deleteMailServerById(String id);

	void deleteMailServers(List<String> ids);
}
