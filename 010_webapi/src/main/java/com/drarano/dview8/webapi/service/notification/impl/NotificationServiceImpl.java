/*
 * Validates, stores, pages, switches and deletes notification rules for the logged-in user, and
 * serves that user's notification feed and the port lists used to subscribe to port alarms. Rule
 * writes start with the visitor-access check. Update, remove and on/off then pass through
 * checkNotificationByIds for ownership, and create and update pass through checkSubscription for
 * field rules, before NotificationRuleDBService is called. Errors are resolved from the current
 * request locale through MessageSource and thrown as ServiceException carrying the message key.
 * The feed methods join user notification records with live alarms, archived alarm history,
 * monitor categories and sound settings. listDeviceToPorts derives port indexes from devices,
 * device and panel templates, and stack units.
 */
package com.drarano.dview8.webapi.service.notification.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.dto.alarm.EventDto;
import com.drarano.dview8.common.dto.notification.NotificationRuleOutDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.alarm.NotificationAlarmDeviceCmd;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.notification.NotificationOutDto;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.model.notification.NotificationScript;
import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.common.model.notification.UserNotification;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.notification.NotificationSoundDBService;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.notification.NotificationInDto;
import com.drarano.dview8.webapi.dto.input.user.UserNotificationInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.DevicePortsOutDto;
import com.drarano.dview8.webapi.service.notification.NotificationService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Caller identity and role come from the inherited getUserId, getUser and
 * getRoleLevel, so each method acts on behalf of the current logged-in subject.
 */
@Service
public class NotificationServiceImpl extends AbstractAuthorityService implements NotificationService {
    private static final Logger log = LoggerFactory.getLogger(NotificationServiceImpl.class);
    /**
     * Resolves the localized text for each error key thrown here, using the locale of the current
     * request.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Store of notification rules. All rule reads and writes go through it.
     */
    @Autowired
    private NotificationRuleDBService notificationDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Per-user notification records that feed the scrolling screen, the app and the paged
     * notification list.
     */
    @Autowired
    private UserNotificationDBService userNotificationDBService;
    /**
     * Holds the stored sound setting that generateNotificationSound reads.
     */
    @Autowired
    private NotificationSoundDBService notificationSoundDBService;
    @Autowired
    private UserInfoDBService userInfoDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    /**
     * Archived alarms. An alarm found here is dropped from the live feed or shown as a history
     * entry in the paged list.
     */
    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private PanelTemplateDBService panelTemplateService;
    @Autowired
    private StackInfoDBService stackInfoDBService;
    /**
     * Supplies the access mode that the visitor check reads before each rule write.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private ScheduleRangeDBService scheduleRangeDBService;
    /**
     * Holds each user's notification timestamp, which is passed to the store as the
     * acknowledgement cutoff for the feed.
     */
    @Autowired
    private UserPreferenceSettingsDBService userPreferenceSettingsDBService;



    /**
     * Rejects visitors and validates the rule in add mode, which also stamps the caller's role
     * level. It then assigns a fresh UUID, identical create and update times and the caller as
     * owner before inserting.
     */
    @Override
    public void create(NotificationRule notificationRule) throws Exception {
        // 访客不能修改任务配置
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        // Validation runs before the id is assigned, so the duplicate-name check receives whatever
        // id the caller sent.
        checkSubscription(notificationRule, true);
        notificationRule.setId(Utils.getUUID());

        Date now = new Date();
        notificationRule.setCreateTime(now);
        notificationRule.setUpdateTime(now);
        notificationRule.setUserId(getUserId());
        notificationDBService.add(notificationRule);
    }

