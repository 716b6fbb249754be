/*
 * Exposes account credit records to the rest of the program by forwarding every call, unchanged
 * and without checks, to the injected AccountCreditPersistence. Spring registers the class as a
 * service bean and fills that field by field injection before any method runs. It keeps no state
 * besides that reference, so null or empty arguments reach persistence exactly as given and any
 * exception from persistence propagates to the caller.
 */
package com.drarano.dview8.database.service.settings.impl;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.database.repository.settings.AccountCreditPersistence;
import com.drarano.dview8.database.service.settings.AccountCreditDBService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountCreditDBServiceImpl implements AccountCreditDBService {

	/**
	 * Injected by Spring; every method dereferences it, so the class works only as a
	 * container-managed bean, not when built with new.
	 */
	@Autowired
	private AccountCreditPersistence accountCreditPersistence;
	
	@Override
	public String queryAccountCreditByName(String orgId, String name){
		return accountCreditPersistence.queryAccountCreditByName(orgId, name);
	}

	@Override
	public void addAccountCredit(AccountCredit accountCredit) {
		accountCreditPersistence.addAccountCredit(accountCredit);
	}

	@Override
	public void updateAccountCredits(AccountCredit accountCredit) {
		accountCreditPersistence.updateAccountCredits(accountCredit);
	}

	@Override
	public void removeAccountCredits(List<String> ids) {
		accountCreditPersistence.removeAccountCredits(ids);
	}

	@Override
	public List<AccountCredit> listAccountCreditsByPage(String orgId,
			String userName, String realserverName, Boolean credited,
			String sortByCol, String sortByDir, Integer currentPage,
			Integer pageSize, Map<String, String> situation) {
		return accountCreditPersistence.listAccountCreditsByPage(orgId, userName, realserverName, credited, sortByCol, sortByDir, currentPage, pageSize, situation);
	}

	/**
	 * Takes the same org, real server, credited and sort arguments as the paged listing, but no
	 * page, page size or situation map.
	 */
	@Override
	public long countAccountCredit(String orgId, String userId,
			String realserverName, Boolean credited, String sortByCol,
			String sortByDir) {
		return accountCreditPersistence.countAccountCredit(orgId, userId, realserverName, credited, sortByCol, sortByDir);
	}

	@Override
	public AccountCredit queryAccountCreditById(String orgId, String id) {
		return accountCreditPersistence.queryAccountCreditById(orgId, id);
	}

	/**
	 * The varargs ids arrive as an array, empty when the caller passes none, and are handed on as
	 * is.
	 */
	@Override
	public List<AccountCredit> listAccountCredits(String orgId, String userId,
			String... ids) {
		return accountCreditPersistence.listAccountCredits(orgId, userId, ids);
	}

}
