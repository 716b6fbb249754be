/*
 * Drives the web API end to end in a Spring MVC test context. A real login, or a token made with
 * TokenUtils, is sent through the Shiro filter added in setUp, and each test checks the JSON
 * answer or the exception MockMvc throws. Only data-layer and outside-service beans are Mockito
 * mocks, stubbed in setUp around one user, one organization and one UserExpand row. The stubbed
 * modifyLoginStatusById stores each issued token in that shared row, so a login must run before
 * any request that relies on a login token.
 */
package com.drarano.dview8.webapi.base.shiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.user.OpenIDDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.database.service.user.VerificationCodeDBService;
import com.drarano.dview8.webapi.controller.alarm.AlarmController;
import com.drarano.dview8.webapi.controller.mib.MibBrowserController;
import com.drarano.dview8.webapi.controller.user.LoginController;
import com.drarano.dview8.webapi.controller.user.RadiusController;
import com.drarano.dview8.webapi.service.alarm.AlarmService;
import com.drarano.dview8.webapi.service.mib.MibQueryService;
import com.drarano.dview8.webapi.service.sendEmail.SendEmailService;
import com.drarano.dview8.webapi.service.user.RadiusService;
import com.drarano.dview8.webapi.service.user.ThirdPartyLoginService;
import com.drarano.dview8.webapi.service.user.impl.LoginServiceImpl;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.jayway.jsonpath.JsonPath;

import java.util.Collections;
import java.util.Date;

import javax.servlet.ServletException;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * Login through the real LoginController/LoginServiceImpl, then a request under /dview8/api through
 * the real Shiro chain of ShiroConfig (WebApiFilter, WebApiRealm). Only the data layer is mocked.
 */
@SpringJUnitWebConfig(WebApiLoginTest.Config.class)
class WebApiLoginTest {

    /**
     * These fixed ids are shared by the mocked user, its privilege entry and every token the tests
     * build by hand, so those tokens point at the user the mocks return.
     */
    private static final String USER_ID = "59171d56-e6b4-4789-90ff-a7a27fd48548";
    private static final String ORG_ID = "728be557-1711-4f0c-98f5-2e23a1848fa3";
    /** what the front end sends: the password as cipher text, compared as it is stored */
    private static final String PASSWORD = "c2VesxZ5BGtiVIIkv7L=";

    /**
     * Brings in the real Shiro configuration, the realm, four controllers, LoginServiceImpl and
     * WhoAmI. Class-based proxies let aspects advise the concrete controller classes themselves
     * rather than only their interfaces.
     */
    @Configuration
    @EnableWebMvc
    @EnableAspectJAutoProxy(proxyTargetClass = true)
    @Import({ShiroConfig.class, WebApiRealm.class, LoginController.class, LoginServiceImpl.class, WhoAmI.class,
            RadiusController.class, AlarmController.class, MibBrowserController.class})
    static class Config {
        // Resolves message codes from the messages bundle on the classpath. The tests check error
        // answers by their code, such as user.token.invalid, not by translated text.
        @Bean
        MessageSource messageSource() {
            ResourceBundleMessageSource source = new ResourceBundleMessageSource();
            source.setBasename("messages");
            return source;
        }
    }

    /** a protected endpoint: answers with the principal that WebApiRealm built */
    @RestController
    static class WhoAmI {
        /**
         * The cast to LoginUser needs a principal that the realm has set. The body is the bare
         * user id, which the tests compare with USER_ID.
         */
        @GetMapping("/dview8/api/test/whoami")
        String whoAmI() {
            return ((LoginUser) SecurityUtils.getSubject().getPrincipal()).getUserId();
        }
    }

