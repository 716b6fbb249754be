/*
 * Declares storage calls for Radius records. Create and update come both singly and as list
 * batches, and removal works by one id, by a list of ids or by organization id. queryAll is
 * overloaded: one form lists every record, the other only those of one organization id.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.Radius;

import java.util.List;

/**
 * Storage operations for Radius records.
 */
public interface RadiusDBService {

    void batchCreateRadius(List<Radius> radiusList);

    void batchUpdateRadius(List<Radius> radiusList);

    List<Radius> queryAll();

    Radius queryById(String id);

    void removeRadiusByIds(List<String> ids);

    List<Radius> queryAll(String orgId);

    void removeRadiusById(String id);

    void removeRadiusByOrgId(String orgId);

    void createRadius(Radius radius);

    void updateRadius(Radius radius);
}
