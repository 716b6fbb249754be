/*
 * Manages mail address records: batch create, single update, delete and lookup by id, and a full
 * listing.
 */
package com.drarano.dview8.database.service.mail;

import com.drarano.dview8.common.model.basic.MailAddress;

import java.util.List;

/**
 * Storage operations for MailAddress records.
 */
public interface MailAddressDBService {

	void createMailAddresses(List<MailAddress> mailAddresses);

	void updateMailAddress(MailAddress mailAddress);

	void daleteMailAddress(String id);

	MailAddress queryMailAddressById(String id);

	List<MailAddress> queryAll();
}
