/*
 * Declares storage for Credit documents outside DViewPersistenceRepository. It covers batch
 * insert, lookup by id or name, update, single and batch delete, migration cleanup, and paged and
 * counted search.
 */
package com.drarano.dview8.database.repository.credit;

import com.drarano.dview8.common.model.credit.Credit;

import java.util.List;
import java.util.Map;

/**
 * Storage of Credit documents.
 */
public interface SnmpCreditPersistence {

    void insertSnmpCredits(List<Credit> snmpCredits);

    Credit selectSnmpCreditById(String snmpCredentialId);

    List<Credit> selectAll();

    void deleteSnmpCreditById(String snmpCreditId);

    void updateSnmpCredit(Credit credit);

    void deleteSnmpCredits(List<String> snmpCreditIds);

    Credit selectSnmpCreditByName(String name);

    List<Credit> selectAllByname(String name);

    void removeMigrationData();

    /**
     * countCredit takes the same five filters but no page, size or sort, so it can total what this
     * method pages.
     */
    List<Credit> queryCreditByPage(String userId, String name, String authenticationType, String description, Boolean shard, Integer page, Integer pageSize, Map<String, String> sortMap);

    Long countCredit(String userId, String name, String authenticationType, String description, Boolean shard);

    /**
     * Overloads selectAll with an authentication string and varargs ids.
     */
    List<Credit> selectAll(String authenfication, String... ids);
}
