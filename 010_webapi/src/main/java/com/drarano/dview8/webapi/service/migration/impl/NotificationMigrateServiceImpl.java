/*
 * Copies notification rules from the v7 Email_Notification collection into v8 NotificationRule
 * records, page by page, and records progress in a per-table migration statistics row.
 * migrateNotification first checks the table's stored status. It then loads the current user names
 * and ids and the v7 admin account id, reads 100 source documents per page, maps each one field by
 * field and bulk-inserts the page. Port rules get per-device port lists from buildPortIndexes,
 * which walks device, device template, panel template and stack data. Script rules get command
 * text from the Tsk_BakScript collection and device accounts parsed from delimited strings. The
 * statistics row is the shared state: it is set to running, re-read before each page so a status
 * written elsewhere can stop the run, and finally set to success or failure.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationScript;
import com.drarano.dview8.common.model.template.DeviceScriptAccount;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.NotificationMigrateService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Besides the logger, its fields are injected services, so no migration state survives between
 * calls; every run reads fresh data through them.
 */
@Service
public class NotificationMigrateServiceImpl implements NotificationMigrateService {
    private static final Logger log = LoggerFactory.getLogger(NotificationMigrateServiceImpl.class);

    /**
     * Reads the source collections Email_Notification, Usr_Account and Tsk_BakScript through the
     * connection parameters passed into each call.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private NotificationRuleDBService notificationRuleDBService;

    @Autowired
    private UserInfoDBService userInfoDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    /**
     * Holds the status, counts, duration and error text of each migrated table, keyed by table
     * name. It is both the guard against a rerun and the stop signal for a running loop.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * Returns true when the table is skipped, empty or fully migrated, and false after recording
     * Failure when a step throws. Pages are requested by number from 1 with size 100, and the loop
     * runs once per started block of 100. For 250 source rows, i takes 250, 150 and 50, so pages
     * 1, 2 and 3 are read.
     */
    @Override
    public boolean migrateNotification(MongoURIParamsV2 input) {
        // Both the source collection that is read and the key of the statistics row.
        String tableName = "Email_Notification";
        try {
            log.debug("start migrate Notification info--{}", new Date());
            // Counts pages fetched, not rows. Every statistics write multiplies it by 100, so a
            // last page of 50 rows still reports a full 100.
            long migrationCount = 0;
            long sourceCount = 0;
            // Stays empty unless the catch below stores the exception message.
            String errorMsg = "";
            List<Document> notificationList = Lists.newArrayList();
            // Durations below are whole seconds measured from this point, by integer division:
            // 2500 ms gives 2.
            long startTime = System.currentTimeMillis();
            //管理员ID
            String adminId = null;
            String userId = null;
            //v7版本管理员ID
            String dv7AdminId = null;
            //存放用户ID
            List<String> totalUserIds = new ArrayList<>();
            // Maps each current user name to its user id. Creators are stored by name in the
            // source, so this map is how they are resolved.
            Map<String, String> userName2UserId = Maps.newHashMap();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
                // A status already at SUCCESS or Failure means the table is done, and the method
                // returns true without touching it again. Only a missing row or another status
                // lets migration start.
                if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                // Marks the table as running, with the source count, before any row is read, so
                // the per-page checks below see RUN unless something else changes it.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0l, errorMsg,
                    tableName, count, migrationCount);
                // An empty source is recorded at once as a success with zero migrated rows.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0l,
                        errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                //查询用户ID
                List<User> users = userInfoDBService.queryAll(new String[] {"userName"});
                // totalUserIds is kept free of duplicates; it later decides which subscriber ids
                // survive.
                if (!Utils.isEmpty(users)) {
                    for (User userDB : users) {
                        String userIdDB = userDB.getUserId();
                        userName2UserId.put(userDB.getUserName(), userIdDB);
                        if (!totalUserIds.contains(userIdDB)) {
                            totalUserIds.add(userIdDB);
                        }
                    }
                }
                //获取dv7的管理员用户ID
                //查询条件
                List<QueryParam> params = new ArrayList<QueryParam>();
                // Looks up the source account whose AccountName is admin. The sort map stays
                // empty, so no order is requested.
                QueryParam qryParam = new QueryParam();
                qryParam.setKey("AccountName");
                qryParam.setValue("admin");
                qryParam.setType("is");
                params.add(qryParam);
                //sort
                Map<String, Integer> sorts = new HashMap<>();
                //查询dv7的admin用户
                List<Document> dv7User = dv7DataMovePersistence.selectByCondition(input, "Usr_Account", params, sorts);
                // Only the first matching document's _id is kept. With no match, dv7AdminId stays
                // null and the admin subscriber mapping below never fires.
                if (!Utils.isEmpty(dv7User)) {
                    for (Document document : dv7User) {
                        dv7AdminId = document.getString("_id");
                        break;
                    }
                }
                int j = 1;
                // i only bounds the number of pages; the page number itself comes from j.
                for (long i = count; i > 0; i -= 100) {
                    //查询状态
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // The status is re-read before every page, so another writer setting SUCCESS
                    // or Failure stops the loop here. The status found is then kept (a stop sets
                    // Failure), with 100 rows counted per page fetched so far.
                    if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, 100L * migrationCount);
                        return true;
                    }
                    notificationList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100);
                    j++;
                    migrationCount += 1;
                    //管理员id
                    if (userName2UserId.containsKey("admin")) {
                        adminId = userName2UserId.get("admin");
                    }
                    //数据迁移
                    List<NotificationRule> notificationRules = Lists.newArrayList();
                    // Fields missing from a source document leave the matching rule properties
                    // unset, except where a default is written below.
                    for (Document bsonObject : notificationList) {
                        NotificationRule notificationRule = new NotificationRule();
                        //subscriberID
                        //V7中创建人保存为用户名
                        String creator = bsonObject.getString("Creator");
                        // An unknown creator name, such as a deleted user, falls back to the admin
                        // id and is renamed admin, so the role checks below give it role level 1.
                        if (!Utils.isEmpty(creator)) {
                            userId = userName2UserId.get(creator);
                            //说明该用户删除或者异常，改为管理员
                            if (Utils.isEmpty(userId)) {
                                userId = adminId;
                                creator = "admin";
                            }
                            notificationRule.setUserId(userId);
                        }
                        //订阅人ID
                        List<String> subscribes = new ArrayList<>();
                        //ID
                        String id = bsonObject.getString("_id");
                        // The rule id is derived from the source _id through StringUtils.resetId.
                        // Device ids, subscriber ids and HTTP or SNMP sensor names go through the
                        // same call below.
                        notificationRule.setId(StringUtils.resetId(id));
                        //Name
                        String name = bsonObject.getString("Name");
                        if (!Utils.isEmpty(name)) {
                            notificationRule.setName(name);
                        }
                        //Description
                        String description = bsonObject.getString("Description");
                        if (!Utils.isEmpty(description)) {
                            notificationRule.setDescription(description);
                        }
                        //creator
                        if (!Utils.isEmpty(creator) && userName2UserId.containsKey(creator)) {
                            // A known name keeps its own id, with role level 1 if it is admin and
                            // 2 otherwise. An empty creator gets the admin id and level 1 only
                            // when an admin user exists; otherwise it gets no user id and no role
                            // level.
                            notificationRule.setUserId(userName2UserId.get(creator));
                        }
                        if (Utils.isEmpty(creator) && userName2UserId.containsKey("admin")) {
                            notificationRule.setUserId(userName2UserId.get("admin"));
                            notificationRule.setRoleLevel(1);
                        }
                        if (!Utils.isEmpty(creator) && "admin".equalsIgnoreCase(creator)) {
                            notificationRule.setRoleLevel(1);
                        }
                        if (!Utils.isEmpty(creator) && !"admin".equalsIgnoreCase(creator)) {
                            notificationRule.setRoleLevel(2);
                        }
                        // Subscriber type is always 1 for migrated rules.
                        notificationRule.setSubscriberType("1");
                        //DevIds -> deviceIds and portIndexes
                        Object devIds = bsonObject.get("DevIds");
                        List<String> deviceIdRes = Lists.newArrayList();
                        // Without DevIds the rule gets no device ids or device count, and
                        // deviceIdRes stays empty for the port and script steps that reuse it.
                        if (null != devIds) {
                            //转为list
                            List<String> deviceIds = Utils.castList(devIds, String.class);
                            for (String devID : deviceIds) {
                                String deviceId = StringUtils.resetId(devID);
                                deviceIdRes.add(deviceId);
                            }
                            notificationRule.setDeviceIds(deviceIdRes);
                            notificationRule.setDeviceCount(deviceIdRes.size());
                        }
                        //monitorItemList and portIndexes
                        Integer sensrType = bsonObject.getInteger("SensrType");
                        List<DeviceToPorts> portIndexes = Lists.newArrayList();
                        // A missing SensrType leaves type and categories unset and portIndexes
                        // empty.
                        if (null != sensrType) {
                            //生成type
                            String type = generateSensorType(sensrType);
                            // Codes 4, 5 and 7 become rule types of their own with an empty
                            // category list. For example, 7 gives type Port and triggers the port
                            // lookup for the rule's devices.
                            if ("Trap".equals(type) || "Syslog".equals(type) || "Port".equals(type)) {
                                notificationRule.setType(type);
                                List<String> categorys = new ArrayList<>();
                                notificationRule.setCategoryIds(categorys);
                                if ("Port".equals(type)) {
                                    buildPortIndexes(portIndexes, deviceIdRes);
                                }
                            } else {
                                // All other codes become type Monitor, with the mapped category as
                                // the single category id. Codes 13 (HTTP) and 14 (SNMP) use the
                                // SensrName value passed through resetId instead of the enum
                                // value.
                                List<String> categorys = Lists.newArrayList();
                                notificationRule.setCategoryIds(categorys);
                                notificationRule.setType("Monitor");
                                if (sensrType == 13 || sensrType == 14) {
                                    String sensrName = bsonObject.getString("SensrName");
                                    type = StringUtils.resetId(sensrName);
                                }
                                categorys.add(type);
                            }
                        }
                        // Set even when empty, so every rule carries a port list.
                        notificationRule.setPortIndexes(portIndexes);
                        //NoticeType -> subscriptionMethods and script
                        Integer noticeType = bsonObject.getInteger("NoticeType");
                        List<String> subscriptionMethods = Lists.newArrayList();
                        // NoticeType 0 means Email and 1 means Script; any other or missing value
                        // leaves subscriptionMethods empty.
                        if (null != noticeType) {
                            if (noticeType == 0) {
                                subscriptionMethods.add("Email");
                            } else if (noticeType == 1) {
                                //Script
                                NotificationScript notificationScript = new NotificationScript();
                                Boolean autoEvtAcknowledge = bsonObject.getBoolean("AutoEvtAcknowledge");
                                // Repetitions and cycle time default to 0 and come from
                                // RepeatTimes and Minutes only when AutoEvtAcknowledge is true.
                                // Minutes is truncated, so 2.9 becomes 2.
                                notificationScript.setNumberOfRepetitions(0);
                                notificationScript.setCycleTime(0);
                                if (null != autoEvtAcknowledge && autoEvtAcknowledge) {
                                    notificationScript.setAlarmHandling(autoEvtAcknowledge);//V7
                                    //RepeatTimes+ Minutes
                                    Integer repeatTimes = bsonObject.getInteger("RepeatTimes");
                                    notificationScript.setNumberOfRepetitions(repeatTimes);
                                    Double minutes = bsonObject.getDouble("Minutes");
                                    notificationScript.setCycleTime(minutes.intValue());
                                }
                                NotificationAlarmDeviceCmd alarmDeviceCmd = new NotificationAlarmDeviceCmd();
                                //Itself
                                Boolean itSelf = bsonObject.getBoolean("ItSelf");
                                alarmDeviceCmd.setItself(itSelf);
                                //ScriptID
                                String scriptId = bsonObject.getString("ScriptId");
                                //Tsk_BakScript 所需ID
                                String cmd = generateScriptCmd(scriptId, input);
                                // generateScriptCmd returns an empty string when no Tsk_BakScript
                                // document has that id.
                                alarmDeviceCmd.setCmd(cmd);
                                //ItSelf True
                                String defaultScriptVal = bsonObject.getString("DefaultScriptVal");
                                // If both DefaultScriptVal and ScriptDevParas are present, the
                                // list from ScriptDevParas replaces this one, because both go
                                // through setDeviceInfos.
                                if (!Utils.isEmpty(defaultScriptVal)) {
                                    List<DeviceScriptAccount> deviceScriptAccounts = new ArrayList<>();
                                    getSelfDeviceInfos(defaultScriptVal, deviceScriptAccounts);
                                    //deviceInfos
                                    alarmDeviceCmd.setDeviceInfos(deviceScriptAccounts);
                                }
                                //ScriptDevParas
                                Object scriptDevParas = bsonObject.get("ScriptDevParas");
                                if (null != scriptDevParas) {
                                    List<DeviceScriptAccount> deviceScriptAccounts = new ArrayList<>();
                                    getDeviceInfos(scriptDevParas, deviceScriptAccounts, itSelf, deviceIdRes);
                                    alarmDeviceCmd.setDeviceInfos(deviceScriptAccounts);
                                }
                                notificationScript.setDeviceCmd(alarmDeviceCmd);
                                notificationRule.setScript(notificationScript);
                                notificationRule.setIsEnableWebSound(false);
                                subscriptionMethods.add("Script");
                            }
                        }
                        //EventLevel 3 2 1 及 Critical Warning Info
                        Object eventLevel = bsonObject.get("EventLevel");
                        // Each level present turns on one flag: 3 for Critical, 2 for Warning and
                        // 1 for Info. For [3, 1] the rule gets critical and info true and warning
                        // false. Without EventLevel all three stay unset.
                        if (null != eventLevel) {
                            List<Integer> levels = Utils.castList(eventLevel, Integer.class);
                            if (levels.contains(3)) {
                                notificationRule.setCritical(true);
                            } else {
                                notificationRule.setCritical(false);
                            }
                            if (levels.contains(2)) {
                                notificationRule.setWarning(true);
                            } else {
                                notificationRule.setWarning(false);
                            }
                            if (levels.contains(1)) {
                                notificationRule.setInfo(true);
                            } else {
                                notificationRule.setInfo(false);
                            }
                        }
                        //Stopped map isOpen
                        Boolean stoped = bsonObject.getBoolean("Stoped");
                        // Stoped is inverted into isOpen; when it is absent, isOpen stays unset.
                        if (null != stoped) {
                            notificationRule.setIsOpen(!stoped);
                        }
                        //获取 UserIds  -- subscribers
                        Object userIds = bsonObject.get("UserIds");
                        List<String> subscribers = Lists.newArrayList();
                        if (null != userIds) {
                            subscribes = Utils.castList(userIds, String.class);
                            if (!Utils.isEmpty(subscribes)) {
                                // A subscriber is kept only if its converted id belongs to a
                                // current user, and each id is added once, so subscribersCount
                                // counts users that still exist.
                                for (String param : subscribes) {
                                    String userIdTemp = StringUtils.resetId(param);
                                    if (totalUserIds.contains(userIdTemp) && !subscribers.contains(userIdTemp)) {
                                        subscribers.add(userIdTemp);
                                    }
                                    // The source admin is matched on the raw id before conversion
                                    // and mapped to one fixed v8 user id, added at most once.
                                    if (!Utils.isEmpty(dv7AdminId) && dv7AdminId.equals(param)) {
                                        if (!subscribers.contains("59171d56-e6b4-4789-90ff-a7a27fd48548")) {
                                            subscribers.add("59171d56-e6b4-4789-90ff-a7a27fd48548");
                                        }
                                    }
                                }
                            }
                        }
                        notificationRule.setSubscribersCount(subscribers.size());
                        notificationRule.setSubscriptionMethods(subscriptionMethods);
                        //subscribers
                        notificationRule.setSubscribers(subscribers);
                        //LatestNotifyTime -> createTime
                        Date latestNotifyTime = bsonObject.getDate("LatestNotifyTime");
                        // Without LatestNotifyTime, both times come from two separate now calls
                        // and may differ by a few milliseconds.
                        if (null != latestNotifyTime) {
                            notificationRule.setCreateTime(latestNotifyTime);
                            notificationRule.setUpdateTime(latestNotifyTime);
                        } else {
                            notificationRule.setCreateTime(new Date());
                            notificationRule.setUpdateTime(new Date());
                        }
                        notificationRule.setIsEnableAppSound(false);
                        notificationRule.setIsEnableWebSound(false);
                        notificationRules.add(notificationRule);
                    }
                    // Statistics are updated before the insert. A ServiceException from the insert
                    // ends the table as Failure.
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // The running total written is 100 per fetched page, and the duration is
                        // the time since the method started, not since this page.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName,
                            100L * migrationCount, null, duration);
                        notificationRuleDBService.adds(notificationRules);
                    } catch (ServiceException e) {
                        // The rethrown exception reaches the catch below, which records Failure
                        // with the rows reported so far.
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                // An error on any page ends the whole table here; pages already inserted are not
                // removed by this code.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration,
                    errorMsg, tableName, sourceCount, 100L * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // Success reports the source count as migrated, not 100 per page.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration,
                errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate notification info --{},耗时 {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Catches errors outside the inner handler, such as from the final success write or
            // from the inner catch's own statistics write; status and message then go through
            // modifyMigrationSum.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                tableName, null, null, null);
            return false;
        }
    }

    //构建portIndexes
    private void buildPortIndexes(List<DeviceToPorts> portIndexes, List<String> deviceIdRes) {
        //deviceId deviceTId sysObjectId ModuleType
        List<Device> devices = deviceDBService.queryIn(deviceIdRes, new String[] {"moduleType", "deviceTemId", "sysObjectId"});
        // An empty id list from a rule without DevIds leads here too, and the loop then adds no
        // entries.
        if (Utils.isEmpty(devices)) {
            devices = Lists.newArrayList();
        }

        for (Device device : devices) {
            DeviceToPorts deviceToPorts = new DeviceToPorts();
            // Each entry's id is the device's moduleType; the device id is stored separately.
            deviceToPorts.setId(device.getModuleType());
            //ports
            String devId = device.getId();
            deviceToPorts.setDeviceId(devId);
            List<Integer> indexes = Lists.newArrayList();
            boolean isPanel = false;
            //StackInfo 根据设备id查询StackInfo
            List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(devId);
            // Zero or one StackInfo means a single unit whose ports come straight from the panel
            // template; two or more trigger the per-unit expansion below.
            if (Utils.isEmpty(stackInfos) || stackInfos.size() == 1) {
                isPanel = true;
            }
            //面板设备
            if (Utils.isEmpty(device.getDeviceTemId()) || Utils.isEmpty(device.getSysObjectId())) {
                continue;
            }
            String deviceTemId = device.getDeviceTemId();
            DeviceTemplate deviceTemplate =
                deviceTemplateDBService.queryDeviceTemplateById(deviceTemId, new String[] {"panelTemplateId"});
            if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
                continue;
            }
            String panelId = deviceTemplate.getPanelTemplateId();
            PanelTemplate panelTemplate =
                panelTemplateDBService.queryPanelTemplateById(panelId, new String[] {"panel.panelInterfaces"});
            if (null == panelTemplate) {
                continue;
            }
            SinglePanel singlePanel = panelTemplate.getPanel();
            if (null == singlePanel) {
                continue;
            }
            List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
            if (Utils.isEmpty(panelInterfaces)) {
                continue;
            }
            // Collects the numeric ifIndex values of interfaces whose type is set and not 0, each
            // once; non-numeric indexes are dropped.
            for (PanelInterface panelInterface : panelInterfaces) {
                if (!Utils.isEmpty(panelInterface.getType())) {
                    if (!"0".equalsIgnoreCase(panelInterface.getType())) {
                        String portIndex = panelInterface.getIfIndex();
                        if (Utils.isNumeric(portIndex)) {
                            Integer ifIndex = Integer.valueOf(portIndex);
                            if (!indexes.contains(ifIndex)) {
                                indexes.add(ifIndex);
                            }
                        }
                    }
                }
            }

            // portSize is fixed before the expansion, so each unit adds the template's port count,
            // not the size of the growing list.
            int portSize = indexes.size();
            //如果多StackInfo 则取UnitStartPort来进行计算
            if (!Utils.isEmpty(stackInfos) && !isPanel) {
                // Each unit whose start port is not yet listed adds portSize consecutive ports
                // from that start. For template ports [1, 2, 3] and units starting at 1 and 49,
                // unit 1 is skipped as already present and unit 49 adds 49, 50 and 51.
                for (StackInfo stackInfo : stackInfos) {
                    int portStart = stackInfo.getUnitStartPort();
                    if (indexes.contains(portStart)) {
                        continue;
                    }
                    for (int i = 0; i < portSize; i++) {
                        indexes.add(portStart);
                        portStart++;
                    }
                }
            }
            //端口排序
            if (!Utils.isEmpty(indexes)) {
                // Sorting yields a new ascending list; the example above ends as [1, 2, 3, 49, 50,
                // 51].
                indexes = indexes.stream().sorted(Comparator.comparing(Integer::intValue)).collect(Collectors.toList());
            }
            deviceToPorts.setPorts(indexes);
            portIndexes.add(deviceToPorts);
        }
    }

    private String generateScriptCmd(String scriptId, MongoURIParamsV2 input) {
        // Looks up a single id. If several documents come back, the last Content wins; with none,
        // the result is an empty string.
        String cmd = "";
        List<String> ids = new ArrayList<>();
        ids.add(scriptId);
        List<Document> notificationData = dv7DataMovePersistence.selectByIds(input, "Tsk_BakScript", ids);
        for (Document document : notificationData) {
            cmd = document.getString("Content");
        }
        return cmd;
    }

    //不是itself的设备
    private void getDeviceInfos(Object scriptDevParas, List<DeviceScriptAccount> deviceScriptAccounts, Boolean itSelf,
        List<String> deviceIdRes) {
        // Each key of ScriptDevParas is a source device id, and each value an account string in
        // the form getSelfDeviceInfos parses. When itSelf is explicitly false, devices that are
        // also in the rule's own DevIds are skipped; a null itSelf skips nothing.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(scriptDevParas);
        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            String devId = StringUtils.resetId(key);
            //过滤itself
            if (null != itSelf && !itSelf && deviceIdRes.contains(devId)) {
                continue;
            }
            DeviceScriptAccount deviceScriptAccount = new DeviceScriptAccount();
            deviceScriptAccount.setId(devId);
            //解析
            String value = jsonObject.getString(key);
            // The protocol type runs from just after the first "ω" to the first "ωω" found from
            // index 1. The user name starts 9 characters after "USERNAME" (its 8 letters plus one
            // separator) and ends at the first "ωω" at or after that start. The password runs from 9
            // characters after "PASSWORD" to the last "ωω".
            String protocolType = value.substring(value.indexOf("ω") + 1, value.indexOf("ωω", 1));
            deviceScriptAccount.setProtocolType(protocolType);
            String username = value.substring(value.indexOf("USERNAME") + 9,
                value.indexOf("ωω", value.indexOf("USERNAME") + 9));
            deviceScriptAccount.setUserName(username);
            String pass = value.substring(value.indexOf("PASSWORD") + 9, value.lastIndexOf("ωω"));
            deviceScriptAccount.setPassword(pass);
            deviceScriptAccounts.add(deviceScriptAccount);
        }
    }

    //itSelf = true
    private void getSelfDeviceInfos(String defaultScriptVal, List<DeviceScriptAccount> deviceScriptAccounts) {
        // Builds a single account with a freshly generated id from Utils.getUUID. For a value such
        // as ωSSHωωUSERNAME:uωωPASSWORD:pωω, the three substrings give protocol SSH, user u and
        // password p. With no ωω at all, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException, which the caller's catch records as Failure for the
        // table.
        DeviceScriptAccount deviceScriptAccount = new DeviceScriptAccount();
        deviceScriptAccount.setId(Utils.getUUID());
        String protocolType =
            defaultScriptVal.substring(defaultScriptVal.indexOf("ω") + 1, defaultScriptVal.indexOf("ωω", 1));
        deviceScriptAccount.setProtocolType(protocolType);
        String username =
            defaultScriptVal.substring(defaultScriptVal.indexOf("USERNAME") + 9,
                defaultScriptVal.indexOf("ωω", defaultScriptVal.indexOf("USERNAME") + 9));
        deviceScriptAccount.setUserName(username);
        String pass = defaultScriptVal.substring(defaultScriptVal.indexOf("PASSWORD") + 9, defaultScriptVal.lastIndexOf(
            "ωω"));
        deviceScriptAccount.setPassword(pass);
        deviceScriptAccounts.add(deviceScriptAccount);
    }

    //生成类型
    private String generateSensorType(Integer sensrType) {
        // Maps source sensor codes 1 to 16 to a category name, with 4, 5 and 7 returning the
        // literal rule types Syslog, Trap and Port that the caller checks for. A null or any other
        // code returns null. The checks are separate ifs on distinct values, so at most one
        // matches.
        String type = null;
        if (null == sensrType) {
            return null;
        }
        if (sensrType == 1) {
            type = MonitorCategoryEnum.CPU_UTILI.getValue();
        }
        if (sensrType == 2) {
            type = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        }
        if (sensrType == 3) {
            type = MonitorCategoryEnum.RESPONSE_TIME.getValue();
        }
        if (sensrType == 4) {
            type = "Syslog";
        }
        if (sensrType == 5) {
            type = "Trap";
        }
        if (sensrType == 6) {
            type = MonitorCategoryEnum.ERROR_PKTS.getValue();
        }
        if (sensrType == 7) {
            type = "Port";
        }
        if (sensrType == 8) {
            type = MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue();
        }
        if (sensrType == 9) {
            type = MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue();
        }
        if (sensrType == 10) {
            type = MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue();
        }
        if (sensrType == 11) {
            type = MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue();
        }
        if (sensrType == 12) {
            type = MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue();
        }
        if (sensrType == 13) {
            type = MonitorCategoryEnum.HTTP.getValue();
        }
        if (sensrType == 14) {
            type = MonitorCategoryEnum.SNMP.getValue();
        }
        if (sensrType == 15) {
            type = MonitorCategoryEnum.TEMPERATURE.getValue();
        }
        if (sensrType == 16) {
            type = MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue();
        }
        return type;
    }

}
