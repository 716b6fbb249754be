/*
 * Persists UserExpand user records in DView8_UserExpand through the inherited PostgreSQL document
 * helpers. Most methods delegate straight to the base class. The rest either build small field
 * maps for partial updates by id, stamping times in an ISO-8601 pattern with milliseconds and zone
 * offset, or run raw SQL against the document's token or userId.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.dto.user.PortalInfo;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.user.UserPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class UserPostgresDB extends DViewPersistencePostgresDB<UserExpand, String> implements UserPersistence
{

    @Override
    public UserExpand queryUserById(String id)
    {
        return super.selectById(id);
    }

    @Override
    public List<UserExpand> queryAll()
    {
        return super.selectAll();
    }

    @Override
    public void createUsers(List<UserExpand> users)
    {
        super.batchInsert(users);
    }

    @Override
    public void updateUsers(List<UserExpand> users)
    {
        super.batchUpdateById(users);
    }

    @Override
    public void deleteUsers(List<String> userIds)
    {
        super.deleteAll(userIds);
    }

    @Override
    public void update(String id, Map<String, Object> map) {
        super.updateById(id, map);
    }

    @Override
    public UserExpand selectByToken(String token) {
        // A null token matches no user.
        String statement = " SELECT document FROM  DView8_UserExpand ";
        List<UserExpand> userExpands = null;
        if (token != null) {
            // The jsonb ? test, written ?? for the driver, matches when token is the given string
            // or an array holding it. If several users match, the first row returned wins.
            statement = statement + " WHERE document -> 'token' ?? ? ";
            userExpands = executeQuery(new ArrayList<>(),statement, token);
        } else {
            return null;
        }

        return (userExpands == null || userExpands.size() == 0) ? null : userExpands.get(0);
    }

    /**
     * synchronized serialises calls on this component instance, so two expiration updates through
     * it do not overlap.
     */
    @Override
    public synchronized void updateExpirationById(String id, Integer userType)
    {
        Map<String, Object> queryParam = new HashMap<>();
        // With a null userType the map stays empty and updateById is called with no fields.
        if (userType != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            Date now = new Date();
            // Ordinary and Portal users get tokenExpirationTime set to now, and OpenID users get
            // appTokenExpirationTime. updateTime is stamped for any non-null type, even one
            // matching neither branch.
            if (userType == DViewConstant.UserType.Ordinary || userType == DViewConstant.UserType.Portal) {
                queryParam.put("tokenExpirationTime", simpleDateFormat.format(now));
            } else if (userType == DViewConstant.UserType.OpenID) {
                queryParam.put("appTokenExpirationTime", simpleDateFormat.format(now));
            }
            queryParam.put("updateTime", simpleDateFormat.format(now));
        }
        super.updateById(id, queryParam);
    }

    @Override
    public void updateVerifyTokenById(String id, Boolean isVerifyToken)
    {
        Map<String, Object> queryParam = new HashMap<>();
        if (isVerifyToken != null) {
            queryParam.put("isVerifyToken", isVerifyToken);
        }
        super.updateById(id, queryParam);
    }

    @Override
    public List<UserExpand> selectUserByIds(List<String> userIds)
    {
        return super.selectAllByIds(userIds);
    }


    @Override
    public void updateErrorCountById(String id, Integer errorCount)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String, Object> queryParam = new HashMap<>();
        // A null count is stored as 0, and lastErrorTime is set to the moment of this call.
        queryParam.put("errorCount", Integer.valueOf((errorCount == null) ? 0 : errorCount.intValue()));
        queryParam.put("lastErrorTime", simpleDateFormat.format(new Date()));
        super.updateById(id, queryParam);
    }


    @Override
    public void removeMigrationData()
    {
        // ~* is PostgreSQL's case-insensitive regex match, selecting users whose userId starts
        // with 000000- and ends with -000000.
        List<UserExpand> userExpands = executeQuery(new ArrayList<>(),
                " SELECT document FROM DView8_UserExpand   WHERE document ->> 'userId' ~* '^000000-.*?-000000$'");
        for (UserExpand userExpand : userExpands) {
            // The userId is passed to deleteById as the row id.
            super.deleteById(userExpand.getUserId());
        }
    }

    @Override
    public void updatePortalInfoById(String id,PortalInfo portalInfo) {
        Map<String, Object> queryParam = new HashMap<>();
        // The PortalInfo object is placed in the map as-is under portalInfo for updateById to
        // store.
        queryParam.put("portalInfo", portalInfo);
        super.updateById(id, queryParam);
    }


}
