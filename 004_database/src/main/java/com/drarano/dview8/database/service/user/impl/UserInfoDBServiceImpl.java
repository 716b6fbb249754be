/*
 * Spring service for User records that validates arguments, fills in defaults and delegates to
 * UserInfoPersistence. Most modify methods build a map of field names to new values and send it
 * through the single update(userId, map) call, so only the listed fields change. Most of these
 * also stamp updateTime. Many query methods return null without calling storage when their key
 * argument is empty. The paged queries replace missing or non-positive page values, and empty sort
 * maps, with defaults before querying.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserInfoPersistence;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * user info db service  class
 **/
@Service
public class UserInfoDBServiceImpl implements UserInfoDBService {
    @Autowired
    private UserInfoPersistence userInfoPersistence;

    @Override
    public List<User> queryAllByEmail(String email) {
        // An empty email returns null without a query, so callers must handle null as well as an
        // empty list.
        if (Utils.isEmpty(email)) {
            return null;
        }
        return userInfoPersistence.selectAllByEmail(email);
    }

    @Override
    public List<User> queryAllByUserName(String userName) {
        if (Utils.isEmpty(userName)) {
            return null;
        }
        return userInfoPersistence.selectAllByUserName(userName);
    }

    @Override
    public List<User> queryAll() {
        return userInfoPersistence.selectAll();
    }

