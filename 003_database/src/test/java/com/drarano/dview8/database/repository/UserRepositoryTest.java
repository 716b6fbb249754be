/*
 * Checks the user repository against live rows. Each test builds users with the user helper, which
 * inserts them under one random organization and records their IDs for removeRows. Names and
 * e-mails end with mark, so lookups by name hit only this test's users. Creation times are a
 * minute apart, which fixes the newest-first order. The tests then search, page, count, update and
 * delete through the repository, and removeRows passes the recorded IDs to deleteAll after each
 * test.
 */
package com.drarano.dview8.database.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.repository.user.postgresdb.UserInfoPostgresDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Users on DView8_User: the login looks them up by name or e-mail, the user list pages them per
 * organization (the privilege array), and removing a user only marks it deleted.
 */
class UserRepositoryTest extends PostgresRepositoryTest {

    @Autowired
    UserInfoPostgresDB users;

    final String orgId = "junit-" + UUID.randomUUID();
    /**
     * The last eight characters of the org ID; for example, an org ID ending in 1a2b3c4d gives
     * 1a2b3c4d. This is short enough to suffix names and still random.
     */
    final String mark = orgId.substring(orgId.length() - 8);
    /**
     * Filled by user as each row is inserted, so cleanup covers exactly the users each test made.
     */
    final List<String> ids = new ArrayList<>();

    @AfterEach
    void removeRows() {
        users.deleteAll(ids);
    }

    /**
     * Inserts a type-0, status-1 user whose only privilege entry is the test organization, with
     * the given role and no children. minutesAgo moves the creation time back; for example, 3
     * gives now minus 180,000 ms.
     */
    private User user(String name, String roleId, long minutesAgo) {
        User u = new User();
        u.setUserId(UUID.randomUUID().toString());
        u.setUserName(name + "-" + mark);
        u.setEmail(name + "-" + mark + "@example.com");
        u.setType(0);
        u.setStatus(1);
        u.setCreateTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        DataAuthorityTree org = new DataAuthorityTree();
        org.setId(orgId);
        org.setRoleId(roleId);
        org.setChildren(new ArrayList<>());
        u.setPrivilege(Collections.singletonList(org));
        users.insert(u);
        ids.add(u.getUserId());
        return u;
    }

    @Test
    void usersAreFoundPagedAndSoftDeleted() {
        // Created 3, 2 and 1 minutes ago, so the newest-first order is carol, bob, alice.
        User alice = user("alice", "role-admin", 3);
        User bob = user("bob", "role-viewer", 2);
        User carol = user("carol", "role-viewer", 1);

        // login: whole name or e-mail, any letter case
        assertEquals(alice.getUserId(), users.selectUserInfoByUserNameOrEmail(("ALICE-" + mark + "@example.com"), null).getUserId());
        // Bob-mark finds the stored bob-mark regardless of letter case, with type 0 as the filter.
        assertEquals(bob.getUserId(), users.selectUserInfoByUserNameOrEmail("Bob-" + mark, 0).getUserId());
        // A bare prefix such as bob must not match, since only the whole name or e-mail is found.
        assertNull(users.selectUserInfoByUserNameOrEmail("bob", null));
        assertEquals(carol.getUserId(), users.queryUserByUsername("carol-" + mark).getUserId());
        // the migration's name clash check: by user type and name
        assertEquals(carol.getUserId(), users.selectUserByUserName(null, 0, "CAROL-" + mark).getUserId());

        // the organization's users, two a page, newest first
        Map<String, String> newestFirst = new LinkedHashMap<>();
        // A LinkedHashMap keeps the sort keys in the order they were put in.
        newestFirst.put("createTime", "DESC");
        // Page 1 with size 2 holds the two newest users, carol and bob; page 2 holds only alice.
        assertEquals(Arrays.asList(carol.getUserId(), bob.getUserId()),
                userIds(users.selectUserInfos(orgId, null, null, null, null, null, null, null, 1, 2, newestFirst)));
        assertEquals(Collections.singletonList(alice.getUserId()),
                userIds(users.selectUserInfos(orgId, null, null, null, null, null, null, null, 2, 2, newestFirst)));
        assertEquals(3L, users.selectCount(orgId, null, null, null, null, null, null, null));
        // The extra filters 0, 1 and role-viewer match bob and carol but not alice, who is the
        // only role-admin user, giving 2.
        assertEquals(2L, users.selectCount(orgId, 0, null, null, null, null, 1, Collections.singletonList("role-viewer")));
        // The partial, upper-case ALI counts only alice, so this filter matches part of a value,
        // unlike the login lookup above.
        assertEquals(1L, users.selectCount(orgId, null, "ALI", null, null, null, null, null));

        // Only the named field changes; the e-mail check below shows the rest of the stored user
        // stays as it was.
        users.update(bob.getUserId(), Collections.singletonMap("nickname", "Bobby"));
        assertEquals("Bobby", users.selectById(bob.getUserId()).getNickname());
        assertEquals(bob.getEmail(), users.selectById(bob.getUserId()).getEmail());

        // After deleteAllByIds, bob is left out of the count, the e-mail lookup and the login
        // lookup. removeRows still passes his ID to deleteAll afterwards.
        users.deleteAllByIds(Collections.singletonList(bob.getUserId()));
        assertEquals(2L, users.selectCount(orgId, null, null, null, null, null, null, null));
        assertEquals(Collections.emptyList(), users.selectAllByEmail(bob.getEmail()));
        assertNull(users.selectUserInfoByUserNameOrEmail(bob.getUserName(), null));
    }

    @Test
    void usersOfAnyOfTheGivenNetworksAreListedAndCounted() {
        User alice = user("alice", "role-admin", 2);
        User bob = user("bob", "role-viewer", 1);
        // Each user gets a different network under the same site, so both users come back only if
        // a match on any one of the listed networks is enough.
        network(alice, "net-a-" + mark);
        network(bob, "net-b-" + mark);
        List<String> networks = Arrays.asList("net-a-" + mark, "net-b-" + mark);
        Map<String, String> newestFirst = Collections.singletonMap("createTime", "DESC");
        // Bob is a minute newer, so newest first puts him before alice.
        assertEquals(Arrays.asList(bob.getUserId(), alice.getUserId()),
                userIds(users.queryUsersByNetworkIds(orgId, null, null, null, null, null, null, networks, 1, 10, newestFirst)));
        assertEquals(2L, users.queryUsersByNetworkIdsCount(orgId, null, null, null, null, null, null, networks));
    }

    /** Puts the user's organization privilege over one site holding the given network. */
    private void network(User u, String networkId) {
        DataAuthorityTree network = new DataAuthorityTree();
        network.setId(networkId);
        DataAuthorityTree site = new DataAuthorityTree();
        site.setId("site-" + mark);
        site.setChildren(Collections.singletonList(network));
        // Replaces the org entry's empty children with the site, then writes the whole privilege
        // list back through update.
        u.getPrivilege().get(0).setChildren(Collections.singletonList(site));
        users.update(u.getUserId(), Collections.singletonMap("privilege", u.getPrivilege()));
    }

    private static List<String> userIds(List<User> list) {
        return list.stream().map(User::getUserId).collect(Collectors.toList());
    }
}
