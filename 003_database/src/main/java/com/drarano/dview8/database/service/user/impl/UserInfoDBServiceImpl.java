/*
 * Spring service that checks and normalizes arguments for user-account reads and writes, then
 * hands each call to the injected UserInfoPersistence. Single-field updates build a map of field
 * name to new value, usually with an updateTime string, and pass it to update together with the
 * user id. The same persistence method therefore serves password, status, contact, logo, privilege
 * and token changes. Several queries return null for an empty key instead of calling the store.
 * Paged queries fall back to page 1 of 10 rows sorted by createTime descending, and the remaining
 * methods pass their arguments straight through.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserInfoPersistence;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean. The persistence field is filled by field injection, so it stays
 * null if the class is built by hand outside the container.
 */
@Service
public class UserInfoDBServiceImpl implements UserInfoDBService {

    @Autowired
    private UserInfoPersistence userInfoPersistence;

    @Override
    public List<User> queryAllByEmail(String email) {
        // An empty email gives null rather than an empty list, so callers must check for null
        // before iterating.
        if (Utils.isEmpty(email)) {
            return null;
        }
        return userInfoPersistence.selectAllByEmail(email);
    }

    @Override
    public List<User> queryAllByUserName(String username) {
        if (Utils.isEmpty(username)) {
            return null;
        }
        return userInfoPersistence.selectAllByUserName(username);
    }

    @Override
    public List<User> queryAll() {
        // Loads every user with no filter, paging or sort.
        return userInfoPersistence.selectAll();
    }