    /**
     * Each bean the imported controllers and services need from the data layer or outside services
     * is a mock, reset after every test. Calls that no test stubs return null, false or zero.
     */
    @MockBean UserInfoDBService userInfoDBService;
    @MockBean UserDBService userDBService;
    @MockBean RoleDBService roleDBService;
    @MockBean OrganizationDBService organizationDBService;
    @MockBean RestApiKeyDBService restApiKeyDBService;
    @MockBean TimeSettingDBService timeSettingDBService;
    @MockBean LicenseServerService licenseServerService;
    @MockBean VerificationCodeDBService verificationCodeDBService;
    @MockBean OpenIDDBService openIDDBService;
    @MockBean UserPreferenceSettingsDBService userPreferenceSettingsDBService;
    @MockBean SendEmailService sendEmailService;
    @MockBean ThirdPartyLoginService thirdPartyLoginService;
    @MockBean RadiusService radiusService;
    @MockBean AlarmService alarmService;
    @MockBean MibQueryService mibQueryService;

    @Autowired WebApplicationContext context;

    private MockMvc mvc;
    /**
     * One mutable row per test instance: the doAnswer stub writes the login token into it, and the
     * role tests set their own token in it directly.
     */
    private final UserExpand userExpand = new UserExpand();

    @BeforeEach
    void setUp() {
        // Sets the signing secret before any token is created or checked, so tokens made in a test
        // and tokens verified by the filter share one key.
        TokenUtils.setSecret("webapi-login-test");
        // A MockMvc built from the context runs no servlet filters unless they are added. Without
        // the Shiro filter, no token check would happen before the controllers run.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(context.getBean(AbstractShiroFilter.class)).build();

        User user = new User();
        user.setUserId(USER_ID);
        user.setUserName("admin");
        user.setEmail("admin@example.org");
        user.setPassWord(PASSWORD);
        user.setStatus(1);
        DataAuthorityTree org = new DataAuthorityTree();
        org.setId(ORG_ID);
        // The single privilege entry names ORG_ID, the organization that the hand-made tokens
        // carry. The role tests later give this same entry a role id.
        user.setPrivilege(Collections.singletonList(org));
        // Both lookups return the same User object. A test that changes it through
        // queryUserInfoById, such as its status or role, therefore changes what both the login and
        // the realm see.
        when(userInfoDBService.queryUserInfoByUserNameOrEmail("admin", DViewConstant.UserType.Ordinary)).thenReturn(user);
        when(userInfoDBService.queryUserInfoById(USER_ID)).thenReturn(user);

        // the login keeps its token in the user's UserExpand row, which the realm reads back
        userExpand.setUserId(USER_ID);
        userExpand.setErrorCount(0);
        when(userDBService.queryUserById(USER_ID)).thenReturn(userExpand);
        // The third argument (index 2) is kept as the row's token, so the token the login issues
        // is the one later lookups of this row return.
        doAnswer(call -> {
            userExpand.setToken(call.getArgument(2));
            userExpand.setTokenExpirationTime(new Date());
            return null;
        }).when(userDBService).modifyLoginStatusById(eq(USER_ID), any(), anyString(), any());
        // Every time-setting lookup answers 30 minutes in milliseconds: 30 × 60 × 1000 =
        // 1,800,000.
        when(timeSettingDBService.queryByName(anyString())).thenReturn(30 * 60 * 1000L);
        // The license service reports activation, so a login does not depend on license state.
        when(licenseServerService.isActivation()).thenReturn(true);
    }