    /**
     * Validates a rule in place and normalizes some of its fields, throwing a localized
     * INVALID_VALUE ServiceException on the first rule broken. isAdd only decides whether the
     * caller's role level is written onto the rule. create calls it directly; update calls it
     * after the ownership check.
     */
    public void checkSubscription(NotificationRule notification, boolean isAdd){
        Locale locale = LocaleContextHolder.getLocale();
        if (notification == null) {
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.param.empty", null);
        }
        String type = notification.getType();
        if (Utils.isEmpty(notification.getName())) {
            log.error("Notification rule name is empty");
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.name.empty", null);
        }
        // The store query gets both the rule id and the name; on update the id is the stored
        // rule's own id.
        if (notificationDBService.isNameExist(notification.getId(), notification.getName())) {
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.name.repeat", null);
        }

        if (Utils.isEmpty(type)) {
            String message = messageSource.getMessage("common.type.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.type.empty", null);
        }
        // A null device list is treated as empty for the port filter and the device count, without
        // being written back to the rule.
        List<String> deviceIds = notification.getDeviceIds();
        if(deviceIds == null){
            deviceIds = Lists.newArrayList();
        }
        List<String> subscriptionMethods = notification.getSubscriptionMethods();
        // Script delivery requires a script object that carries a device command; a missing one
        // fails with common.param.empty.
        if(!Utils.isEmpty(subscriptionMethods) && subscriptionMethods.contains("Script")){
            NotificationScript script = notification.getScript();
            if(script == null){
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                        message, "common.param.empty", null);
            }else {
                NotificationAlarmDeviceCmd deviceCmd = script.getDeviceCmd();
                if(deviceCmd == null) {
                    String message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                            message, "common.param.empty", null);
                }
                Boolean alarmHandling = script.isAlarmHandling();
                // When alarm handling is on, both values are required, repetitions must be within
                // 1..100 and cycle time within 5..1440. For example, 0 repetitions or a cycle time
                // of 2 fails with common.param.check.failed, while a null value fails with
                // common.param.empty.
                if(alarmHandling != null && alarmHandling){
                    Integer numberOfRepetitions = script.getNumberOfRepetitions();
                    Integer cycleTime = script.getCycleTime();
                    if(numberOfRepetitions == null || cycleTime ==null){
                        String message = messageSource.getMessage("common.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                                message, "common.param.empty", null);
                    }
                    if(numberOfRepetitions != null && (numberOfRepetitions > 100 || numberOfRepetitions < 1)){
                        String message = messageSource.getMessage("common.param.check.failed", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                                message, "common.param.check.failed", null);
                    }
                    if(cycleTime !=null && (cycleTime>1440 || cycleTime<5)){
                        String message = messageSource.getMessage("common.param.check.failed", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                                message, "common.param.check.failed", null);
                    }
                }

            }
        }

