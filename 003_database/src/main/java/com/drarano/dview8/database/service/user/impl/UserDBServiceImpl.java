/*
 * Spring service for user records over UserPersistence. Batch create, update and delete skip empty
 * lists, and id-list and token lookups return null for blank input. The busiest method is
 * modifyLoginStatusById: it builds one field map from the user type, token and token type and
 * writes it with a single update. The expiration, portal and migration calls pass straight
 * through. The error-count update writes only a non-negative count for a non-blank id.
 */
package com.drarano.dview8.database.service.user.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.dto.user.PortalInfo;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.user.UserPersistence;
import com.drarano.dview8.database.service.user.UserDBService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDBServiceImpl implements UserDBService {


    @Autowired
    private UserPersistence userPersistence;

    @Override
    public UserExpand queryUserById(String user_id) {
        // Only null is rejected; an empty string still reaches the query.
        if(user_id==null){
            return null;
        }
        return userPersistence.queryUserById(user_id);
    }

    @Override
    public void createUsers(List<UserExpand> users) {
        if(!Utils.isEmpty(users)){
            userPersistence.createUsers(users);
        }
    }

    @Override
    public void updateUsers(List<UserExpand> users) {
        if(!Utils.isEmpty(users)){
            userPersistence.updateUsers(users);
        }
    }

    @Override
    public void deleteUsers(List<String> user_ids) {
        if(!Utils.isEmpty(user_ids)){
            userPersistence.deleteUsers(user_ids);
        }
    }

    @Override
    public void modifyLoginStatusById(String id, Integer userType , String token, Integer tokenType) {
        if(!Utils.isEmpty(id)){
            // A new formatter is made on each call. The pattern gives ISO-8601 text with
            // milliseconds and a zone offset such as +08:00 or Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            // One instant is reused, so updateTime, lastLoginTime and the token expiration times
            // all carry the same moment.
            Date now = new Date();
            Map<String, Object> modifyMap = new HashMap<>() ;
            modifyMap.put("updateTime", sdf.format(now)) ;

            // For Ordinary, OpenID or Portal users, the last login time is set and errorCount is
            // reset to 0. A null or other userType touches only updateTime and the token fields.
            if(userType != null && (userType == DViewConstant.UserType.Ordinary || userType == DViewConstant.UserType.OpenID || userType == DViewConstant.UserType.Portal)){
                modifyMap.put("lastLoginTime" , sdf.format(now)) ;
                modifyMap.put("errorCount", 0) ;
            }

            // Ordinary and Portal token types write the token and tokenExpirationTime fields.
            if(tokenType != null && (tokenType == DViewConstant.UserType.Ordinary || tokenType == DViewConstant.UserType.Portal)){//如果是普通登录或Portal方式
                modifyMap.put("token" , token) ;
                modifyMap.put("tokenExpirationTime", now);
            } else if(tokenType != null && tokenType == DViewConstant.UserType.OpenID ){
                modifyMap.put("appToken" , token) ;
                modifyMap.put("appTokenExpirationTime", sdf.format(now));
            }

            // A null tokenType writes the same value into both fields. For example, token "abc"
            // with a null type sets both token and appToken to "abc". A tokenType that is none of
            // the three writes neither token field.
            if(tokenType == null){
                modifyMap.put("token", token) ;
                modifyMap.put("tokenExpirationTime", sdf.format(now)) ;
                modifyMap.put("appToken", token) ;
                modifyMap.put("appTokenExpirationTime", sdf.format(now)) ;
            }

            // All chosen fields go out in one update, so they are stored together for this id.
            this.userPersistence.update(id , modifyMap) ;
        }
    }

    @Override
    public UserExpand queryByToken(String token) {
        // A null or empty token gives null without a lookup.
        if(!Utils.isEmpty(token)){
            return this.userPersistence.selectByToken(token) ;
        }
        return null;
    }

    @Override
    public void modifyExpirationById(String id, Integer expiration) {
        // No check on id or expiration; both go straight to persistence.
        this.userPersistence.updateExpirationById(id , expiration);
    }



    @Override
    public void modifyErrorCountById(String id, Integer errorCount) {
        // A null or negative count, or a blank id, is ignored. For example, -1 writes nothing,
        // while 0 resets the counter.
        if(!Utils.isEmpty(id) && errorCount != null && errorCount >= 0){
            this.userPersistence.updateErrorCountById(id , errorCount);
            return ;
        }
    }

    @Override
    public List<UserExpand> queryUserByIds(List<String> userIds) {
        // An empty id list gives null rather than an empty list.
        if (Utils.isEmpty(userIds)) {
            return null;
        }
        return userPersistence.selectUserByIds(userIds);
    }

    @Override
    public void removeMigrationData() {
        userPersistence.removeMigrationData();
    }

    @Override
    public void modifyPortalInfoById(String id, PortalInfo portalInfo) {
        // Unguarded pass-through of the id and portal details.
        userPersistence.updatePortalInfoById(id , portalInfo);
    }
}
