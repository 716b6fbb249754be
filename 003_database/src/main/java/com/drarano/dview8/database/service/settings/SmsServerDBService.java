/*
 * Declares single and batch create, update, deletion by id or ids, lookup by id and listing for
 * SmsServer records.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.SmsServer;

import java.util.List;

/**
 * Storage operations for SmsServer records.
 */
public interface SmsServerDBService {

	void createSmsServers(List<SmsServer> t);

	void updateSmsServer(SmsServer t);

	void deleteSmsServer(String id);

	List<SmsServer> queryAll();

	SmsServer querySmsServerById(String id);

	void createSmsServer(SmsServer smsServer);

	void deleteSmsServers(List<String> ids);
}
