package com.drarano.dview8.webapi.service.user;

/**
 * @Description : ActiveDirectory/Radius认证
 */
public interface ThirdPartyLoginService {

    /**
     * ActiveDirectory用户认证
     * 
     * @param userName
     * @param password
     * @param domain
     * @return
     */
    Boolean activeDirectoryCertification(String userName, String password, String domain);
}
