/*
 * Copies user-related records from a source database, read through dv7DataMovePersistence, into
 * the current user, OpenID, REST API key and user-log stores. Each public migrate method follows
 * one pattern. It checks the statistics row for its source table and returns early if that row is
 * SUCCESS or Failure. It then records RUN with the total count and reads the source in pages of
 * 100, checking the status again before each page. Each document is converted and the migrated
 * count is bumped. A bad record is logged and skipped, while an exception outside the per-record
 * handling marks the table Failure and returns false. migrateUserLoginInfo reads the old-to-new
 * user id mapping that migrateUser stores in baseInfo.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.dto.user.OpenIDDTO;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.email.EmailInfo;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.OpenID;
import com.drarano.dview8.common.model.user.Role;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserExpand;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.email.EmailDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.user.OpenIDDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.UserMigrateService;
import com.drarano.dview8.webapi.service.system.OpenIDService;
import com.drarano.dview8.webapi.utils.EmailContentUtils;
import com.drarano.dview8.webapi.utils.VerificationCodeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.map.LinkedMap;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserMigrateServiceImpl implements UserMigrateService {

	private static final Logger log = LoggerFactory.getLogger(UserMigrateServiceImpl.class);

	/**
	 * Source reader: counts, pages and queries the old tables by name using the connection
	 * parameters passed to each migrate method.
	 */
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;

	@Autowired
	private RoleDBService roleDBService;

	@Autowired
	private UserInfoDBService userInfoDBService;

	@Autowired
	private UserDBService userDBService;

	@Autowired
	private OpenIDService openIDService;

	@Autowired
	private OpenIDDBService openIDDBService;

	@Autowired
	private RestApiKeyDBService restApiKeyDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private SiteDBService siteDBService;

	/**
	 * Holds one status row per source table; it is both the progress record and the stop signal
	 * checked before every page.
	 */
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;

	@Autowired
	private UserLogPersistence userLogPersistence;

	@Autowired
	private MailServerDBService mailServerDBService;

	@Autowired
	private EmailDBService emailDBService;

	/**
	 * Reads Usr_Account and creates or updates one user per account. Each user gets a new random
	 * password, and the plain copy is mailed after the whole table is done. Every migrated user
	 * receives the org-administrator role over all sites and networks of the org. Per-user write
	 * failures are logged and skipped, so the method still returns true.
	 */
	@Override
	public boolean migrateUser(MongoURIParamsV2 input, MigrateBaseInfo baseInfo) {
		String tableName = "Usr_Account";
		Map<String, String> userAccount2EmailMap = new HashMap<>();
		try {
			MigrationStatistics tableStatus = this.migrationStatisticsService
					.queryMigrationStatisticsByTableName(tableName);
			// A table already marked SUCCESS or Failure is not migrated again; both cases return
			// true, so callers cannot tell them apart here.
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			String versionType = baseInfo.getVersionType();
			// Every migrated user's privilege root carries this role's id, so the role must exist
			// for the version type before any account is converted.
			Role role = this.roleDBService.queryByLevel(versionType, DViewConstant.RoleLevel.OrgAdministrator);
			// Built once. The same list instance becomes the children of every migrated user's org
			// node and of the existing users updated on the next line.
			List<DataAuthorityTree> sitePrivileges = this.getDataAuthorityTree(baseInfo.getOrgId());
			// Existing users with the matching roles get the current site/network tree for this
			// org before new accounts are added.
			this.updateOldUserInfo(sitePrivileges, baseInfo.getOrgId(), baseInfo.getOrgName(), versionType);
			// 统计迁移数据总数
			long count = this.dv7DataMovePersistence.count(input, tableName);
			long migrationUserCount = 0L;
			// The RUN row starts with the source total and zero migrated; later calls rewrite the
			// migrated count as records succeed.
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					tableName, count, migrationUserCount);
			// An empty or uncountable source is marked SUCCESS straight away, with no paging.
			if (count <= 0L) {
				this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,
						null, tableName, count, migrationUserCount);
				return true;
			}

			User userInfo = null;
			List<User> userInfos = null;
			List<Document> userList = null;
			UserExpand userExpand = null;
			Document userLoginInfo = null;
			List<UserExpand> expand = null;
			boolean isUpdate = false;
			boolean isEmail = true;
			MailServer mailServer = this.mailServerDBService.queryByOrgId(baseInfo.getOrgId());
			// Missing mail settings only turn off password collection; users are still migrated,
			// but nobody is sent their new password.
			if (mailServer == null || Utils.isEmpty(mailServer.getServerName()) || Utils.isEmpty(mailServer.getFromEmail())
					|| Utils.isEmpty(mailServer.getFromName()) || mailServer.getPort() == null) {
				log.error("email cannot be sent, mail server setting error");
				isEmail = false;
			}
			String domainAddr = null;
			if(mailServer != null) {
				domainAddr = mailServer.getWebServerDomain();
			}
			// The template is looked up by name. When a web server domain is set, " (" + domain +
			// ")." is appended to its tips text, which is later placed around the password in the
			// mail body.
			EmailInfo emailinfo = this.emailDBService.queryByName("New login password");
			if(emailinfo != null && !Utils.isEmpty(domainAddr)) {
				String tip = emailinfo.getTips() +  " ("+domainAddr+").";
				emailinfo.setTips(tip);
			}

			// j is the 1-based page number and i only counts the remaining records down by 100.
			// For example, count 250 gives i = 250, 150, 50: three pages, j = 1, 2, 3.
			int j = 1;
			for (long i = count; i > 0; i -= 100L) {
				// Re-reading the status before each page lets a status set elsewhere to SUCCESS or
				// Failure stop the run between pages.
				tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				userList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;
				for (Document user : userList) {
					if (user.get("_id") == null) {
						log.error("Object: {}, Data abnormity", user);
					} else {
						isUpdate = false;
						userInfo = new User();
						userInfo.setUserId(StringUtils.resetId(user.get("_id").toString()));
						String userName = user.getString("AccountName");
						String email = user.getString("EmailAddr");
						// The source's own admin account is never copied.
						if ("admin".equalsIgnoreCase(userName)) {
							log.error("Object: {}, DV7 admin User No Migration", user);
							continue;
						}
						// If an ordinary user already has this name, the email address is used as
						// the user name instead.
						User nameUser = this.userInfoDBService.queryUserByUserName(null, DViewConstant.UserType.Ordinary, userName);
						if (nameUser != null) {
							userName = email;
						}
						userInfo.setUserName(userName);
						// An existing user with the same email absorbs the account. The old id is
						// mapped to the existing id in baseInfo, the existing id is kept, and the
						// write becomes an update. Only the first match is checked, and if that
						// match is the local admin the account is skipped.
						List<User> emailUser = this.userInfoDBService.queryAllByEmail(email);
						if (!Utils.isEmpty(emailUser)) {
							User u = emailUser.get(0);
							if (u.getUserName().equalsIgnoreCase("admin")) {
								log.error("Object: {}, admin User No Migration", user);
								continue;
							}

							if (baseInfo.getUserIdMapping() == null) {
								baseInfo.setUserIdMapping(new HashMap<>());
							}
							baseInfo.getUserIdMapping().put(userInfo.getUserId(), u.getUserId());
							userInfo.setUserId(u.getUserId());
							userInfo.setEmail(email);
							isUpdate = true;
						} else {
							userInfo.setEmail(email);
						}
						userInfo.setIsDelete(false);
						userInfo.setIsReset(true);
						userInfo.setVerifyTokenTime(15L);
						userInfo.setIsVerifyToken(true);
						if (user.get("UserName") != null) {
							userInfo.setNickname(user.getString("UserName"));
						}
						// The latest access-history entry supplies the last login IP here, and the
						// last login time for the UserExpand record below.
						userLoginInfo = this.getUserLoginInfo(input, user.get("_id").toString());
						if (userLoginInfo != null) {
							userInfo.setLoginIp(userLoginInfo.getString("AccessIP"));
						}
						userInfo.setCreateTime(new Date());
						if (user.get("Location") != null) {
							userInfo.setAddress(user.get("Location").toString());
						}
						if (user.get("Description") != null) {
							userInfo.setDescription(user.get("Description").toString());
						}
						// The six-character plain password is kept only in memory for the mail;
						// only the AES-encrypted form is stored on the user.
						String passWord = VerificationCodeUtils.generatePassWord(6);
						String passWordEncrypt = AESUtils.encryptCbcMode(passWord, null, null);
						userInfo.setPassWord(passWordEncrypt);

						if (user.get("Telephone") != null) {
							String telephone = user.getString("Telephone");
							// Accepts 3 to 20 characters made of digits, '-', '+', parentheses and
							// whitespace. For example, "12-34" is kept, while "ext.12" becomes
							// null.
							Pattern regexPhone = Pattern.compile("^[\\d-+()\\s]{3,20}$");
							if (!regexPhone.matcher(telephone).matches()) {
								telephone = null;
							}
							userInfo.setPhone(telephone);
						}
						// Disabled "true" wins over Activate: status 2 if disabled, 1 if
						// activated, otherwise -1. When neither field exists, status is left
						// unset.
						if (user.get("Activate") != null || user.get("Disabled") != null) {
							if (user.get("Disabled") != null && user.get("Disabled").toString().equalsIgnoreCase("true")) {
								userInfo.setStatus(2);
							} else if (user.get("Activate") != null && user.get("Activate").toString().equalsIgnoreCase("true")) {
								userInfo.setStatus(1);
							} else {
								userInfo.setStatus(-1);
							}
						}
						// Source "1" marks an OpenID account, which is skipped. "0" and any other
						// value become type 1.
						if (user.get("Source") != null) {
							if (user.get("Source").toString().equalsIgnoreCase("0"))
								userInfo.setType(1);
							else if (user.get("Source").toString().equalsIgnoreCase("1")) {
								userInfo.setType(2);
								log.error("Object: {}, openID User No Migration", user);
								continue;
							} 
							else
								userInfo.setType(1);
						}
						if (user.get("EmailAuthentication") != null) {
							userInfo.setIsEmailActivate(user.getBoolean("EmailAuthentication"));
						} else {
							userInfo.setIsEmailActivate(false);
						}
						userInfo.setUpdateTime(new Date());

						// The user's privileges are replaced with a single org node holding the
						// admin role and the shared site tree, also for merged users.
						List<DataAuthorityTree> privileges = new ArrayList<>();
						DataAuthorityTree privilege = new DataAuthorityTree();
						privilege.setId(baseInfo.getOrgId());
						privilege.setName(baseInfo.getOrgName());
						privilege.setRoleId(role.getId());
						privilege.setChildren(sitePrivileges);
						privileges.add(privilege);
						userInfo.setPrivilege(privileges);

						// The per-user try means a failed write only loses that user. The count is
						// not incremented and the loop goes on.
						try {
							userInfos = new ArrayList<>();
							userInfos.add(userInfo);
							if (isUpdate) {
								this.userInfoDBService.updateUserInfos(userInfos);
							} else {
								this.userInfoDBService.createUserInfos(userInfos);
							}
							// UserExpand is written only when a login history entry exists, using
							// the same create-or-update choice as the user record.
							if (userLoginInfo != null) {
								userExpand = new UserExpand();
								userExpand.setUserId(userInfo.getUserId());
								userExpand.setLastLoginTime(userLoginInfo.getDate("AccessTime"));
								expand = new ArrayList<>();
								expand.add(userExpand);
								if (isUpdate) {
									this.userDBService.updateUsers(expand);
								} else {
									this.userDBService.createUsers(expand);
								}
							}
							if(isEmail) {
								// key is "<userName>##-##<password>", value is the recipient address
								userAccount2EmailMap.put(userInfo.getUserName() + "##-##" + passWord, userInfo.getEmail());
							}
							// The running total is written after every successful user, so the
							// statistics row shows progress while the loop runs.
							migrationUserCount += 1L;
							this.migrationStatisticsService.modifyMigrationSum(null, null, tableName,
									migrationUserCount, null, null);
						} catch (Exception e) {
							log.error("Object: {}, add user failed , Exception : {}", userInfo, e);
						}
					}
				}
			}
			// SUCCESS is recorded before any mail is sent; mail delivery does not affect the
			// migration status.
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
					tableName, count, migrationUserCount);
			// send the generated passwords by e-mail in the background
			new Thread() {
				// Each map key is split back into user name and password. For example,
				// "user1##-##Xy12ab" gives ["user1", "Xy12ab"], and its map value is the
				// recipient. Only the name part is logged.
				@Override
				public void run() {
					log.info("Start migrate user data");
					try {
						Set<String> username2Passwords = userAccount2EmailMap.keySet();
						if(username2Passwords != null) {
							for(String username2Password: username2Passwords) {
								log.info("send new password to user: {}",
										username2Password.substring(0, username2Password.indexOf("##-##")));
								String email = userAccount2EmailMap.get(username2Password);
								String[] array = username2Password.split("##-##");
								// A key that does not split into at least two parts is skipped
								// without mail.
								if(array != null && array.length > 1) {
									sendPassWord(mailServer, emailinfo, array[0], email, array[1]);
								}
							}
						}
					} catch (Exception e) {
						log.error("Failed migrate user data: {}, {}", Utils.getErrorMsg(e), Utils.getLineInfo());
					}

				}
				// Sends only when the server, template, name, address and password are all
				// present. The body is built in two steps: the tips with the password, then the
				// user name and template copywriting. A failed send is logged for that recipient
				// and is not retried.
				private void sendPassWord(
						MailServer mailServer,
						EmailInfo emailinfo,
						String userName,
						String toEmail,
						String passWord) {
					if(mailServer != null && emailinfo != null && !Utils.isEmpty(userName)
							&& !Utils.isEmpty(toEmail) && !Utils.isEmpty(passWord)) {
						try {
							String codeContent = EmailContentUtils.getCodeContent1(emailinfo.getTips(), passWord);
							String content = EmailContentUtils.getEmailContent1(userName, codeContent, emailinfo.getCopywriting());
							MailUtils.sendHtmlMailV2(mailServer.getFromName(), mailServer.getFromEmail(), mailServer.getPort(),
									mailServer.getServerName(), mailServer.getUserName(), mailServer.getPassword(), toEmail, emailinfo.getSubject(), content,
									mailServer.getEncodingType(), mailServer.getSecurityType(), mailServer.getAuthentication());
						} catch (Exception e) {
							log.info("migration user，email send fail -{}", e.getMessage());
						}
					}

				}
			}.start();
			// Returns as soon as the mail thread starts, without waiting for any mail to be sent.
			return true;
		} catch (Exception e) {
			// Any exception outside the per-user handling marks the table Failure with the
			// exception message and returns false.
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null,
					null);
			return false;
		}

	}


	/**
	 * Copies OpenID providers from Usr_OpenIDProvider through openIDService. It then binds
	 * existing users to providers from Usr_OpenIDRelation. The relation table is read in full
	 * after each provider page, and a relation already bound to a user is skipped.
	 */
	@Override
	public boolean migrateOpenID(MongoURIParamsV2 input) {
		String tableName = "Usr_OpenIDProvider";
		try {
			MigrationStatistics tableStatus = this.migrationStatisticsService
					.queryMigrationStatisticsByTableName(tableName);
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = this.dv7DataMovePersistence.count(input, tableName);
			long migrationOpenIDCount = 0L;
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					tableName, count, migrationOpenIDCount);
			if (count <= 0L) {
				this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,
						null, tableName, count, migrationOpenIDCount);
				return true;
			}
			OpenID openID = null;
			OpenIDDTO openDto = null;
			List<Document> openIdList = null;
			int j = 1;
			for (long i = count; i > 0; i -= 100L) {
				tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				openIdList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;
				for (Document openId : openIdList) {
					// A provider needs _id, Name, Url and Abbreviation; any missing field skips
					// the record.
					if (openId.get("_id") == null || openId.get("Name") == null || openId.get("Url") == null
							|| openId.get("Abbreviation") == null) {
						log.error("Object: {}, Data abnormity", openId);
					} else {
						openID = new OpenID();
						openID.setId(StringUtils.resetId(openId.get("_id").toString()));
						openID.setProvider(openId.get("Name").toString());
						openID.setUrl(openId.get("Url").toString());
						openID.setAbbreviation(openId.get("Abbreviation").toString());
						openID.setLogo(null);
						try {
							// The provider is added through the service layer as a DTO. A failure
							// is logged with its message and not counted.
							openDto = AssemblerUtils.getOpenIDDtoAssembler().toDto(openID);
							this.openIDService.addOpenID(openDto);
							migrationOpenIDCount += 1L;
							this.migrationStatisticsService.modifyMigrationSum(null, null, tableName,
									migrationOpenIDCount, null, null);
						} catch (Exception e) {
							log.error("Object: {}, add openID failed, Exception : {} ", openID, e.getMessage());
						}
					}
				}
				List<Document> openIdBindList = this.dv7DataMovePersistence.selectAll(input, "Usr_OpenIDRelation");
				for (Document openIdBind : openIdBindList) {
					if (openIdBind.get("_id") == null || openIdBind.get("AccountId") == null
							|| openIdBind.get("OpenIDProviderId") == null || openIdBind.get("OpenIDIdentify") == null) {
						log.error("Object: {}, Data abnormity", openIdBind);
					} else {
						// The account id is normalized the same way as user ids in migrateUser, so
						// it matches ids of users created there.
						String userId = StringUtils.resetId(openIdBind.getString("AccountId"));
						User user = this.userInfoDBService.queryUserInfoById(userId);
						if (user == null) {
							log.error("Object: {}, user does not exist", openIdBind);
						} else {
							String url = openIdBind.get("OpenIDIdentify").toString();
							// If some user already holds this identity for the provider, the
							// relation is skipped, so repeated passes add no duplicate bindings.
							user = this.userInfoDBService.queryUserInfoByOpenID(url,
									openIdBind.get("OpenIDProviderId").toString());
							if (user != null) {
								log.error("Object: {}, user bing", openIdBind);
							} else {
								// The binding is written only when a provider is found by the
								// identity value used as its URL.
								OpenID openId = this.openIDDBService.queryByUrl(url);
								if (openId == null) {
									log.error("Object: {}, OpenID does not exist", openIdBind);
								} else {
									this.userInfoDBService.modifyOpenIDById(userId, url,
											openIdBind.get("OpenIDProviderId").toString());
								}
							}
						}
					}
				}
			}
			// SUCCESS carries the number of providers added; bindings are not counted.
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
					tableName, count, migrationOpenIDCount);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null,
					null);
			return false;
		}

	}
	/**
	 * Copies REST API keys from Usr_APPKey for users that already exist. Keys owned by "admin" go
	 * to a fixed user id. Each key is created and then updated to carry its status and times.
	 */
	@Override
	public boolean migrateRestAPIKey(MongoURIParamsV2 input, MigrateBaseInfo baseInfo) {
		String tableName = "Usr_APPKey";
		try {
			MigrationStatistics tableStatus = this.migrationStatisticsService
					.queryMigrationStatisticsByTableName(tableName);
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = this.dv7DataMovePersistence.count(input, tableName);
			Long migrationRestAPIKeyCount = 0L;
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					tableName, count, migrationRestAPIKeyCount);
			if (count <= 0L) {
				this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,
						null, tableName, count, migrationRestAPIKeyCount);
				return true;
			}
			List<Document> appKeyList = null;
			RestApiKey restApiKey = null;
			int j = 1;
			for (long i = count; i > 0L; i -= 100L) {
				tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				appKeyList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;
				for (Document appkey : appKeyList) {
					// A key needs _id, Name, AppKey, UserId and Activate; any missing field skips
					// the record.
					if (appkey.get("_id") == null || appkey.get("Name") == null || appkey.get("AppKey") == null
							|| appkey.get("UserId") == null || appkey.get("Activate") == null) {
						log.error("Object: {}, Data abnormity", appkey);
					} else {
						// Keys flagged Deleted "true" are logged and not migrated.
						if (appkey.get("Deleted") != null && appkey.get("Deleted").toString().equalsIgnoreCase("true")) {
							log.error("Object: {}, data delete", appkey);
						} else {
							String userId = StringUtils.resetId(appkey.getString("UserId"));
							String userName = appkey.getString("UserName");
							// An owner named "admin" is redirected to this fixed user id in place
							// of the source UserId.
							if ("admin".equalsIgnoreCase(userName))
								userId = "59171d56-e6b4-4789-90ff-a7a27fd48548";
							User user = this.userInfoDBService.queryUserInfoById(userId);
							// Keys whose owner is not found are dropped without a log entry.
							if (user != null) {
								restApiKey = new RestApiKey();
								restApiKey.setRestKeyId(StringUtils.resetId(appkey.get("_id").toString()));
								restApiKey.setKey(appkey.get("AppKey").toString());
								restApiKey.setName(appkey.get("Name").toString());
								restApiKey.setCreateBy(user.getUserName());
								restApiKey.setUserId(userId);
								try {
									// Status and times are set after creation and saved by the
									// update that follows. Activate "true" gives status 1,
									// anything else -1. The create time falls back to now when the
									// source has none.
									this.restApiKeyDBService.createRestApiKey(restApiKey);
									if (appkey.get("Activate") != null
											&& appkey.get("Activate").toString().equalsIgnoreCase("true")) {
										restApiKey.setStatus(1);
									} else {
										restApiKey.setStatus(-1);
									}
									Date date = appkey.getDate("CreateTime");
									restApiKey.setCreateTime((date == null) ? new Date() : date);
									restApiKey.setUpdateTime(new Date());
									restApiKey.setCreateBy(user.getUserName());
									restApiKey.setUserId(userId);
									this.restApiKeyDBService.updateRestApiKey(restApiKey);
									migrationRestAPIKeyCount = migrationRestAPIKeyCount + 1L;
									this.migrationStatisticsService.modifyMigrationSum(null, null, tableName,
											migrationRestAPIKeyCount, null, null);
								} catch (Exception e) {
									log.error("Object: {}, add restApiKey failed , Exception : {}", restApiKey, e.getMessage());
								}
							}
						}
					}
				}
			}
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
					tableName, count, migrationRestAPIKeyCount);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null,
					null);
			return false;
		}

	}

	/**
	 * Builds a two-level tree for the org: one node per site, each with one write-enabled node per
	 * network. A site with no networks gets an empty child list, and an org with no sites gives an
	 * empty list.
	 */
	private List<DataAuthorityTree> getDataAuthorityTree(String orgId) {
		List<DataAuthorityTree> siteList = new ArrayList<>();
		DataAuthorityTree privilege = null;
		List<Site> sites = this.siteDBService.querySiteByOrgId(orgId);
		if (!Utils.isEmpty(sites)) {
			for (Site site : sites) {
				privilege = new DataAuthorityTree();
				privilege.setId(site.getId());
				privilege.setName(site.getName());
				List<DataAuthorityTree> networks = new ArrayList<>();
				List<Network> networkList = this.networkDBService.queryAllBySiteId(site.getId());
				if (!Utils.isEmpty(networkList)) {
					DataAuthorityTree network = null;
					for (Network n : networkList) {
						network = new DataAuthorityTree();
						network.setId(n.getNetworkId());
						network.setName(n.getNetworkName());
						network.setIsWrite(true);
						networks.add(network);
					}
				}
				privilege.setChildren(networks);
				siteList.add(privilege);
			}
		}
		return siteList;
	}

	/**
	 * Returns the latest Usr_AccessHistory entry for the account: filter UserAccountId equal to
	 * the id, sort AccessTime descending, page 1 of size 1. Returns null when there is none.
	 */
	private Document getUserLoginInfo(MongoURIParamsV2 input, String userId) {
		List<QueryParam> params = new ArrayList<>();
		QueryParam<String> param = new QueryParam();
		param.setKey("UserAccountId");
		param.setType("is");
		param.setValue(userId);
		params.add(param);
		// LinkedMap keeps the sort keys in insertion order, which matters when more than one key
		// is given.
		Map<String, String> sorts = new LinkedMap();
		sorts.put("AccessTime", "DESC");
		List<Document> loginInfos = this.dv7DataMovePersistence.selectByCondition(input, "Usr_AccessHistory", params, 1, 1, sorts);
		return Utils.isEmpty(loginInfos) ? null : loginInfos.get(0);
	}

	/**
	 * Turns Usr_AccessHistory entries into user logs. Each entry gives a LOGIN log and, when
	 * ExitTime is set, also a LOGOUT log. Logs from all pages are held in memory and written in
	 * one bulk call at the end.
	 */
	@Override
	public boolean migrateUserLoginInfo(MongoURIParamsV2 input, MigrateBaseInfo baseInfo) {
		String tableName = "Usr_AccessHistory";
		try {
			MigrationStatistics tableStatus = this.migrationStatisticsService
					.queryMigrationStatisticsByTableName(tableName);
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = this.dv7DataMovePersistence.count(input, tableName);
			Long migrationLoginInfoCount = 0L;
			this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					tableName, count, migrationLoginInfoCount);
			if (count <= 0L) {
				this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L,
						null, tableName, count, migrationLoginInfoCount);
				return true;
			}
			List<Document> userLoginList = null;
			List<UserLog> userLogs = new ArrayList<>();
			int j = 1;
			for (long i = count; i > 0L; i -= 100L) {
				tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				userLoginList = this.dv7DataMovePersistence.selectByPage(input, tableName, j, 100L);
				j++;
				for (Document loginInfo : userLoginList) {
					// An entry needs _id, AccessTime, UserAccountId and AccessIP; any missing
					// field skips the record.
					if (loginInfo.get("_id") == null || loginInfo.get("AccessTime") == null
							|| loginInfo.get("UserAccountId") == null || loginInfo.get("AccessIP") == null) {
						log.error("Object: {}, Data abnormity", loginInfo);
					} else {
						String userId = StringUtils.resetId(loginInfo.getString("UserAccountId"));
						User user = this.userInfoDBService.queryUserInfoById(userId);
						// For an unknown id, the mapping stored by migrateUser for accounts merged
						// by email is used. Without a mapping, the log is kept under "Unknown
						// User". The "does not exist" line is logged in both cases.
						if (user == null) {
							log.error("Object: {}, user does not exist", loginInfo);
							if (baseInfo.getUserIdMapping() != null && baseInfo.getUserIdMapping().get(userId) != null)
								userId = baseInfo.getUserIdMapping().get(userId);
							else
								userId = "Unknown User";
						}

						UserLog userLoginInfo = new UserLog();
						userLoginInfo.setId(StringUtils.resetId(loginInfo.getString("_id")));
						userLoginInfo.setUserId(userId);
						userLoginInfo.setOperObjectId(userId);
						userLoginInfo.setOperObjectType(OperObjectTypeEnum.USER);
						userLoginInfo.setOperActionType(OperActionTypeEnum.LOGIN);
						userLoginInfo.setOperTime(loginInfo.getDate("AccessTime"));
						userLoginInfo.setSourceType(4);
						Map<String, String> params = new HashMap<>();
						params.put("loginIp", loginInfo.getString("AccessIP"));
						userLoginInfo.setParams(params);
						userLogs.add(userLoginInfo);
						if (loginInfo.getDate("ExitTime") != null) {
							UserLog userLogOutInfo = new UserLog();
							// LOGOUT entries have no source id, so each gets a fresh UUID; LOGIN
							// entries reuse the source _id.
							userLogOutInfo.setId(StringUtils.resetId(Utils.getUUID()));
							userLogOutInfo.setUserId(userId);
							userLogOutInfo.setOperObjectId(userId);
							userLogOutInfo.setOperObjectType(OperObjectTypeEnum.USER);
							userLogOutInfo.setSourceType(4);
							userLogOutInfo.setOperActionType(OperActionTypeEnum.LOGOUT);
							userLogOutInfo.setOperTime(loginInfo.getDate("ExitTime"));
							userLogOutInfo.setParams(null);
							userLogs.add(userLogOutInfo);
						}
					}
				}
			}
			// A failed bulk write is only logged: the count stays 0 and the table is still marked
			// SUCCESS below.
			try {
				if (!userLogs.isEmpty()) {
					this.userLogPersistence.createUserLogs(userLogs);
					// The count is log entries, not source rows. For example, 100 accesses with 40
					// exit times give 140.
					migrationLoginInfoCount = migrationLoginInfoCount + userLogs.size();
				}
				this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationLoginInfoCount, null,
						null);
			} catch (Exception e) {
				log.error(" add user failed , Exception : {}", e);
			}
			// Unlike the other methods, the final SUCCESS is written through modifyMigrationSum,
			// together with the log count.
			this.migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.SUCCESS.getValue(), null, tableName, migrationLoginInfoCount,
					null, null);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			this.migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null,
					null);
			return false;
		}

	}

	/**
	 * Gives every existing org user in the selected roles the given site tree under an org node.
	 * If the user has no privileges, the org node becomes the only entry. A matching org node,
	 * compared case-insensitively, has its children replaced; otherwise a new org node is
	 * appended.
	 */
	private void updateOldUserInfo(List<DataAuthorityTree> privileges, String orgId, String orgName, String versionType) {
		List<String> roleIds = new ArrayList<>();
		// Role ids come from queryByThanLevel against the SuperAdministrator level; null entries
		// are dropped.
		List<Role> updateRoles = this.roleDBService.queryByThanLevel(versionType, DViewConstant.RoleLevel.SuperAdministrator, false);
		if (!Utils.isEmpty(updateRoles)) {
			for (Role role : updateRoles) {
				if (role != null) {
					roleIds.add(role.getId());
				}
			}
		}
		List<User> users = this.userInfoDBService.queryUserInfoByRoleIds(orgId, roleIds, new String[0]);
		if (!Utils.isEmpty(users)) {
			for (User user : users) {
				if (user != null) {
					DataAuthorityTree tree = null;
					if (Utils.isEmpty(user.getPrivilege())) {
						List<DataAuthorityTree> privilegeList = new ArrayList<>();
						tree = new DataAuthorityTree();
						tree.setId(orgId);
						tree.setName(orgName);
						tree.setChildren(privileges);
						privilegeList.add(tree);
						user.setPrivilege(privilegeList);
					} else {
						// Stays true only when no existing org node matches this org id, in which
						// case a new node is appended.
						Boolean isCread = true;
						for (DataAuthorityTree org : user.getPrivilege()) {
							if (orgId.equalsIgnoreCase(org.getId())) {
								org.setChildren(privileges);
								isCread = false;
							}
						}
						if (isCread) {
							tree = new DataAuthorityTree();
							tree.setId(orgId);
							tree.setName(orgName);
							tree.setChildren(privileges);
							user.getPrivilege().add(tree);
						}
					}
				} 
			}
			// All changed users are saved in one bulk update, which only runs when at least one
			// user was found.
			this.userInfoDBService.updateUserInfos(users);
		} 
	}
}
