/*
 * Declares storage for SmsServer records: single and list inserts, lookup and update of one
 * record, deletes of one id or a list of ids, and a full listing.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.SmsServer;

import java.util.List;

/**
 * Storage of SmsServer documents.
 */
public interface SmsServerPersistence {

	void insertSmsServers(List<SmsServer> smsServerList);

	SmsServer selectSmsServerById(String id);

	void updateSmsServer(SmsServer smsServer);

	void deleteSmsServer(String id);

	List<SmsServer> queryAll();

	void insertSmsServer(SmsServer smsServer);

	void deleteSmsServers(List<String> ids);
}
