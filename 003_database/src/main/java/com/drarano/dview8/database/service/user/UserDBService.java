/*
 * Contract for user storage: batch create, update and delete by id lists, and lookups by id, id
 * list or token. It also offers single-field updates for login state, expiration, portal details
 * and the password error count, plus cleanup of migration leftovers.
 */
package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.dto.user.PortalInfo;
import com.drarano.dview8.common.model.user.UserExpand;

import java.util.List;

public interface UserDBService {


    /**
     * The implementation returns null for a null id instead of querying.
     */
    public UserExpand queryUserById(String user_id);

    public List<UserExpand> queryUserByIds(List<String> userIds);

    public void createUsers(List<UserExpand> users);

    public void updateUsers(List<UserExpand> users );

    /**
     * The implementation skips a null or empty id list, so nothing is deleted.
     */
    public void deleteUsers(List<String> user_ids);

    /**
     * 更新用户的状态
     * @param id
     * @param userType 用户的类型
     * @param tokenType tokenType表示用户登录的类型，如果是OpenID类型的，则修改appToken的值；如果是普通登录或Portal的，则修改token的值；为空则两者都修改
     */
    public void modifyLoginStatusById(String id, Integer userType , String token, Integer tokenType);

    /**
     * 根据用户请求的Token，查询用户的信息
     * @param token
     * @return
     */
    public UserExpand queryByToken(String token);

    /**
     * 更新用户的有效时长
     * @param id
     * @param expiration
     */
    public void modifyExpirationById(String id, Integer expiration);

    /**
     * The implementation passes id and portalInfo to persistence without any null or blank check,
     * so callers must validate them first.
     */
    public void modifyPortalInfoById(String id, PortalInfo portalInfo);

    /**
     * 修改用户输入密码的错误次数
     * @param id
     * @param errorCount
     */
    public void modifyErrorCountById(String id, Integer errorCount);
    /**
     * 删除迁移老版本残留数据
     */
    public void removeMigrationData();
}
