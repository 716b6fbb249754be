package com.drarano.dview8.webapi.service.system;

import java.util.List;

/**
 * Each read or write list mixes device ids and network ids in one list of strings, so a caller
 * cannot tell an id's kind from the list alone.
 */
public interface CheckAuthorityService {
    /**
     * 获得指定coreUser具有的写权限deviceId或者networkId
     * @param coreUserId String
     * @return List<String>
     */
    List<String> queryWriteAuthorityByUserId(String coreUserId);

    /**
     * 获得指定coreUser具有的读权限deviceId或者networkId
     * @param coreUserId String
     * @return List<String>
     */
    List<String> queryReadAuthorityByUserId(String coreUserId);

    /**
     * 检查指定coreuser对指定networkId是否有写权限，如果有，返回true，否则返回false
     * @param coreUserId String
     * @param networkId String
     * @return Boolean
     */
    Boolean checkUserWriteAuthorityByNetworkId(String coreUserId, String networkId);

    /**
     * 检查指定coreuser对指定deviceId是否有写权限，如果有，返回true，否则返回false
     * @param userId String 进行操作的用户
     * @param deviceId String 目标设备
     * @return Boolean
     */
    Boolean checkUserWriteAuthorityByDeviceId(String userId,String deviceId);
}
