/*
 * Spring service that forwards Active Directory configuration reads and writes to
 * ActiveDirectoryPersistence. Most methods pass their arguments through unchanged. The paged query
 * first fills in defaults for page, size and sort. The org-scoped listing returns null for a blank
 * organization id. The count method takes the same four filters as both query forms, so a caller
 * can pair it with the paged query to get a total for paging controls.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.ActiveDirectoryPersistence;
import com.drarano.dview8.database.service.user.ActiveDirectoryDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActiveDirectoryDBServiceImpl implements ActiveDirectoryDBService {

    @Autowired
    private ActiveDirectoryPersistence activeDirectoryPersistence;

    @Override
    public void createActiveDirectory(ActiveDirectory activeDirectory) {
        activeDirectoryPersistence.insert(activeDirectory);
    }

    @Override
    public void updateActiveDirectory(ActiveDirectory activeDirectory) {
        activeDirectoryPersistence.updateActiveDirectory(activeDirectory);
    }

    @Override
    public List<ActiveDirectory> queryAll() {
        return activeDirectoryPersistence.selectAll();
    }

    @Override
    public ActiveDirectory queryById(String id) {
        return activeDirectoryPersistence.selectById(id);
    }

    @Override
    public ActiveDirectory queryActiveDirectory(String name, String domain, Integer port, String orgId) {
        // This four-filter form returns a single match, while the overload below returns a page of
        // matches for the same filters.
        return activeDirectoryPersistence.selectActiveDirectory(name, domain, port, orgId);
    }

    @Override
    public List<ActiveDirectory> queryActiveDirectory(String name, String domain, Integer port, String orgId, Integer page, Integer size, Map<String, String> sort) {
        // A null or non-positive size becomes 10, and the page falls back to 1 the same way. For
        // example, page 0 with size -5 queries page 1 with 10 rows, so pages are counted from 1.
        if (size == null || size <= 0) {
            size = 10;
        }
        if (page == null || page <= 0) {
            page = 1;
        }
        // Without a sort, results are ordered by id descending. LinkedMap keeps insertion order,
        // so any added keys apply in the order they are put.
        if (sort == null || sort.isEmpty()) {
            // Only the local parameter is reassigned, so the caller's own map is left as it was. A
            // non-empty map from the caller is passed through unchanged.
            sort = new LinkedMap<>();
            sort.put("id", "DESC");
        }
        return activeDirectoryPersistence.selectActiveDirectory(name, domain, port, orgId, page, size, sort);
    }

    @Override
    public Long countActiveDirectory(String name, String domain, Integer port, String orgId) {
        // Takes the same filters as the paged query, without paging, so it yields the total count
        // behind those pages.
        return activeDirectoryPersistence.countActiveDirectory(name, domain, port, orgId);
    }

    @Override
    public void removeActiveDirectoryByIds(List<String> ids) {
        // There is no empty-list check here, unlike other services in this module; what an empty
        // id list does is left to persistence.
        activeDirectoryPersistence.deleteAll(ids);
    }

    @Override
    public List<ActiveDirectory> queryAll(String orgId) {
        // A blank orgId yields null instead of falling back to the unscoped queryAll() listing.
        if (Utils.isEmpty(orgId)) {
            return null;
        }
        return activeDirectoryPersistence.selectAll(orgId);
    }

}
