/*
 * Shiro realm for the web API that handles only WebApiToken. Authentication verifies the JWT
 * through TokenUtils and then checks it against stored state. An API-key token needs an enabled
 * key of the same user; any other token must equal the user's stored token or appToken. The user
 * must then exist and not be deleted, a web login must pass the idle check, and the license must
 * be active. The principal is a LoginUser built from the privilege entry of the token's
 * organization, and authorization turns that user's role authority tree into permission strings.
 */
package com.drarano.dview8.webapi.base.shiro;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.RoleAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.utils.TokenUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.CredentialsException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.pam.UnsupportedTokenException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Authenticates each request by its JWT (WebApiToken) and authorizes it by the permission strings
 * of the user's role. The principal is the LoginUser that AbstractAuthorityService reads.
 *
 * The message of an authentication exception is a message key: WebApiFilter turns an
 * UnsupportedTokenException into INVALID_TOKEN and a CredentialsException into SYSTEM_NOT_ACTIVE.
 */
@Component
public class WebApiRealm extends AuthorizingRealm {

    private static final Logger log = LoggerFactory.getLogger(WebApiRealm.class);

    /**
     * Every token rejection carries this one key, whichever check failed.
     */
    private static final String TOKEN_INVALID = "user.token.invalid";

    @Autowired
    private UserInfoDBService userInfoDBService;

    @Autowired
    private UserDBService userDBService;

    @Autowired
    private RoleDBService roleDBService;

    @Autowired
    private OrganizationDBService organizationDBService;

    @Autowired
    private RestApiKeyDBService restApiKeyDBService;

    @Autowired
    private TimeSettingDBService timeSettingDBService;

    @Autowired
    private LicenseServerService licenseServerService;

    @Override
    public boolean supports(AuthenticationToken token) {
        // Only WebApiToken is handled, so the principal that doGetAuthenticationInfo casts to
        // String is always the raw JWT.
        return token instanceof WebApiToken;
    }

    /**
     * 授权: 角色权限树上每个可读/可写的节点给出一个权限串, 即从模块到该节点的名称以"_"连接, 再加上
     * "Read"/"Write", 如 System_D-View8Log_SystemLogRead
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The primary principal is the LoginUser that doGetAuthenticationInfo put into
        // SimpleAuthenticationInfo.
        LoginUser loginUser = (LoginUser) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Without a user or role id the info is empty, so every permission check fails instead of
        // throwing.
        if (loginUser == null || Utils.isEmpty(loginUser.getRoleId())) {
            return info;
        }
        Role role = roleDBService.queryById(loginUser.getRoleId());
        if (role == null || role.getRoleAuthority() == null) {
            return info;
        }
        Set<String> permissions = new HashSet<>();
        // The root node's own name is not used. Each module under it starts a path with no parent,
        // so module names are the first segment.
        List<RoleAuthorityTree> modules = role.getRoleAuthority().getChildren();
        if (modules != null) {
            for (RoleAuthorityTree module : modules) {
                collectPermissions(module, null, permissions);
            }
        }
        info.setStringPermissions(permissions);
        return info;
    }

    /**
     * Walks the tree depth first and builds the path on the way down. For example, module System,
     * child D-View8Log and grandchild SystemLog with read set give
     * "System_D-View8Log_SystemLogRead". A node without a name ends the walk for its whole
     * subtree.
     */
    private void collectPermissions(RoleAuthorityTree node, String parentPath, Set<String> permissions) {
        if (node == null || Utils.isEmpty(node.getName())) {
            return;
        }
        String path = parentPath == null ? node.getName() : parentPath + "_" + node.getName();
        // Boolean.TRUE.equals treats a null read or write flag as not granted.
        if (Boolean.TRUE.equals(node.getRead())) {
            permissions.add(path + "Read");
        }
        if (Boolean.TRUE.equals(node.getWrite())) {
            permissions.add(path + "Write");
        }
        if (node.getChildren() != null) {
            for (RoleAuthorityTree child : node.getChildren()) {
                collectPermissions(child, path, permissions);
            }
        }
    }

