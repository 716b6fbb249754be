/*
 * Checks the per-user session rows that the user repository keeps. One row is created with a token
 * valid for an hour and found by that token. It is then expired, and its error count is set and
 * cleared. The repository comes from the Spring context named in @ContextConfiguration, and
 * removeRows deletes the row by its random userId after each test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.database.repository.user.postgresdb.UserPostgresDB;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/** The login session of a user on DView8_UserExpand: looked up by its token, expired, error-counted. */
@ContextConfiguration(classes = UserPostgresDB.class)
class UserExpandRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    UserPostgresDB userExpands;

    final String userId = "junit-" + UUID.randomUUID();

    @AfterEach
    void removeRows() {
        userExpands.deleteUsers(Collections.singletonList(userId));
    }

    @Test
    void sessionIsFoundByTokenExpiredAndErrorCounted() throws Exception {
        String token = "token-" + UUID.randomUUID();
        UserExpand expand = new UserExpand();
        expand.setUserId(userId);
        expand.setToken(token);
        // One hour ahead (3,600,000 ms), so the session stays live until updateExpirationById
        // changes it.
        expand.setTokenExpirationTime(new Date(System.currentTimeMillis() + 3_600_000L));
        userExpands.createUsers(Collections.singletonList(expand));

        assertEquals(userId, userExpands.selectByToken(token).getUserId());
        // A fresh random token matches no row and gives null.
        assertNull(userExpands.selectByToken("token-" + UUID.randomUUID()));
        // no token (a request without credential) is no user, not the table's first row
        assertNull(userExpands.selectByToken(null));

        // an ordinary user's token expires now; the token itself stays
        Date before = new Date();
        // The new expiration must fall between one second before the before timestamp and the
        // moment of the check. That range shows it was set to about now, not left an hour ahead.
        userExpands.updateExpirationById(userId, DViewConstant.UserType.Ordinary);
        UserExpand read = userExpands.queryUserById(userId);
        assertNotNull(read.getTokenExpirationTime());
        assertEquals(true, read.getTokenExpirationTime().getTime() <= System.currentTimeMillis()
                && read.getTokenExpirationTime().getTime() >= before.getTime() - 1000);
        assertEquals(token, read.getToken());

        // 3 is stored and read back. Passing null then resets the count to 0, so null means a
        // reset, not leaving the value alone.
        userExpands.updateErrorCountById(userId, 3);
        assertEquals(3, userExpands.queryUserById(userId).getErrorCount());
        userExpands.updateErrorCountById(userId, null);
        assertEquals(0, userExpands.queryUserById(userId).getErrorCount());
    }
}
