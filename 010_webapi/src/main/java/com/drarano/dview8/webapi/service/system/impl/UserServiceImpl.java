/*
 * Manages user accounts for the caller's current organization: it creates, updates and removes
 * users, lists them with their role and online status, and lets the logged-in user edit their own
 * password, email, phone, logo and preferences. Each user profile carries a privilege tree of
 * organization, site and network nodes. The organization node holds the role id and each network
 * leaf holds a write flag; most methods find the node whose id equals getOrgId() and work on it.
 * Write paths check input with regexes and throw a localized ServiceException before calling the
 * injected database services. Listing paths join profile records with login-state records by user
 * id.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.user.UserDTO;
import com.drarano.dview8.common.dto.user.UserInfoDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.email.EmailInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.OrgInfo;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.TopoPreferenceSettings;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.model.user.Users;
import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.email.EmailDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.impl.SiteDBServiceImpl;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.drarano.dview8.database.service.user.VerificationCodeDBService;
import com.drarano.dview8.database.service.user.impl.UserPreferenceSettingsDBServiceImpl;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.user.BaseNetworkAuthorityInDto;
import com.drarano.dview8.webapi.dto.input.user.NetworkAuthorityInDto;
import com.drarano.dview8.webapi.dto.input.user.UserBaseInfo;
import com.drarano.dview8.webapi.dto.input.user.UserPreferenceSettingsDto;
import com.drarano.dview8.webapi.dto.input.user.UserStatusInDto;
import com.drarano.dview8.webapi.dto.input.user.UserTableInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.user.CountUserStatusOutDto;
import com.drarano.dview8.webapi.dto.output.user.NetworkAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityInfoOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserAuthorityOutDto;
import com.drarano.dview8.webapi.dto.output.user.UserOrgInfoOutDto;
import com.drarano.dview8.webapi.service.sendEmail.SendEmailService;
import com.drarano.dview8.webapi.service.system.UserService;
import com.drarano.dview8.webapi.service.user.ThirdPartyLoginService;
import com.drarano.dview8.webapi.utils.EmailContentUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.google.common.collect.Lists;
import com.google.inject.internal.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户服务接口实现类
 */
@Service
public class UserServiceImpl extends AbstractAuthorityService implements UserService {
    
