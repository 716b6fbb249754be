/*
 * Declares ProfileInfo storage on the generic String-keyed repository. It offers lookups by device
 * id alone or with a profile id, and a bulk delete by device ids that returns a long.
 */
package com.drarano.dview8.database.repository.wireless;

import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;

/**
 * Storage of ProfileInfo documents.
 */
public interface ProfileInfoPersistence extends DViewPersistenceRepository<ProfileInfo, String> {

    long deleteByDeviceIds(List<String> deviceIds);

    List<ProfileInfo> selectByDeviceId(String deviceId);

    ProfileInfo selectByDeviceIdAndProfile(String deviceId, String profileId);
}
