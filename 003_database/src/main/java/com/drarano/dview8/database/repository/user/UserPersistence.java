/*
 * Declares the user store contract: look up users by id, token or a list of ids, create, update
 * and delete them in bulk, and update single fields by id or access token. It also declares
 * removal of migration data.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.dto.user.PortalInfo;
import com.drarano.dview8.common.model.user.UserExpand;

import java.util.List;
import java.util.Map;

public interface UserPersistence {
    UserExpand queryUserById(String userId);
    List<UserExpand> queryAll();
    void createUsers(List<UserExpand> userExpands);
    void updateUsers(List<UserExpand> userExpands);
    void deleteUsers(List<String> ids);

    void update(String id, Map<String, Object> userExpandMap);
    UserExpand selectByToken(String token);
    void updateExpirationById(String accessToken, Integer expirationTime);
    void updatePortalInfoById(String id, PortalInfo portalInfo);
    void updateVerifyTokenById(String id, Boolean b);
    List<UserExpand> selectUserByIds(List<String> userList);
    void updateErrorCountById(String userId, Integer errorCount);
    void removeMigrationData();
}
