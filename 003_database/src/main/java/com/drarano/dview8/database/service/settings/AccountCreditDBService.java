/*
 * Declares storage calls for AccountCredit records scoped by org id: add, update, removal by ids,
 * lookup by id or name, listing, and paged listing with a count.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.credit.AccountCredit;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for AccountCredit records.
 */
public interface AccountCreditDBService {

	String queryAccountCreditByName(String orgId, String name);

	void addAccountCredit(AccountCredit accountCredit);

	void updateAccountCredits(AccountCredit accountCredit);

	void removeAccountCredits(List<String> ids);

	/**
	 * The paged list takes a user name and a situation map that the count does not, while the
	 * count takes a userId in that place.
	 */
	List<AccountCredit> listAccountCreditsByPage(String orgId, String userName, String realserverName, Boolean credited, String sortByCol, String sortByDir, Integer currentPage, Integer pageSize, Map<String, String> situation);

	long countAccountCredit(String orgId, String userId, String realserverName, Boolean credited, String sortByCol, String sortByDir);

	AccountCredit queryAccountCreditById(String orgId, String id);

	List<AccountCredit> listAccountCredits(String orgId, String userId, String... ids);
}