    @Override
    public void modifyPasswordById(String userId, String password, Boolean isReset) {
        if (!Utils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("passWord", password);
            map.put("updateTime", new Date());
            // A null isReset is stored as false, so the field is always written as a boolean.
            map.put("isReset", isReset == null ? false : isReset.booleanValue());
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyStatusById(String userId, Integer status, Boolean isEmailActivate) {
        // Nothing is written without a user id and a status. isEmailActivate is added only when
        // given, so passing null leaves it out of the update.
        if (!Utils.isEmpty(userId) && status != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            if (isEmailActivate != null) {
                map.put("isEmailActivate", isEmailActivate);
            }
            map.put("updateTime", new Date());
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyPhoneById(String userId, String phone) {
        if (!Utils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            map.put("updateTime", new Date());
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyEmailById(String userId, String email, Boolean isEmailActivate) {
        if (!Utils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<>();
            // Unlike phone, email is added only when non-empty, so this call can change
            // isEmailActivate alone and keep the address.
            if (!Utils.isEmpty(email)) {
                map.put("email", email);
            }
            map.put("updateTime", new Date());
            // isEmailActivate is put even when null, unlike in modifyStatusById.
            map.put("isEmailActivate", isEmailActivate);
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyLogoById(String userId, String logo) {
        if (!Utils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("logo", logo);
            map.put("updateTime", new Date());
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyUserInfo(String userId, String nickname, String address, String description, String phone) {
        if (!Utils.isEmpty(userId)) {
            Map<String, Object> map = new HashMap<String, Object>();
            // nickname, address, description and phone are all put without checks, so every call
            // sends all four fields together.
            map.put("nickname", nickname);
            map.put("address", address);
            map.put("description", description);
            map.put("updateTime", new Date());
            map.put("phone", phone);
            userInfoPersistence.update(userId, map);
        }
    }

    @Override
    public void modifyIpByUserId(String userId, String ip) {
        // Only loginIp is sent. This method neither checks userId nor stamps updateTime.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("loginIp", ip);
        userInfoPersistence.update(userId, map);
    }

    @Override
    public User queryUserInfoByOpenID(String openID, String openIDUserId) {
        // Only openID is checked; openIDUserId may be null and is passed through to the query.
        if (!Utils.isEmpty(openID)) {
            return userInfoPersistence.selectUserInfoByOpenID(openID, openIDUserId);
        }
        return null;
    }

    @Override
    public void modifyOpenIDById(String userId, String openID, String openIDUserId) {
        // Both userId and openID must be non-empty. This update goes through updateOpenIDById
        // rather than the field map.
        if (!Utils.isEmpty(userId) && !Utils.isEmpty(openID)) {
            userInfoPersistence.updateOpenIDById(userId, openID, openIDUserId);
        }
    }

    @Override
    public List<User> queryUserInfoByIds(List<String> userIds) {
        if (!Utils.isEmpty(userIds)) {
            // An empty id list returns null, so callers must handle null as well as an empty
            // result.
            return userInfoPersistence.selectAllByIds(userIds);
        }
        return null;
    }

    @Override
    public User queryUserInfoById(String userId) {
        return userInfoPersistence.selectById(userId);
    }

    @Override
    public void createUserInfos(List<User> userInfos) {
        // The batch create, update and delete methods pass their lists to storage without the
        // empty-list check that UserDBServiceImpl applies.
        userInfoPersistence.batchInsert(userInfos);
    }

    @Override
    public void updateUserInfos(List<User> userInfos) {
        userInfoPersistence.batchUpdateById(userInfos);
    }

    @Override
    public void deleteUserInfos(List<String> userIds) {
        userInfoPersistence.deleteAllByIds(userIds);
    }

    @Override
    public User queryUserInfoByUserNameOrEmail(String user, Integer type) {
        return userInfoPersistence.selectUserInfoByUserNameOrEmail(user, type);
    }

    @Override
    public List<User> queryUserInfos(String orgId, Integer type, String userName, String nickname, String authorityId, String email, Integer status, List<String> roleIds, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        // Paging defaults: a null or non-positive pageSize becomes 10 and pageNo becomes 1. For
        // example, pageNo 0 with pageSize -5 queries the first page of 10 users.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        // A null or empty sort map is replaced by a LinkedMap ordering by createTime DESC. A
        // caller's own non-empty map is passed on unchanged.
        if (sorts == null || sorts.isEmpty()) {
            sorts = new LinkedMap<String, String>();
            sorts.put("createTime", "DESC");
        }
        return userInfoPersistence.selectUserInfos(orgId, type, userName, nickname, authorityId, email, status, roleIds, pageNo, pageSize, sorts);
    }

    @Override
    public Long queryCount(String orgId, Integer type, String userName, String nickname, String authorityId, String email, Integer status, List<String> roleIds) {
        // Takes the same filters as the paged query but no paging or sort arguments.
        return userInfoPersistence.selectCount(orgId, type, userName, nickname, authorityId, email, status, roleIds);
    }

    /**
     * This unpaged overload takes roleIds before status, the reverse of the paged one, and
     * defaults only the sort order.
     */
    @Override
    public List<User> queryUserInfos(String orgId, Integer type, String userName, String nickname, String authorityId, String email, List<String> roleIds, Integer status, Map<String, String> sorts) {
        if (sorts == null || sorts.isEmpty()) {
            sorts = new LinkedMap<String, String>();
            sorts.put("createTime", "DESC");
        }
        return userInfoPersistence.selectUserInfos(orgId, type, userName, nickname, authorityId, email, roleIds, status, sorts);
    }

    @Override
    public void modifyVerifyTokenById(String userId, Boolean isVerifyToken, Long verifyTokenTime) {
        // Nothing is written when userId is empty or both values are null. Otherwise only the
        // non-null values go into the map, and no updateTime is added.
        if (Utils.isEmpty(userId) || (isVerifyToken == null && verifyTokenTime == null)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (isVerifyToken != null) {
            map.put("isVerifyToken", isVerifyToken);
        }
        if (verifyTokenTime != null) {
            map.put("verifyTokenTime", verifyTokenTime);
        }
        userInfoPersistence.update(userId, map);
    }

    @Override
    public List<String> queryByNetworkId(String networkId, Boolean isWrite) {
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        // Only networkId is required; isWrite is passed through as given, null included.
        return userInfoPersistence.selectByNetworkId(networkId, isWrite);
    }

    @Override
    public List<User> queryBySiteId(String siteId) {
        // Only null is checked here, not Utils.isEmpty, so an empty siteId is still queried.
        if (siteId == null) {
            return null;
        }
        return userInfoPersistence.selectBySiteId(siteId);
    }

    @Override
    public List<User> queryUserInfoByRoleIds(String orgId, List<String> roleIds, String... fields) {
        // Null is returned only when both orgId and roleIds are empty; either one alone is enough
        // to run the query.
        if (Utils.isEmpty(orgId) && Utils.isEmpty(roleIds)) {
            return null;
        }
        return userInfoPersistence.selectUserInfoByRoleIds(orgId, roleIds, fields);
    }

    @Override
    public void modifyAuthorityByUserId(String userId, List<DataAuthorityTree> privilege) {
        if (Utils.isEmpty(userId)) {
            return;
        }
        // The privilege list is put even when null, and no updateTime is stamped.
        Map<String, Object> map = new HashMap<>();
        map.put("privilege", privilege);
        userInfoPersistence.update(userId, map);
    }

    @Override
    public Boolean checkSiteId(String siteId) {
        // An empty siteId yields null rather than false, so callers can get three outcomes.
        if (!Utils.isEmpty(siteId)) {
            return userInfoPersistence.checkSiteId(siteId);
        }
        return null;
    }

    @Override
    public List<String> queryUserIdByRoleId(String roleId) {
        if (!Utils.isEmpty(roleId)) {
            // An empty roleId gives null rather than an empty list.
            return userInfoPersistence.selectUserIdByRoleId(roleId);
        }
        return null;
    }

    @Override
    public List<User> queryUsersByNetworkIds(String orgId, String authorityId, Integer status, String userName, String email,
                                             String roleId, List<String> roleIds, List<String> networkIds, Integer pageNo,
                                             Integer pageSize, Map<String, String> sorts) {
        // Same paging and sort defaults as the paged queryUserInfos.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        if (sorts == null || sorts.isEmpty()) {
            sorts = new LinkedMap<String, String>();
            sorts.put("createTime", "DESC");
        }
        return userInfoPersistence.queryUsersByNetworkIds(orgId, authorityId, status, userName, email, roleId, roleIds, networkIds, pageNo, pageSize, sorts);
    }

    @Override
    public Long queryUsersByNetworkIdsCount(String orgId, String authorityId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds) {
        return userInfoPersistence.queryUsersByNetworkIdsCount(orgId, authorityId, status, userName, email, roleId, roleIds, networkIds);
    }

    @Override
    public User queryUserByUserName(String orgId, Integer type, String userName) {
        return userInfoPersistence.selectUserByUserName(orgId, type, userName);
    }

    @Override
    public Boolean queryByADIds(List<String> adIds) {
        // An empty id list yields null rather than false.
        if (Utils.isEmpty(adIds)) {
            return null;
        }
        return userInfoPersistence.selectByADIds(adIds);

    }

    @Override
    public void removeUserInfos(List<String> userIds) {
        // Calls deleteAll, a different persistence method from the deleteAllByIds used by
        // deleteUserInfos.
        userInfoPersistence.deleteAll(userIds);
    }

    @Override
    public String queryUserNamefoById(String userId) {
        // An empty userId yields an empty string, not null.
        if (Utils.isEmpty(userId)) {
            return "";
        }
        return userInfoPersistence.selectNameById(userId);
    }

    @Override
    public void removeMigrationData () {
        userInfoPersistence.removeMigrationData();
    }

    @Override
    public User queryUserByUsername(String userName, String... fields) {
        return userInfoPersistence.queryUserByUsername(userName, fields);
    }

  @Override
  public List<User> queryUserInfoParamsByIds(List<String> userIds, String... fields) {
    return userInfoPersistence.queryUserInfoParamsByIds(userIds, fields);
  }

  @Override
    public List<User> queryAll(String... fileds) {
        return userInfoPersistence.selectAll(fileds);
    }

    @Override
    public List<User> queryLongUserInfo(String orgId, List<String> roleIds, String... fields) {
        // Same rule as queryUserInfoByRoleIds: null only when both orgId and roleIds are empty.
        if (Utils.isEmpty(orgId) && Utils.isEmpty(roleIds)) {
            return null;
        }
        return userInfoPersistence.queryLongUserInfo(orgId, roleIds, fields);
    }

    @Override
    public void modifyPortalUserInfoByUserId(String userId, String userName, boolean isDeleted, List<DataAuthorityTree> privilege, Integer type) {
        if (Utils.isEmpty(userId)) {
            return;
        }
        // All five fields are put without checks, and isDeleted is stored under the key isDelete.
        Map<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("isDelete", isDeleted);
        map.put("privilege", privilege);
        map.put("updateTime", new Date());
        map.put("type", type);
        userInfoPersistence.update(userId, map);
    }
}