    @Test
    void loginTokenOpensTheApi() throws Exception {
        // The password goes out exactly as the mocked user stores it, since the login compares the
        // sent text with the stored value.
        MvcResult login = mvc.perform(post("/dview8/api/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"user\":\"admin\",\"passWord\":\"" + PASSWORD + "\"}"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.value.userId").value(USER_ID))
                .andReturn();
        // The token is read from the JSON answer and sent back unchanged as the Authorization
        // header.
        String token = JsonPath.read(login.getResponse().getContentAsString(), "$.value.token");

        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", token))
                .andExpect(content().string(USER_ID));

        // without a token the filter refuses before any controller runs
        mvc.perform(get("/dview8/api/test/whoami"))
                .andExpect(jsonPath("$.value").value("user.token.invalid"));
    }

    /** A well-signed token that is not the user's current login token (e.g. an older one) is refused. */
    @Test
    void onlyTheCurrentLoginTokenIsAccepted() throws Exception {
        // This token is signed with the same secret and is valid for one more minute. It is
        // created before the login stores a newer token in userExpand.
        String older = TokenUtils.createToken(USER_ID, new Date(System.currentTimeMillis() + 60_000),
                DViewConstant.LoginType.Pc, ORG_ID);
        mvc.perform(post("/dview8/api/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"user\":\"admin\",\"passWord\":\"" + PASSWORD + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        // Checks the premise: if the login produced the same string, the refusal below would prove
        // nothing.
        assertNotEquals(older, userExpand.getToken());

        // Both the message code and the tag of the refusal are checked.
        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", older))
                .andExpect(jsonPath("$.value").value("user.token.invalid"))
                .andExpect(jsonPath("$.tag").value("tag.invalid.token"));
    }

    /** A REST API key logs in while enabled; once disabled (status 0) its login and its token are refused. */
    @Test
    void aDisabledRestApiKeyIsRefused() throws Exception {
        RestApiKey key = new RestApiKey();
        key.setKey("junit-key");
        key.setUserId(USER_ID);
        key.setStatus(1);
        // Status 1 on the key is the enabled state that this test later switches off.
        when(restApiKeyDBService.queryRestApiKeyBykey("junit-key")).thenReturn(key);
        MvcResult login = mvc.perform(get("/dview8/api/user/restApi/login/junit-key"))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn();
        // The key login answers the token itself as $.value, unlike the user login, which nests it
        // under $.value.token.
        String token = JsonPath.read(login.getResponse().getContentAsString(), "$.value");
        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", token))
                .andExpect(content().string(USER_ID));

        // The status changes on the very object the mock returns, so the next lookup sees it
        // without stubbing again.
        key.setStatus(0);
        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", token))
                .andExpect(jsonPath("$.value").value("user.token.invalid"));
        // the service's refusal, which the program's exception handler turns into the answer
        ServletException refused = assertThrows(ServletException.class,
                () -> mvc.perform(get("/dview8/api/user/restApi/login/junit-key")));
        assertEquals("user.token.invalid", ((ServiceException) refused.getCause()).getErrorCode());
    }

    /** A disabled user's enabled REST API key: its login and a token issued before are refused. */
    @Test
    void aDisabledUsersRestApiKeyIsRefused() throws Exception {
        RestApiKey key = new RestApiKey();
        key.setKey("junit-key");
        key.setUserId(USER_ID);
        key.setStatus(1);
        when(restApiKeyDBService.queryRestApiKeyBykey("junit-key")).thenReturn(key);
        // The token is made directly with the key as an extra argument and null as its date. The
        // key itself stays enabled, so the user's status is the only thing that changes.
        String token = TokenUtils.createToken(USER_ID, null, DViewConstant.LoginType.ApiKey, ORG_ID, "junit-key");
        // This disables the shared User object itself, which the realm and the key login both
        // receive.
        userInfoDBService.queryUserInfoById(USER_ID).setStatus(DViewConstant.UserStatus.Disabled);

        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", token))
                .andExpect(jsonPath("$.value").value("user.token.invalid"));
        ServletException refused = assertThrows(ServletException.class,
                () -> mvc.perform(get("/dview8/api/user/restApi/login/junit-key")));
        assertEquals("user.token.invalid", ((ServiceException) refused.getCause()).getErrorCode());
    }

    /** A role that may only read the RADIUS settings is refused their removal. */
    @Test
    void aReadOnlyRoleCannotRemoveAllRadiusSettings() throws Exception {
        // Gives the single privilege entry a role. The role's authority tree holds only a read
        // flag, on the path System, UserManagement, RADIUSServer.
        userInfoDBService.queryUserInfoById(USER_ID).getPrivilege().get(0).setRoleId("junit-role");
        when(roleDBService.queryById("junit-role")).thenReturn(JSON.parseObject("{\"roleAuthority\":{\"children\":[{\"name\":"
                + "\"System\",\"children\":[{\"name\":\"UserManagement\",\"children\":[{\"name\":\"RADIUSServer\",\"read\":true}]}]}]}}",
                Role.class));
        String token = TokenUtils.createToken(USER_ID, new Date(System.currentTimeMillis() + 60_000),
                DViewConstant.LoginType.Pc, ORG_ID);
        // The token is written into userExpand in place of a login, so it counts as the user's
        // current token and passes that check.
        userExpand.setToken(token);
        userExpand.setTokenExpirationTime(new Date());

        ServletException refused = assertThrows(ServletException.class,
                () -> mvc.perform(delete("/dview8/api/radius/all").header("Authorization", token)));
        // The cause is printed as the failure message when it is not an AuthorizationException.
        assertTrue(refused.getCause() instanceof AuthorizationException, String.valueOf(refused.getCause()));
        // Confirms the refusal came before the service was called, so nothing was removed.
        verify(radiusService, never()).removeRadius();
    }

    /** A role that may only read the MIB browser is refused an SNMP set on a writable device. */
    @Test
    void aReadOnlyRoleCannotSetThroughTheMibBrowser() throws Exception {
        // Same setup as the RADIUS test, but the role's only right is reading Tools, MIBBrowser.
        userInfoDBService.queryUserInfoById(USER_ID).getPrivilege().get(0).setRoleId("junit-role");
        when(roleDBService.queryById("junit-role")).thenReturn(JSON.parseObject("{\"roleAuthority\":{\"children\":[{\"name\":"
                + "\"Tools\",\"children\":[{\"name\":\"MIBBrowser\",\"read\":true}]}]}}", Role.class));
        // The device is reported writable, so the refusal can only come from the role's read-only
        // MIB right.
        when(mibQueryService.checkIPWriteble("10.0.0.1")).thenReturn(Utils.success(true));
        String token = TokenUtils.createToken(USER_ID, new Date(System.currentTimeMillis() + 60_000),
                DViewConstant.LoginType.Pc, ORG_ID);
        userExpand.setToken(token);
        userExpand.setTokenExpirationTime(new Date());

        // The request asks for an snmpSet on a single OID with a value, the kind of write a
        // read-only role must not reach.
        ServletException refused = assertThrows(ServletException.class, () -> mvc.perform(post("/dview8/api/snmpOperation")
                .header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"deviceIp\":\"10.0.0.1\",\"inputCommand\":\"snmpSet\",\"oid\":\"1.3.6.1.2.1.1.5.0\",\"setValue\":\"x\"}")));
        assertTrue(refused.getCause() instanceof AuthorizationException, String.valueOf(refused.getCause()));
        // The SNMP operation itself must never run, whatever the controller checked before it.
        verify(mibQueryService, never()).snmpOperation(any());
    }

    /** The database fails while a token is checked: the client gets the database error answer. */
    @Test
    void aDatabaseErrorWhileCheckingTheTokenAnswersDbError() throws Exception {
        // A well-formed token for a user whose row lookup is about to fail.
        String token = TokenUtils.createToken(USER_ID, new Date(System.currentTimeMillis() + 60_000),
                DViewConstant.LoginType.Pc, ORG_ID);
        // The row lookup throws a Spring data-access exception. The answer must carry
        // common.db.error rather than the invalid-token code.
        when(userDBService.queryUserById(USER_ID)).thenThrow(new DataAccessResourceFailureException("connection refused"));
        mvc.perform(get("/dview8/api/test/whoami").header("Authorization", token))
                .andExpect(jsonPath("$.value").value("common.db.error"));
    }

    /** A user whose role grants no alarm rights cannot read an alarm by its id. */
    @Test
    void anAlarmIsNotShownWithoutAlarmRights() throws Exception {
        // Logs in as the setUp user, whose privilege entry names no role in this test.
        MvcResult login = mvc.perform(post("/dview8/api/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"user\":\"admin\",\"passWord\":\"" + PASSWORD + "\"}"))
                .andReturn();
        String token = JsonPath.read(login.getResponse().getContentAsString(), "$.value.token");
        ServletException refused = assertThrows(ServletException.class,
                () -> mvc.perform(get("/dview8/api/alarm/junit-alarm").header("Authorization", token)));
        // The alarm request is refused with an AuthorizationException rather than an answer.
        assertTrue(refused.getCause() instanceof AuthorizationException);
    }
}