    /**
     * Shared logger. Validation failures log Utils.getLineInfo() alongside the message, so the
     * check that rejected a request can be found from the log alone.
     */
    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);
    
    /**
     * Supplies the access mode that Utils.checkVisitorCanAccess compares against the current user
     * at the start of the write methods that call it.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    /**
     * Resolves the localized text for each ServiceException this class builds, using the request
     * locale from LocaleContextHolder. The same message key is also passed to the exception, so
     * clients receive both the text and the key.
     */
    @Autowired
    private MessageSource messageSource;
    
    /**
     * Named time settings. "App_token" sets the app token window in getLonginStatus and
     * countUserStatus, and "Pc_token" is the default PC window in countUserStatus. Both are
     * subtracted from epoch milliseconds as they are stored.
     */
    @Autowired
    private TimeSettingDBService timeSettingDBService;
    
    /**
     * Login-state store of UserExpand records, holding PC and app tokens, their expiration times
     * and the last login time. It is kept apart from the profile store and joined to it by user
     * id.
     */
    @Autowired
    private UserDBService userDBService;
    
    /**
     * Looks up roles by id and lists the roles visible at a level for a license version type.
     * Those role ids become the role filters for user queries.
     */
    @Autowired
    private RoleDBService roleDBService;
    
    /**
     * Network lookups by id or by site, used to expand sites into network leaves of the privilege
     * tree and to check requested network names.
     */
    @Autowired
    private NetworkDBService networkDBService;
    
    /**
     * Profile store holding user name, email, encrypted password, status, type and the privilege
     * tree. Most methods here read or write it.
     */
    @Autowired
    private UserInfoDBService userInfoDBService;
    
    /**
     * Email verification codes, looked up by receiving address and code type in editEmail and
     * marked used once accepted.
     */
    @Autowired
    private VerificationCodeDBService verificationCodeDBService;
    
    /**
     * Sends templated HTML mail such as activation and email-change messages for addUsers,
     * sendVerificationEmail, sendEmail and sendActivationEmail.
     */
    @Autowired
    private SendEmailService sendEmailService;
    
    /**
     * Notification rules whose subscriber lists are rewritten when a user's privileges change or
     * the user is removed.
     */
    @Autowired
    private NotificationRuleDBService notificationRuleDBService;
    
    /**
     * Resolves a rule's or a request's device ids to devices, so their network ids can be compared
     * with the networks a user may see.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    
    /**
     * Per-user notification entries. For a rule, these are deleted when the user loses access to
     * one of the rule's networks.
     */
    @Autowired
    private UserNotificationDBService userNotificationDBService;
    
    /**
     * Checks the credentials of AD-type users during updateUsers.
     */
    @Autowired
    private ThirdPartyLoginService thirdPartyLoginService;
    
    /**
     * Per-user preference records. They are read and written by the preference methods and deleted
     * when users are fully removed.
     */
    @Autowired
    private UserPreferenceSettingsDBServiceImpl userPreferenceSettingsDBService;
    
    /**
     * Lists the sites of an organization, for building privilege trees and for checking requested
     * site ids and names.
     */
    @Autowired
    private SiteDBServiceImpl siteDBService;
    
    /**
     * Organization lookups: the current organization in addUser, and organization logos in useOrg.
     */
    @Autowired
    private OrganizationDBService organizationDBService;
    
    /**
     * Writes the audit entries recorded after users are created.
     */
    @Autowired
    private UserLogPersistence userLogPersistence;
    
    /**
     * Removes the REST API keys of users who are deleted entirely.
     */
    @Autowired
    private RestApiKeyDBService restApiKeyDBService;
    
    /**
     * Removes report generators of users who are deleted entirely, matched by user name rather
     * than id.
     */
    @Autowired
    private ReportGeneratorDBService reportGeneratorDBService;
    
    /**
     * Removes reports of users who are deleted entirely, matched by user name rather than id.
     */
    @Autowired
    private ReportDBService reportDBService;
    
    /**
     * Mail server settings per organization. resetPassword needs them to mail the new password.
     */
    @Autowired
    private MailServerDBService mailServerDBServiceV2;
    
    /**
     * Email templates by name. resetPassword reads the one named "Password Reset Notification".
     */
    @Autowired
    private EmailDBService emailDBService;
    
    /**
     * Supplies the license type that a role's version type must match in addUser.
     */
    @Autowired
    private LicenseServerService licenseServer;
    
    /**
     * 临时添加用户
     *
     * @param input
     * @return
     */
    @Override
    public Result<String> addUser(UserInfoDTO input) throws Exception {
        // Rejects the call up front when the access mode bars the current user, before any input
        // is read.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // Accepts only a non-null input whose status is exactly 5. Any other status is reported as
        // an empty parameter.
        if (input == null || input.getStatus().intValue() != 5) {
            log.error("User is null, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // Only the first privilege node is used. Its roleId picks the role, and for site and
        // network administrators its children name the requested sites and networks; any further
        // nodes are ignored.
        List<DataAuthorityTree> privilege = input.getPrivilege();
        String userName = input.getUserName();
        String userId = input.getUserId();
        if (Utils.isEmpty(privilege)) {
            log.error("User param have null data:{}\n-{}", Utils.obj2JsonStr(input), Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        DataAuthorityTree orgPrivilege = privilege.get(0);
        // Without a role id the role level cannot be decided, so the request is rejected before
        // any lookup.
        String roleId = orgPrivilege.getRoleId();
        if (Utils.isEmpty(roleId)) {
            log.error("User roleId is null, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // A role id that no longer exists yields DATA_MISSING rather than INVALID_VALUE.
        Role role = roleDBService.queryById(roleId);
        if (role == null) {
            log.error("roleId dose not exist in db ---{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // The role's version type must equal the installed license type, ignoring case, so roles
        // of another license edition cannot be granted through this path.
        if (!role.getVersionType().equalsIgnoreCase(licenseServer.getLicenseType())) {
            log.error("The role type and system type do not match, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // The name "admin", in any case, is tied to the super-administrator role. That role
        // requires it, and every other role refuses it below.
        boolean isAdminUser = "admin".equalsIgnoreCase(userName);
        //超级管理员用户
        if (DViewConstant.RoleLevel.SuperAdministrator.equals(role.getLevel())) {
            //配置的userId为通用账号userId
            User dvUser = userInfoDBService.queryUserInfoById("59171d56-e6b4-4789-90ff-a7a27fd48548");
            // For the super-administrator role the request's userId is replaced by the id of the
            // profile stored under the fixed id above. This branch writes no privilege tree; it
            // only issues the serial number at the end.
            userId = dvUser.getUserId();
            if (!isAdminUser) {
                log.error("The username must be a super administrator , -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
        } else {
            // Every other role needs both a user name and a user id, because the id keys the
            // profile that is reused or created below.
            if (Utils.isEmpty(userName) || Utils.isEmpty(userId)) {
                log.error("User param have null data:{}\n-{}", Utils.obj2JsonStr(input), Utils.getLineInfo());
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
            if (isAdminUser) {
                log.error("The username cannot be a super administrator , -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            // An existing profile is reused, and only its name, tree and type are written further
            // down. A missing profile is created first.
            User user = userInfoDBService.queryUserInfoById(userId);
            if (user == null) {
                //创建账号
                user = new User();
                // A new profile is stored as Active, Portal type, email already activated and not
                // deleted. Its password is a random UUID encrypted with AESUtils.
                user.setUserId(userId);
                user.setStatus(DViewConstant.UserStatus.Active);
                user.setUserName(userName);
                //默认UUID为密码
                user.setPassWord(AESUtils.encryptCbcMode(UUID.randomUUID().toString(), null, null));
                user.setType(DViewConstant.UserType.Portal);
                user.setEmail(user.getUserName() + "@email.domain.com");
                user.setEmail(null);
                user.setIsEmailActivate(true);
                user.setDescription("dnc-portal-server-user");
                user.setIsDelete(false);
                user.setCreateTime(new Date());
                user.setUpdateTime(new Date());
                List<User> userInfos = Lists.newArrayList();
                userInfos.add(user);
                // Created as a one-element batch through the same method addUsers uses for bulk
                // creation.
                userInfoDBService.createUserInfos(userInfos);
            }
            // The tree is always built for the organization of the current session, never one
            // named in the request.
            String orgId = getOrgId();
            Organization org = organizationDBService.queryOrganizationsById(getOrgId());
            // The session's organization must still exist, since its id and name seed the root
            // node.
            if (org == null) {
                log.error("org dose not exist in db ---{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            // The new tree has a single root for the current organization, carrying the role id.
            // `first` is the very list set as the root's children, so sites added to it later
            // appear under the root.
            List<DataAuthorityTree> newPrivileges = Lists.newArrayList();
            DataAuthorityTree root = new DataAuthorityTree();
            root.setId(org.getOrgId());
            root.setName(org.getName());
            root.setRoleId(roleId);
            
            List<DataAuthorityTree> first = new ArrayList<>();
            root.setChildren(first);
            
            newPrivileges.add(root);
            // Organization administrators ignore the requested children. Every site of the
            // organization is granted with all of its networks, and every network is writable.
            if (DViewConstant.RoleLevel.OrgAdministrator.equals(role.getLevel())) {
                List<Site> sites = siteDBService.querySiteByOrgId(orgId);
                if (!Utils.isEmpty(sites)) {
                    for (Site site : sites) {
                        DataAuthorityTree siteTree = new DataAuthorityTree();
                        siteTree.setId(site.getId());
                        siteTree.setName(site.getName());
                        List<DataAuthorityTree> children = new ArrayList<>();
                        List<Network> networks = networkDBService.queryAllBySiteId(site.getId());
                        if (!Utils.isEmpty(networks)) {
                            for (Network net : networks) {
                                DataAuthorityTree netTree = new DataAuthorityTree();
                                netTree.setId(net.getNetworkId());
                                netTree.setName(net.getNetworkName());
                                netTree.setIsWrite(true);
                                children.add(netTree);
                            }
                        }
                        siteTree.setChildren(children);
                        first.add(siteTree);
                    }
                }
            } else if (DViewConstant.RoleLevel.SiteAdministrator.equals(role.getLevel())) {
                // Site administrators must name at least one site. Each named site is checked,
                // then granted with all of its networks using that site node's write flag.
                // Example: {id S1, name Lab, isWrite false}, where S1 holds N1 and N2, gives two
                // read-only leaves, N1 and N2.
                List<DataAuthorityTree> sitePrivileges = orgPrivilege.getChildren();
                if (Utils.isEmpty(sitePrivileges)) {
                    log.error("site privilege data have null data:-{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                } else {
                    for (DataAuthorityTree sitePrivilege : sitePrivileges) {
                        String siteId = sitePrivilege.getId();
                        String name = sitePrivilege.getName();
                        // The flag is unboxed into a boolean, so each requested site node must
                        // carry isWrite.
                        boolean isWrite = sitePrivilege.getIsWrite();
                        List<Site> sites = siteDBService.querySiteByOrgId(orgId);
                        // Id and name must both match the same stored site of the organization. A
                        // correct id with an outdated name is rejected as missing data.
                        if (Utils.isEmpty(sites) || !sites.stream().anyMatch(t -> t.getId().equals(siteId)
                                && t.getName().equals(name))) {
                            log.error("siteId dose not exist in db:{}\n-{}", Utils.obj2JsonStr(sitePrivilege),
                                    Utils.getLineInfo());
                            message = messageSource.getMessage("common.data.not.exist", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not" +
                                    ".exist", null);
                        }
                        DataAuthorityTree siteTree = new DataAuthorityTree();
                        siteTree.setId(siteId);
                        siteTree.setName(name);
                        List<DataAuthorityTree> children = new ArrayList<>();
                        List<Network> networks = networkDBService.queryAllBySiteId(siteId);
                        if (!Utils.isEmpty(networks)) {
                            for (Network net : networks) {
                                DataAuthorityTree netTree = new DataAuthorityTree();
                                netTree.setId(net.getNetworkId());
                                netTree.setName(net.getNetworkName());
                                netTree.setIsWrite(isWrite);
                                children.add(netTree);
                            }
                        }
                        siteTree.setChildren(children);
                        first.add(siteTree);
                    }
                }
            } else if (DViewConstant.RoleLevel.NetworkAdministrator.equals(role.getLevel())) {
                // Network administrators may send no sites at all, which leaves the root without
                // children. Each site that is sent must list at least one network.
                List<DataAuthorityTree> sitePrivileges = orgPrivilege.getChildren();
                if (!Utils.isEmpty(sitePrivileges)) {
                    for (DataAuthorityTree sitePrivilege : sitePrivileges) {
                        String siteId = sitePrivilege.getId();
                        String name = sitePrivilege.getName();
                        List<DataAuthorityTree> netPrivileges = sitePrivilege.getChildren();
                        if (Utils.isEmpty(netPrivileges)) {
                            log.error("network privilege data have null data -{}", Utils.getLineInfo());
                            message = messageSource.getMessage("common.param.empty", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                                    "common.param.empty", null);
                        }
                        // The same site check as the site-administrator branch: id and name must
                        // match one stored site of the current organization.
                        List<Site> sites = siteDBService.querySiteByOrgId(orgId);
                        if (Utils.isEmpty(sites) || !sites.stream().anyMatch(t -> t.getId().equals(siteId)
                                && t.getName().equals(name))) {
                            log.error("siteId dose not exist in db:{}\n-{}", Utils.obj2JsonStr(sitePrivilege),
                                    Utils.getLineInfo());
                            message = messageSource.getMessage("common.data.not.exist", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not" +
                                    ".exist", null);
                        }
                        // The site node joins the tree before its networks are checked. A later
                        // failure still throws before the single write below, so no partial tree
                        // is stored.
                        DataAuthorityTree siteTree = new DataAuthorityTree();
                        siteTree.setId(siteId);
                        siteTree.setName(name);
                        List<DataAuthorityTree> children = new ArrayList<>();
                        siteTree.setChildren(children);
                        first.add(siteTree);
                        for (DataAuthorityTree netPrivilege : netPrivileges) {
                            String netId = netPrivilege.getId();
                            String netName = netPrivilege.getName();
                            // Every requested network node needs both an id and a name; a blank
                            // one rejects the whole request.
                            if (Utils.isEmpty(netId) || Utils.isEmpty(netName)) {
                                log.error("networkId or networkName is null: -{}",
                                        Utils.getLineInfo());
                                message = messageSource.getMessage("common.param.empty", null, locale);
                                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                                        "common.param.empty", null);
                            }
                            // Unboxed like the site flag, so each network node must carry isWrite.
                            boolean isWrite = netPrivilege.getIsWrite();
                            // The network must exist and its stored name must equal the requested
                            // one. The leaf is then built from the stored id and name with the
                            // requested write flag.
                            Network network = networkDBService.queryNetworkById(netId);
                            if (network == null || !network.getNetworkName().equals(netName)) {
                                log.error("networkId or networkName dose not exist in db:{}\n-{}",
                                        Utils.obj2JsonStr(netPrivilege), Utils.getLineInfo());
                                message = messageSource.getMessage("common.data.not.exist", null, locale);
                                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
                                        "common.data.not.exist", null);
                            }
                            DataAuthorityTree netTree = new DataAuthorityTree();
                            netTree.setId(network.getNetworkId());
                            netTree.setName(network.getNetworkName());
                            netTree.setIsWrite(isWrite);
                            children.add(netTree);
                        }
                    }
                }
            }
            // Writes the name, the rebuilt tree and the type for userId in one call. On this
            // branch nothing else is written except the possible profile creation above.
            userInfoDBService.modifyPortalUserInfoByUserId(userId,
                    userName, false, newPrivileges, isAdminUser ? DViewConstant.UserType.Ordinary :
                    DViewConstant.UserType.Portal);
        }
        // A random UUID is cached against the resolved user id in TokenUtils and returned as the
        // result data, so the caller receives the serial rather than the user id.
        String sn = UUID.randomUUID().toString();
        TokenUtils.cacheSNandUserId(sn, userId);
        return Utils.success(sn);
    }
    
    /**
     * 添加用户
     *
     * @param inputs
     * @return
     */
    @Override
    public Result<Users> addUsers(List<UserInfoDTO> inputs, boolean isSend) throws Exception {
        // Blocks the whole batch before validation when the access mode bars the current user.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //判断元素重复
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        if (!checkElementRepeat.isSuccess()) {
            log.error("Data repeats, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
        }
        // Models are collected here and written in one batch after the loop. A single invalid
        // entry therefore rejects the whole request with nothing stored.
        List<User> userInfos = Lists.newArrayList();
        for (UserInfoDTO input : inputs) {
            //判断数据空
            if (input == null) {
                log.error("User is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            } else if (input.getType() == null) {
                log.error("User type is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.type.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.type.empty", null);
            }
            //判断权限及当前组织的角色
            if (Utils.isEmpty(input.getPrivilege())) {
                log.error("User Privilege is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            } else {
                String roleId = "";
                List<DataAuthorityTree> privilege = input.getPrivilege();
                if (!Utils.isEmpty(privilege)) {
                    // The role id comes from the node whose id equals the current organization; if
                    // several match, the last one wins. Example: nodes O2, then O1 with role R5,
                    // and current organization O1, give R5. No match leaves it blank and rejects
                    // the entry.
                    for (DataAuthorityTree org : privilege) {
                        if (org.getId().equals(getOrgId())) {
                            roleId = org.getRoleId();
                        }
                    }
                }
                if (Utils.isEmpty(roleId)) {
                    log.error("User role is null, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                            null);
                }
            }
            //根据id查找用户
            User userInfo = userInfoDBService.queryUserInfoById(input.getUserId());
            // The id, whether sent or generated above, must not belong to an existing profile.
            if (userInfo != null) {
                log.error("Data existed in db ---{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            //判断email正确性
            Pattern regex = Pattern.compile("^[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+" +
                    "(?:\\.[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+)*" +
                    "@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*$");
            if (!(regex.matcher(input.getEmail()).matches())) {
                log.error("Email is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.email.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.email.invalid", null);
            }
            
            //byEmail查找邮箱是否存在
            Result<Void> result = checkEmailExist(null, input.getEmail());
            // With a null user id, any profile already using the address is a conflict, and the
            // lookup is by address alone. checkEmailExist throws on conflict itself, so this
            // branch only covers a failed Result.
            if (!result.isSuccess()) {
                log.error("Email exists in db");
                message = messageSource.getMessage("user.email.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "user.email.exists", null);
            }
            
            //判断username正确性
            Pattern regexUserName = Pattern.compile("^[0-9a-zA-Z][\\x21-\\x7e]{1,28}[0-9a-zA-Z]$");
            // User name rule: 3 to 30 characters, first and last a letter or digit, the middle any
            // printable ASCII character except space. "ab" fails on length, "a.b" passes, and
            // "_ab" fails on its first character.
            if (!(regexUserName.matcher(input.getUserName()).matches())) {
                log.error("Username is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.userName.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "user.userName.invalid", null);
            }
            
            //byUserName查找用户名是否存在
            Result<Void> rs = checkUserNameExist(null, getOrgId(), input.getType(), input.getUserName());
            // The name must not already be taken by another profile of the same user type.
            // checkUserNameExist throws the common.name.repeat error itself.
            if (!rs.isSuccess()) {
                log.error("Username exists in db--{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.data.used", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.used", null);
            }
            //判断phone正确性
            if (!Utils.isEmpty(input.getPhone())) {
                // Phone is optional. When present it must be 3 to 20 characters drawn from digits,
                // whitespace and the listed phone punctuation, for example "(01) 234 567".
                Pattern regexPhone = Pattern.compile("^[\\d-+()\\s]{3,20}$");
                if (!(regexPhone.matcher(input.getPhone()).matches())) {
                    log.error("Phone is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.phone.invalid", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.phone.invalid",
                            null);
                }
            }
            // username不能是email
            if (regex.matcher(input.getUserName()).matches()) {
                // Reached when the name is itself shaped like an email address, which the name
                // rule alone would allow. Example: "a@b" passes the name rule but also matches the
                // email pattern, so it is refused.
                log.error("Username is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.userName.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.userName.invalid",
                        null);
            }
            if (input.getType() == DViewConstant.UserType.Ordinary) {
                // Only Ordinary users get a password check. The password arrives encrypted and is
                // decrypted with AESUtils just to apply the rules; the input keeps the encrypted
                // value.
                String passWordDecrypt = AESUtils.decryptCbcMode(input.getPassWord(), null, null);
                // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
                Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$");
                // Password rule: 6 to 30 printable non-space ASCII characters with at least one
                // letter and at least one digit. "abcdef" fails for lack of a digit, "123456"
                // fails for lack of a letter, and "abc123" passes.
                if (!(passWordRegex.matcher(passWordDecrypt).matches())) {
                    log.error("Password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                            ".less", null);
                }
                // The decrypted password may not equal the user name or the email address exactly.
                if (passWordDecrypt.equals(input.getUserName()) || passWordDecrypt.equals(input.getEmail())) {
                    log.error("password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                            ".less", null);
                }
            }
            // New profiles require a password reset by default; the AD and Radius branches below
            // clear that flag.
            input.setIsReset(true);
            // AD users need a directory id and a password. They are stored as Active with no reset
            // flag.
            if (input.getType() == DViewConstant.UserType.AD) {
                if (Utils.isEmpty(input.getAdId())) {
                    log.error("user bind active directory info is empty, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check" +
                            ".failed", null);
                }
                if (Utils.isEmpty(input.getPassWord())) {
                    log.error("user passWord is empty, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check" +
                            ".failed", null);
                }
                input.setStatus(DViewConstant.UserStatus.Active);
                input.setIsReset(false);
            }
            // Radius users, and any user already marked Active, need a password and are forced to
            // Active. That includes AD users, since the step above set them Active. Only Radius
            // clears the reset flag here, so an Ordinary user sent as Active keeps isReset true.
            if (input.getType() == DViewConstant.UserType.Radius || input.getStatus() == DViewConstant.UserStatus.Active) {
                if (Utils.isEmpty(input.getPassWord())) {
                    log.error("user passWord is empty, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check" +
                            ".failed", null);
                }
                input.setStatus(DViewConstant.UserStatus.Active);
                if (input.getType() == DViewConstant.UserType.Radius) {
                    input.setIsReset(false);
                }
            }
            
            // Both times are stamped here from the clock; any times sent in the request are
            // overwritten.
            input.setCreateTime(new Date().getTime());
            input.setUpdateTime(new Date().getTime());
            
            userInfo = AssemblerUtils.getUserInfoDTOAssembler().toModel(input);
            // Expands the current organization's node into concrete sites and networks according
            // to the role level before the model is stored.
            resetUserRights(userInfo, getOrgId());
            userInfos.add(userInfo);
        }
        log.debug("batch add  Site user start ");
        // One batch write, reached only when every entry has passed all checks.
        userInfoDBService.createUserInfos(userInfos);
        log.debug("batch add Site user end--{}", inputs);
        
        Users users = new Users();
        List<UserInfoDTO> userDTOS = new ArrayList<>();
        if (!Utils.isEmpty(userInfos)) {
            for (User userInfo : userInfos) {
                userDTOS.add(AssemblerUtils.getUserInfoDTOAssembler().toDto(userInfo));
            }
        }
        // Audit entries are written only when a Shiro principal is present. Each new user gets one
        // CREATE entry under the logged-in user's id and login type.
        Object userObject = SecurityUtils.getSubject().getPrincipal();
        Integer type = 1;
        if (userObject != null) {
            type = ((LoginUser) userObject).getLoginType();
            UserExpand loginUserser = userDBService.queryUserById(((LoginUser) userObject).getUserId());
            for (UserInfoDTO newUser : userDTOS) {
                userLogPersistence.buildAndCreateUserLog(loginUserser.getUserId(), OperObjectTypeEnum.USER,
                        OperActionTypeEnum.CREATE, type, newUser.getUserId());
            }
        }
        
        users.setUsers(userDTOS);
        
        //发送激活邮件
        if (isSend) {
            // Mails only entries still Inactive after the changes above and not of AD type. The
            // status changes above were made on these same input objects, so Radius users and
            // users forced to Active get no activation mail.
            for (UserInfoDTO u : inputs) {
                if (u.getStatus() == DViewConstant.UserStatus.Inactive &&
                        u.getType() != DViewConstant.UserType.AD) {
                    // A send failure throws after the users were stored and logged, so the caller
                    // sees an error although the accounts already exist.
                    try {
                        sendEmailService.sendHtmlEmailV2(getOrgId(), u.getUserId(), u.getEmail(), u.getType(),
                                u.getIsEmailActivate());
                    } catch (Exception e) {
                        log.error("user add success, activate email send failed , -{}", Utils.getLineInfo());
                        message = messageSource.getMessage("user.email.failed", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.EMAIL_SEND_FAILED, message,
                                "user.email.failed", null);
                    }
                }
            }
        }
        
        return Utils.success(users);
    }
    
    /**
     * 判断用户名是否重复
     *
     * @param userId
     * @param orgId
     * @param type
     * @param userName
     * @return
     */
    private Result<Void> checkUserNameExist(String userId, String orgId, Integer type, String userName) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //byUserName查找用户名是否存在
        User user = userInfoDBService.queryUserByUserName(null, type, userName);
        // Returns success or throws; it never returns a failed Result. With a null userId
        // (creation), any profile of the same type with this name conflicts. With a userId
        // (update), only a profile with a different id conflicts, so keeping one's own name
        // passes.
        if (user != null) {
            if (userId == null) {
                log.error("username data has existed, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.name.repeat", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat",
                        null);
            }
            if (!userId.equals(user.getUserId())) {
                log.error("username data has existed, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.name.repeat", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat",
                        null);
            }
        }
        return Utils.success(null);
    }
    
    /**
     * 判断邮箱是否重复
     *
     * @param userId
     * @param email
     * @return
     */
    private Result<Void> checkEmailExist(String userId, String email) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //byEmail查找邮箱是否存在
        List<User> result = userInfoDBService.queryAllByEmail(email);
        // Same contract as checkUserNameExist, but an address may be held by several profiles, so
        // each match is checked. Example: an address held by U1 and U2, while U1 is being updated,
        // finds U2 and throws.
        if (!Utils.isEmpty(result)) {
            if (userId == null) {
                log.error("email data has existed, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.email.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "user.email.exists",
                        null);
            }
            for (User u : result) {
                if (!userId.equals(u.getUserId())) {
                    log.error("email data has existed, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.email.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "user.email.exists",
                            null);
                }
            }
        }
        return Utils.success(null);
    }
    
    /**
     * 判断元素重复
     *
     * @param inputs
     * @return
     */
    private Result<Void> checkElementRepeat(List<UserInfoDTO> inputs) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        List<String> userNameList = Lists.newArrayList(), idList = Lists.newArrayList(), emailList =
                Lists.newArrayList();
        // Each entry must have a user name and then an email. A missing userId is filled with a
        // random UUID written back into the input, which is how new users in addUsers get their
        // ids.
        for (UserInfoDTO userInfo : inputs) {
            if (userInfo.getUserName() != null) {
                userNameList.add(userInfo.getUserName());
                if (userInfo.getUserId() != null) {
                    idList.add(userInfo.getUserId());
                } else {
                    userInfo.setUserId(UUID.randomUUID().toString());
                    idList.add(userInfo.getUserId());
                }
                if (userInfo.getEmail() != null) {
                    emailList.add(userInfo.getEmail());
                } else {
                    log.error("Email is null, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check" +
                            ".failed", null);
                }
            } else {
                log.error("username is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.userName.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.userName.empty",
                        null);
            }
        }
        //判断userName、email、id重复:  true:无重复 ,false:重复
        if (userNameList.stream().distinct().count() >= inputs.size() && emailList
                .stream().distinct().count() >= inputs.size() && idList.stream().distinct().count() >= inputs
                .size()) {
            // Succeeds only when names, emails and ids are each distinct across the batch. The
            // comparison is exact, so "A@x" and "a@x" count as different. Example: three entries
            // with emails a, b, a give two distinct values and throw common.data.repeat.
            return Utils.success(null);
        }
        log.error("data repeats, -{}", Utils.getLineInfo());
        message = messageSource.getMessage("common.data.repeat", null, locale);
        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.repeat", null);
    }
    
    /**
     * 批量更新用户
     *
     * @param inputs
     * @return
     */
    @Override
    public Result<Users> updateUsers(List<UserInfoDTO> inputs) throws Exception {
        // Blocks the whole batch when the access mode bars the current user.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //判断元素重复
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        if (!checkElementRepeat.isSuccess()) {
            log.error("data repeats, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.repeat", null);
        }
        // Login-state and profile changes are collected side by side and written only after every
        // entry has passed.
        List<UserExpand> userList = Lists.newArrayList();
        List<User> userInfoList = Lists.newArrayList();
        List<UserInfoDTO> userDTOS = Lists.newArrayList();
        
        for (UserInfoDTO input : inputs) {
            //判断数据空
            if (input == null) {
                log.error("User is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            } else if (input.getType() == null) {
                log.error("User type is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.type.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.type.empty", null);
            }
            
            //根据用户Id查找
            User userDTOResult = userInfoDBService.queryUserInfoById(input.getUserId());
            // Each entry must match an existing profile, otherwise the batch is rejected.
            if (userDTOResult == null) {
                log.error("data  exists in db");
                message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            
            // A user without a login-state record still gets a blank one, and it is added to the
            // batch written to the login-state store.
            UserExpand user = userDBService.queryUserById(input.getUserId());
            if (user == null) {
                user = new UserExpand();
            }
            
            if (Utils.isEmpty(input.getPrivilege())) {
                log.error("user Privilege is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            } else {
                String roleId = "";
                // Role change detection compares the stored role for the current organization with
                // the requested one, ignoring case. A missing node on either side reads as an
                // empty string, so two missing nodes count as unchanged.
                List<DataAuthorityTree> privilege = userDTOResult.getPrivilege();
                if (!Utils.isEmpty(privilege)) {
                    for (DataAuthorityTree org : privilege) {
                        if (org.getId().equals(getOrgId())) {
                            roleId = org.getRoleId();
                        }
                    }
                }
                String inputRoleId = "";
                List<DataAuthorityTree> inputPrivilege = input.getPrivilege();
                if (!Utils.isEmpty(inputPrivilege)) {
                    for (DataAuthorityTree org : inputPrivilege) {
                        if (org.getId().equals(getOrgId())) {
                            inputRoleId = org.getRoleId();
                        }
                    }
                }
                // On a role change both tokens are overwritten with the marker
                // "user.token.modifyRole". getLonginStatus and countUserStatus treat that marker
                // as no token, so the user shows as logged out. Example: stored role R2, requested
                // role R3.
                if (!inputRoleId.equalsIgnoreCase(roleId)) {
                    user.setAppToken("user.token.modifyRole");
                    user.setToken("user.token.modifyRole");
                }
            }
                
            //判断email正确性
            Pattern regex = Pattern.compile("^[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+" +
                    "(?:\\.[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+)*" +
                    "@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*$");
            // Same email pattern as addUsers, but a failure here uses the generic check-failed
            // message.
            if (!(regex.matcher(input.getEmail()).matches())) {
                log.error("email is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed",
                        null);
            }
            
            //byEmail查找邮箱是否存在
            Result<Void> result = checkEmailExist(input.getUserId(), input.getEmail());
            // The user's own address passes; another profile holding the same address rejects the
            // batch.
            if (!result.isSuccess()) {
                log.error("email exists in db");
                message = messageSource.getMessage("common.operation.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.operation.failed",
                        null);
            }
                
            //判断username正确性
            if (regex.matcher(input.getUserName()).matches()) {
                log.error("username  is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.userName.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.userName.invalid",
                        null);
            }
            Pattern regexUserName = Pattern.compile("^[0-9a-zA-Z][\\x21-\\x7e]{1,28}[0-9a-zA-Z]$");
            // The name must not look like an email (checked just above) and must meet the same
            // 3-to-30 character rule as addUsers.
            if (!(regexUserName.matcher(input.getUserName()).matches())) {
                log.error("username is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("user.userName.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.userName.invalid", null);
            }
            //byUserName查找用户名是否存在
            Result<Void> rs = checkUserNameExist(input.getUserId(), getOrgId()
                    , input.getType(), input.getUserName());
            // Keeping the same name passes, because the match found carries this user's own id.
            if (!rs.isSuccess()) {
                log.error("Username exists in db--{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.operation.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.operation.failed",
                        null);
            }
            //判断phone正确性
            if (!Utils.isEmpty(input.getPhone())) {
                // Optional phone, with the same 3-to-20 character pattern as at creation.
                Pattern regexPhone = Pattern.compile("^[\\d-+()\\s]{3,20}$");
                if (!(regexPhone.matcher(input.getPhone()).matches())) {
                    log.error("Phone is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.phone.invalid", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.phone.invalid",
                            null);
                }
            }
            if (input.getType() == DViewConstant.UserType.Ordinary) {
                // Ordinary users must send their encrypted password with every update, since it is
                // decrypted and checked each time.
                String passWordDecrypt = AESUtils.decryptCbcMode(input.getPassWord(), null, null);
                // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
                Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$");
                if (!(passWordRegex.matcher(passWordDecrypt).matches())) {
                    log.error("Password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                            ".less", null);
                }
                if (passWordDecrypt.equals(input.getUserName()) || passWordDecrypt.equals(input.getEmail())) {
                    log.error("Password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                            ".less", null);
                }
            }
            if (input.getType() == DViewConstant.UserType.AD) {
                if (Utils.isEmpty(input.getAdId())) {
                    log.error("user bind active directory info is empty, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }
                // The name, password and directory id are checked through thirdPartyLoginService.
                // A false result rejects the batch with a SYSTEM_TIPS error.
                Boolean isLogin = thirdPartyLoginService.activeDirectoryCertification(input.getUserName(),
                        input.getPassWord(), input.getAdId());
                if (!isLogin) {
                    log.error("ActiveDirectory authentication failed, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("activeDirectory.authentication.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "activeDirectory.authentication.failed", null);
                }
            }
            // An Ordinary user moved from any other status to Active is marked for a password
            // reset. In every other case the reset flag sent in the request is kept.
            if (input.getStatus() == DViewConstant.UserStatus.Active &&
                    userDTOResult.getStatus() != DViewConstant.UserStatus.Active &&
                    input.getType() == DViewConstant.UserType.Ordinary) {
                input.setIsReset(true);
            }
            // When the stored profile has a creation time it replaces the request's value, so
            // updates cannot change it.
            if (userDTOResult.getCreateTime() != null) {
                input.setCreateTime(userDTOResult.getCreateTime().getTime());
            }
            input.setUpdateTime(new Date().getTime());
            userList.add(user);
            User userInfo = AssemblerUtils.getUserInfoDTOAssembler().toModel(input);
            // As in addUsers, the current organization's node is expanded by role level before
            // saving.
            resetUserRights(userInfo, getOrgId());
            userInfoList.add(userInfo);
            
            // 按新权限更新通知规则的订阅者
            List<DataAuthorityTree> privilege = input.getPrivilege();
            // Subscriptions are recomputed from the requested tree and saved for each entry inside
            // the loop, before the profile and login-state writes below.
            handleNotifiationRule(privilege, input.getUserId());
        }
        log.debug("Batch edit  Site user start ");
        // Profiles and login-state records are written as two separate batch calls.
        userInfoDBService.updateUserInfos(userInfoList);
        userDBService.updateUsers(userList);
        Users users = new Users();
        if (!Utils.isEmpty(userInfoList)) {
            for (User userInfo : userInfoList) {
                userDTOS.add(AssemblerUtils.getUserInfoDTOAssembler().toDto(userInfo));
            }
        }
        
        users.setUsers(userDTOS);
        log.debug("Batch update Site user end--{}", users);
        return Utils.success(users);
    }
    
    /**
     * 用户修改时处理通知规则
     *
     * @param privilege
     * @param userId
     */
    private void handleNotifiationRule(List<DataAuthorityTree> privilege, String userId) {
        // Recomputes every notification rule returned for userId after the user's privileges
        // change. Other subscribers are untouched; the edited user stays subscribed only when the
        // level and network conditions below hold.
        List<String> networkIds = Lists.newArrayList();
        networkIds = getNetworkIdsByUser(privilege);
        // The role level comes from the first privilege node's role, which must exist.
        String roleId = privilege.get(0).getRoleId();
        int level = roleDBService.queryById(roleId).getLevel();
        List<NotificationRule> notificationRules = notificationRuleDBService.queryByUserId(userId);
        List<NotificationRule> notificationRuleUpdates = Lists.newArrayList();
        for (NotificationRule notificationRule : notificationRules) {
            // Rules without a stored creator level are skipped entirely, so even their device
            // count is not refreshed.
            if (notificationRule.getRoleLevel() == null) {
                continue;
            }
            String notificationUserId = notificationRule.getUserId();
            int creatorLevel = notificationRule.getRoleLevel();
            List<String> subscribeIds = notificationRule.getSubscribers();
            List<String> subscribeIdsUpdate = Lists.newArrayList();
            List<String> deviceIds = notificationRule.getDeviceIds();
            // The device count is refreshed from the devices that the rule's ids still resolve to.
            List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
            // notification rule device count update
            if (!Utils.isEmpty(devices)) {
                notificationRule.setDeviceCount(devices.size());
            } else {
                notificationRule.setDeviceCount(0);
            }
            // Distinct network ids of those devices, in first-seen order. Example: devices on N1,
            // N1 and N2 give [N1, N2].
            List<String> networkIdsTemp = Lists.newArrayList();
            for (Device device : devices) {
                String netId = device.getNetworkId();
                if (networkIdsTemp.contains(netId) == false) {
                    networkIdsTemp.add(netId);
                }
            }
            boolean isAll = true;
            // Each other subscriber is kept as is. The edited user is re-added only when their
            // level is greater than the creator's level or they created the rule, they hold at
            // least one network, and every rule network is among theirs.
            for (String userIdTemp : subscribeIds) {
                if (userIdTemp.equalsIgnoreCase(userId) == false) {
                    subscribeIdsUpdate.add(userIdTemp);
                }
                if (userIdTemp.equalsIgnoreCase(userId) == true) {
                    if (level > creatorLevel || userId.equals(notificationUserId)) {
                        // A user left with no networks is dropped without more checks. isAll stays
                        // true, so their per-user notification entries are not deleted.
                        if (Utils.isEmpty(networkIds)) {
                            continue;
                        } else {
                            // Example: rule networks [N1, N2]. A user holding N1 and N2, or more,
                            // stays subscribed. A user holding only N1 sets isAll to false and is
                            // dropped.
                            for (String networkId : networkIdsTemp) {
                                if (networkIds.contains(networkId) == false) {
                                    isAll = false;
                                    break;
                                }
                            }
                            if (isAll) {
                                if (subscribeIdsUpdate.contains(userIdTemp) == false) {
                                    subscribeIdsUpdate.add(userIdTemp);
                                }
                            }
                        }
                    }
                }
            }
            // set subcribers update
            notificationRule.setSubscribers(subscribeIdsUpdate);
            // The subscriber count always follows the rewritten list.
            notificationRule.setSubscribersCount(subscribeIdsUpdate.size());
            notificationRuleUpdates.add(notificationRule);
            // delete user
            if (!isAll) {
                String notificationId = notificationRule.getId();
                userNotificationDBService.deleteByUserIdAndDeviceIds(userId, deviceIds, notificationId);
            }
        }
        // All visited rules are saved in one call, including those whose only change is the
        // refreshed device count.
        if (!Utils.isEmpty(notificationRuleUpdates)) {
            notificationRuleDBService.modifyAll(notificationRuleUpdates);
        }
    }
    
    /**
     * 获得networkIds by User
     *
     * @param privilege
     * @return
     */
    private List<String> getNetworkIdsByUser(List<DataAuthorityTree> privilege) {
        // Flattens organization, site and network nodes into network ids across every organization
        // node, not only the current one. Null sites are skipped and duplicates are kept. Example:
        // O1 {S1: [N1, N2]} and O2 {S2: [N1]} give [N1, N2, N1].
        List<String> networkIds = Lists.newArrayList();
        if (!Utils.isEmpty(privilege)) {
            for (DataAuthorityTree org : privilege) {
                for (DataAuthorityTree site : org.getChildren()) {
                    if (site == null) {
                        continue;
                    }
                    for (DataAuthorityTree network : site.getChildren()) {
                        String networkId = network.getId();
                        networkIds.add(networkId);
                    }
                }
            }
        }
        return networkIds;
    }
    
    /**
     * 批量删除用户
     *
     * @param userIds
     * @return
     */
    @Override
    public Result<Void> removeUsers(List<String> userIds) {
        // Blocks removal when the access mode bars the current user.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        log.debug("Remove  user by param:{}", userIds);
        
        // Ids with no stored profile are simply absent from this list.
        List<User> userInfos = userInfoDBService.queryUserInfoByIds(userIds);
        List<User> updates = new ArrayList<>();
        List<String> deletes = new ArrayList<>();
        List<String> userNames = new ArrayList<>();
        // When none of the ids exist, the call succeeds without touching notification rules
        // either.
        if (Utils.isEmpty(userInfos)) {
            return Utils.success(null);
        }
        for (User userInfo : userInfos) {
            //刪除总权限中的 删除的user
            if (userInfo != null) {
                // Profiles with no privileges are skipped: they are neither deleted nor updated.
                if (Utils.isEmpty(userInfo.getPrivilege())) {
                    continue;
                }
                DataAuthorityTree o = null;
                // Removal only detaches the current organization's node. The first node with that
                // id is taken and removed.
                for (DataAuthorityTree org : userInfo.getPrivilege()) {
                    if (org != null) {
                        if (org.getId().equals(getOrgId())) {
                            o = org;
                            break;
                        }
                    }
                }
                if (o != null) {
                    userInfo.getPrivilege().remove(o);
                }
                // A profile left with no organizations is deleted entirely. One that still holds
                // other organizations keeps them and is updated. Example: nodes O1 and O2, removed
                // from O1, keeps O2.
                if (Utils.isEmpty(userInfo.getPrivilege())) {
                    deletes.add(userInfo.getUserId());
                    userNames.add(userInfo.getUserName());
                } else {
                    updates.add(userInfo);
                }
            }
        }
        //根据ids删除
        if (!Utils.isEmpty(deletes)) {
            // Full deletion cascades to login state, profile, preferences and REST API keys by id,
            // then to report generators and reports by user name.
            userDBService.deleteUsers(deletes);
            userInfoDBService.deleteUserInfos(deletes);
            userPreferenceSettingsDBService.deleteUsersPreferenceSettings(deletes);
            restApiKeyDBService.removeRestApiKeyByUserIds(deletes);
            reportGeneratorDBService.removeReportGeneratorsByUserNames(userNames);
            reportDBService.removeReportsByUserNames(userNames);
        }
        
        if (!Utils.isEmpty(updates)) {
            userInfoDBService.updateUserInfos(updates);
        }
        // delete Notification rule subscribers
        List<NotificationRule> notificationRules = notificationRuleDBService.queryByUserIds(userIds);
        // Every requested id is removed from rule subscriber lists. This includes users who were
        // only detached from this organization and still belong to another.
        if (!Utils.isEmpty(notificationRules)) {
            for (NotificationRule notificationRule : notificationRules) {
                List<String> subscribeUserIds = notificationRule.getSubscribers();
                subscribeUserIds.removeAll(userIds);
                notificationRule.setSubscribers(subscribeUserIds);
                notificationRule.setSubscribersCount(subscribeUserIds.size());
            }
            notificationRuleDBService.modifyAll(notificationRules);
        }
        log.debug("Remove user end!");
        
        return Utils.success(null);
    }
    
    /**
     * 根据参数pagesInDto查询用户
     *
     * @param pagesInDto
     * @return
     */
    @Override
    public Result<PageOutDto<UserDTO>> listUsersByPage(PagesInDto<UserTableInDto> pagesInDto) {
        log.debug("Show  User list start ");
        
        // 获取参数
        String userName = pagesInDto.getEntity().getUserName();
        // pagesInDto must carry an entity; its fields act as optional filters for the query below.
        String nickname = pagesInDto.getEntity().getNickname();
        String authorityId = pagesInDto.getEntity().getAuthorityId();
        String email = pagesInDto.getEntity().getEmail();
        String roleId = pagesInDto.getEntity().getRoleId();
        Integer status = pagesInDto.getEntity().getStatus();
        Integer type = pagesInDto.getEntity().getType();
        //获取当前用户拥有的角色的权限
        Integer roleLevel = getRoleLevel();
        //获取登录的用户orgId
        String orgId = getOrgId();
        //设置查询参数角色roleIds
        List<String> roleIds = new ArrayList<>();
        // Without a role filter, every role that queryByLevel returns for the caller's level and
        // license version is allowed. With a role filter, only that role is used and the level
        // restriction is not applied to it.
        if (Utils.isEmpty(roleId)) {
            //角色列表
            List<Role> roles = roleDBService.queryByLevel(getVersionType(), roleLevel, true);
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        } else {
            roleIds.add(roleId);
        }
        PageOutDto<UserDTO> outDto = new PageOutDto<>();

        //根据orgId查找userInfoss
        List<User> userInfoList = userInfoDBService.queryUserInfos(orgId, type, userName, nickname,
                authorityId, email, status, roleIds, pagesInDto.getPageNo(), pagesInDto
                        .getPageSize(), pagesInDto.getSorts());

        //查询用户总数
        Long total = userInfoDBService.queryCount(orgId, type, userName, nickname,
                authorityId, email, status, roleIds);

        // Paging happens in the database query above. The total comes from a separate count with
        // the same filters, so it covers all pages.
        List<UserDTO> list = new ArrayList<>();
        //如果用户总数为空
        if (Utils.isEmpty(userInfoList)) {
            userInfoList = Lists.newArrayList();
        } else {
            // Login-state records for the page are fetched in one query and matched by id. A
            // profile without one still appears, built with no login state.
            List<String> userIds = new ArrayList<>();
            for (User userInfo : userInfoList) {
                userIds.add(userInfo.getUserId());
            }
            List<UserExpand> userList = userDBService.queryUserByIds(userIds);
            boolean isDto = false;
            for (User userInfo : userInfoList) {
                isDto = false;
                for (UserExpand user : userList) {
                    if (user != null && user.getUserId().equals(userInfo.getUserId())) {
                        list.add(getUserDto(user, userInfo));
                        isDto = true;
                        break;
                    }
                }
                if (isDto == false) {
                    list.add(getUserDto(null, userInfo));
                }
            }
        }

        //用户总数为空时，设为0
        if (total == null) {
            // A null count is reported as zero.
            total = 0L;
        }
        outDto.setList(list);
        outDto.setTotal(total);

        log.debug("Show user list--{}", outDto);
        return Utils.success(outDto);
    }
    
    /**
     * 根据参数pagesInDto查询通知用户
     *
     * @param pagesInDto
     * @return
     */
    @Override
    public Result<PageOutDto<UserDTO>> listNotificationUsersByPage(PagesInDto<UserTableInDto> pagesInDto) {
        // 获取参数
        String authorityId = pagesInDto.getEntity().getAuthorityId();
        Integer status = pagesInDto.getEntity().getStatus();
        String userName = pagesInDto.getEntity().getUserName();
        String email = pagesInDto.getEntity().getEmail();
        
        String roleId = pagesInDto.getEntity().getRoleId();
        //获取登录的用户orgId
        String orgId = getOrgId();
        //设置查询参数角色roleIds
        List<String> roleIds = new ArrayList<>();
        
        //获取当前用户拥有的角色的权限
        Integer roleLevel = getRoleLevel();
        // The requested device ids decide which networks, and therefore which users, are relevant.
        List<String> deviceIds = pagesInDto.getEntity().getDeviceIds();
        //角色列表
        List<Role> roles = roleDBService.queryByLevel(getVersionType(), roleLevel, true);
        // Roles here are always limited to the caller's level. A requested roleId is passed as a
        // separate filter alongside that list.
        for (Role role : roles) {
            roleIds.add(role.getId());
        }
        
        // 通过deviceIds获得网络列表
        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
        // Distinct network ids of the devices. With no devices the list stays empty, and the query
        // receives an empty network filter.
        List<String> networkIds = Lists.newArrayList();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                String networkId = device.getNetworkId();
                if (networkIds.contains(networkId) == false) {
                    networkIds.add(networkId);
                }
            }
        }
        
        PageOutDto<UserDTO> outDto = new PageOutDto<>();
        List<User> userInfoList = Lists.newArrayList();
        Long total = 0L;
        // 根据网络查找相关的用户
        userInfoList = userInfoDBService.queryUsersByNetworkIds(orgId, authorityId, status, userName, email, roleId,
                roleIds, networkIds, pagesInDto.getPageNo(), pagesInDto.getPageSize(),
                pagesInDto.getSorts());
        // Count with the same filters as the page query, giving the total across all pages.
        total = userInfoDBService.queryUsersByNetworkIdsCount(orgId, authorityId, status, userName, email, roleId,
                roleIds, networkIds);
        
        List<UserDTO> list = new ArrayList<>();
        // Same id join as listUsersByPage, but using the reduced DTO from getNotificationUserDto.
        if (!Utils.isEmpty(userInfoList)) {
            List<String> userIds = new ArrayList<>();
            for (User userInfo : userInfoList) {
                userIds.add(userInfo.getUserId());
            }
            List<UserExpand> userList = userDBService.queryUserByIds(userIds);
            boolean isDto = false;
            for (User userInfo : userInfoList) {
                isDto = false;
                for (UserExpand user : userList) {
                    if (user != null && user.getUserId().equals(userInfo.getUserId())) {
                        list.add(getNotificationUserDto(user, userInfo));
                        isDto = true;
                        break;
                    }
                }
                if (isDto == false) {
                    list.add(getNotificationUserDto(null, userInfo));
                }
            }
        }
        outDto.setList(list);
        outDto.setTotal(total);
        
        log.debug("Show user list--{}", outDto);
        return Utils.success(outDto);
    }
    
    /**
     * 获得DTO
     *
     * @param user
     * @param userInfo
     * @return
     */
    private UserDTO getNotificationUserDto(UserExpand user, User userInfo) {
        // Builds a reduced DTO holding last login time, id, email, name, update time, type, status
        // and the current organization's role. It has no password, tokens or login status.
        UserDTO userDTO = new UserDTO();
        if (user != null && user.getLastLoginTime() != null) {
            //用于查询APP最新登录时间
            userDTO.setLastLoginTime(user.getLastLoginTime());
            userDTO.setLastLoginTimeTimestamp(user.getLastLoginTime().getTime());
        }
        userDTO.setUserId(userInfo.getUserId());
        userDTO.setEmail(userInfo.getEmail());
        userDTO.setUserName(userInfo.getUserName());
        if (userInfo.getUpdateTime() != null) {
            userDTO.setUpdateTimeTimestamp(userInfo.getUpdateTime().getTime());
        }
        
        userDTO.setType(userInfo.getType());
        userDTO.setStatus(userInfo.getStatus());
        if (!Utils.isEmpty(userInfo.getPrivilege())) {
            for (DataAuthorityTree org : userInfo
                    .getPrivilege()) {
                if (org == null) {
                    continue;
                }
                // Role fields are filled from the current organization's node. A role that no
                // longer exists stops the search and leaves them empty.
                if (org.getId().equals(getOrgId())) {
                    Role role = roleDBService.queryById(org.getRoleId());
                    if (role == null) {
                        break;
                    }
                    userDTO.setRoleId(
                            role.getId());
                    userDTO.setRoleLevel(role.getLevel());
                    userDTO.setRoleName(role.getName());
                    break;
                }
            }
        }
        return userDTO;
    }
    
    /**
     * 获得用户的登录状态
     *
     * @param userDto
     * @return
     */
    public UserDTO getLonginStatus(UserDTO userDto, Long pcTokenTime) {
        // Status codes: 0 offline, 1 PC, 2 app, 3 both. With neither expiration time stored, the
        // user is offline.
        if (userDto.getAppTokenExpirationTime() == null && userDto.getTokenExpirationTime() == null) {
            //未登录
            userDto.setLoginStatus(0);
        } else {
            // A token counts as live when its stored time is later than now minus its window. The
            // PC window is pcTokenTime minutes, and the app window is the "App_token" setting
            // subtracted as is. Example: at 1,000,000 ms with pcTokenTime 15, the cut-off is
            // 1,000,000 − 900,000 = 100,000, so a PC time of 200,000 is live.
            Long newDate = new Date().getTime();
            //获取PC Tokne过期时间
            Long time = newDate - pcTokenTime * 60L * 1000L;
            //获根据保存的时间获取App Token过期时间
            Long appTime = newDate - timeSettingDBService.queryByName("App_token");
            // 1: PC在线, 2: APP在线, 3: PC和APP都在线
            //判断PC端和APP端是否有token
            if (userDto.getAppTokenExpirationTime() != null &&
                    userDto.getTokenExpirationTime() != null) {
                //判断PC端和APP端token是否过期
                if (userDto.getAppTokenExpirationTime().getTime() > appTime &&
                        userDto.getTokenExpirationTime().getTime() > time) {
                    //pc和app都在线
                    userDto.setLoginStatus(3);
                } else if (userDto.getAppTokenExpirationTime().getTime() > appTime) {
                    //APP在线
                    userDto.setLoginStatus(2);
                } else if (userDto.getTokenExpirationTime().getTime() > time) {
                    //PC在线
                    userDto.setLoginStatus(1);
                } else {
                    userDto.setLoginStatus(0);
                }
            } else if (userDto.getAppTokenExpirationTime() != null) {
                //仅APP端有token
                if (userDto.getAppTokenExpirationTime().getTime() > appTime) {
                    userDto.setLoginStatus(2);
                } else {
                    userDto.setLoginStatus(0);
                }
            } else if (userDto.getTokenExpirationTime() != null) {
                //仅PC端有token
                if (userDto.getTokenExpirationTime().getTime() > time) {
                    userDto.setLoginStatus(1);
                } else {
                    userDto.setLoginStatus(0);
                }
            }
        }
        //不需要重复登录
        if (userDto.getIsVerifyToken() != null &&
                userDto.getIsVerifyToken() == false) {
            // With isVerifyToken false the time windows are overridden: any non-empty token
            // counts, and holding both tokens gives 3.
            if (!Utils.isEmpty(userDto.getToken())) {
                userDto.setLoginStatus(1);
            }
            if (!Utils.isEmpty(userDto.getAppToken())) {
                userDto.setLoginStatus(2);
            }
            if (!Utils.isEmpty(userDto.getAppToken()) &&
                    !Utils.isEmpty(userDto.getToken())) {
                userDto.setLoginStatus(3);
            }
        }

        //token为空或因修改密码、角色而失效
        if (Utils.isEmpty(userDto.getAppToken()) ||
                "user.token.modifyPassword".equals(userDto.getAppToken()) ||
                "user.token.modifyRole".equals(userDto.getAppToken())) {
            // An empty app token, or one replaced by the modify-password or modify-role marker,
            // removes the app part: 3 becomes 1 and 2 becomes 0.
            if (userDto.getLoginStatus() == 3) {
                userDto.setLoginStatus(1);
            } else if (userDto.getLoginStatus() == 2) {
                userDto.setLoginStatus(0);
            }
        }
        if (Utils.isEmpty(userDto.getToken()) ||
                "user.token.modifyPassword".equals(userDto.getToken()) ||
                "user.token.modifyRole".equals(userDto.getToken())) {
            // The PC token is checked after the app token, so both steps can apply. Example: 3
            // with both tokens marked goes from 3 to 1, then to 0.
            if (userDto.getLoginStatus() == 3) {
                userDto.setLoginStatus(2);
            } else if (userDto.getLoginStatus() == 1) {
                userDto.setLoginStatus(0);
            }
        }
        return userDto;
    }
    
    /**
     * 根据userId显示user
     *
     * @param userId
     * @return
     */
    @Override
    public Result<UserDTO> showUser(final String userId) {
        log.debug("Show  User by param:{}", userId);
        
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //根据userId查找用户信息
        User userInfo = userInfoDBService.queryUserInfoById(userId);
        // A missing profile raises DATA_MISSING. A missing login-state record is passed on to
        // getUserDto as null.
        if (userInfo == null) {
            log.error("User not exists in db.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("user.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "user.data.not.exist", null);
        }
        
        UserExpand user = userDBService.queryUserById(userId);
        //获取用户的权限
        final UserDTO userDTO = getUserDto(user, userInfo);
        
        log.debug("Show User!");
        return Utils.success(userDTO);
    }
    
    /**
     * 获得DTO
     *
     * @param user
     * @param userInfo
     * @return
     */
    private UserDTO getUserDto(UserExpand user, User userInfo) {
        
        // Starts from the login-state record, so tokens and expiration times come from it. Profile
        // fields then fill or overwrite the id and the rest.
        UserDTO userDTO = AssemblerUtils.getUserDtoAssembler().toDto(user);
        userDTO.setUserId(userInfo.getUserId());
        // PC token window in minutes: 15 by default, or the user's own verifyTokenTime when it
        // lies between 5 and 60 inclusive. Example: 3 gives 15, and 30 gives 30.
        Long pcTokenTime = 15L;
        if (userInfo.getVerifyTokenTime() != null &&
                (userInfo.getVerifyTokenTime() >= 5 && userInfo.getVerifyTokenTime() <= 60)) {
            pcTokenTime = userInfo.getVerifyTokenTime();
        }
        userDTO.setVerifyTokenTime(pcTokenTime);
        userDTO.setAddress(userInfo.getAddress());
        // A placeholder; the real count is computed at the end from the current organization's
        // tree.
        userDTO.setCountNetwork(0);
        if (userInfo.getCreateTime() != null) {
            userDTO.setCreatTimeTimestamp(userInfo.getCreateTime().getTime());
        }
        userDTO.setDescription(userInfo.getDescription());
        userDTO.setEmail(userInfo.getEmail());
        userDTO.setIsEmailActivate(userInfo.getIsEmailActivate());
        userDTO.setLoginIp(userInfo.getLoginIp());
        userDTO.setLogo(userInfo.getLogo());
        userDTO.setUserName(userInfo.getUserName());
        if (userInfo.getUpdateTime() != null) {
            userDTO.setUpdateTimeTimestamp(userInfo.getUpdateTime().getTime());
        }
        userDTO.setOpenIDUrl(userInfo.getOpenIDUrl());
        userDTO.setOpenIDUserId(userInfo.getOpenIDUserId());
        userDTO.setType(userInfo.getType());
        userDTO.setStatus(userInfo.getStatus());
        userDTO.setPhone(userInfo.getPhone());
        userDTO.setNickname(userInfo.getNickname());
        // only a caller who may edit users (PUT /users sends the password back) gets the stored one
        userDTO.setPassWord(SecurityUtils.getSubject().isPermitted("System_UserManagement_UserStatusWrite")
                ? userInfo.getPassWord() : null);
        userDTO.setIsReset(userInfo.getIsReset());
        userDTO.setIsVerifyToken(userInfo.getIsVerifyToken());
        userDTO.setPrivilege(userInfo.getPrivilege());
        userDTO.setAdId(userInfo.getAdId());
        
        //查找App Token过期时间,PC Tokne过期时间,app在线还是PC在线
        if (userInfo.getStatus() != null &&
                userInfo.getStatus() == 1) {
            // Online status is computed only for profile status 1. Every other status, null
            // included, reports 0.
            userDTO = getLonginStatus(userDTO, pcTokenTime);
        } else {
            userDTO.setLoginStatus(0);
        }
        // nor the user's live login tokens
        if (!SecurityUtils.getSubject().isPermitted("System_UserManagement_UserStatusWrite")) {
            // Cleared only after the login status above has been computed, because getLonginStatus
            // reads these tokens.
            userDTO.setToken(null);
            userDTO.setAppToken(null);
        }
        if (!Utils.isEmpty(userInfo.getPrivilege())) {
            for (DataAuthorityTree org : userInfo
                    .getPrivilege()) {
                if (org == null) {
                    continue;
                }
                // Role fields come from the current organization's node. A role that no longer
                // exists leaves them unset.
                if (org.getId().equals(getOrgId())) {
                    Role role = roleDBService.queryById(org.getRoleId());
                    if (role != null) {
                        userDTO.setRoleId(role.getId());
                        userDTO.setRoleLevel(role.getLevel());
                        userDTO.setRoleName(role.getName());
                    }
                    break;
                }
            }
        }
        int countNetwork = 0;
        if (!Utils.isEmpty(userInfo.getPrivilege())) {
            for (DataAuthorityTree org : userInfo.getPrivilege()) {
                // Counts non-null network leaves under the current organization only. Example: S1
                // with two networks and S2 with none give 2.
                if (org != null && org.getId().equals(getOrgId())
                        && !Utils.isEmpty(org.getChildren())) {
                    for (DataAuthorityTree site : org.getChildren()) {
                        if (site == null || Utils.isEmpty(site.getChildren())) {
                            continue;
                        }
                        for (DataAuthorityTree network : site.getChildren()) {
                            if (network == null) {
                                continue;
                            }
                            countNetwork++;
                        }
                    }
                }
            }
        }
        userDTO.setCountNetwork(countNetwork);
        return userDTO;
    }
    
    /**
     * User权限显示
     *
     * @param userId
     * @return
     */
    @Override
    public DataAuthorityTree showUserAuthority(final String userId) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        //根据userId查找UserInfo
        User userInfo = userInfoDBService.queryUserInfoById(userId);
        // A missing profile raises DATA_MISSING before the tree is read.
        if (userInfo == null) {
            log.error("User not exists in db.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        DataAuthorityTree privilege = null;
        String orgId = getOrgId();
        // Returns the stored node for the current organization, or null when the user has no node
        // for it.
        for (DataAuthorityTree tree : userInfo.getPrivilege()) {
            if (tree.getId().equals(orgId)) {
                privilege = tree;
                break;
            }
        }
        return privilege;
    }
    
    /**
     * reset user password
     *
     * @param userId
     * @param passWord
     */
    @Override
    public void resetPassword(String userId, String passWord) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // The logged-in user, whose name and email the new password is compared against below.
        LoginUser loginUser = getUser();
        
        // Decrypted only to check the rules; the encrypted value is what gets stored.
        String passWordDecrypt = AESUtils.decryptCbcMode(passWord, null, null);
        
        // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
        Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$");
        // The same 6-to-30 character, letter-and-digit rule used when users are created.
        if (!(passWordRegex.matcher(passWordDecrypt).matches())) {
            log.error("Password is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("user.password.less", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user" +
                    ".password.less", null);
        }
        if (passWordDecrypt.equals(loginUser.getUserName()) || passWordDecrypt.equals(loginUser.getEmail())) {
            log.error("Password is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("user.password.less", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                    ".less", null);
        }
        // The password is stored before the mail server is checked. A missing mail setup therefore
        // throws after the change has already taken effect.
        userInfoDBService.modifyPasswordById(userId, passWord, true);
        
        String orgId = getOrgId();
        User user = userInfoDBService.queryUserInfoById(userId);
        
        String toEmail = user.getEmail();
        String username = user.getUserName();
        
        MailServer mail = mailServerDBServiceV2.queryByOrgId(orgId);
        // The current organization's mail server must have a server name, sender address, sender
        // name and port.
        if (mail == null || Utils.isEmpty(mail.getServerName()) || Utils.isEmpty(mail.getFromEmail()) ||
                Utils.isEmpty(mail.getFromName()) || mail.getPort() == null) {
            log.error("email send failed , Please check mail server setting");
            message = messageSource.getMessage("common.email.send.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.email.send.failed", null);
        }
        
        EmailInfo emailinfo = emailDBService.queryByName("Password Reset Notification");
        // The template's tips text is combined with the decrypted new password, then wrapped with
        // the user name and a link built from the server's web domain.
        String content = EmailContentUtils.getCodeContent1(emailinfo.getTips(), passWordDecrypt);
        String EmailContentTip = EmailContentUtils.getCopywritingHyperlink(emailinfo.getCopywriting(),
                mail.getWebServerDomain());
        content = EmailContentUtils.getEmailContent1(username, content, EmailContentTip);
        
        // Mails the result to the user's stored address. A false return becomes an exception,
        // again after the password was stored.
        boolean rs = MailUtils.sendHtmlMailV2(mail.getFromName(), mail.getFromEmail(), mail.getPort(), mail
                        .getServerName(), mail.getUserName(), mail.getPassword(), toEmail, emailinfo.getSubject(),
                content, mail.getEncodingType(), mail.getSecurityType(), mail.getAuthentication());
        if (rs == false) {
            log.error("email send failed.");
            message = messageSource.getMessage("common.email.send.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.email.send.failed", null);
        }
    }
    
    /**
     * 显示用户权限信息
     *
     * @param userId
     * @return
     */
    @Override
    public List<UserAuthorityInfoOutDto> showUserAuthorityInfo(final String userId) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        List<UserAuthorityInfoOutDto> outDto = new ArrayList<>();
        UserAuthorityInfoOutDto userAuthorityInfo = null;
        //根据userId查找用户信息
        final User userInfo = userInfoDBService.queryUserInfoById(userId);
        if (userInfo == null) {
            log.error("User not exists in db.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        //被删除了或无权限
        if (Utils.isEmpty(userInfo.getPrivilege())) {
            // A profile with no privileges yields an empty list.
            return outDto;
        }
        // One row per network leaf across every organization, labelled "org/site/network".
        // Example: HQ, Lab, Core with isWrite true gives "HQ/Lab/Core" Read & Write; false or null
        // gives Read Only.
        for (DataAuthorityTree org : userInfo.getPrivilege()) {
            if (org == null) {
                continue;
            }
            if (Utils.isEmpty(org.getChildren())) {
                continue;
            }
            for (DataAuthorityTree site : org.getChildren()) {
                if (site == null || Utils.isEmpty(site.getChildren())) {
                    continue;
                }
                for (DataAuthorityTree network : site.getChildren()) {
                    userAuthorityInfo = new UserAuthorityInfoOutDto();
                    userAuthorityInfo.setAuthorityName(org.getName()
                            + "/" + site.getName() + "/" + network.getName());
                    if (network.getIsWrite() != null && network.getIsWrite() == true) {
                        userAuthorityInfo.setNetworkAuthority("Read & Write");
                    } else {
                        userAuthorityInfo.setNetworkAuthority("Read Only");
                    }
                    outDto.add(userAuthorityInfo);
                }
            }
        }
        return outDto;
    }
    
    /**
     * 编辑用户状态
     *
     * @param input
     */
    @Override
    public void editUserStatus(final UserStatusInDto input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //根据userId修改状态
        userInfoDBService.modifyStatusById(input.getUserId(), input.getStatus(), true);
        // Disabling also clears the login state, passing nulls where changeOrg passes a login type
        // and a fresh token.
        if (input.getStatus().equals(DViewConstant.UserStatus.Disabled)) {
            //修改用户登录前端或后端状态
            userDBService.modifyLoginStatusById(input.getUserId(), null, null, null);
        }
        
    }
    
    /**
     * user状态统计
     *
     * @param input
     */
    @Override
    public CountUserStatusOutDto countUserStatus(final UserTableInDto input) {
        // Sorts each matching user of the current organization into exactly one of the four
        // counters.
        Long offlineCount = 0L;
        Long onlineCount = 0L;
        Long prohibitCount = 0L;
        Long inactiveCount = 0L;
        CountUserStatusOutDto outDto = new CountUserStatusOutDto();
        
        //设置查询参数角色roleIds
        List<String> roleIds = new ArrayList<>();
        // Same role filter as the listing: all roles at the caller's level unless one role is
        // requested.
        if (Utils.isEmpty(input.getRoleId())) {
            //角色列表
            List<Role> roles = roleDBService.queryByLevel(getVersionType(), getRoleLevel(), true);
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        } else {
            roleIds.add(input.getRoleId());
        }
        //根据orgId查找userInfos
        List<User> userInfoList = userInfoDBService.queryUserInfos(getOrgId(), null, null, null,
                input.getAuthorityId(), null, roleIds, null, null);
        List<UserExpand> userList = new ArrayList<>();
        //用户总数为空
        if (Utils.isEmpty(userInfoList)) {
            userInfoList = Lists.newArrayList();
        } else {
            List<String> userIds = new ArrayList<>();
            for (User userInfo : userInfoList) {
                userIds.add(userInfo.getUserId());
            }
            // Login-state records for all matched users are fetched in one query.
            userList = userDBService.queryUserByIds(userIds);
        }
        //统计用户状态
        if (!Utils.isEmpty(userInfoList)) {
            Boolean isCount = false;
            Long newDate = new Date().getTime();
            // The default PC window is the "Pc_token" setting, used as milliseconds. A user's own
            // verifyTokenTime of 5 to 60 minutes replaces it after × 60 × 1000; for example, 20
            // minutes gives 1,200,000.
            Long tokenTime = timeSettingDBService.queryByName("Pc_token");
            //根据保存的时间获取App Token过期时间
            Long appDate = newDate - timeSettingDBService.queryByName("App_token");
            for (User userInfo : userInfoList) {
                if (userInfo.getVerifyTokenTime() != null &&
                        (userInfo.getVerifyTokenTime() >= 5 && userInfo.getVerifyTokenTime() <= 60)) {
                    tokenTime = userInfo.getVerifyTokenTime() * 60L * 1000L;
                }
                //获取PC Tokne过期时间
                Long pcDate = newDate - tokenTime;
                // Profile status decides first: null and unlisted values count as offline, -1 as
                // inactive and 2 as prohibited. Only status 1 goes on to inspect tokens.
                if (userInfo.getStatus() == null) {
                    //离线
                    offlineCount++;
                } else if (userInfo.getStatus() == -1) {
                    //未激活
                    inactiveCount++;
                } else if (userInfo.getStatus() == 2) {
                    //禁用
                    prohibitCount++;
                } else if (userInfo.getStatus() == 1) {
                    // A status-1 user with no login-state record falls through to the offline
                    // count after this loop.
                    isCount = false;
                    for (UserExpand user : userList) {
                        if (!user.getUserId().equals(userInfo.getUserId())) {
                            continue;
                        }
                        // No token at all means offline. With isVerifyToken false, any token
                        // counts as online without time checks. Otherwise a PC or app token counts
                        // only when it is non-empty, is not a modify marker and is within its
                        // window.
                        if (Utils.isEmpty(user.getToken()) && Utils.isEmpty(user.getAppToken())) {
                            offlineCount++;
                        } else if (userInfo.getIsVerifyToken() != null && userInfo.getIsVerifyToken() == false) {
                            if (!Utils.isEmpty(user.getToken()) &&
                                    !Utils.isEmpty(user
                                            .getAppToken())) {
                                //在线
                                onlineCount++;
                            } else if (!Utils.isEmpty(user.getToken())) {
                                //在线
                                onlineCount++;
                            } else if (!Utils.isEmpty(user.getAppToken())) {
                                //在线
                                onlineCount++;
                            }
                        } else {
                            if (user.getTokenExpirationTime() == null &&
                                    user.getAppTokenExpirationTime() == null) {
                                //离线
                                offlineCount++;
                            } else if (user.getTokenExpirationTime() != null &&
                                    !Utils.isEmpty(user
                                            .getToken()) &&
                                    !"user.token.modifyPassword".equals(user
                                            .getToken()) &&
                                    !"user.token.modifyRole".equals(user.getToken()) &&
                                    user.getTokenExpirationTime().getTime() > pcDate) {
                                //在线
                                onlineCount++;
                            } else if (user.getAppTokenExpirationTime() != null
                                    && !Utils.isEmpty(user
                                    .getAppToken()) &&
                                    !"user.token.modifyPassword".equals(user
                                            .getAppToken()) &&
                                    !"user.token.modifyRole".equals(user.getAppToken()) &&
                                    user.getAppTokenExpirationTime().getTime() > appDate) {
                                //在线
                                onlineCount++;
                            } else {
                                //离线
                                offlineCount++;
                            }
                        }
                        isCount = true;
                        break;
                    }
                    if (!isCount) {
                        //离线
                        offlineCount++;
                    }
                } else {
                    //离线
                    offlineCount++;
                }
            }
        }
        outDto.setOfflineCount(offlineCount);
        outDto.setOnlineCount(onlineCount);
        outDto.setProhibitCount(prohibitCount);
        outDto.setInactiveCount(inactiveCount);
        return outDto;
    }
    
    /**
     * 查询网络权限信息
     *
     * @param networkId
     * @return
     */
    @Override
    public List<NetworkAuthorityOutDto> showNetworkAuthority(final String networkId) {
        List<NetworkAuthorityOutDto> outDtoList = new ArrayList<>();
        NetworkAuthorityOutDto outDto = null;
        //根据roleId,orgId查找用户
        String orgId = getOrgId();
        List<String> roleIds = new ArrayList<>();
        // Without a current organization, users of all roles visible at the caller's level are
        // listed. With one, only users holding the caller's own role id are listed.
        if (Utils.isEmpty(orgId)) {
            //角色列表
            List<Role> roles = roleDBService.queryByLevel(getVersionType(), getRoleLevel(), true);
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        } else {
            roleIds.add(getRoleId());
        }
        // Two id lists for the network, queried with a null flag and with true. The type is 0 when
        // the user is missing from the first list, 1 when the user is only in the first, and 2
        // when in both. editNetworkAuthority applies these codes as remove, read-only and
        // read-write.
        List<String> userRead = userInfoDBService.queryByNetworkId(networkId, null);
        List<String> userWirte = userInfoDBService.queryByNetworkId(networkId, true);
        List<User> userInfoList = userInfoDBService.queryUserInfoByRoleIds(orgId, roleIds);
        if (!Utils.isEmpty(userInfoList)) {
            for (User userInfo : userInfoList) {
                outDto = new NetworkAuthorityOutDto();
                outDto.setUserId(userInfo.getUserId());
                outDto.setUserName(userInfo.getUserName());
                if (userRead.indexOf(userInfo.getUserId()) < 0) {
                    outDto.setType(0);
                } else if (userWirte.indexOf(userInfo.getUserId()) < 0) {
                    outDto.setType(1);
                } else {
                    outDto.setType(2);
                }
                outDtoList.add(outDto);
            }
        }
        return outDtoList;
    }
    
    /**
     * 编辑网络权限
     *
     * @param input
     */
    @Override
    public void editNetworkAuthority(final NetworkAuthorityInDto input) {
        // Blocks the change when the access mode bars the current user.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        String netWorkId = input.getNetworkId();
        List<BaseNetworkAuthorityInDto> networkAuthority = input.getNetworkAuthority();
        if (!Utils.isEmpty(networkAuthority)) {
            User userInfo = null;
            for (BaseNetworkAuthorityInDto inDto : networkAuthority) {
                // Entries without a type are skipped. Types are 0 to remove, 1 for read-only and 2
                // for read-write.
                if (inDto.getType() == null) {
                    continue;
                }
                userInfo = userInfoDBService.queryUserInfoById(inDto.getUserId());
                // Unknown users and users without privileges are skipped without error.
                if (userInfo == null || Utils.isEmpty(userInfo.getPrivilege())) {
                    continue;
                }
                for (DataAuthorityTree org : userInfo.getPrivilege()) {
                    // An organization node without sites is passed over before its id is checked.
                    // A user with no sites in the current organization is therefore never granted
                    // the network.
                    if (org == null || Utils.isEmpty(org.getChildren())) {
                        continue;
                    }
                    if (org.getId().equals(getOrgId())) {
                        DataAuthorityTree siteDto = null;
                        DataAuthorityTree networkDto = null;
                        boolean isCheck = false;
                        // The first site holding the network is changed and the scan stops there;
                        // sites without it are passed over.
                        for (DataAuthorityTree site : org.getChildren()) {
                            if (site == null) {
                                continue;
                            }
                            for (DataAuthorityTree network : site.getChildren()) {
                                if (network.getId().equals(netWorkId)) {
                                    networkDto = network;
                                    isCheck = true;
                                }
                            }
                            if (!isCheck) {
                                continue;
                            }
                            // Type 0 removes the leaf, and marks the site for removal if it is now
                            // empty.
                            if (inDto.getType() == 0) {
                                site.getChildren().remove(networkDto);
                                if (Utils.isEmpty(site.getChildren())) {
                                    siteDto = site;
                                }
                            } else if (inDto.getType() == 1) {
                                // Types 1 and 2 remove the same leaf and re-append it with the new
                                // flag, which moves it to the end of the site's list.
                                site.getChildren().remove(networkDto);
                                networkDto.setIsWrite(false);
                                site.getChildren().add(networkDto);
                            } else if (inDto.getType() == 2) {
                                site.getChildren().remove(networkDto);
                                networkDto.setIsWrite(true);
                                site.getChildren().add(networkDto);
                            }
                            break;
                        }
                        // An emptied site node is dropped from the organization.
                        if (isCheck && siteDto != null) {
                            org.getChildren().remove(siteDto);
                            break;
                        }
                        // A network not yet granted is added for types 1 and 2 under a new site
                        // node built from the network's site id and name. The node is appended
                        // even when the organization already has a node for that site.
                        if (isCheck == false && inDto.getType() != 0) {
                            Network network = networkDBService.queryNetworkById(netWorkId);
                            if (network == null) {
                                break;
                            }
                            DataAuthorityTree site = new DataAuthorityTree();
                            site.setId(network.getSiteId());
                            site.setName(network.getSite());
                            List<DataAuthorityTree> siteChildren = new ArrayList<>();
                            DataAuthorityTree networkTree = new DataAuthorityTree();
                            networkTree.setId(netWorkId);
                            networkTree.setName(network.getNetworkName());
                            if (inDto.getType() == 1) {
                                networkTree.setIsWrite(false);
                            } else if (inDto.getType() == 2) {
                                networkTree.setIsWrite(true);
                            }
                            siteChildren.add(networkTree);
                            site.setChildren(siteChildren);
                            org.getChildren().add(site);
                        }
                        break;
                    }
                }
                // The whole tree is written back for each entry, whether or not it changed.
                userInfoDBService.modifyAuthorityByUserId(inDto.getUserId(), userInfo.getPrivilege());
            }
        }
    }
    
    /**
     * 修改用户信息
     *
     * @param input
     */
    @Override
    public void editUserInfo(final UserBaseInfo input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        //判断phone正确性
        if (!Utils.isEmpty(input.getPhone())) {
            // Phone is optional here; when present, the same 3-to-20 character pattern applies.
            Pattern regex = Pattern.compile("^[\\d-+()\\s]{3,20}$");
            if (!(regex.matcher(input.getPhone()).matches())) {
                log.error("Phone is invalid, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("user.phone.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.phone" +
                        ".invalid", null);
            }
        }
        // Only the caller's own profile changes; the other fields are passed on exactly as
        // received, nulls included.
        userInfoDBService.modifyUserInfo(getUserId(), input.getNickname(), input.getLocation(),
                input.getDescription(), input.getPhone());
    }
    
    /**
     * 修改密码
     *
     * @param password
     */
    @Override
    public Boolean editPassword(final String password) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // The password rules are checked against the logged-in user's name and email.
        LoginUser loginUser = getUser();
        
        String passWordDecrypt = AESUtils.decryptCbcMode(password, null, null);
        // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
        Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)[\\x21-\\x7e]{6,30}$");
        if (!(passWordRegex.matcher(passWordDecrypt).matches())) {
            log.error("Password is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("user.password.less", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                    ".less", null);
        }
        if (passWordDecrypt.equals(loginUser.getUserName()) || passWordDecrypt.equals(loginUser.getEmail())) {
            log.error("Password is invalid, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("user.password.less", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                    ".less", null);
        }
        // The new value must differ from the one held on the login user. Both are compared as the
        // strings received, ignoring case, before the new one is stored.
        if (!password.equalsIgnoreCase(loginUser.getPassWord())) {
            userInfoDBService.modifyPasswordById(getUserId(), password, null);
            return true;
        }
        log.error("The old and new passwords are the same");
        message = messageSource.getMessage("user.passwoed.same", null, locale);
        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.passwoed.same", null);
    }
    
    /**
     * 发送邮箱验证
     *
     * @param email
     */
    @Override
    public Boolean sendVerificationEmail(final String email) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        LoginUser loginUser = getUser();
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        // The address must not belong to another profile; the caller's own current address passes.
        // Uniqueness is checked before the format.
        Result<Void> result = checkEmailExist(getUserId(), email);
        if (!result.isSuccess()) {
            log.error("Email exists in db");
            String message = messageSource.getMessage("user.email.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "user.email.exists", null);
        }
        
        //判断邮箱正确性
        Pattern regex = Pattern.compile("^[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+" +
                "(?:\\.[A-Za-z0-9_!#$%&'*+/=?`{|}~^-]+)*" +
                "@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*$");
        if (!(regex.matcher(email).matches())) {
            log.error("email is invalid, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("user.email.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.email.invalid", null);
        }
        // Sends an EditEmail message to the new address from the caller's organization. Send
        // errors propagate to the caller.
        sendEmailService.sendHtmlEmailV2(loginUser.getOrgId(), loginUser.getUserId(), email, DViewConstant
                .EmailType.EditEmail, loginUser.getIsEmailActivate());
        return true;
    }
    
    /**
     * 修改用户电话
     *
     * @param phone
     */
    @Override
    public Boolean editPhone(final String phone) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        //判断phone正确性
        Pattern regexPhone = Pattern.compile("^[\\d-+()\\s]{3,20}$");
        // Unlike editUserInfo, the phone is required here and must match the 3-to-20 character
        // pattern.
        if (!(regexPhone.matcher(phone).matches())) {
            log.error("Phone is invalid, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("user.phone.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.phone.invalid", null);
        }
        userInfoDBService.modifyPhoneById(getUserId(), phone);
        return true;
    }
    
    /**
     * 修改用户头像链接
     *
     * @param logo
     */
    @Override
    public Boolean editLogo(final String logo) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Stored for the caller exactly as received, with no format check.
        userInfoDBService.modifyLogoById(getUserId(), logo);
        return true;
    }
    
    /**
     * 发送Token邮箱验证
     *
     * @param type
     */
    @Override
    public Boolean sendEmail(Integer type) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        LoginUser loginUser = getUser();
        // Sends a message of the given type to the caller's own address. With no login user or no
        // address it returns false without sending.
        if (loginUser != null &&
                !Utils.isEmpty(loginUser.getEmail())) {
            return sendEmailService.sendHtmlEmailV2(loginUser.getOrgId(), loginUser.getUserId(),
                    loginUser.getEmail(), type, loginUser.getIsEmailActivate());
        }
        return false;
    }
    
    /**
     * 修改用户密码
     *
     * @param oldPassWord
     * @param newPassWord
     */
    @Override
    public Boolean editUserPassword(String oldPassWord, String newPassWord) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        LoginUser loginUser = getUser();
        // Returns false when there is no login user or no stored password.
        if (loginUser != null &&
                !Utils.isEmpty(loginUser.getPassWord())) {
            // The old value must equal the stored one, ignoring case, before anything else is
            // checked.
            if (!oldPassWord.equalsIgnoreCase(loginUser.getPassWord())) {
                log.error("Old passWord error");
                String message = messageSource.getMessage("user.oldPasswoed.error", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user" +
                        ".oldPasswoed.error", null);
            }
            // An identical new value is refused once the old check passes. Otherwise the
            // letter-and-digit rule and the name-and-email rule apply before storing.
            if (!oldPassWord.equalsIgnoreCase(newPassWord)) {
                String message = "";
                String passWordDecrypt = AESUtils.decryptCbcMode(newPassWord, null, null);
                
                // 密码长度从6~30位，是否为大小写字母、数字中的两种或以上的组合
                Pattern passWordRegex = Pattern.compile("^(?![^A-Za-z]+$)(?![^0-9]+$)" +
                        "[\\x21-\\x7e]{6,30}$");
                if (!(passWordRegex.matcher(passWordDecrypt).matches())) {
                    log.error("Password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user" +
                            ".password.less", null);
                }
                if (passWordDecrypt.equals(loginUser.getUserName()) || passWordDecrypt.equals(loginUser.getEmail())) {
                    log.error("Password is invalid, -{}", Utils.getLineInfo());
                    message = messageSource.getMessage("user.password.less", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.password" +
                            ".less", null);
                }
                // Stored as received, in encrypted form, for the logged-in user.
                userInfoDBService.modifyPasswordById(loginUser.getUserId(), newPassWord, null);
                return true;
            }
            log.error("The old and new passwords are the same");
            String message = messageSource.getMessage("user.passwoed.same", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.passwoed.same", null);
        }
        return false;
    }
    
    /**
     * 用户权限信息
     *
     * @return
     */
    @Override
    public List<Object> showUserAuthority() {
        List<Object> outDto = new ArrayList<>();
        
        return outDto;
    }
    
    /**
     * 修改用户重复登录
     *
     * @param isVerifyToken
     * @param verifyTokenTime
     */
    @Override
    public Boolean editVerifyToken(Boolean isVerifyToken, final Long verifyTokenTime) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Values are stored as given. getUserDto and countUserStatus only honour a window between
        // 5 and 60 minutes and otherwise fall back to their defaults.
        userInfoDBService.modifyVerifyTokenById(getUserId(), isVerifyToken, verifyTokenTime);
        return true;
    }
    
    /**
     * 激活用户邮件
     *
     * @param userId
     */
    @Override
    public Boolean sendActivationEmail(String userId) throws Exception {
        User userInfo = userInfoDBService.queryUserInfoById(userId);
        // Profile type 1 gets an ActivateUser message and type 2 an ActivateOpenID one; other
        // types pass a null mail type. A missing profile or address returns false.
        if (userInfo != null &&
                !Utils.isEmpty(userInfo.getEmail())) {
            Integer type = null;
            if (userInfo.getType() == 1) {
                type = DViewConstant.EmailType.ActivateUser;
            } else if (userInfo.getType() == 2) {
                type = DViewConstant.EmailType.ActivateOpenID;
            }
            return sendEmailService.sendHtmlEmailV2(getOrgId(), userInfo.getUserId(), userInfo.getEmail(),
                    type, userInfo.getIsEmailActivate());
        }
        return false;
    }
    
    /**
     * 图片获取Base64
     *
     * @param file
     * @return
     */
    @Override
    public String getBase64(MultipartFile file) throws Exception {
        // 转换为byte类型
        byte[] buffer = file.getBytes();
        // 编码为Base64
        
        return Base64.encodeBase64String(buffer);
    }
    
    /**
     * 查询所有用户列表
     *
     * @return
     */
    @Override
    public Result<List<UserInfoDTO>> listAllUsers() {
        // Role ids come from queryByLevel with a false flag; the paged listings pass true.
        List<Role> roles = roleDBService.queryByLevel(getVersionType(), getRoleLevel(), false);
        List<String> roleIds = new ArrayList<>();
        if (!Utils.isEmpty(roles)) {
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        }
        List<User> userInfoList = userInfoDBService.queryUserInfoByRoleIds(getOrgId(), roleIds);
        if (Utils.isEmpty(userInfoList)) {
            userInfoList = Lists.newArrayList();
        }
        List<UserInfoDTO> list = new ArrayList<>();
        for (User userInfo : userInfoList) {
            UserInfoDTO userInfoDTO = AssemblerUtils.getUserInfoDTOAssembler().toDto(userInfo);
            // Passwords are stripped unless the caller holds
            // System_UserManagement_UserStatusWrite, the same permission getUserDto checks.
            if (!SecurityUtils.getSubject().isPermitted("System_UserManagement_UserStatusWrite")) {
                userInfoDTO.setPassWord(null);
            }
            list.add(userInfoDTO);
        }
        return Utils.success(list);
    }
    
    /**
     * 获取用户权限
     *
     * @return
     */
    @Override
    public UserAuthorityOutDto getUserAuthority() {
        UserAuthorityOutDto outDto = new UserAuthorityOutDto();
        // Data authority comes from the base class, and role authority from the caller's role. It
        // stays unset when that role no longer exists.
        outDto.setDataAuthority(getUserDataAuthority());
        Role role = roleDBService.queryById(getRoleId());
        if (role != null) {
            outDto.setRoleAuthority(role.getRoleAuthority());
        }
        return outDto;
    }
    
    /**
     * 得到用户列表
     *
     * @param userIds
     * @return
     */
    @Override
    public List<UserDTO> showUsers(List<String> userIds) {
        List<UserDTO> outDto = new ArrayList<>();
        //通过userIds获取用户列表
        List<User> users = userInfoDBService.queryUserInfoByIds(userIds);
        // Profiles keep the order the query returned. Each is joined to its login-state record by
        // id, or built without one.
        if (users != null) {
            boolean isDto = false;
            List<UserExpand> userExpands = userDBService.queryUserByIds(userIds);
            for (User user : users) {
                isDto = false;
                if (userExpands != null) {
                    for (UserExpand userExpand : userExpands) {
                        if (userExpand.getUserId().equals(user.getUserId())) {
                            outDto.add(getUserDto(userExpand, user));
                            isDto = true;
                            break;
                        }
                    }
                    if (isDto == false) {
                        outDto.add(getUserDto(null, user));
                    }
                } else {
                    outDto.add(getUserDto(null, user));
                }
            }
        }
        return outDto;
    }
    
    /**
     * 获得用户列表
     *
     * @param userIds
     * @return
     */
    @Override
    public List<UserDTO> showNotificationUsers(List<String> userIds) {
        List<UserDTO> outDto = new ArrayList<>();
        //通过userIds获取用户列表
        List<User> users = userInfoDBService.queryUserInfoParamsByIds(userIds, new String[]{"userName",
                "email", "status", "updateTime",
                "privilege"});
        // Loads only name, email, status, update time and privilege, which is all getUserDtoV2
        // reads besides the id.
        if (users != null) {
            boolean isDto = false;
            List<UserExpand> userExpands = userDBService.queryUserByIds(userIds);
            for (User user : users) {
                isDto = false;
                if (userExpands != null) {
                    for (UserExpand userExpand : userExpands) {
                        if (userExpand.getUserId().equals(user.getUserId())) {
                            outDto.add(getUserDtoV2(userExpand, user));
                            isDto = true;
                            break;
                        }
                    }
                    if (isDto == false) {
                        outDto.add(getUserDtoV2(null, user));
                    }
                } else {
                    outDto.add(getUserDto(null, user));
                }
            }
        }
        return outDto;
    }
    
    /**
     * 获取用户DTO
     *
     * @param user
     * @param userInfo
     * @return
     */
    private UserDTO getUserDtoV2(UserExpand user, User userInfo) {
        // Minimal DTO holding last login time, id, status, name, email, update time and the role
        // name for the current organization. The profile must carry an update time.
        UserDTO userDTO = new UserDTO();
        if (user != null && user.getLastLoginTime() != null) {
            userDTO.setLastLoginTimeTimestamp(user.getLastLoginTime().getTime());
        }
        userDTO.setUserId(userInfo.getUserId());
        userDTO.setStatus(userInfo.getStatus());
        userDTO.setUserName(userInfo.getUserName());
        userDTO.setEmail(userInfo.getEmail());
        userDTO.setUpdateTimeTimestamp(userInfo.getUpdateTime().getTime());
        
        if (!Utils.isEmpty(userInfo.getPrivilege())) {
            for (DataAuthorityTree org : userInfo.getPrivilege()) {
                if (org == null) {
                    continue;
                }
                if (org.getId().equals(getOrgId())) {
                    Role role = roleDBService.queryById(org.getRoleId());
                    if (role == null) {
                        break;
                    }
                    userDTO.setRoleName(role.getName());
                    break;
                }
            }
        }
        return userDTO;
    }
    
    /**
     * 编辑Email
     *
     * @param email
     * @param verificationCode
     */
    @Override
    public Boolean editEmail(final String email, final String verificationCode) {
        Locale locale = LocaleContextHolder.getLocale();
        // A blank code or address returns false without any lookup.
        if (Utils.isEmpty(verificationCode) || Utils.isEmpty(email)) {
            log.error("Verification Code Error");
            return false;
        }
        //获取邮箱对应的验证码
        VerificationCode vc = verificationCodeDBService.queryByReceiveAndType
                (email, DViewConstant.CodeType.EditEmail);
        // The code is looked up by address and the EditEmail code type. A missing record, code or
        // expiry returns false.
        if (vc == null || Utils.isEmpty(vc.getCode()) || vc.getExpirationTime() == null) {
            return false;
        }
        
        // 验证码是仅可使用一次，验证邮件失效
        if (vc.getIsUse() != null && vc.getIsUse()) {
            // A code already used is rejected with an exception, before the submitted code is even
            // compared.
            log.error("Verification Link or Verification Code is invalid");
            String message = messageSource.getMessage("user.code.verification.Once.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user" +
                    ".code.verification.Once.invalid", null);
        }
        
        // The code must match ignoring case and must expire after now. Example: expiry at 10:30
        // and a request at 10:31 return false, and the code stays unused.
        Long newDate = new Date().getTime();
        //判断code正确性和未过时
        if (verificationCode.equalsIgnoreCase(vc.getCode()) &&
                vc.getExpirationTime().getTime() > newDate) {
            User userInfo = userInfoDBService.queryUserInfoById(getUserId());
            if (userInfo == null) {
                log.error("User is null ");
                String message = messageSource.getMessage("user.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.data.not.exist",
                        null);
            }
            // The email is changed for the logged-in user, then the code is marked used, so the
            // check above rejects it on any later attempt.
            userInfoDBService.modifyEmailById(getUserId(), email, true);
            verificationCodeDBService.useVerificationCode(vc.getId());
            return true;
        }
        return false;
    }
    
    /**
     * 通过等级获取查询用户
     */
    @Override
    public Result<List<UserInfoDTO>> listUsersByLevel() {
        //角色列表
        List<Role> roles = roleDBService.queryByLevel(getVersionType(), getRoleLevel(), true, "id");
        //角色roleIds
        List<String> roleIds = new ArrayList<>();
        // Role ids visible at the caller's level, fetched with only the id field, select the
        // users.
        if (!Utils.isEmpty(roles)) {
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        }
        //根据roleIds查找用户
        List<User> userInfoList = userInfoDBService.queryUserInfoByRoleIds(getOrgId(), roleIds);
        if (Utils.isEmpty(userInfoList)) {
            userInfoList = Lists.newArrayList();
        }
        // The caller's own profile is appended without checking whether the query already returned
        // it.
        User user = userInfoDBService.queryUserInfoById(getUserId());
        if (user != null) {
            userInfoList.add(user);
        }
        
        List<UserInfoDTO> list = new ArrayList<>();
        for (User userInfo : userInfoList) {
            UserInfoDTO userInfoDTO = AssemblerUtils.getUserInfoDTOAssembler().toDto(userInfo);
            // Passwords are stripped unless the caller holds the user-status write permission.
            if (!SecurityUtils.getSubject().isPermitted("System_UserManagement_UserStatusWrite")) {
                userInfoDTO.setPassWord(null);
            }
            list.add(userInfoDTO);
        }
        return Utils.success(list);
        
    }
    
    /**
     * 获取用户Preference Settings
     *
     * @param id
     * @param type
     * @param userId
     * @return
     */
    @Override
    public UserPreferenceSettingsDto showUserPreferenceSettings(final String userId, String id,
                                                                final String type) {
        //国际化
        Locale locale = LocaleContextHolder.getLocale();
        // A user id is required, and the profile must exist.
        if (Utils.isEmpty(userId)) {
            log.error("showUserPreferenceSettings: UserId is null ");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        User user = userInfoDBService.queryUserInfoById(userId);
        if (user == null) {
            log.error("showUserPreferenceSettings: User is null ");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        // Topology display requests need an id, although the lookup below always reads the shared
        // "PublicID" entry.
        if ("TopologyDisplay".equals(type) && Utils.isEmpty(id)) {
            log.error("showUserPreferenceSettings: Topology Id is null ");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        UserPreferenceSettingsDto settings = new UserPreferenceSettingsDto();
        
        UserPreferenceSettings settingsDB =
                userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        // Without stored settings only the user id is returned; the other fields keep the DTO
        // defaults.
        if (settingsDB == null) {
            settings = new UserPreferenceSettingsDto();
            settings.setUserId(userId);
        } else {
            // Only non-null stored values are copied, so the DTO defaults stand for the rest.
            if (settingsDB.getTableNumber() != null) {
                settings.setTableNumber(settingsDB.getTableNumber());
            }
            if (settingsDB.getTableSize() != null) {
                settings.setTableSize(settingsDB.getTableSize());
            }
            if (settingsDB.getTableTips() != null) {
                settings.setTableTips(settingsDB.getTableTips());
            }
            if (settingsDB.getNavTheme() != null) {
                settings.setNavTheme(settingsDB.getNavTheme());
            }
            if (settingsDB.getPrimaryColor() != null) {
                settings.setPrimaryColor(settingsDB.getPrimaryColor());
            }
            if (settingsDB.getSwitchViewRefresh() != null) {
                settings.setSwitchViewRefresh(settingsDB.getSwitchViewRefresh());
            }
            if (settingsDB.getWirelessViewRefresh() != null) {
                settings.setWirelessViewRefresh(settingsDB.getWirelessViewRefresh());
            }
            if (settingsDB.getHostViewRefresh() != null) {
                settings.setHostViewRefresh(settingsDB.getHostViewRefresh());
            }
            if (settingsDB.getOtherViewRefresh() != null) {
                settings.setOtherViewRefresh(settingsDB.getOtherViewRefresh());
            }
            Map<String, TopoPreferenceSettings> id2TopoPreferenceMap = settingsDB.getId2TopoPreferenceMap();
            // The topology section is filled only for TopologyDisplay and only when the stored map
            // exists.
            if ("TopologyDisplay".equals(type) && id2TopoPreferenceMap != null) {
                id = "PublicID";
                TopoPreferenceSettings topoSetting = id2TopoPreferenceMap.get(id);
                if (topoSetting != null) {
                    if (topoSetting.getTopoBlockLink() != null) {
                        settings.setTopoBlockLink(topoSetting.getTopoBlockLink());
                    }
                    if (topoSetting.getTopoLinkAlarm() != null) {
                        settings.setTopoLinkAlarm(topoSetting.getTopoLinkAlarm());
                    }
                    if (topoSetting.getTopoLinkBandWidth() != null) {
                        settings.setTopoLinkBandWidth(topoSetting.getTopoLinkBandWidth());
                    }
                    if (topoSetting.getTopoLinkUtilization() != null) {
                        settings.setTopoLinkUtilization(topoSetting.getTopoLinkUtilization());
                    }
                    if (topoSetting.getTopoLinkVlan() != null) {
                        settings.setTopoLinkVlan(topoSetting.getTopoLinkVlan());
                    }
                    if (topoSetting.getTopoNodeAlarm() != null) {
                        settings.setTopoNodeAlarm(topoSetting.getTopoNodeAlarm());
                    }
                    if (topoSetting.getTopoNodeIp() != null) {
                        settings.setTopoNodeIp(topoSetting.getTopoNodeIp());
                    }
                    if (topoSetting.getTopoNodeDeviceName() != null) {
                        settings.setTopoNodeDeviceName(topoSetting.getTopoNodeDeviceName());
                    }
                }
                // add lastViewedTopoId and lastViewedTopoType
                if (Utils.isEmpty(settingsDB.getLastViewedTopoType())) {
                    // A missing last-viewed type defaults to "System".
                    settingsDB.setLastViewedTopoType("System");
                }
                if (Utils.isEmpty(settingsDB.getLastViewedTopoId())) {
                    settingsDB.setLastViewedTopoId("");
                    // A missing last-viewed id falls back to the first network returned by a query
                    // loading only _id, or stays empty when there is none.
                    Network network = networkDBService.queryOneNetwork(new String[]{"_id"});
                    if (network != null) {
                        settingsDB.setLastViewedTopoId(network.getNetworkId());
                    }
                }
                // The defaults above are set on the loaded object only. This method saves nothing,
                // so they are recomputed on each read.
                settings.setLastViewedTopoId(settingsDB.getLastViewedTopoId());
                settings.setLastViewedTopoType(settingsDB.getLastViewedTopoType());
                
                // Null values are returned as empty strings.
                if (settings.getLastViewedTopoId() == null) {
                    settings.setLastViewedTopoId("");
                }
                if (settings.getLastViewedTopoType() == null) {
                    settings.setLastViewedTopoType("");
                }
            }
        }
        return settings;
    }
    
    /**
     * 修改用户Preference Settings
     *
     * @param type
     * @param input
     */
    @Override
    public Boolean updateUserPreferenceSettings(final String type, final UserPreferenceSettingsDto input) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // A blank type is rejected before the input is examined.
        if (Utils.isEmpty(type)) {
            log.error("updateUserPreferenceSettings: Type is null ");
            message = messageSource.getMessage("common.type.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.type.empty", null);
        }
        // The input and its user id are required, and the profile must exist.
        if (input == null || Utils.isEmpty(input.getUserId())) {
            log.error("updateUserPreferenceSettings: UserId is null ");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        } else {
            User user = userInfoDBService.queryUserInfoById(input.getUserId());
            if (user == null) {
                log.error("updateUserPreferenceSettings: User is null ");
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
            } else {
                UserPreferenceSettings userPreferenceSettings =
                        userPreferenceSettingsDBService.queryUserPreferenceSettingsById(input.getUserId());
                // A missing settings record is created first, then saved again with the changes at
                // the end.
                if (userPreferenceSettings == null) {
                    userPreferenceSettings = new UserPreferenceSettings();
                    userPreferenceSettings.setUserId(input.getUserId());
                    List<UserPreferenceSettings> adds = new ArrayList<>();
                    adds.add(userPreferenceSettings);
                    userPreferenceSettingsDBService.createUserPreferenceSettings(adds);
                }
                // The acknowledge time is taken only when positive, and stored both as a Date and
                // as raw milliseconds. The value is unboxed, so it must be present when this type
                // is used.
                if ("AckNotificationTime".equalsIgnoreCase(type) &&
                        input.getAckNotificationTime() > 0) {
                    userPreferenceSettings.setUserNotificationTime(new Date(input.getAckNotificationTime()));
                    userPreferenceSettings.setUserNotificationTimeStamp(input.getAckNotificationTime());
                }
                // Section names must match exactly, while AckNotificationTime ignores case. Each
                // section copies only non-null fields, so omitted fields keep their stored values.
                if (type.equals("TableSettings")) {
                    if (input.getTableNumber() != null) {
                        userPreferenceSettings.setTableNumber(input.getTableNumber());
                    }
                    if (input.getTableSize() != null) {
                        userPreferenceSettings.setTableSize(input.getTableSize());
                    }
                    if (input.getTableTips() != null) {
                        userPreferenceSettings.setTableTips(input.getTableTips());
                    }
                }
                if (type.equals("StyleAndTheme")) {
                    if (input.getNavTheme() != null) {
                        userPreferenceSettings.setNavTheme(input.getNavTheme());
                    }
                    if (input.getPrimaryColor() != null) {
                        userPreferenceSettings.setPrimaryColor(input.getPrimaryColor());
                    }
                }
                if (type.equals("DviewViewRefresh")) {
                    if (input.getSwitchViewRefresh() != null) {
                        userPreferenceSettings.setSwitchViewRefresh(input.getSwitchViewRefresh());
                    }
                    if (input.getWirelessViewRefresh() != null) {
                        userPreferenceSettings.setWirelessViewRefresh(input.getWirelessViewRefresh());
                    }
                    if (input.getHostViewRefresh() != null) {
                        userPreferenceSettings.setHostViewRefresh(input.getHostViewRefresh());
                    }
                    if (input.getOtherViewRefresh() != null) {
                        userPreferenceSettings.setOtherViewRefresh(input.getOtherViewRefresh());
                    }
                }
                Map<String, TopoPreferenceSettings> id2TopoPreferenceMap =
                        userPreferenceSettings.getId2TopoPreferenceMap();
                // The topology map is created when absent and set on the record for every type.
                if (id2TopoPreferenceMap == null) {
                    id2TopoPreferenceMap = Maps.newHashMap();
                }
                userPreferenceSettings.setId2TopoPreferenceMap(id2TopoPreferenceMap);
                if (type.equals("TopologyDisplay")) {
                    // Every topology update is stored under the single "PublicID" entry, the one
                    // showUserPreferenceSettings reads.
                    input.setId("PublicID");
                    if (Utils.isEmpty(input.getId())) {
                        log.error("updateUserPreferenceSettings: Topology Id is null ");
                        message = messageSource.getMessage("common.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                                "common.param" +
                                        ".empty", null);
                    } else {
                        // The entry is created on first use; non-null input fields overwrite its
                        // values.
                        TopoPreferenceSettings userPreferenceSettingsDB = id2TopoPreferenceMap.get(input.getId());
                        if (userPreferenceSettingsDB == null) {
                            userPreferenceSettingsDB = new TopoPreferenceSettings();
                            id2TopoPreferenceMap.put(input.getId(), userPreferenceSettingsDB);
                        }
                        if (input.getTopoBlockLink() != null) {
                            userPreferenceSettingsDB.setTopoBlockLink(input.getTopoBlockLink());
                        }
                        if (input.getTopoLinkAlarm() != null) {
                            userPreferenceSettingsDB.setTopoLinkAlarm(input.getTopoLinkAlarm());
                        }
                        if (input.getTopoLinkBandWidth() != null) {
                            userPreferenceSettingsDB.setTopoLinkBandWidth(input.getTopoLinkBandWidth());
                        }
                        if (input.getTopoLinkUtilization() != null) {
                            userPreferenceSettingsDB.setTopoLinkUtilization(input.getTopoLinkUtilization());
                        }
                        if (input.getTopoLinkVlan() != null) {
                            userPreferenceSettingsDB.setTopoLinkVlan(input.getTopoLinkVlan());
                        }
                        if (input.getTopoNodeAlarm() != null) {
                            userPreferenceSettingsDB.setTopoNodeAlarm(input.getTopoNodeAlarm());
                        }
                        if (input.getTopoNodeIp() != null) {
                            userPreferenceSettingsDB.setTopoNodeIp(input.getTopoNodeIp());
                        }
                        if (input.getTopoNodeDeviceName() != null) {
                            userPreferenceSettingsDB.setTopoNodeDeviceName(input.getTopoNodeDeviceName());
                        }
                    }
                    // add lastViewedTopoId and lastViewedTopoType
                    if (!Utils.isEmpty(input.getLastViewedTopoId())) {
                        userPreferenceSettings.setLastViewedTopoId(input.getLastViewedTopoId());
                    }
                    if (!Utils.isEmpty(input.getLastViewedTopoType())) {
                        userPreferenceSettings.setLastViewedTopoType(input.getLastViewedTopoType());
                    }
                }
                
                // The whole record is saved as a one-element batch.
                List<UserPreferenceSettings> updates = new ArrayList<>();
                updates.add(userPreferenceSettings);
                userPreferenceSettingsDBService.updateUserPreferenceSettings(updates);
                return true;
            }
        }
    }
    
    /**
     * 转换Org
     *
     * @param orgId
     */
    @Override
    public String changeOrg(String orgId, HttpServletResponse response) {
        String userId = getUserId();
        Integer loginType = getLoginType();
        // Creates a fresh token for the same user and login type, bound to the target
        // organization, and stores it as the user's login state.
        String token = TokenUtils.createToken(userId, null, loginType, orgId);
        userDBService.modifyLoginStatusById(userId, loginType, token, loginType);
        //重新整理cookie
        Cookie cookie = new Cookie("token", token);
        // The "token" cookie covers every path and is marked Secure, so browsers send it only over
        // HTTPS. The token is also returned to the caller.
        cookie.setPath("/");
        cookie.setSecure(true);
        response.addCookie(cookie);
        return token;
    }
    
    /**
     * 查询用户拥有的组织信息
     *
     * @return
     */
    @Override
    public UserOrgInfoOutDto useOrg() {
        UserOrgInfoOutDto out = new UserOrgInfoOutDto();
        // The current organization id and name come from the session, not from the stored profile.
        out.setOrgId(getOrgId());
        out.setOrgName(getOrgName());
        List<OrgInfo> orgs = new ArrayList<>();
        OrgInfo org = null;
        String userId = getUserId();
        User userInfo = userInfoDBService.queryUserInfoById(userId);
        List<String> orgIds = new ArrayList<>();
        if (userInfo != null && !Utils.isEmpty(userInfo.getPrivilege())) {
            // Each organization node with an id becomes an entry, named from the tree.
            for (DataAuthorityTree tree : userInfo.getPrivilege()) {
                if (tree != null && !Utils.isEmpty(tree.getId())) {
                    org = new OrgInfo();
                    org.setOrgId(tree.getId());
                    org.setOrgName(tree.getName());
                    orgs.add(org);
                    orgIds.add(tree.getId());
                }
            }
        }
        // Logos for all listed organizations are fetched in one query limited to the customizeLogo
        // field and matched by organization id. An organization without a logo gets null.
        List<Organization> orgList = organizationDBService.queryByIds(orgIds, "customizeLogo");
        
        Map<String, String> orgImg = new HashMap<>();
        if (!Utils.isEmpty(orgList)) {
            for (Organization o : orgList) {
                if (o == null) {
                    continue;
                }
                orgImg.put(o.getOrgId(), o.getCustomizeLogo());
            }
        }
        if (!Utils.isEmpty(orgs)) {
            for (OrgInfo o : orgs) {
                o.setOrgImg(orgImg.get(o.getOrgId()));
            }
        }
        
        out.setOrgs(orgs);
        return out;
    }
    
    /**
     * 设置user权限
     *
     * @param user
     * @param orgId
     */
    private void resetUserRights(User user, String orgId) {
        // Profiles without privileges are left as they are.
        if (user == null || Utils.isEmpty(user.getPrivilege())) {
            return;
        }
        for (DataAuthorityTree org : user.getPrivilege()) {
            // Only the current organization's node is rebuilt, matched ignoring case. Levels other
            // than 1, 2 and 3, and level 3 with no sites, keep the submitted tree.
            if (org == null || !org.getId().equalsIgnoreCase(orgId)) {
                continue;
            }
            //获取角色
            Role role = roleDBService.queryById(org.getRoleId());
            //角色状态
            if (role == null || role.getStatus() == null ||
                    role.getStatus().intValue() != 1 || role.getLevel() == null) {
                // Nodes whose role is missing, not status 1, or without a level are kept exactly
                // as submitted.
                continue;
            }
            Integer level = role.getLevel();
            List<Network> networks = null;
            Map<String, List<Network>> siteMap = null;
            //网络级或站点级权限
            List<DataAuthorityTree> siteTrees = new ArrayList<>();
            // Write flag for the generated leaves; it stays true when nothing was submitted to
            // sample it from.
            boolean isWrite = true;

            //超级管理员或组织管理员
            if (level.intValue() == 1 || level.intValue() == 2) {
                // For levels 1 and 2, the flag is sampled from the first network of the first
                // submitted site, with null counting as false. The children are then replaced by
                // every site of the organization with all its networks. Example: submitted S1 [N1
                // read-only], with sites S1 and S2, gives both sites with all networks read-only.
                if (!Utils.isEmpty(org.getChildren())) {
                    DataAuthorityTree sitetree = org.getChildren().get(0);
                    if (sitetree != null &&
                            !Utils.isEmpty(sitetree.getChildren())) {
                        DataAuthorityTree
                                networkTree = sitetree.getChildren().get(0);
                        if (networkTree != null) {
                            isWrite = networkTree.getIsWrite() == null ? false :
                                    networkTree.getIsWrite();
                        }
                    }
                }
                List<Site> sites = siteDBService.querySiteByOrgId(orgId);
                if (!Utils.isEmpty(sites)) {
                    DataAuthorityTree siteTree = null;
                    List<String> siteIds = new ArrayList<>();
                    for (Site site : sites) {
                        if (site == null) {
                            continue;
                        }
                        siteIds.add(site.getId());
                    }
                    siteMap = getNetwork(siteIds);
                    for (Site site : sites) {
                        if (site == null) {
                            continue;
                        }
                        siteTree = new DataAuthorityTree();
                        siteTree.setId(site.getId());
                        siteTree.setName(site.getName());

                        List<DataAuthorityTree> networkTrees = new ArrayList<>();
                        DataAuthorityTree networkTree = null;
                        networks = siteMap.get(site.getId());

                        if (!Utils.isEmpty(networks)) {
                            for (Network network : networks) {
                                if (network == null) {
                                    continue;
                                }
                                networkTree = new DataAuthorityTree();
                                networkTree.setId(network.getNetworkId());
                                networkTree.setName(network.getNetworkName());
                                networkTree.setIsWrite(isWrite);
                                networkTrees.add(networkTree);
                            }
                        }
                        siteTree.setChildren(networkTrees);
                        siteTrees.add(siteTree);
                    }
                }
                // The children are replaced even when the organization has no sites, which leaves
                // an empty list.
                org.setChildren(siteTrees);
            } else if (level.intValue() == 3 && !Utils.isEmpty(org.getChildren())) {
                //站点管理员：按所选站点重建网络列表
                List<String> siteIds = new ArrayList<>();
                // For level 3, the submitted sites stay, and each site's networks are replaced by
                // all of its stored networks.
                for (DataAuthorityTree site : org.getChildren()) {
                    if (site == null) {
                        continue;
                    }
                    siteIds.add(site.getId());
                }
                siteMap = getNetwork(siteIds);
                for (DataAuthorityTree site : org.getChildren()) {
                    if (site == null) {
                        continue;
                    }
                    // The flag is sampled from each site's first network. A site sent with no
                    // networks inherits the previous site's flag, or true for the first site.
                    // Example: S1 [N1 read-only] and S2 [] make S2's networks read-only too.
                    if (!Utils.isEmpty(site.getChildren())) {
                        DataAuthorityTree
                                networkTree = site.getChildren().get(0);
                        if (networkTree != null) {
                            isWrite = networkTree.getIsWrite() == null ? false :
                                    networkTree.getIsWrite();
                        }
                    }
                    List<DataAuthorityTree> networkTrees = new ArrayList<>();
                    DataAuthorityTree networkTree = null;
                    networks = siteMap.get(site.getId());
                    if (!Utils.isEmpty(networks)) {
                        for (Network network : networks) {
                            if (network == null) {
                                continue;
                            }
                            networkTree = new DataAuthorityTree();
                            networkTree.setId(network.getNetworkId());
                            networkTree.setName(network.getNetworkName());
                            networkTree.setIsWrite(isWrite);
                            networkTrees.add(networkTree);
                        }
                    }
                    site.setChildren(networkTrees);
                }
            }
        }
    }
    
    /**
     * 按站点分组查询网络
     *
     * @param siteIds
     * @return
     */
    private Map<String, List<Network>> getNetwork(List<String> siteIds) {
        // Groups networks by site id in query order. An empty id list returns an empty map without
        // querying, and sites without networks get no key.
        Map<String, List<Network>> siteMap = new HashMap<>();
        if (Utils.isEmpty(siteIds)) {
            return siteMap;
        }
        //根据siteIds获取networks
        List<Network> networks = networkDBService.queryAllBySiteIds(siteIds);
        if (Utils.isEmpty(networks)) {
            return siteMap;
        }
        List<Network> mapNetwork = null;
        for (Network network : networks) {
            if (network == null) {
                continue;
            }
            if (siteMap.get(network.getSiteId()) == null) {
                mapNetwork = new ArrayList<>();
                mapNetwork.add(network);
                siteMap.put(network.getSiteId(), mapNetwork);
            } else {
                mapNetwork = siteMap.get(network.getSiteId());
                mapNetwork.add(network);
            }
        }
        return siteMap;
    }
    
    /**
     * 分页获取用户
     *
     * @param pagesInDto
     * @return
     */
    @Override
    public PageOutDto<UserDTO> getUsersByPage(PagesInDto<UserTableInDto> pagesInDto) {
        // A missing entity is replaced by an empty filter, so every filter below is treated as
        // absent.
        if (pagesInDto.getEntity() == null) {
            pagesInDto.setEntity(new UserTableInDto());
        }
        // 获取参数
        String userName = pagesInDto.getEntity().getUserName();
        String nickname = pagesInDto.getEntity().getNickname();
        String authorityId = pagesInDto.getEntity().getAuthorityId();
        String email = pagesInDto.getEntity().getEmail();
        String roleId = pagesInDto.getEntity().getRoleId();
        Integer status = pagesInDto.getEntity().getStatus();
        Integer type = pagesInDto.getEntity().getType();
        //获取当前用户拥有的角色的权限
        Integer roleLevel = getRoleLevel();
        List<Integer> loginStatus = pagesInDto.getEntity().getLoginStatus();
        
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageNo = pagesInDto.getPageNo();
        // Page size defaults to 10 and page number to 1 when absent or not positive.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        //获取登录的用户orgId
        String orgId = getOrgId();
        List<String> roleIds = new ArrayList<>();
        // Same role filter as the other listings: all roles at the caller's level unless one role
        // is requested.
        if (Utils.isEmpty(roleId)) {
            //角色列表
            List<Role> roles = roleDBService.queryByLevel(getVersionType(), roleLevel, true);
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        } else {
            roleIds.add(roleId);
        }
        PageOutDto<UserDTO> outDto = new PageOutDto<>();
        //根据orgId查找userInfoss
        List<User> userInfoList = userInfoDBService.queryUserInfos(orgId, type, userName, nickname,
                authorityId, email, roleIds, status, pagesInDto.getSorts());
        Long total = 0L;
        List<UserDTO> list = new ArrayList<>();

        //用户总数不为空
        if (!Utils.isEmpty(userInfoList)) {
            //按登录状态筛选后的用户
            List<UserDTO> dtoList = new ArrayList<>();
            //查找出userId
            List<String> userIds = new ArrayList<>();
            for (User userInfo : userInfoList) {
                userIds.add(userInfo.getUserId());
            }
            UserDTO dto = null;
            User userInfo = null;
            List<UserExpand> userList = userDBService.queryUserByIds(userIds);
            boolean isDto = false;
            // All matching users are loaded without database paging, so each can get a computed
            // login status before the status filter and the slice.
            for (int i = 0; i < userInfoList.size(); i++) {
                userInfo = userInfoList.get(i);
                isDto = false;
                for (UserExpand user : userList) {
                    if (user != null && user.getUserId().equals(userInfo.getUserId())) {
                        dto = getUserDto(user, userInfo);
                        isDto = true;
                        break;
                    }
                }
                if (isDto == false) {
                    dto = getUserDto(null, userInfo);
                }
                // A null loginStatus list keeps everyone, while an empty list keeps no one.
                if (loginStatus == null) {
                    dtoList.add(dto);
                } else if (loginStatus != null &&
                        loginStatus.contains(dto.getLoginStatus())) {
                    dtoList.add(dto);
                }
            }
            // The total counts users after the login-status filter, not all matching profiles.
            total = (long) dtoList.size();
            //在用户中分页
            int page = (pageNo - 1) * pageSize;
            // Slices in memory from (pageNo − 1) × pageSize. Example: 23 filtered users on page 3
            // of size 10 start at 20 and return 3. Page 4 starts at 30 and returns none, with the
            // total still 23.
            if (page < dtoList.size()) {
                for (int i = page; i < dtoList.size(); i++) {
                    list.add(dtoList.get(i));
                    if (list.size() >= pageSize) {
                        break;
                    }
                }
            }
        }
        outDto.setList(list);
        outDto.setTotal(total);
        return outDto;
    }
    
    
    /**
     * 通过等级获取日志用户
     */
    @Override
    public Result<List<UserInfoDTO>> listLogUsersByLevel() {
        //角色列表
        List<Role> roles = roleDBService.queryByLevel(getVersionType(), getRoleLevel(), true, "id");
        //角色roleIds
        List<String> roleIds = new ArrayList<>();
        // Role ids visible at the caller's level, fetched with only the id field, select the users
        // for the log filter.
        if (!Utils.isEmpty(roles)) {
            for (Role role : roles) {
                roleIds.add(role.getId());
            }
        }
        //根据roleIds查找用户
        List<User> userInfoList = userInfoDBService.queryLongUserInfo(getOrgId(), roleIds);
        if (Utils.isEmpty(userInfoList)) {
            userInfoList = Lists.newArrayList();
        }
        // The caller is appended without checking whether the query already returned them.
        User user = userInfoDBService.queryUserInfoById(getUserId());
        if (user != null) {
            userInfoList.add(user);
        }
        
        List<UserInfoDTO> list = new ArrayList<>();
        for (User userInfo : userInfoList) {
            UserInfoDTO userInfoDTO = new UserInfoDTO();
            userInfoDTO.setUserId(userInfo.getUserId());
            userInfoDTO.setUserName(userInfo.getUserName());
            // Deleted profiles stay listed with "(Delete)" appended, for example "bob(Delete)".
            // isDelete is unboxed, so each record must carry it.
            if (userInfo.getIsDelete()) {
                userInfoDTO.setUserName(userInfo.getUserName() + "(Delete)");
            }
            list.add(userInfoDTO);
        }
        return Utils.success(list);
        
    }
}
