/*
 * Declares the storage contract for ActiveDirectory records: single create and update, removal by
 * id list, lookups by id or by name, domain, port and org id, a paged form of that lookup with its
 * count, and listing all with or without an org id.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.ActiveDirectory;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for ActiveDirectory records.
 */
public interface ActiveDirectoryDBService {

    void createActiveDirectory(ActiveDirectory activeDirectory);

    void updateActiveDirectory(ActiveDirectory activeDirectory);

    List<ActiveDirectory> queryAll();

    ActiveDirectory queryById(String id);

    /**
     * Returns one record for name, domain, port and org id; the overload below adds page, size and
     * a sort map and returns a list.
     */
    ActiveDirectory queryActiveDirectory(String name, String domain, Integer port, String orgId);

    List<ActiveDirectory> queryActiveDirectory(String name, String domain, Integer port, String orgId, Integer page, Integer size, Map<String, String> sort);

    /**
     * Takes the same four filters as the queryActiveDirectory overloads and returns a Long.
     */
    Long countActiveDirectory(String name, String domain, Integer port, String orgId);

    void removeActiveDirectoryByIds(List<String> ids);

    /**
     * Overloads queryAll with an org id; the no-argument queryAll takes no filter.
     */
    List<ActiveDirectory> queryAll(String orgId);
}
