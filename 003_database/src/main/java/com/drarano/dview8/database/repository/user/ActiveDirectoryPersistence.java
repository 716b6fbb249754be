/*
 * Declares storage for ActiveDirectory records on the generic String-keyed repository it extends.
 * The single select, the paged select and the count all take the same id, server, port and domain
 * filters, so a count can be paired with one page of results.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of ActiveDirectory documents.
 */
public interface ActiveDirectoryPersistence extends DViewPersistenceRepository<ActiveDirectory, String> {

    void updateActiveDirectory(ActiveDirectory activeDirectory);

    ActiveDirectory selectActiveDirectory(String id, String server, Integer port, String domain);

    /**
     * Same four filters as the single-record overload, plus page size, page number and a
     * String-to-String sort map.
     */
    List<ActiveDirectory> selectActiveDirectory(String id, String server, Integer port, String domain, Integer pageSize, Integer pageNo, Map<String, String> sort);

    Long countActiveDirectory(String id, String server, Integer port, String domain);

    List<ActiveDirectory> selectAll(String id);
}
