/*
 * Declares SflowProfile storage on the shared repository. It adds a single lookup by one device
 * id, a bulk add and a bulk update that return nothing, removal by device ids, and two
 * multi-device lookups.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of SflowProfile documents.
 */
public interface SflowProfilePersistence extends DViewPersistenceRepository<SflowProfile, String> {

    SflowProfile querySflowProfileById(String deviceId);

    void updateSflowProfiles(List<SflowProfile> sflowProfiles);

    void addSflowProfiles(List<SflowProfile> sflowProfiles);

    long deleteByDeviceIds(List<String> deviceIds);

    List<SflowProfile> selectByDeviceIds(List<String> deviceIds);

    /**
     * The String varargs may be left out, in which case the implementation receives a zero-length
     * array.
     */
    List<SflowProfile> querySflowProfileByIds(List<String> deviceIds, String... params);
}
