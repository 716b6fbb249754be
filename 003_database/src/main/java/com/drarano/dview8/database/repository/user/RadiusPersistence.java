/*
 * Declares Radius storage on the generic String-keyed repository. It adds single and list updates,
 * plus a lookup and a deletion that are both keyed by an organization id.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of Radius documents.
 */
public interface RadiusPersistence extends DViewPersistenceRepository<Radius, String> {

    void batchUpdateRadius(List<Radius> radiusList);

    List<Radius> selectByOrgId(String orgId);

    void deleteRadiusByOrgId(String orgId);

    void updateRadius(Radius radius);
}
