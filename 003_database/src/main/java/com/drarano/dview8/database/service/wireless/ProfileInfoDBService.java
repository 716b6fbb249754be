/*
 * Declares storage calls for ProfileInfo records, keyed by device id and profile name. Single and
 * list inserts both return records, removal takes a list of device ids and returns a long, and
 * dropData clears the data.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.ProfileInfo;

import java.util.List;

/**
 * Storage operations for ProfileInfo records.
 */
public interface ProfileInfoDBService {

    ProfileInfo add(ProfileInfo info);

    List<ProfileInfo> adds(List<ProfileInfo> infoList);

    long removeByDeviceIds(List<String> deviceIds);

    List<ProfileInfo> queryByDeviceId(String deviceId);

    ProfileInfo queryByDeviceIdAndProfile(String deviceId, String profile);

    void dropData();
}