        // Monitor rules must name at least one category. Other types get an empty list in place of
        // null.
        if ("Monitor".equals(type)) {
            if (Utils.isEmpty(notification.getCategoryIds())) {
                String message = messageSource.getMessage("alarm.subscription.category.id.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                        message, "alarm.subscription.category.id.empty", null);
            }

        } else {
            if (Utils.isEmpty(notification.getCategoryIds())) {
                notification.setCategoryIds(Lists.newArrayList());
            }
        }
        // For port rules, entries whose device is not among the rule's devices are dropped, and
        // the kept entries replace the original list. The rule is rejected if the kept entries
        // hold no port at all. Example: devices [d1] with entries d1→[1,2] and d2→[5] keep only
        // d1, giving ports [1,2]. A null or empty port list skips this check.
        if ("Port".equals(type)) {
            if (!Utils.isEmpty(notification.getPortIndexes())) {
                List<DeviceToPorts> deviceToPortsList = notification.getPortIndexes();
                List<DeviceToPorts> deviceToPorts = Lists.newArrayList();
                List<Integer> ports = Lists.newArrayList();
                for (DeviceToPorts deviceToPort : deviceToPortsList) {
                    String deviceId = deviceToPort.getDeviceId();
                    if (!deviceIds.contains(deviceId)){
                        continue;
                    }
                    List<Integer> portIndexes = deviceToPort.getPorts();
                    if (!Utils.isEmpty(portIndexes)) {
                        ports.addAll(portIndexes);
                    }
                    deviceToPorts.add(deviceToPort);
                }
                notification.setPortIndexes(deviceToPorts);
                if (Utils.isEmpty(ports)) {
                    String message = messageSource.getMessage("common.port.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                            message, "common.port.empty", null);
                }
            }
        }

        //判断是否配置多个时间范围
        List<String> scheduleRangeIds = notification.getScheduleRangeIds();
        // At most one schedule range may be attached; two or more ids fail.
        if(!Utils.isEmpty(scheduleRangeIds) && scheduleRangeIds.size()>1){
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.param.check.failed", null);
        }

        // The single id must resolve to a stored range, otherwise the call fails with
        // schedule.not.exist.
        if(!Utils.isEmpty(scheduleRangeIds)){
            List<ScheduleRange> scheduleRanges = scheduleRangeDBService.queryByIds(scheduleRangeIds);
            if (Utils.isEmpty(scheduleRanges)){
                String message = messageSource.getMessage("schedule.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                        message, "schedule.not.exist", null);
            }
        }

        if ("Trap".equals(type)) {
            notification.setType("Trap");
        }
        // Stores derived counts on the rule. subscribersCount is the field likeWithPage sorts on
        // when the client asks to sort by subscribers.
        notification.setDeviceCount(deviceIds.size());
        notification.setSubscribersCount(notification.getSubscribers().size());

        Integer roleLevel = getRoleLevel();
        // update passes false, so the rule keeps whatever role level it carries in the input.
        if (isAdd && roleLevel != null){
            notification.setRoleLevel(roleLevel);
        }
    }

    /**
     * Returns one page of rules matching the filter entity. The total comes from a separate count
     * query with the same filter, and each rule's device count includes only devices that still
     * exist.
     */
    @Override
    public PageOutDto<NotificationRuleOutDto> likeWithPage(PagesInDto<NotificationRule> inDto) {
        PageOutDto<NotificationRuleOutDto> rs = new PageOutDto<>();
        NotificationRule notification = inDto.getEntity();
        if (notification == null) {
            notification = new NotificationRule();
        }
        Integer pageNo = inDto.getPageNo();
        Integer pageSize = inDto.getPageSize();
        Map<String, String> sorts = inDto.getSorts();
        // Clients sort by subscribers, but the stored field is subscribersCount, so the key is
        // renamed and keeps its direction value.
        if (sorts!=null && sorts.containsKey("subscribers")){
            sorts.put("subscribersCount", sorts.get("subscribers"));
            sorts.remove("subscribers");
        }
        LoginUser loginUser = getUser();
        // Role levels 2, 3 and 4 see only the rules they own; other levels, such as 1, are not
        // restricted. The owner filter is set before both the page query and the count, so the
        // total matches the page filter.
        if (loginUser.getRoleLevel() == 2 || loginUser.getRoleLevel() == 3 || loginUser.getRoleLevel() == 4) {
            notification.setUserId(loginUser.getUserId());
        }
        List<NotificationRule> notificationList = notificationDBService.likeWithPage(notification, pageNo, pageSize, sorts);
        Long total = notificationDBService.countWtihPage(notification);
        List<NotificationRuleOutDto> alarmSubscriptionDtos = new ArrayList<>();
        if (Utils.isEmpty(notificationList)) {
            notificationList = Lists.newArrayList();
        }
        // Device ids from every rule on the page are collected, so existence is checked with a
        // single query that fetches only _id.
        List<String> deviceIdTemps = new ArrayList<>();
        for (NotificationRule model : notificationList){
            List<String> deviceIds = model.getDeviceIds();
            if (!Utils.isEmpty(deviceIds)) {
                deviceIdTemps.addAll(deviceIds);
            }
        }
        List<Device> devices = deviceDBService.queryIn(deviceIdTemps, new String[]{"_id"});

        List<String> realDeviceIds = Lists.newArrayList();
        if(Utils.isEmpty(devices)){
            devices = new ArrayList<>();
        }
        for (Device device : devices){
            realDeviceIds.add(device.getId());
        }
        for (NotificationRule model : notificationList) {
            NotificationRuleOutDto notificationRuleOutDto = toDto(model);
            // 只统计仍然存在的设备
            List<String> deviceIds = model.getDeviceIds();
            long count = computeDeviceCount(deviceIds, realDeviceIds);
            notificationRuleOutDto.setDeviceCount((int) count);
            // Normalizes any casing of trap, such as TRAP, to Trap in the output.
            if("Trap".equalsIgnoreCase(model.getType())){
                notificationRuleOutDto.setType("Trap");
            }
            alarmSubscriptionDtos.add(notificationRuleOutDto);
        }
        rs.setList(alarmSubscriptionDtos);
        rs.setTotal(total);
        return rs;
    }

    /**
     * Counts how many of a rule's device ids appear among the existing ids, counting a duplicated
     * id each time it occurs. Example: [a, b, c] against existing [a, c] gives 2. A null or empty
     * list gives 0. Each contains call scans the whole existing-id list.
     */
    private long computeDeviceCount(List<String> deviceIds, List<String> realDeviceIds){
        long count = 0;
        if (Utils.isEmpty(deviceIds)){
            return 0;
        }
        for (String devId : deviceIds){
            if (realDeviceIds.contains(devId)){
                count += 1;
            }
        }
        return count;

    }
    /**
     * Copies a rule into its output DTO. A null rule gives an empty DTO, a null isOpen becomes
     * false, and create and update times are also exposed as epoch milliseconds when present.
     */
    private NotificationRuleOutDto toDto(NotificationRule model) {
        NotificationRuleOutDto dto = new NotificationRuleOutDto();
        if (model == null) {
            return dto;
        }
        dto.setId(model.getId());
        dto.setName(model.getName());
        dto.setDescription(model.getDescription());
        dto.setCategoryIds(model.getCategoryIds());
        dto.setDeviceIds(model.getDeviceIds());
        dto.setScheduleRangeIds(model.getScheduleRangeIds());

        dto.setSubscriberType(model.getSubscriberType());
        List<String> subscribers = model.getSubscribers();
        List<User> users = userInfoDBService.queryUserInfoParamsByIds(subscribers, new String[]{"userId", "privilege"});
        dto.setRoleLevel(model.getRoleLevel());
        if (subscribers != null && !subscribers.isEmpty()) {

            if (Utils.isEmpty(users)) {
                users = Lists.newArrayList();
            }
            List<String> userIds = Lists.newArrayList();
            for (User user : users) {
                String userId = user.getUserId();
                userIds.add(userId);
            }

        }
        dto.setSubscribers(subscribers);
        dto.setPortIndexes(model.getPortIndexes());
        dto.setCritical(model.isCritical());
        dto.setWarning(model.isWarning());
        dto.setInfo(model.isInfo());
        dto.setType(model.getType());
        dto.setIsEnableAppSound(model.getIsEnableAppSound());
        dto.setIsEnableWebSound(model.getIsEnableWebSound());
        dto.setUserId(model.getUserId());
        if (model.getIsOpen() == null) {
            dto.setIsOpen(Boolean.FALSE);
        } else {
            dto.setIsOpen(model.getIsOpen());
        }
        dto.setScript(model.getScript());
        dto.setSubscriptionMethods(model.getSubscriptionMethods());

        dto.setCreateTime(model.getCreateTime());
        dto.setUpdateTime(model.getUpdateTime());
        if (model.getCreateTime() != null) {
            dto.setCreateTimestamp(model.getCreateTime().getTime());
        }
        if (model.getUpdateTime() != null) {
            dto.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        return dto;
    }

    /**
     * Deletes rules only after the visitor check and the ownership check pass. Returns true when
     * the store reports at least one removed rule.
     */
    @Override
    public boolean removeByIds(List<String> ids) {
        // 访客不能修改任务配置
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

        checkNotificationByIds(ids, null);

        int cnt = notificationDBService.removeByIds(ids);
        return cnt > 0;
    }

    /**
     * Loads the rules by id with only owner, name and creation time, and throws unless the caller
     * owns each rule found. Ids that match nothing are not reported as long as at least one id
     * matches. When input is given, it is overwritten with the stored name and creation time, the
     * caller as owner and a new update time. With several ids, the values of the last rule loaded
     * win.
     */
    private void checkNotificationByIds(List<String> ids, NotificationRule input) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(ids)) {
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "common.id.empty", null);
        }

        List<NotificationRule> notificationRules = notificationDBService.queryByIds(ids, new String[]
                {"userId", "name", "createTime"});
        if (Utils.isEmpty(notificationRules)) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "common.data.not.exist", null);
        }
        String operationUserId = getUserId();
        // A caller whose id equals this fixed id, compared ignoring case, skips the per-rule
        // ownership check and, with it, the copying of stored values into input.
        if ("59171d56-e6b4-4789-90ff-a7a27fd48548".equalsIgnoreCase(operationUserId)) {
            return;
        }
        for (NotificationRule notificationRule : notificationRules) {
            String userId = notificationRule.getUserId();
            // Ownership is compared ignoring case. The first rule owned by someone else aborts the
            // whole operation before anything is written.
            if (!operationUserId.equalsIgnoreCase(userId)) {
                String message = messageSource.getMessage("common.not.authority", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                        message, "common.not.authority", null);
            }
            if(input != null) {
                input.setName(notificationRule.getName());
                input.setUserId(operationUserId);
                input.setCreateTime(notificationRule.getCreateTime());
                input.setUpdateTime(new Date());
            }
        }

    }

    /**
     * Switches rules on or off from a map of rule id to desired state. An empty or null map
     * returns true without the ownership check or any write. Any non-negative count from the store
     * gives true, so the result is true even when no rule changed.
     */
    @Override
    public boolean offOrOpenByIds(Map<String, Boolean> id2Status) {
        // 访客不能修改任务配置
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

        if (Utils.isEmpty(id2Status)) {
            return true;
        }
        checkNotificationByIds(new ArrayList<>(id2Status.keySet()), null);
        int cnt = notificationDBService.offOrOpenByIds(id2Status);
        return cnt >= 0;
    }

    /**
     * Fetches one rule by id. A blank id fails with common.id.empty, and a missing rule fails with
     * DATA_MISSING. Any casing of trap reads back as Trap.
     */
    @Override
    @Deprecated
    public NotificationRule queryById(String id) {

        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(id)) {
            log.error("Notification rule id is empty");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.id.empty", null);
        }
        NotificationRule alarmSubscription = notificationDBService.queryById(id);
        if (alarmSubscription == null) {
            log.error("Invalid Notification rule(id: {})", id);
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                    message, "common.data.not.exist", null);
        }
        if (alarmSubscription != null && alarmSubscription.getType() != null && "Trap".equalsIgnoreCase(alarmSubscription.getType())) {
            alarmSubscription.setType("Trap");
        }

        return alarmSubscription;
    }

    /**
     * Updates a rule in a fixed order: visitor check, presence of input and id, ownership check,
     * then validation with isAdd false. Unless the caller has the fixed exempt id, the ownership
     * check copies the stored name, creation time, owner and a new update time into input.
     * Validation and the write therefore see the stored name rather than the submitted one.
     */
    @Override
    public void update(NotificationRule input) throws Exception {

        // 访客不能修改任务配置
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());


        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                    message, "common.param.empty", null);
        }
        String notificationId = input.getId();
        if (Utils.isEmpty(notificationId)) {
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "common.id.empty", null);
        }

        List<String> notificationIds = Lists.newArrayList();
        notificationIds.add(notificationId);
        checkNotificationByIds(notificationIds, input);
        checkSubscription(input, false);

        // The device count is recomputed after validation; a null or empty device list gives 0.
        if (Utils.isEmpty(input.getDeviceIds())) {
            input.setDeviceCount(0);
        } else {
            input.setDeviceCount(input.getDeviceIds().size());
        }
        notificationDBService.modifyOne(input);
    }

    /**
     * Returns the caller's notifications for one channel: ScreenScrolling for the web screen or
     * APP, matched ignoring case. Any other type returns an empty DTO. Alarms already archived in
     * history are removed from the list, and a sound is chosen from alarms that changed within the
     * last minute.
     */
    @Override
    public NotificationOutDto showUserNotification(String type) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = getUserId();
        if (type == null) {
            log.error("Show Notification type is empty");
            String message = messageSource.getMessage("common.type.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,
                    message, "common.type.empty", null);
        }
        UserPreferenceSettings userSettings = userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        // -1 is used when the user has no stored settings, and the value is passed to the store as
        // the acknowledgement cutoff.
        long ackNotificationTimeStamp = -1;
        if (userSettings != null) {
            ackNotificationTimeStamp = userSettings.getUserNotificationTimeStamp();
        }
        Map<String, NotificationOutDto> usrId2NotifiOutDtoMap = null;
        // The two channels call the same store query, passing false in different argument
        // positions.
        if ("ScreenScrolling".equalsIgnoreCase(type)) {
            usrId2NotifiOutDtoMap = userNotificationDBService.queryUser2NotificationOutMap("ScreenScrolling", false, null, null, userId, ackNotificationTimeStamp);
        }
        if ("APP".equalsIgnoreCase(type)) {
            usrId2NotifiOutDtoMap = userNotificationDBService.queryUser2NotificationOutMap("APP", null, false, null, userId, ackNotificationTimeStamp);
        }
        if(usrId2NotifiOutDtoMap==null){
            return new NotificationOutDto();
        }

        // Only the first entry of the returned user-to-notification map is used; the query is made
        // for the caller alone.
        NotificationOutDto notification = usrId2NotifiOutDtoMap.entrySet().iterator().next().getValue();
        if (notification == null) {
            return new NotificationOutDto();
        }
        /* 1-判断是否在告警历史中(需要剔除) */
        List<AlarmDto> alarmDtos = notification.getList();
        // History rows for all listed alarm ids are fetched in one query with only sourceAlarmId.
        // They are keyed by that id, so each alarm is checked with a map lookup.
        Map<String, AlarmHistory> alarmId2AlarmHistory = Maps.newHashMap();
        if (!Utils.isEmpty(alarmDtos)) {
            List<String> alarmIds = Lists.newArrayList();
            for (AlarmDto alarmDto : alarmDtos) {
                alarmIds.add(alarmDto.getId());
            }
            List<AlarmHistory> alarmHistoryList = alarmHistoryDBService.selectAlarmHistorysBySourceAlarmIds(alarmIds, new String[]{"sourceAlarmId"});
            if (!Utils.isEmpty(alarmHistoryList)) {
                for (AlarmHistory alarmHistory : alarmHistoryList) {
                    alarmId2AlarmHistory.put(alarmHistory.getSourceAlarmId(), alarmHistory);
                }
            }
        }

        // An iterator is used so that alarms found in history can be removed from the list while
        // walking it.
        Iterator<AlarmDto> alarmDtoIterator = alarmDtos.iterator();
        while (alarmDtoIterator.hasNext()) {
            AlarmDto alarmDto = alarmDtoIterator.next();
            String alarmId = alarmDto.getId();
            AlarmHistory alarmHistory = alarmId2AlarmHistory.get(alarmId);
            if (alarmHistory != null) {
                alarmDtoIterator.remove();
            }
        }

        // 产生消息提示声提示
        Calendar calendar = Calendar.getInstance();
        // The cutoff is one minute before now. For example, an alarm with sound enabled that was
        // updated 30 seconds ago contributes its level, while one updated 90 seconds ago does not.
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -1);
        Date lastMinute = calendar.getTime();
        if ("ScreenScrolling".equalsIgnoreCase(type)) {

            // The web sound flag applies to the scrolling screen and the app sound flag to the
            // app; a null flag counts as off.
            Set<String> levels = alarmDtos.stream().filter(x->x.getIsEnableWebSound()!=null&&x.getIsEnableWebSound()&&x.getUpdateTimestamp()>lastMinute.getTime()).map(e-> e.getLevel()).collect(Collectors.toSet());
            generateNotificationSound(notification, levels);
        }
        if ("APP".equalsIgnoreCase(type)) {
            Set<String> levels = alarmDtos.stream().filter(x->x.getIsEnableAppSound()!=null&&x.getIsEnableAppSound()&&x.getUpdateTimestamp()>lastMinute.getTime()).map(e->e.getLevel()).collect(Collectors.toSet());
            generateNotificationSound(notification, levels);
        }

        return notification;
    }

    /**
     * Sets at most one sound on the DTO from the stored Setting record. The checks run Info,
     * Warning, Critical, so a later match overwrites an earlier one and the most severe level
     * present wins: levels {Info, Critical} yield the critical sound. No setting or no matching
     * level leaves the sound unset.
     */
    private void generateNotificationSound(NotificationOutDto notification, Set<String> levels) {
        NotificationSoundSetting notificationSoundSetting = notificationSoundDBService.querySoundSettingByParam("Setting", null);
        if (notificationSoundSetting != null && levels!=null && levels.contains("Info")) {
            notification.setSound(notificationSoundSetting.getInfoSoundFileContext());
        }
        if (notificationSoundSetting != null && levels!=null &&levels.contains("Warning")) {
            notification.setSound(notificationSoundSetting.getWarningSoundFileContext());
        }
        if (notificationSoundSetting != null && levels!=null &&levels.contains("Critical")) {
            notification.setSound(notificationSoundSetting.getCriticalSoundFileContext());
        }
    }

    @Override
    @Deprecated
    public void clearUserNotification() throws Exception {
        // Deletes every notification record of the caller.
        userNotificationDBService.removeByUserId(getUserId());
    }

    @Override
    @Deprecated
    public void clearUserNotification(String id) throws Exception {
        // Deletes one notification record by its id.
        userNotificationDBService.removeById(id);
    }

    @Override
    @Deprecated
    public Long countUserUnReadNotification() throws Exception {
        Boolean isRead = null;
        String subscribeMethod = null;
        // Passes null for the read-state and subscribe-method arguments and -1 as the cutoff.
        return userNotificationDBService.countUserNotification(getUserId(), isRead, subscribeMethod, -1L);
    }

    /**
     * Marks notifications as read. Type single marks one record by id after confirming it exists.
     * Type all marks every unread record of the caller, or of all users for role level 1. A
     * missing DTO or type fails with common.type.empty; any other type changes nothing and still
     * returns true.
     */
    @Override
    public Boolean readUserNotification(NotificationInDto notificationInDto) {
        Locale locale = LocaleContextHolder.getLocale();
        if (notificationInDto == null || notificationInDto.getType() == null) {
            log.error("Notification is null");
            String message = messageSource.getMessage("common.type.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                    message, "common.type.empty", null);
        }
        String id = notificationInDto.getId();
        String type = notificationInDto.getType();
        if ("single".equalsIgnoreCase(type)) {
            UserNotification userNotification = userNotificationDBService.queryById(id);
            if (userNotification == null) {

                log.error("Notification is null");
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                        message, "common.data.not.exist", null);


            }

            userNotificationDBService.readUserNotification(id);


        }
        if ("all".equalsIgnoreCase(type)) {
            String userId = this.getUserId();
            // The role level is read from the Shiro subject's principal. Level 1 clears the user
            // filter so that the query covers all users.
            LoginUser loginUser = (LoginUser)SecurityUtils.getSubject().getPrincipal();
            if (loginUser.getRoleLevel() == 1) {
                userId = null;
            }
            boolean read = false;
            // Loads records with read false, sets their app-read flag and saves them back in one
            // batch call.
            List<UserNotification> userNotifications = userNotificationDBService.queryAll(userId, read);
            if (Utils.isEmpty(userNotifications)) {
                return Boolean.TRUE;
            }
            if(!Utils.isEmpty(userNotifications)){
                for (UserNotification userNotification : userNotifications) {
                    userNotification.setAppRead(true);
                }
                userNotificationDBService.modifyUserNotifications(userNotifications);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Builds one page of the caller's notification feed as alarm DTOs, plus totals and per-level
     * counts computed with the same user, read, method and cutoff filters as the page. The user id
     * in the input is overwritten with the caller's.
     */
    @Override
    public NotificationOutDto listUserNotificationByPage(UserNotificationInDto userNotificationInDto, Integer pageNo, Integer pageSize, Map<String, String> sort) throws Exception {
        String userId = this.getUserId();
        UserPreferenceSettings userSettings = userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        long ackNotificationTimeStamp = -1;
        if (userSettings != null) {
            ackNotificationTimeStamp = userSettings.getUserNotificationTimeStamp();
        }
        if (userNotificationInDto == null) {
            userNotificationInDto = new UserNotificationInDto();
        }
        userNotificationInDto.setUserId(userId);
        Boolean isRead = userNotificationInDto.getIsRead();
        String subscribeMethod = userNotificationInDto.getSubscribeMethod();
        List<UserNotification> userNotificationList = userNotificationDBService.queryByPage(userId,isRead,subscribeMethod,pageNo,pageSize,sort, ackNotificationTimeStamp);
        NotificationOutDto notificationOutDto = new NotificationOutDto();
        Map<String, String> categoryId2Name = new HashMap<>();
        List<AlarmDto> alarmDtos = Lists.newArrayList();
        notificationOutDto.setList(alarmDtos);
        if (!Utils.isEmpty(userNotificationList)) {
            // Category names for the whole page are loaded in one query and looked up per
            // notification. An id with no stored category is shown as the raw id.
            List<String> categoryIds = userNotificationList.stream().map(UserNotification::getCategoryId).collect(Collectors.toList());
            List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[]{});
            if (!Utils.isEmpty(monitorCategories)) {
                for (MonitorCategory monitorCategorie : monitorCategories) {
                    categoryId2Name.put(monitorCategorie.getMonitorCategoryId(), monitorCategorie.getMonitorCategoryName());
                }
            }
        }

        for (UserNotification userNotification : userNotificationList) {
            AlarmDto alarmDto = new AlarmDto();
            String siteNetIp =userNotification.getSiteNetworkIp();
            String site = siteNetIp.substring(0,siteNetIp.indexOf("-"));
            String net = siteNetIp.substring(siteNetIp.indexOf("-")+1,siteNetIp.lastIndexOf("-"));
            String ip = siteNetIp.substring(siteNetIp.lastIndexOf("-")+1);
            String alarmId = userNotification.getAlarmId();
            // The live alarm is looked up first. If none exists, the archived history record with
            // the same id is used and the entry is flagged as history. Both paths take the
            // creation timestamp from the record's update time and copy events property by
            // property into EventDto.
            Alarm alarm = alarmDBService.queryAlarmById(alarmId);
            alarmDto.setMessage(userNotification.getDescription());
            if (alarm == null) {
                AlarmHistory alarmHistory = alarmHistoryDBService.queryAlarmHistoryById(alarmId);
                if (alarmHistory != null) {
                    alarmDto.setCategoryId(alarmHistory.getCategoryId());
                    alarmDto.setIsHistoryAlarm(true);
                    alarmDto.setCreateTimestamp(alarmHistory.getUpdateTime().getTime());
                    alarmDto.setArchiveMessage(alarmHistory.getArchiveMessage());
                    if(!Utils.isEmpty(alarmHistory.getEvents())){
                        List<Event> events = alarmHistory.getEvents();
                        List<EventDto> eventDtos = Lists.newArrayList();
                        for (Event event : events) {
                            EventDto eventDto = new EventDto();
                            BeanUtils.copyProperties(event, eventDto);
                            eventDtos.add(eventDto);
                        }
                        alarmDto.setEvents(eventDtos);
                    }
                }
            }
            if (alarm != null) {

                if(!Utils.isEmpty(alarm.getEvents())){
                    List<Event> events = alarm.getEvents();
                    List<EventDto> eventDtos = Lists.newArrayList();
                    for (Event event : events) {
                        EventDto eventDto = new EventDto();
                        BeanUtils.copyProperties(event, eventDto);
                        eventDtos.add(eventDto);
                    }
                    alarmDto.setEvents(eventDtos);
                }
                alarmDto.setCategoryId(alarm.getCategoryId());
                alarmDto.setCreateTimestamp(alarm.getUpdateTime().getTime());
                alarmDto.setIsHistoryAlarm(false);
            }
            alarmDto.setId(alarmId);
            alarmDto.setUserNotificationId(userNotification.getId());
            alarmDto.setDeviceId(userNotification.getDeviceId());
            alarmDto.setRead(userNotification.isAppRead());
            alarmDto.setSiteName(site);
            alarmDto.setNetworkName(net);
            alarmDto.setDeviceIp(ip);
            alarmDto.setLevel(userNotification.getAlarmLevel());
            alarmDto.setCriticalContinuousCnt(null);
            alarmDto.setWarningContinuousCnt(null);
            alarmDto.setInfoContinuousCnt(null);
            alarmDto.setNormalContinuousCnt(null);
            alarmDto.setDeviceName(userNotification.getDeviceName());
            alarmDto.setUpdateTimestamp(userNotification.getUpdateTimeStamp());
            alarmDto.setCreateTime(userNotification.getUpdateTime());
            alarmDto.setUpdateTime(userNotification.getUpdateTime());
            alarmDto.setType(userNotification.getType());
            alarmDto.setCategoryName(categoryId2Name.get(userNotification.getCategoryId())==null?userNotification.getCategoryId():categoryId2Name.get(userNotification.getCategoryId()));
            alarmDtos.add(alarmDto);
        }

        Integer notificationCount = 0;
        // The total counts all pages, not just this one. Per-level counts come from a map keyed
        // Critical, Warning and Info, and a missing key leaves that count null.
        Long total = userNotificationDBService.countUserNotification(userId, isRead, subscribeMethod, ackNotificationTimeStamp);
        notificationCount = total.intValue();
        Map<String, Integer> userNotificationCountMap = userNotificationDBService.countUserNotificationByLevel(userId, isRead, subscribeMethod, ackNotificationTimeStamp);
        notificationOutDto.setTotal(notificationCount);
        notificationOutDto.setRelatedCriticalCount(userNotificationCountMap.get("Critical"));
        notificationOutDto.setRelatedWarningCount(userNotificationCountMap.get("Warning"));
        notificationOutDto.setRelatedInfoCount(userNotificationCountMap.get("Info"));
        return notificationOutDto;
    }

    /**
     * Groups the given devices by module type and returns one DTO per type, holding the group's
     * device ids and a port index list derived from panel templates and stack units. No matching
     * devices gives an empty list.
     */
    @Override
    public List<DevicePortsOutDto> listDeviceToPorts(List<String> deviceIds) {

        List<DevicePortsOutDto> outList = new ArrayList<>();
        DevicePortsOutDto devicePortsOutDto = null;

        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);

        if(Utils.isEmpty(devices)){
            return outList;
        }

        // Devices are grouped by module type. A null module type forms its own group, because
        // HashMap accepts a null key.
        Map<String, List<Device>> modelToDevices = Maps.newHashMap();



        for(Device device: devices){
            String modelType = device.getModuleType();
            if(modelToDevices.containsKey(modelType)){
                modelToDevices.get(modelType).add(device);

            }else {
                List<Device> deviceList = Lists.newArrayList();
                deviceList.add(device);
                modelToDevices.put(modelType, deviceList);
            }
        }
        Set<String> modelTypeSets = modelToDevices.keySet();
        for(String model : modelTypeSets){
            devicePortsOutDto = new DevicePortsOutDto();
            List<Device> deviceTemps = modelToDevices.get(model);
            List<String> deviceIdTemps = deviceTemps.stream().map(e->e.getId()).collect(Collectors.toList());
            devicePortsOutDto.setDeviceIds(deviceIdTemps);
            boolean isPanel = false;

            // A group is treated as a single panel as soon as any of its devices has fewer than
            // two stack entries. Only groups in which every device has two or more entries get
            // stack ports added.
            for(Device element: deviceTemps){
                String deviceId = element.getId();
                long size = stackInfoDBService.countByDeviceId(deviceId);
                if (size<2){
                    isPanel = true;
                    break;
                }
            }

            // Each device installs a fresh port list on the DTO, so the DTO carries the list of
            // the last device reached. With isPanel set, the loop stops after the first device
            // that gets through all template lookups.
            for (Device device: deviceTemps) {
                String deviceId = device.getId();
                List<Integer> ports = new ArrayList<>();
                devicePortsOutDto.setPorts(ports);
                // Devices without a template id or sysObjectId are skipped, as are devices whose
                // template lacks a panel template, a panel or interfaces.
                if (!Utils.isEmpty(device.getDeviceTemId()) && !Utils.isEmpty(device.getSysObjectId())) {
                    String deviceTemId = device.getDeviceTemId();

                    DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemId, new String[0]);
                    if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
                        continue;
                    }
                    String panelId = deviceTemplate.getPanelTemplateId();
                    PanelTemplate panelTemplate = panelTemplateService.queryPanelTemplateById(panelId);
                    if (panelTemplate == null) {
                        continue;
                    }
                    SinglePanel singlePanel = panelTemplate.getPanel();
                    if (singlePanel == null) {
                        continue;
                    }
                    List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
                    if (Utils.isEmpty(panelInterfaces)) {
                        continue;
                    }
                    for (PanelInterface panelInterface : panelInterfaces) {
                        // Interfaces with an empty type or type 0 are ignored. Each numeric
                        // ifIndex is added once, and repeats are dropped.
                        if (Utils.isEmpty(panelInterface.getType()) || "0".equalsIgnoreCase(panelInterface.getType())) {
                            continue;
                        }
                        String portIndex = panelInterface.getIfIndex();
                        if (Utils.isNumeric(portIndex)) {
                            Integer ifIndex = Integer.valueOf(portIndex);
                            if(!ports.contains(ifIndex)){
                                ports.add(ifIndex);
                            }
                        }
                    }
                    // portSize is the port count of one unit, taken before any stack ports are
                    // appended.
                    int portSize = ports.size();

                    //处理堆叠情况
                    //查询堆栈
                    List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);
                    if (!Utils.isEmpty(stackInfos) && !isPanel) {
                        // For each stack unit whose start port is not already present, portSize
                        // consecutive ports are appended from that start. Example: a 24-port panel
                        // with units starting at 1 and 25 skips unit 1 and adds ports 25 through
                        // 48.
                        for (StackInfo stackInfo : stackInfos) {
                            int portStart = stackInfo.getUnitStartPort();
                            if (ports.contains(portStart)) {
                                continue;
                            }
                            for (int i = 0; i < portSize; i++) {
                                ports.add(portStart);
                                portStart+=1;
                            }
                        }
                    }

                    if (!Utils.isEmpty(ports)) {
                        ports = ports.stream().sorted(Comparator.comparing(Integer::intValue)).collect(Collectors.toList());
                    }
                    if (isPanel){
                        break;
                    }
                }
            }
            // The group key becomes the DTO's model type.
            devicePortsOutDto.setModelType(model);

            outList.add(devicePortsOutDto);
        }

        return outList;
    }

}
