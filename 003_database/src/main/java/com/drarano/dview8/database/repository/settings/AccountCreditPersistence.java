/*
 * Declares AccountCredit storage without the shared repository. It has single add and update,
 * removal by an id list, a paged listing with a count over the same six filter parameters, and
 * lookups by name or id together with a type.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.credit.AccountCredit;

import java.util.List;
import java.util.Map;

/**
 * Storage of AccountCredit documents.
 */
public interface AccountCreditPersistence {

    /**
     * Returns a String rather than an AccountCredit, so the caller gets one value and not the
     * whole record.
     */
    String queryAccountCreditByName(String name, String type);

    void addAccountCredit(AccountCredit credit);

    void updateAccountCredits(AccountCredit credit);

    void removeAccountCredits(List<String> idList);

    /**
     * The first six parameters match countAccountCredit in order, so a page and its total are
     * requested by repeating them, and shard is a boxed Boolean that may be null.
     */
    List<AccountCredit> listAccountCreditsByPage(String name, String type, String domain, Boolean shard, String description, String userId, Integer pageIndex, Integer pageSize, Map<String, String> sorts);

    long countAccountCredit(String name, String type, String domain, Boolean shard, String description, String userId);

    AccountCredit queryAccountCreditById(String idOrName, String type);

    List<AccountCredit> listAccountCredits(String type, String userId, String... other);
}
