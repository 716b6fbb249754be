/*
 * Passes MailServerV reads and writes through to MailServerVPersistence. The lookup by org id and
 * the listing pass straight through, while the id lookup, writes and deletes check their argument
 * first.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.settings.MailServerVPersistence;
import com.drarano.dview8.database.service.settings.MailServerVDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for the older MailServerV settings, written like MailServerDBServiceImpl: inserts,
 * updates and deletes ignore null or empty arguments.
 */
@Service
public class MailServerVDBServiceImpl implements MailServerVDBService {

	/**
	 * Injected by Spring; every method delegates to this persistence object.
	 */
	@Autowired
	private MailServerVPersistence mailServerVPersistence;

	@Override
	public MailServerV queryMailServerById(String id) {
		// A null id returns null without reaching persistence; an empty id is not caught here.
		if (id == null) {
			return null;
		}
		return mailServerVPersistence.selectMailServerById(id);
	}

	@Override
	public MailServerV queryByOrgId(String orgId) {
		// orgId goes to persistence unchecked, so a null org id is handled however selectByOrgId
		// handles it.
		return mailServerVPersistence.selectByOrgId(orgId);
	}

	@Override
	public List<MailServerV> queryAll() {
		return mailServerVPersistence.queryAll();
	}

	@Override
	public void createMailServer(MailServerV mailServer) {
		if (mailServer != null) {
			mailServerVPersistence.insertMailServer(mailServer);
		}
	}

	@Override
	public void updateMailServer(MailServerV mailServer) {
		if (mailServer != null) {
			mailServerVPersistence.updateMailServer(mailServer);
		}
	}

	@Override
	public void deleteMailServerById(String id) {
		// Deletes check with Utils.isEmpty instead of the plain null check used for create and
		// update.
		if (!Utils.isEmpty(id)) {
			mailServerVPersistence.deleteMailServerById(id);
		}
	}

	@Override
	public void deleteMailServers(List<String> ids) {
		if (!Utils.isEmpty(ids)) {
			mailServerVPersistence.deleteMailServers(ids);
		}
	}
}
