/*
 * Checks that three repositories find rows by number and boolean filters on JSON fields. The test
 * inserts one user, one notification and one managed AP, all carrying the same random marker.
 * Spring supplies the repositories, and @ContextConfiguration adds the notification and AP ones to
 * the context. After each test, removeRows deletes each table's row by the field that holds the
 * marker.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.repository.user.postgresdb.UserInfoPostgresDB;
import com.drarano.dview8.database.repository.user.postgresdb.UserNotificationPostgresDB;
import com.drarano.dview8.database.repository.wireless.postgresdb.APManagedPostgresDB;

import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;

/**
 * document ->> 'field' is text: the repositories compare it with the text of a number or a
 * boolean (PostgreSQL refuses text = integer and text = boolean).
 */
@ContextConfiguration(classes = {UserNotificationPostgresDB.class, APManagedPostgresDB.class})
class TypeComparisonTest extends PostgresRepositoryTest {

    @Autowired
    UserInfoPostgresDB users;
    @Autowired
    UserNotificationPostgresDB notifications;
    @Autowired
    APManagedPostgresDB apManaged;

    // Stored as the user name, the notification's user ID and the AP ID, so one value ties all
    // three rows to this test for lookup and cleanup.
    final String marker = "junit-" + UUID.randomUUID();

    @BeforeAll
    static void tables() throws Exception {
        createTables("DView8_UserNotification", "DView8_APManaged");
    }

    @AfterEach
    void removeRows() throws Exception {
        deleteRows("DView8_User", "userName", marker);
        deleteRows("DView8_UserNotification", "userId", marker);
        deleteRows("DView8_APManaged", "apId", marker);
    }

    @Test
    void textFieldsAreComparedWithTheTextOfNumbersAndBooleans() {
        User user = new User();
        user.setUserId(UUID.randomUUID().toString());
        user.setUserName(marker);
        // Type 1 is written as a JSON number; this is the case where comparing the field's text
        // with an integer parameter would be refused.
        user.setType(1);
        user.setPrivilege(Collections.singletonList(new DataAuthorityTree()));
        users.insert(user);
        UserNotification notification = new UserNotification();
        notification.setId(UUID.randomUUID().toString());
        notification.setUserId(marker);
        notifications.insert(notification);
        APManaged ap = new APManaged();
        ap.setId(UUID.randomUUID().toString());
        ap.setApId(marker);
        // Written as a JSON boolean, which is later matched against both true and false.
        ap.setDirectlyMng(true);
        apManaged.insert(ap);

        // the user name check of POST /users: type is stored as the number 1
        assertEquals(user.getUserId(), users.selectUserByUserName(null, 1, marker.toUpperCase()).getUserId());
        // The same name with type 0 must find nothing, which shows the type filter is applied and
        // not ignored.
        assertNull(users.selectUserByUserName(null, 0, marker));
        // With the flag false, queryAll returns the inserted notification; with true it returns an
        // empty list. This shows the boolean argument reaches the comparison.
        assertEquals(notification.getId(), notifications.queryAll(marker, false).get(0).getId());
        assertEquals(Collections.emptyList(), notifications.queryAll(marker, true));
        // The AP was stored with directlyMng true, so querying with true returns it and querying
        // with false returns null.
        assertEquals(ap.getId(), apManaged.queryByAPId(marker, true).getId());
        assertNull(apManaged.queryByAPId(marker, false));
    }
}
