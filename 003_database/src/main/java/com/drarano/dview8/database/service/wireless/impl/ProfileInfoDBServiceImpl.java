/*
 * Spring service for ProfileInfo records backed by ProfileInfoPersistence. Every method except
 * dropData guards its input first: a null record or an input that Utils.isEmpty rejects returns
 * null, or 0 for removal, so the persistence layer is only reached with real values.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.ProfileInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.ProfileInfoPersistence;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProfileInfoDBServiceImpl implements ProfileInfoDBService {

    @Autowired
    private ProfileInfoPersistence profileInfoPersistence;

    @Override
    public ProfileInfo add(ProfileInfo info) {
        // A null record is not inserted and null comes back.
        if (info == null) {
            return null;
        }
        return profileInfoPersistence.insert(info);
    }

    @Override
    public List<ProfileInfo> adds(List<ProfileInfo> infoList) {
        // An empty batch returns null, not an empty list.
        if (Utils.isEmpty(infoList)) {
            return null;
        }
        return profileInfoPersistence.batchInsert(infoList);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds) {
        if (Utils.isEmpty(deviceIds)) {
            return 0L;
        }
        return profileInfoPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public List<ProfileInfo> queryByDeviceId(String deviceId) {
        if (Utils.isEmpty(deviceId)) {
            return null;
        }
        return profileInfoPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public ProfileInfo queryByDeviceIdAndProfile(String deviceId, String profile) {
        // Both deviceId and profile must be non-empty; one missing key is enough to return null.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(profile)) {
            return null;
        }
        return profileInfoPersistence.selectByDeviceIdAndProfile(deviceId, profile);
    }

    @Override
    public void dropData() {
        profileInfoPersistence.dropData();
    }

}
