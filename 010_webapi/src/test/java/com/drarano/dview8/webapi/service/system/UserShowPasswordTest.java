/*
 * Builds UserServiceImpl over mocked user, session and role services that hold one stored user
 * with a password and a session token. A mocked Shiro subject answers the user-edit permission
 * with the value each test chooses. The tests read the user by id and the list by level, then
 * check whether password and token come back. Each call to service() binds a new subject, and
 * every test unbinds it afterwards.
 */
package com.drarano.dview8.webapi.service.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.dto.user.UserDTO;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.system.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * GET /user/{userId} and GET /usersByLevel give the stored password only to a caller who may edit
 * users (PUT /users sends it back); any other caller gets none, nor the user's login token.
 */
class UserShowPasswordTest {

    @AfterEach
    void unbind() {
        ThreadContext.unbindSubject();
    }

    /**
     * mayEditUsers is the answer for this one permission string only; any other permission check
     * on the mock gets false.
     */
    private static UserServiceImpl service(boolean mayEditUsers) {
        User stored = new User();
        stored.setUserId("user-2");
        stored.setUserName("operator1");
        stored.setPassWord("stored-cipher");
        UserInfoDBService users = mock(UserInfoDBService.class);
        when(users.queryUserInfoById("user-2")).thenReturn(stored);
        // A mutable ArrayList is returned because List.of alone is immutable and would throw if
        // the service changed the list in place.
        when(users.queryUserInfoByRoleIds(any(), anyList())).thenReturn(new ArrayList<>(List.of(stored)));
        LoginUser caller = new LoginUser();
        // The caller, user-1, differs from the stored user, user-2, so no own-profile case is
        // involved.
        caller.setUserId("user-1");
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(caller);
        when(subject.isPermitted("System_UserManagement_UserStatusWrite")).thenReturn(mayEditUsers);
        ThreadContext.bind(subject);
        UserServiceImpl service = new UserServiceImpl();
        ReflectionTestUtils.setField(service, "userInfoDBService", users);
        UserExpand session = new UserExpand();
        // This token must not reach a caller without the edit permission.
        session.setToken("live-token");
        UserDBService sessions = mock(UserDBService.class);
        when(sessions.queryUserById("user-2")).thenReturn(session);
        ReflectionTestUtils.setField(service, "userDBService", sessions);
        ReflectionTestUtils.setField(service, "roleDBService", mock(RoleDBService.class));
        return service;
    }

    @Test
    void aCallerWhoMayNotEditUsersGetsNoPasswordNorToken() {
        // getValue unwraps the service's result to the UserDTO sent back.
        UserDTO shown = service(false).showUser("user-2").getValue();
        assertNull(shown.getPassWord());
        assertNull(shown.getToken());
    }

    @Test
    void aCallerWhoMayNotEditUsersGetsNoPasswordInTheUserList() {
        // The list's only element is the stored user.
        assertNull(service(false).listUsersByLevel().getValue().get(0).getPassWord());
    }

    @Test
    void aCallerWhoMayEditUsersStillGetsIt() {
        // With the permission, the stored password comes back unchanged; the token is not checked
        // here.
        assertEquals("stored-cipher", service(true).showUser("user-2").getValue().getPassWord());
    }
}
