/*
 * Stores and reads mail address records through the generic PostgreSQL persistence base class.
 * Each method hands its arguments to the matching base operation, typed to MailAddress with String
 * ids, so this class adds no SQL of its own.
 */
package com.drarano.dview8.database.repository.mail.postgresdb;

import com.drarano.dview8.common.model.basic.MailAddress;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.mail.MailAddressPersistence;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MailAddressPostgresDB extends DViewPersistencePostgresDB<MailAddress, String>
		implements MailAddressPersistence {

	@Override
	public void createMailAddresses(List<MailAddress> records) {
		// The whole list goes to the base class in one batch call, not one insert per record.
		super.batchInsert(records);

	}

	@Override
	public void updateMailAddress(MailAddress record) {
		// The record becomes a field map first because the base update works on a map of column
		// values, not on the bean.
		Map<String, Object> data = super.bean2Map(record);
		// The row to change is picked by the record's mailId, so that field must be set before
		// calling this.
		super.updateById(record.getMailId(), data);

	}

	@Override
	public void deleteMailAddress(String id) {
		super.deleteById(id);

	}

	@Override
	public MailAddress queryMailAddressById(String id) {
		return super.selectById(id);
	}

	@Override
	public List<MailAddress> queryAll() {
		return super.selectAll();
	}
}