    @Override
    public void modifyPasswordById(String userId, String password, Boolean isReset) {
        // The pattern prints local time with milliseconds and an offset such as +08:00, or Z at
        // zero offset. It is built before the id check, so it is discarded when the id is empty. A
        // new SimpleDateFormat is made on each call because that class is not thread-safe to
        // share.
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        if (Utils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("passWord", password);
        parms.put("updateTime", updateTime);
        // A null reset flag is stored as false, so the flag is always written alongside the new
        // password.
        parms.put("isReset", isReset == null ? false : isReset);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public void modifyStatusById(String userId, Integer status, Boolean isEmailActivate) {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        // Both the id and the status are required; if either is missing, nothing is written.
        if (Utils.isEmpty(userId) || status == null) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("status", status);
        // The activation flag is added only when it is given, so a null leaves that field out of
        // the update map.
        if (isEmailActivate != null) {
            parms.put("isEmailActivate", isEmailActivate);
        }
        parms.put("updateTime", updateTime);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public void modifyPhoneById(String userId, String phone) {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        if (Utils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("phone", phone);
        parms.put("updateTime", updateTime);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public void modifyEmailById(String userId, String email, Boolean isEmailActivate) {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        if (Utils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        // An empty email is left out of the map, so only the timestamp and the activation flag
        // change. Unlike modifyStatusById, isEmailActivate is put even when it is null.
        if (!Utils.isEmpty(email)) {
            parms.put("email", email);
        }
        parms.put("updateTime", updateTime);
        parms.put("isEmailActivate", isEmailActivate);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public void modifyLogoById(String userId, String logo) {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        if (Utils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        parms.put("logo", logo);
        parms.put("updateTime", updateTime);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public void modifyUserInfo(String id, String nickName, String address, String comment,String phone) {
        String updateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
        if (Utils.isEmpty(id)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        // All four profile fields go into the map even when they are null. Whatever the
        // persistence layer does with a null value applies to each of them in the same update.
        parms.put("nickname", nickName);
        parms.put("address", address);
        parms.put("description", comment);
        parms.put("updateTime", updateTime);
        parms.put("phone", phone);
        userInfoPersistence.update(id, parms);
    }

    @Override
    public void modifyIpByUserId(String userId, String ip) {
        // The map holds only loginIp; no updateTime is added and the id is not checked here.
        Map<String, Object> parms = new HashMap<>();
        parms.put("loginIp", ip);
        userInfoPersistence.update(userId, parms);
    }

    @Override
    public User queryUserInfoByOpenID(String openID, String systemID) {
        // Only openID is required. systemID is passed on as it is, even when null or empty.
        if (Utils.isEmpty(openID)) {
            return null;
        }

        return userInfoPersistence.selectUserInfoByOpenID(openID, systemID);
    }

    @Override
    public void modifyOpenIDById(String userId, String openID, String systemID) {
        // Both the user id and the openID must be non-empty; otherwise the call does nothing.
        if (Utils.isEmpty(userId) || Utils.isEmpty(openID)) {
            return;
        }
        userInfoPersistence.updateOpenIDById(userId, openID, systemID);
    }

    @Override
    public List<User> queryUserInfoByIds(List<String> ids) {
        // An empty or null id list gives null without querying.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return userInfoPersistence.selectAllByIds(ids);
    }

    @Override
    public User queryUserInfoById(String id) {
        return userInfoPersistence.selectById(id);
    }

    @Override
    public void createUserInfos(List<User> userInfo) {
        // The batch create, update and delete calls pass the list straight through with no empty
        // check.
        userInfoPersistence.batchInsert(userInfo);
    }

    @Override
    public void updateUserInfos(List<User> userInfo) {
        userInfoPersistence.batchUpdateById(userInfo);
    }

    @Override
    public void deleteUserInfos(List<String> ids) {
        userInfoPersistence.deleteAllByIds(ids);
    }

    @Override
    public User queryUserInfoByUserNameOrEmail(String userNameOrEmail, Integer type) {
        return userInfoPersistence.selectUserInfoByUserNameOrEmail(userNameOrEmail, type);
    }

    @Override
    public List<User> queryUserInfos(String userName, Integer status, String email, String phone, String nickname, String address, Integer type, List<String> networkIds,
                                     Integer pageNum, Integer pageSize, Map<String, String> orderByMap) {
        // Paging defaults: a missing or non-positive size becomes 10 and a missing or non-positive
        // page becomes 1. For example, pageNum 0 with pageSize -5 is sent as page 1 of 10 rows.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        // LinkedMap keeps insertion order, so the sort keys keep their priority. With no keys
        // given, results come newest first by createTime. A map supplied by the caller is used as
        // it is.
        if (orderByMap == null || orderByMap.isEmpty()) {
            orderByMap = new LinkedMap<>();
            orderByMap.put("createTime", "DESC");
        }
        return userInfoPersistence.selectUserInfos(userName, status, email, phone, nickname, address, type, networkIds, pageNum, pageSize, orderByMap);
    }

    @Override
    public Long queryCount(String userName, Integer status, String email, String phone, String nickname, String address, Integer type, List<String> networkIds) {
        // Takes the same filters as the paged query but no paging or sort, so it can give the
        // total for that result set.
        return userInfoPersistence.selectCount(userName, status, email, phone, nickname, address, type, networkIds);
    }

    /**
     * Unpaged overload. Here networkIds comes before type, the reverse of the paged version, and
     * only the sort default is applied.
     */
    @Override
    public List<User> queryUserInfos(String userName, Integer status, String email, String phone, String nickname, String address, List<String> networkIds, Integer type,
                                     Map<String, String> orderByMap) {
        if (orderByMap == null || orderByMap.isEmpty()) {
            orderByMap = new LinkedMap<>();
            orderByMap.put("createTime", "DESC");
        }
        return userInfoPersistence.selectUserInfos(userName, status, email, phone, nickname, address, networkIds, type, orderByMap);
    }

    @Override
    public void modifyVerifyTokenById(String userID, Boolean isVerifyToken, Long verifyTokenTime) {
        // Nothing is written when the id is empty or both values are null, since the map would be
        // empty. Otherwise only the non-null values are put, and no updateTime is added.
        if (Utils.isEmpty(userID) || (isVerifyToken == null && verifyTokenTime == null)) {
            return;
        }

        Map<String, Object> parms = new HashMap<>();
        if (isVerifyToken != null) {
            parms.put("isVerifyToken", isVerifyToken);
        }
        if (verifyTokenTime != null) {
            parms.put("verifyTokenTime", verifyTokenTime);
        }
        userInfoPersistence.update(userID, parms);
    }

    @Override
    public List<String> queryByNetworkId(String networkId, Boolean isDeleted) {
        if (Utils.isEmpty(networkId)) {
            return null;
        }
        return userInfoPersistence.selectByNetworkId(networkId, isDeleted);
    }

    @Override
    public List<User> queryBySiteId(String siteId) {
        // Only null is checked here, so an empty siteId still reaches the query, whereas
        // checkSiteId also rejects an empty one.
        if (siteId == null) {
            return null;
        }
        return userInfoPersistence.selectBySiteId(siteId);
    }

    @Override
    public List<User> queryUserInfoByRoleIds(String roleId, List<String> ids, String... specifyParams) {
        // Returns null only when roleId and ids are both empty; either one alone is enough to run
        // the query.
        if (Utils.isEmpty(roleId) && Utils.isEmpty(ids)) {
            return null;
        }
        return userInfoPersistence.selectUserInfoByRoleIds(roleId, ids, specifyParams);
    }

    @Override
    public void modifyAuthorityByUserId(String userId, List<DataAuthorityTree> privilege) {
        if (Utils.isEmpty(userId)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The privilege list is stored under one key even when it is null, and no timestamp is
        // added.
        map.put("privilege", privilege);
        userInfoPersistence.update(userId, map);
    }

    @Override
    public Boolean checkSiteId(String siteId) {
        if (Utils.isEmpty(siteId)) {
            // The result is null, not false, for an empty siteId.
            return null;
        }
        return userInfoPersistence.checkSiteId(siteId);
    }

    @Override
    public List<String> queryUserIdByRoleId(String roleId) {
        if (Utils.isEmpty(roleId)) {
            return null;
        }
        return userInfoPersistence.selectUserIdByRoleId(roleId);
    }

    @Override
    public List<User> queryUsersByNetworkIds(String networkId, String name, Integer status, String username, String nickname, String email, List<String> networkIds,
                                             List<String> ids, Integer pageNum, Integer pageSize, Map<String, String> orderByMap) {
        // Uses the same page, size and createTime-descending defaults as the paged queryUserInfos.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        if (orderByMap == null || orderByMap.isEmpty()) {
            orderByMap = new LinkedMap<>();
            orderByMap.put("createTime", "DESC");
        }

        return userInfoPersistence.queryUsersByNetworkIds(networkId, name, status, username, nickname, email, networkIds, ids, pageNum, pageSize, orderByMap);
    }

    @Override
    public Long queryUsersByNetworkIdsCount(String networkId, String name, Integer status, String username, String nickname, String email, List<String> networkIds, List<String> ids) {
        return userInfoPersistence.queryUsersByNetworkIdsCount(networkId, name, status, username, nickname, email, networkIds, ids);
    }

    @Override
    public User queryUserByUserName(String username, Integer type, String thirdPartySystemID) {
        return userInfoPersistence.selectUserByUserName(username, type, thirdPartySystemID);
    }

    @Override
    public Boolean queryByADIds(List<String> adids) {
        // An empty id list gives null rather than a Boolean answer.
        if (Utils.isEmpty(adids)) {
            return null;
        }
        return userInfoPersistence.selectByADIds(adids);
    }

    @Override
    public void removeUserInfos(List<String> ids) {
        userInfoPersistence.deleteAll(ids);
    }

    @Override
    public String queryUserNamefoById(String loginUserId) {
        if (Utils.isEmpty(loginUserId)) {
            // An empty id gives an empty string rather than null.
            return "";
        }
        return userInfoPersistence.selectNameById(loginUserId);
    }

    @Override
    public void removeMigrationData() {
        userInfoPersistence.removeMigrationData();
    }

    @Override
    public User queryUserByUsername(String userName, String... specifyParams) {
        return userInfoPersistence.queryUserByUsername(userName, specifyParams);
    }

    @Override
    public List<User> queryUserInfoParamsByIds(List<String> ids, String... specifyParams) {
        return userInfoPersistence.queryUserInfoParamsByIds(ids, specifyParams);
    }

    @Override
    public List<User> queryAll(String... params) {
        return userInfoPersistence.selectAll(params);
    }

    @Override
    public List<User> queryLongUserInfo(String name, List<String> ids, String... specifyParams) {
        // Returns null only when both the name and the id list are empty.
        if (Utils.isEmpty(name) && Utils.isEmpty(ids)) {
            return null;
        }
        return userInfoPersistence.queryLongUserInfo(name, ids, specifyParams);
    }

    @Override
    public void modifyPortalUserInfoByUserId(String id, String userName, boolean status, List<DataAuthorityTree> privilege, Integer privilegeType) {
        if (Utils.isEmpty(id)) {
            return;
        }
        Map<String, Object> parms = new HashMap<>();
        // Writes name, isDelete, privilege and type unconditionally. updateTime is stored as a
        // Date object, not the formatted string the other modify methods use, and the boolean
        // status parameter goes under isDelete.
        parms.put("userName", userName);
        parms.put("isDelete", status);
        parms.put("privilege", privilege);
        parms.put("updateTime", new Date());
        parms.put("type", privilegeType);
        userInfoPersistence.update(id, parms);
    }
}
