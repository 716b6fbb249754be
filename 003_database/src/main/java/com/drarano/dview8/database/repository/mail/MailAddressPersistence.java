/*
 * Declares MailAddress operations: batch creation, single update, delete by id, and lookup by id
 * or of all records.
 */
package com.drarano.dview8.database.repository.mail;

import com.drarano.dview8.common.model.basic.MailAddress;

import java.util.List;

/**
 * Storage of MailAddress documents.
 */
public interface MailAddressPersistence {

	void createMailAddresses(List<MailAddress> records);

	void updateMailAddress(MailAddress record);

	void deleteMailAddress(String id);

	MailAddress queryMailAddressById(String id);

	List<MailAddress> queryAll();
}