    /**
     * 认证: token 须由本系统签发且未过期, 且仍是该用户当前的登录token (REST API token 须对应一个
     * 仍存在且启用的API key); 网页登录在空闲超过token时长后失效.
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
        String token = (String) authenticationToken.getPrincipal();
        String userId;
        Integer loginType;
        String orgId;
        // Any exception from the three TokenUtils reads becomes the same invalid-token rejection,
        // so no other exception type leaves this step.
        try {
            userId = TokenUtils.verifyToken(token);
            loginType = TokenUtils.getType(token);
            orgId = TokenUtils.getOrgId(token);
        } catch (Exception e) {
            throw new UnsupportedTokenException(TOKEN_INVALID);
        }
        if (Utils.isEmpty(userId)) {
            throw new UnsupportedTokenException(TOKEN_INVALID);
        }

        // API-key tokens are checked against the key table and not a stored token, because
        // restApiLogin never stores the token it issues.
        if (DViewConstant.LoginType.ApiKey.equals(loginType)) {
            String key = TokenUtils.getRestApiKey(token);
            RestApiKey restApiKey = Utils.isEmpty(key) ? null : restApiKeyDBService.queryRestApiKeyBykey(key);
            // The key must exist, belong to the token's user and have status 1. A null status
            // counts as disabled.
            if (restApiKey == null || !userId.equals(restApiKey.getUserId()) || !Integer.valueOf(1).equals(restApiKey.getStatus())) {
                throw new UnsupportedTokenException(TOKEN_INVALID);
            }
        } else {
            // Other tokens must equal the stored current token. A newer login on the same channel
            // overwrites it and logout blanks it, so either one voids older tokens.
            UserExpand userExpand = userDBService.queryUserById(userId);
            if (userExpand == null) {
                throw new UnsupportedTokenException(TOKEN_INVALID);
            }
            // App tokens are matched against appToken and all others against token, so a web login
            // and an app login can be open at the same time.
            if (DViewConstant.LoginType.App.equals(loginType)) {
                if (!token.equals(userExpand.getAppToken())) {
                    throw new UnsupportedTokenException(TOKEN_INVALID);
                }
            } else {
                if (!token.equals(userExpand.getToken())) {
                    throw new UnsupportedTokenException(TOKEN_INVALID);
                }
            }
        }

        // The user row is checked for every login type, but status 1 is enforced here only for
        // API-key logins.
        User user = userInfoDBService.queryUserInfoById(userId);
        if (user == null || Boolean.TRUE.equals(user.getIsDelete())
                || (DViewConstant.LoginType.ApiKey.equals(loginType) && !Integer.valueOf(1).equals(user.getStatus()))) {
            throw new UnsupportedTokenException(TOKEN_INVALID);
        }

        // The idle check applies only to web (Pc) logins and is given a freshly read UserExpand.
        if (DViewConstant.LoginType.Pc.equals(loginType)) {
            checkIdleTime(user, userDBService.queryUserById(userId));
        }

        // 系统未激活(未试用且无授权)时拒绝访问
        if (!licenseServerService.isActivation()) {
            // The license is checked after the token checks, so a bad token is still reported as
            // invalid on an inactive system.
            throw new CredentialsException("system.not.active");
        }

        LoginUser loginUser = buildLoginUser(user, loginType, orgId);
        // The token is both the credentials here and in WebApiToken, so Shiro's comparison of the
        // two always matches.
        return new SimpleAuthenticationInfo(loginUser, token, getName());
    }

    /**
     * A web login lapses when it has been idle longer than the user's verifyTokenTime (minutes, 5 to
     * 60) or else the Pc_token setting; each accepted request restarts the idle time. Users with
     * token verification switched off do not lapse.
     */
    private void checkIdleTime(User user, UserExpand userExpand) {
        // Only an explicit false switches the check off. Null counts as on.
        if (user.getIsVerifyToken() != null && !user.getIsVerifyToken()) {
            return;
        }
        // A per-user time of 5 to 60 minutes replaces the Pc_token setting. For example, 30
        // becomes 30 * 60 * 1000 = 1,800,000 ms. Values of 4 or 61 fall back to the setting.
        Long idleTime = timeSettingDBService.queryByName(DViewConstant.TokenTime.Pc_token);
        if (user.getVerifyTokenTime() != null && user.getVerifyTokenTime() >= 5 && user.getVerifyTokenTime() <= 60) {
            idleTime = user.getVerifyTokenTime() * 60L * 1000L;
        }
        // With a 30 minute limit and a last accepted request at 10:00, a request at 10:31 is
        // rejected. If the limit or the stored time is null, the login never lapses here.
        if (idleTime != null && userExpand.getTokenExpirationTime() != null
                && userExpand.getTokenExpirationTime().getTime() + idleTime < new Date().getTime()) {
            log.info("The login of user {} has been idle too long.", user.getUserId());
            throw new UnsupportedTokenException(TOKEN_INVALID);
        }
        // The stored time is refreshed only after the check passes, so a lapsed login is not
        // revived.
        userDBService.modifyExpirationById(user.getUserId(), DViewConstant.UserType.Ordinary);
    }

    /**
     * Copies the user fields into the principal and resolves the organization and role that later
     * permission checks use.
     */
    private LoginUser buildLoginUser(User user, Integer loginType, String orgId) {
        LoginUser loginUser = new LoginUser();
        loginUser.setUserId(user.getUserId());
        loginUser.setUserName(user.getUserName());
        loginUser.setEmail(user.getEmail());
        loginUser.setPassWord(user.getPassWord());
        loginUser.setLoginType(loginType);
        loginUser.setIsEmailActivate(Boolean.TRUE.equals(user.getIsEmailActivate()));
        loginUser.setVersionType(licenseServerService.getVersionType());

        // 用户在所属组织下的数据权限和角色
        DataAuthorityTree authority = null;
        // Takes the first privilege entry whose id equals the token's orgId, or the first non-null
        // entry when the token has none. LoginServiceImpl puts the first entry's id into the
        // token, so the two normally agree.
        if (!Utils.isEmpty(user.getPrivilege())) {
            for (DataAuthorityTree org : user.getPrivilege()) {
                if (org != null && (Utils.isEmpty(orgId) || orgId.equals(org.getId()))) {
                    authority = org;
                    break;
                }
            }
        }
        // Name and level lookups that find nothing just leave orgName or roleLevel unset.
        if (authority != null) {
            loginUser.setAuthority(authority);
            loginUser.setOrgId(authority.getId());
            loginUser.setRoleId(authority.getRoleId());
            Organization organization = organizationDBService.queryOrganizationsById(authority.getId());
            if (organization != null) {
                loginUser.setOrgName(organization.getName());
            }
            if (!Utils.isEmpty(authority.getRoleId())) {
                Role role = roleDBService.queryById(authority.getRoleId());
                if (role != null) {
                    loginUser.setRoleLevel(role.getLevel());
                }
            }
        } else {
            // With no matching entry, only the orgId is set and no roleId, so
            // doGetAuthorizationInfo grants no permissions.
            loginUser.setOrgId(orgId);
        }
        return loginUser;
    }
}
