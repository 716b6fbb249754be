/*
 * Declares User storage on the generic String-keyed repository. It adds partial updates through a
 * field map, lookups by OpenID, name, email, role, site and network, and deletion by an id list.
 * Several queries come as a list-and-count pair over the same filters, so a caller can show one
 * page and the total from matching arguments.
 */
package com.drarano.dview8.database.repository.user;

import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of User documents.
 */
public interface UserInfoPersistence extends DViewPersistenceRepository<User, String> {

    /**
     * Takes a map from field name to new value, so several fields of one user can be changed in a
     * single call.
     */
    void update(String userId, Map<String, Object> keyValue);

    User selectUserInfoByOpenID(String openIDUrl, String openIDUserId);

    void updateOpenIDById(String userId, String openIDUrl, String openIDUserId);

    List<User> selectAllByEmail(String email);

    List<User> selectAllByUserName(String userName);

    User selectUserInfoByUserNameOrEmail(String userNameOrEmail, Integer userSource);

    /**
     * Paged form: start, limit and an order map follow the same filters that selectCount takes.
     * Pass both calls identical filter arguments so that the page and the total agree.
     */
    List<User> selectUserInfos(String siteId, Integer userSource, String userName, String nickName, String privilegeId, String email, Integer status, List<String> roleId, Integer start, Integer limit, Map<String, String> orderBy);

    Long selectCount(String siteId, Integer userSource, String userName, String nickName, String privilegeId, String email, Integer status, List<String> roleId);

    /**
     * Unpaged overload; here the role id list comes before status, the reverse of the paged
     * overload's order.
     */
    List<User> selectUserInfos(String siteId, Integer userSource, String userName, String nickName, String privilegeId, String email, List<String> roleId, Integer status, Map<String, String> orderBy);

    List<User> selectBySiteId(String siteId);

    List<String> selectByNetworkId(String networkId, Boolean isWrite);

    List<User> selectUserInfoByRoleIds(String privilegeId, List<String> roleId, String... includes);

    Boolean checkSiteId(String privilegeId);

    List<String> selectUserIdByRoleId(String roleId);

    /**
     * Pairs with queryUsersByNetworkIdsCount, which takes the same filters without the page and
     * sort arguments.
     */
    List<User> queryUsersByNetworkIds(String privilegeId, String siteId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds, Integer startPage, Integer pageSize, Map<String, String> sortField);

    Long queryUsersByNetworkIdsCount(String privilegeId, String siteId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds);

    void deleteAllByIds(List<String> areaIds);

    User selectUserByUserName(String privilegeId, Integer userSource, String userName);

    Boolean selectByADIds(List<String> undeletableAdIds);

    String selectNameById(String userId);

    void removeMigrationData();

    User queryUserByUsername(String username, String... includes);

    List<User> queryUserInfoParamsByIds(List<String> userIds, String... includes);

    List<User> selectAll(String... includes);

    List<User> queryLongUserInfo(String privilegeId, List<String> roleId, String... includes);

    User queryUserByUsername2(String userName, String... includes);
}
