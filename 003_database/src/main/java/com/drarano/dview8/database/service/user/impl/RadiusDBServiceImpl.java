/*
 * Spring service that forwards Radius configuration reads and writes to RadiusPersistence, in both
 * single-record and batch forms. Most calls are unguarded pass-throughs. The two
 * organization-scoped methods check orgId first: the query returns null and the delete does
 * nothing when it is blank.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.RadiusPersistence;
import com.drarano.dview8.database.service.user.RadiusDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RadiusDBServiceImpl implements RadiusDBService {

    @Autowired
    private RadiusPersistence radiusPersistence;

    @Override
    public void batchCreateRadius(List<Radius> radiusList) {
        // There is no empty check, so a null or empty list goes straight to the batch insert.
        radiusPersistence.batchInsert(radiusList);
    }

    @Override
    public void batchUpdateRadius(List<Radius> radiusList) {
        radiusPersistence.batchUpdateRadius(radiusList);
    }

    @Override
    public List<Radius> queryAll() {
        return radiusPersistence.selectAll();
    }

    @Override
    public Radius queryById(String id) {
        return radiusPersistence.selectById(id);
    }

    @Override
    public void removeRadiusByIds(List<String> ids) {
        radiusPersistence.deleteAll(ids);
    }

    @Override
    public List<Radius> queryAll(String orgId) {
        // A blank orgId gives null, not the full list that queryAll() returns.
        if (Utils.isEmpty(orgId)) {
            return null;
        }
        return radiusPersistence.selectByOrgId(orgId);
    }

    @Override
    public void removeRadiusById(String id) {
        radiusPersistence.deleteById(id);
    }

    @Override
    public void removeRadiusByOrgId(String orgId) {
        // A blank orgId is skipped silently, so the org-wide delete runs only with a real
        // organization id.
        if (!Utils.isEmpty(orgId)) {
            radiusPersistence.deleteRadiusByOrgId(orgId);
        }
    }

    @Override
    public void createRadius(Radius radius) {
        // This is the single-record counterpart of batchCreateRadius, and it also has no argument
        // check.
        radiusPersistence.insert(radius);
    }

    @Override
    public void updateRadius(Radius radius) {
        radiusPersistence.updateRadius(radius);
    }
}
