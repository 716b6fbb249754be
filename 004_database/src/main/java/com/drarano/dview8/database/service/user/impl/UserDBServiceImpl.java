/*
 * Spring service for UserExpand records that checks its input and then delegates to
 * UserPersistence. Lookups return null on missing input, and batch writes skip empty lists instead
 * of calling storage. modifyLoginStatusById collects the changed fields in a map and writes them
 * with a single update call. It uses the type argument to decide which token fields to set.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserPersistence;
import com.drarano.dview8.database.service.user.UserDBService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * user db service class
 **/
@Service
public class UserDBServiceImpl implements UserDBService {
    @Autowired
    private UserPersistence userPersistence;

    @Override
    public UserExpand queryUserById(String id) {
        // Only null is rejected here, so an empty string still reaches the query.
        if (id == null) {
            return null;
        }
        return userPersistence.queryUserById(id);
    }

    @Override
    public void createUsers(List<UserExpand> users) {
        if (!Utils.isEmpty(users)) {
            userPersistence.createUsers(users);
        }
    }

    @Override
    public void updateUsers(List<UserExpand> users) {
        if (!Utils.isEmpty(users)) {
            userPersistence.updateUsers(users);
        }
    }

    @Override
    public void deleteUsers(List<String> ids) {
        if (!Utils.isEmpty(ids)) {
            userPersistence.deleteUsers(ids);
        }
    }

    @Override
    public void modifyLoginStatusById(String userId, Integer times, String value, Integer type) {
        if (!Utils.isEmpty(userId)) {
            // This one Date is shared by the token expiration fields, while updateTime and
            // lastLoginTime each get their own new Date.
            Date newDate = new Date();
            Map<String, Object> map = new HashMap<>();
            map.put("updateTime", new Date());
            // lastLoginTime is stamped and errorCount reset to 0 only when times equals the
            // Ordinary, OpenID or Portal user type. A null or any other value leaves both fields
            // unchanged.
            if (times != null && (times == DViewConstant.UserType.Ordinary || times == DViewConstant.UserType.OpenID || times == DViewConstant.UserType.Portal)) {
                map.put("lastLoginTime", new Date());
                map.put("errorCount", 0);
            }
            // The type picks the token slot: Ordinary or Portal writes token, OpenID writes
            // appToken, null writes both, and any other value writes neither. For example, type
            // null with value "abc" sets both token and appToken to "abc" with the same expiration
            // Date.
            if (type != null && (type == DViewConstant.UserType.Ordinary || type == DViewConstant.UserType.Portal)) {
                map.put("token", value);
                map.put("tokenExpirationTime", newDate);
            } else if (type != null && type == DViewConstant.UserType.OpenID) {
                map.put("appToken", value);
                map.put("appTokenExpirationTime", newDate);
            }
            if (type == null) {
                map.put("token", value);
                map.put("tokenExpirationTime", newDate);
                map.put("appToken", value);
                map.put("appTokenExpirationTime", newDate);
            }
            userPersistence.update(userId, map);
        }
    }

    @Override
    public UserExpand queryByToken(String token) {
        if (!Utils.isEmpty(token)) {
            return userPersistence.selectByToken(token);
        }
        return null;
    }

    @Override
    public void modifyExpirationById(String userId, Integer month) {
        // No check here: userId and month pass to storage as given.
        userPersistence.updateExpirationById(userId, month);
    }

    @Override
    public void modifyErrorCountById(String userId, Integer errorCount) {
        // Null or negative counts are skipped, so zero is the lowest count that can be written.
        if (!Utils.isEmpty(userId) && errorCount != null && errorCount >= 0) {
            userPersistence.updateErrorCountById(userId, errorCount);
        }
    }

    @Override
    public List<UserExpand> queryUserByIds(List<String> ids) {
        // An empty id list gives null rather than an empty list, so callers must check for null.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return userPersistence.selectUserByIds(ids);
    }

    @Override
    public void removeMigrationData () {
        userPersistence.removeMigrationData();
    }

}
