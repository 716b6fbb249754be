package com.drarano.dview8.database.service.user;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;

import java.util.List;
import java.util.Map;

/**
 * user info service class
 **/
public interface UserInfoDBService {

    /**
     * 查找所有邮件地址等于参数的用户
     *
     * @param email 邮件地址
     * @return List<User>
     */
    public List<User> queryAllByEmail(String email);

    /**
     * 查找所有用户名称等于参数的用户
     *
     * @param userName 用户地址
     * @return List<User>
     */
    public List<User> queryAllByUserName(String userName);

    /**
     * 插叙所有用户
     *
     * @return List<User>
     */
    public List<User> queryAll();

    /**
     * 根据userId更新用户密码
     *
     * @param userId   用户ID
     * @param password 密码
     * @param isReset  是否是重置密码
     */
    public void modifyPasswordById(String userId, String password, Boolean isReset);

    /**
     * 更新用户的状态
     **/
    public void modifyStatusById(String userId, Integer status, Boolean isEmailActivate);

    /**
     * 根据ID修改电话号
     **/
    public void modifyPhoneById(String userId, String phone);

    /**
     * 根据ID修改邮箱号
     *
     * @param email
     */
    public void modifyEmailById(String userId, String email, Boolean isEmailActivate);

    /**
     * 根据ID修改头像
     *
     * @param userId 用户ID
     * @param logo   头像Path
     */
    public void modifyLogoById(String userId, String logo);

    /**
     * 修改用户信息
     **/
    public void modifyUserInfo(String userId, String nickname, String address, String description, String phone);

    /**
     * 根据userId修改用户的登录的IP
     *
     * @param userId
     * @param ip
     */
    public void modifyIpByUserId(String userId, String ip);

    /**
     * 根据OpenID查找用户
     *
     * @param openID       用户OpenID
     * @param openIDUserId 用户在应用的OpendID中的ID
     */
    public User queryUserInfoByOpenID(String openID, String openIDUserId);

    /**
     * 根据id 修改openID
     *
     * @param userId       用户ID
     * @param openID       openID
     * @param openIDUserId openID中对应的用户Id
     */
    public void modifyOpenIDById(String userId, String openID, String openIDUserId);

    /**
     * 查找用户信息根据用户ID
     *
     * @param userIds 用户ID列表
     * @return List<User>
     */
    public List<User> queryUserInfoByIds(List<String> userIds);

    /**
     * 查找用户信息根据用户Id
     *
     * @param userId
     * @return User
     */
    public User queryUserInfoById(String userId);

    /**
     * 创建用户列表
     *
     * @param userInfos 用户信息列表
     */
    public void createUserInfos(List<User> userInfos);

    /**
     * 根据用户的id 批量更新
     *
     * @param userInfos 用户信息列表
     */
    public void updateUserInfos(List<User> userInfos);

    /**
     * 删除用户信息 根据id
     *
     * @param userIds
     */
    public void deleteUserInfos(List<String> userIds);

    /**
     * 根据用户名或者email 查找用户信息
     *
     * @param user type
     * @return
     */
    public User queryUserInfoByUserNameOrEmail(String user, Integer type);

    /**
     * 根据参数查找用户信息
     *
     * @param orgId
     * @param type
     * @param userName
     * @param nickname
     * @param authorityId
     * @param email
     * @param roleIds
     * @param sorts
     * @return List<User>
     */
    public List<User> queryUserInfos(String orgId, Integer type, String userName, String nickname, String authorityId, String email, Integer status, List<String> roleIds, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    /**
     * 统计用户信息的数量
     *
     * @param orgId
     * @param type
     * @param userName
     * @param nickname
     * @param authorityId
     * @param email
     * @param roleIds
     * @return
     */
    public Long queryCount(String orgId, Integer type, String userName, String nickname, String authorityId, String email, Integer status, List<String> roleIds);

    /**
     * 根据参数查找用户信息 不分页
     *
     * @param orgId 机构id
     * @param type 用户类型
     * @param userName 用户名称
     * @param nickname 用户昵称
     * @param authorityId 权限id
     * @param email 电子邮箱
     * @param roleIds 角色ids
     * @param status 状态
     * @param sorts 结果集排序
     */
    public List<User> queryUserInfos(String orgId, Integer type, String userName, String nickname, String authorityId, String email, List<String> roleIds, Integer status, Map<String, String> sorts);

    /**
     * 根据userId修改用户的verifytoken
     *
     * @param userId
     * @param isVerifyToken
     * @param verifyTokenTime
     */
    public void modifyVerifyTokenById(String userId, Boolean isVerifyToken, Long verifyTokenTime);

    /**
     * 根据networkid获取id
     *
     * @param networkId
     */
    public List<String> queryByNetworkId(String networkId, Boolean isWrite);

    /**
     * 根据Siteid获取
     *
     * @param siteId
     * @return List<User>
     */
    public List<User> queryBySiteId(String siteId);

    /**
     * 根据 orgId RoleIds Query
     */
    public List<User> queryUserInfoByRoleIds(String orgId, List<String> roleIds, String... fields);

    /**
     * 根据用户的id
     * 修改用户的权限
     *
     * @param userId
     * @param privilege
     */
    public void modifyAuthorityByUserId(String userId, List<DataAuthorityTree> privilege);

    /**
     * 查看该用户SiteId是否存在
     *
     * @param siteId
     * @return
     */
    public Boolean checkSiteId(String siteId);

    /**
     * 根据角色id查找用户id
     *
     * @param roleId
     * @return List<String>
     */
    public List<String> queryUserIdByRoleId(String roleId);

    /**
     * 根据机构id、用户类型和用户名查找用户
     */
    public User queryUserByUserName(String orgId, Integer type, String userName);

    /**
     * 根据参数和networkIds分页查找用户
     */
    public List<User> queryUsersByNetworkIds(String orgId, String authorityId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    /**
     * 根据参数和networkIds统计用户数量
     */
    public Long queryUsersByNetworkIdsCount(String orgId, String authorityId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds);

    /**
     * 根据AD id查找用户
     *
     * @param adIds
     */
    public Boolean queryByADIds(List<String> adIds);

    /**
     * 删除迁移数据
     */
    public void removeMigrationData();

    /**
     * 根据用户名查找用户
     *
     * @param userName 用户名
     * @param fields   返回字段
     */
    public User queryUserByUsername(String userName, String... fields);

    /**
     * 根据用户ID查找用户的指定字段
     *
     * @param userIds 用户ID列表
     * @param fields  返回字段
     */
    public List<User> queryUserInfoParamsByIds(List<String> userIds, String... fields);

    /**
     * 修改Portal用户信息
     */
    public void modifyPortalUserInfoByUserId(String userId, String userName, boolean isDeleted, List<DataAuthorityTree> privilege, Integer type);

    /**
     * 根据用户ID查找用户名
     *
     * @param userId
     * @return String
     */
    public String queryUserNamefoById(String userId);

    /**
     * 删除用户信息列表
     *
     * @param userIds
     */
    public void removeUserInfos(List<String> userIds);

    /**
     * 查询所有用户的指定字段
     *
     * @param fileds 返回字段
     */
    public List<User> queryAll(String... fileds);

    /**
     * 根据 orgId RoleIds 查找用户
     */
    public List<User> queryLongUserInfo(String orgId, List<String> roleIds, String... fields);

}
