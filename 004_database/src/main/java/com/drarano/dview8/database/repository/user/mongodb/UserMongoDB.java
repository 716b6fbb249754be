/*
 * Stores user records in MongoDB and keeps their token state. Basic create, read, update and
 * delete go to DViewPersistenceMongoDB helpers. The token, expiration, verification and
 * error-count methods each send a targeted $set to the user matched by _id through updateFirst,
 * and only the named fields change.
 */
package com.drarano.dview8.database.repository.user.mongodb;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.user.UserPersistence;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class UserMongoDB extends DViewPersistenceMongoDB<UserExpand, String> implements UserPersistence {

    @Override
    public UserExpand queryUserById(String userId) {
        return super.selectById(userId);
    }

    @Override
    public List<UserExpand> queryAll() {
        return super.selectAll();
    }

    @Override
    public void createUsers(List<UserExpand> users) {
        super.batchInsert(users);
    }

    @Override
    public void updateUsers(List<UserExpand> users) {
        super.batchUpdateById(users);
    }

    @Override
    public void deleteUsers(List<String> userIds) {
        super.deleteAll(userIds);
    }

    /**
     * Applies the given field map to the user with this id through the base updateById.
     */
    @Override
    public void update(String id, Map<String, Object> update) {
        super.updateById(id, update);
    }

    /**
     * A null token matches no user.
     */
    @Override
    public UserExpand selectByToken(String token) {
        if (token == null) {
            return null;
        }
        Query query = new Query(Criteria.where("token").is(token));
        // findOne returns at most one user, so if several users share a token only one of them
        // comes back.
        return getMongoTemplate().findOne(query, UserExpand.class);
    }

    /**
     * Stamps the current time as the expiration for the given user type. Ordinary and Portal users
     * both write tokenExpirationTime, and OpenID users write appTokenExpirationTime. A recognised
     * or unrecognised type also sets updateTime, but a null type leaves the Update empty.
     */
    @Override
    public void updateExpirationById(String userId, Integer type) {
        Query query = new Query(Criteria.where("_id").is(userId));
        Update update = new Update();
        if (type != null) {
            Date expiration = new Date();
            if (type == DViewConstant.UserType.Ordinary) {
                update.set("tokenExpirationTime", expiration);
            } else if (type == DViewConstant.UserType.Portal) {
                update.set("tokenExpirationTime", expiration);
            } else if (type == DViewConstant.UserType.OpenID) {
                update.set("appTokenExpirationTime", expiration);
            }
            update.set("updateTime", expiration);
        }

        // updateFirst changes at most one document; matching on _id selects a single user.
        super.updateFirst(query, update, UserExpand.class);
    }

    @Override
    public void updateVerifyTokenById(String userId, Boolean isVerifyToken) {
        Query query = new Query(Criteria.where("_id").is(userId));
        Update update = new Update();
        // A null flag adds no field, so the update carries nothing to change.
        if (isVerifyToken != null) {
            update.set("isVerifyToken", isVerifyToken);
        }
        super.updateFirst(query, update, UserExpand.class);
    }

    @Override
    public List<UserExpand> selectUserByIds(List<String> userIds) {
        return super.selectAllByIds(userIds);
    }

    @Override
    public void updateErrorCountById(String userId, Integer count) {
        Query query = new Query(Criteria.where("_id").is(userId));
        Update update = new Update();
        // A null count is stored as 0, which resets the counter. lastErrorTime is set to now on
        // every call.
        update.set("errorCount", count == null ? 0 : count);
        update.set("lastErrorTime", new Date());
        super.updateFirst(query, update, UserExpand.class);
    }

    /**
     * Uses the same id pattern as the category cleanup: ids starting "000000-" and ending
     * "-000000", matched case-insensitively, are removed.
     */
    @Override
    public void removeMigrationData() {
        Query query = new Query();
        query.addCriteria(Criteria.where("_id").regex("^000000-.*?-000000$", "i"));
        getMongoTemplate().remove(query, UserExpand.class);
    }
}
