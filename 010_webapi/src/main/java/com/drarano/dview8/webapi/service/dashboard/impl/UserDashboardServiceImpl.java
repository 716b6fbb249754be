/*
 * Manages user-defined dashboards and each user's per-widget overrides for them, and feeds the
 * dashboard widgets with device counts, device pages, port data and custom monitor lists.
 * Dashboard records are read and written through UserDashboardPersistence, while a user's home
 * dashboard id and widget overrides live in one UserPreferenceSettings record, keyed by dashboard
 * id and then widget id. Update and remove change the dashboard first and then rewrite the
 * overrides that point at it, and showUserDashboard merges the caller's overrides back onto the
 * stored nodes. The two counting methods first narrow a scope to readable device ids through
 * getDeviceIds and then fill three fixed rows. Caller identity and permissions come from methods
 * inherited from AbstractAuthorityService.
 */
package com.drarano.dview8.webapi.service.dashboard.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.UserDashboardDTO;
import com.drarano.dview8.common.dto.monitor.UserDashboardNodeDTO;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.model.user.UserDashboardSettings;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.UserDashboardDeviceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.CountDeviceSumOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardCustomMonitorOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortMonitorChartDataOutDto;
import com.drarano.dview8.webapi.service.dashboard.UserDashboardService;
import com.drarano.dview8.webapi.service.monitor.impl.PortTrafficMonitorServiceImpl;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service whose fields are all injected collaborators, so it keeps no request data in
 * fields; each method reads the caller's id, role or readable networks from the inherited helpers
 * when it runs.
 */
@Service
public class UserDashboardServiceImpl extends AbstractAuthorityService implements UserDashboardService {
    private static final Logger log = LoggerFactory.getLogger(UserDashboardServiceImpl.class);

    @Autowired
    private UserDashboardPersistence userDashboardService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private NetworkDBService networkDBService;

    /**
     * Used only by countAlarm, which gets per-level device sums and per-level device id lists from
     * it.
     */
    @Autowired
    private AlarmDBService alarmDBService;

    /**
     * Used only by devicePortMonitor, which takes the first chart series of the requested monitor
     * type from its result.
     */
    @Autowired
    private PortTrafficMonitorServiceImpl portTrafficMonitorServiceImpl;

    /**
     * Holds one UserPreferenceSettings per user: the home dashboard id and, per dashboard, a list
     * of widget overrides plus a sort flag. Update, remove, the two setting savers and applyHome
     * write it; show and list read it.
     */
    @Autowired
    private UserPreferenceSettingsDBService userPreferenceSettingsDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    /**
     * Gives the access mode that the three dashboard-writing methods pass with the user id to
     * Utils.checkVisitorCanAccess.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /**
     * Used only by getDevicePortInfo to list a device's interfaces.
     */
    @Autowired
    private DevicePortUtils devicePortUtils;

    /**
     * Validates the dashboard, gives it an id if it has none, rejects a taken id or name, stamps
     * the update time and persists it. The passed object is changed in place and returned. Each
     * failure throws a ServiceException whose message comes from the current request locale.
     */
    @Override
    public UserDashboard addUserDashboard(UserDashboard userDashboard) throws Exception {
        // Runs before any validation, so a caller it refuses gets that failure even when the
        // argument is null.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (userDashboard == null) {
            log.error("User Dashboard input is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (userDashboard.getDashboardName() == null) {
            log.error("User Dashboard'name is null.");
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        if (userDashboard.getLayoutType() == null) {
            log.error("User Dashboard'layoutType is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Level and levelId must be non-empty because listUserDashboards matches level against
        // organization, site or network and levelId against the caller's org, sites or networks; a
        // dashboard without them is never listed.
        if (Utils.isEmpty(userDashboard.getLevel())) {
            log.error("User Dashboard'level is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(userDashboard.getLevelId())) {
            log.error("User Dashboard'levelId is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // A caller-supplied id is accepted only if no stored dashboard has it; an absent id is
        // replaced by a new UUID just below, so the record always has an id before the name check.
        if (userDashboard.getId() != null) {
            UserDashboard dashDB = this.userDashboardService.selectUserDashboard(userDashboard.getId());
            if (dashDB != null) {
                log.error("Add User Dashboard, this Dashboard'id is exist.---{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.exists", null);
            }
        }
        if (userDashboard.getId() == null) {
            userDashboard.setId(Utils.getUUID());
        }
        // The id check above has already turned away a stored record with this id, so a dashboard
        // found here by name belongs to another record and the name is rejected as repeated.
        UserDashboard dashDB = this.userDashboardService.selectByName(userDashboard.getDashboardName());
        if (dashDB != null &&
                !dashDB.getId().equals(userDashboard.getId())) {
            log.error("add User Dashboard, this Dashboard Name is exist.");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        // The time is set just before the create call, and the returned object carries both the
        // final id and this timestamp.
        userDashboard.setUpdateTime(new Date());
        this.userDashboardService.createUserDashboard(userDashboard);
        return userDashboard;
    }

    /**
     * Validates and saves a dashboard, merging the incoming widget nodes with the stored ones. It
     * then trims every user's overrides for this dashboard to the widgets that remain. The name
     * check runs before the existence check, so a taken name is reported even for an unknown id.
     */
    @Override
    public UserDashboard updateUserDashboard(UserDashboard userDashboard) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (userDashboard == null || userDashboard.getId() == null) {
            log.error("User Dashboard input is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (userDashboard.getDashboardName() == null) {
            log.error("User Dashboard'name is null.");
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        if (userDashboard.getLayoutType() == null) {
            log.error("User Dashboard'layoutType is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(userDashboard.getLevel())) {
            log.error("User Dashboard'level is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(userDashboard.getLevelId())) {
            log.error("User Dashboard'levelId is null.");
            String message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        UserDashboard dashDB = this.userDashboardService.selectByName(userDashboard.getDashboardName());
        if (dashDB != null &&
                !dashDB.getId().equals(userDashboard.getId())) {
            log.error("Update User Dashboard, this Dashboard Name is exist.");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.repeat", null);
        }
        // The stored copy is needed both to prove the dashboard exists and as the base for the
        // node merge below.
        dashDB = this.userDashboardService.selectUserDashboard(userDashboard.getId());
        if (dashDB == null) {
            log.error("Update User Dashboard, this Dashboard is not exist.");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
        }
        userDashboard.setUpdateTime(new Date());
        // Index the incoming nodes by widget id: widgetIds lists them, useMap holds each one's
        // full flag, and nodeMap gives the node itself. Null nodes are skipped.
        List<String> widgetIds = new ArrayList<>();
        List<UserDashboardNode> nodeList = userDashboard.getCustomizeDashboard();
        Map<String, Boolean> useMap = new HashMap<>();
        Map<String, UserDashboardNode> nodeMap = new HashMap<>();
        if (!Utils.isEmpty(nodeList)) {
            for (UserDashboardNode node : nodeList) {
                if (node == null)
                    continue;
                widgetIds.add(node.getId());
                useMap.put(node.getId(), node.isFull());
                nodeMap.put(node.getId(), node);
            }
        }
        // Walks the stored nodes in stored order. A widget present on both sides keeps the stored
        // node only when both copies are full; otherwise the incoming node wins. Stored widgets
        // missing from the request are dropped. Example: stored [A full, B], request [B', A' full,
        // C] gives [A, B', C].
        List<UserDashboardNode> nodes = new ArrayList<>();
        UserDashboardNode newNode = null;
        if (!Utils.isEmpty(dashDB.getCustomizeDashboard())) {
            for (UserDashboardNode node : dashDB.getCustomizeDashboard()) {
                if (node == null)
                    continue;
                newNode = nodeMap.get(node.getId());
                if (newNode != null) {
                    if (node.isFull() && newNode.isFull()) {
                        nodes.add(node);
                    } else {
                        nodes.add(newNode);
                    }
                    // Taking the matched node out of the request's own list leaves only new
                    // widgets in it; that list object belongs to the passed dashboard.
                    nodeList.remove(newNode);
                }
            }
        }
        // Widgets that were not stored before go after the matched ones, in request order.
        if (!Utils.isEmpty(nodeList))
            nodes.addAll(nodeList);
        userDashboard.setCustomizeDashboard(nodes);
        this.userDashboardService.updateUserDashboard(userDashboard);
        // With no incoming widgets the saved node list is empty and the preference records are
        // left untouched.
        if (Utils.isEmpty(widgetIds)) {
            return userDashboard;
        }
        // Every user's override list for this dashboard is rebuilt: settings for widgets no longer
        // on it are dropped, a widget whose full flag is true keeps its whole setting, and any
        // other widget keeps a bare setting.
        List<String> userDashboardIds = new ArrayList<>();
        userDashboardIds.add(userDashboard.getId());
        List<UserPreferenceSettings> userPreferenceSettingsList = this.userPreferenceSettingsDBService.queryByUserDashboardId(userDashboardIds);
        if (!Utils.isEmpty(userPreferenceSettingsList)) {
            for (UserPreferenceSettings userPreferenceSettings : userPreferenceSettingsList) {
                if (userPreferenceSettings != null && !Utils.isEmpty(userPreferenceSettings.getUserDashboardPreferences())) {
                    for (UserDashboardSettings preference : userPreferenceSettings.getUserDashboardPreferences()) {
                        // Dashboard ids are compared without regard to case, here and everywhere
                        // else in this class.
                        if (preference.getUserDashboardId().equalsIgnoreCase(userDashboard.getId()) &&
                                !Utils.isEmpty(preference.getSettings())) {
                            List<UserDashboardSetting> settingList = new ArrayList<>();
                            UserDashboardSetting dashboardSetting = null;
                            for (UserDashboardSetting setting : preference.getSettings()) {
                                if (!widgetIds.contains(setting.getWidgetId()))
                                    continue;
                                // useMap holds a flag for each widget in widgetIds, and only a
                                // true flag keeps the saved port, style, time, name and devices.
                                if (useMap.get(setting.getWidgetId()) != null &&
                                        useMap.get(setting.getWidgetId()).booleanValue()) {
                                    settingList.add(setting);
                                    continue;
                                }
                                // Widgets that are no longer full keep only their id
                                dashboardSetting = new UserDashboardSetting();
                                dashboardSetting.setWidgetId(setting.getWidgetId());
                                settingList.add(dashboardSetting);
                            }
                            // Replacing the list also fixes the new order: settings follow the
                            // order of the old list, minus dropped widgets.
                            preference.setSettings(settingList);
                        }
                    }
                }
                this.userPreferenceSettingsDBService.updateUserPreferenceSettings(userPreferenceSettingsList);
            }
        }
        return userDashboard;
    }

    /**
     * Deletes a dashboard unless the preference query below finds it in use, then removes this
     * dashboard's override entries from every user's preferences. Returns null to satisfy the Void
     * return type.
     */
    @Override
    public Void removeUserDashboard(String id) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (id == null) {
            log.error("User Dashboard'id is null.");
            String message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
        }
        // Any record returned here stops the delete with a SYSTEM_TIPS error; the check comes
        // before the delete, so nothing has changed when it fails.
        List<UserPreferenceSettings> settings = this.userPreferenceSettingsDBService.queryAppleHomeByUserDashboardId(id);
        if (!Utils.isEmpty(settings)) {
            log.error("Deletion failed because Dashboard was already applied by another user.");
            String message = messageSource.getMessage("user.dashboard.apply", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "user.dashboard.apply", null);
        }
        // The record is deleted before the preference cleanup runs, so the cleanup below only
        // edits users' override lists and never reads the dashboard.
        this.userDashboardService.deleteUserDashboard(id);

        List<String> userDashboardIds = new ArrayList<>();
        userDashboardIds.add(id);
        List<UserPreferenceSettings> userPreferenceSettingsList = this.userPreferenceSettingsDBService.queryByUserDashboardId(userDashboardIds);
        List<UserDashboardSettings> preferenceSettings = null;
        if (!Utils.isEmpty(userPreferenceSettingsList)) {
            for (UserPreferenceSettings userPreferenceSettings : userPreferenceSettingsList) {
                if (userPreferenceSettings == null || Utils.isEmpty(userPreferenceSettings.getUserDashboardPreferences()))
                    continue;
                // Each user's list is rebuilt with every entry except those for this id, in the
                // same order; users with no entries are skipped.
                preferenceSettings = new ArrayList<>();
                for (UserDashboardSettings setting : userPreferenceSettings.getUserDashboardPreferences()) {
                    if (!setting.getUserDashboardId().equalsIgnoreCase(id)) {
                        preferenceSettings.add(setting);
                    }
                }
                userPreferenceSettings.setUserDashboardPreferences(preferenceSettings);
            }
            this.userPreferenceSettingsDBService.updateUserPreferenceSettings(userPreferenceSettingsList);
        }
        return null;
    }

    /**
     * Builds the dashboard DTO and merges in the caller's own overrides for it. If the caller's
     * entry for this dashboard is marked sorted, the nodes are reordered to follow that entry's
     * settings; otherwise overrides are applied in place by widget id. isPersonalized tells the
     * client which way was used.
     */
    @Override
    public UserDashboardDTO showUserDashboard(String id) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = getUserId();
        if (id == null) {
            log.error("User Dashboard'id is null.");
            String message = messageSource.getMessage("common.invalid.id", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
        }
        UserDashboard dashboard = this.userDashboardService.selectUserDashboard(id);
        if (dashboard == null) {
            log.error("User Dashboard is not exist.");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // Indexes the assembled DTO nodes by id, so overrides can find their node by widget id.
        UserDashboardDTO dto = AssemblerUtils.getUserDashboardDTOAssembler().toDto(dashboard);
        Map<String, UserDashboardNodeDTO> dashboardMap = new HashMap<>();
        List<UserDashboardNodeDTO> nodes = dto.getCustomizeDashboard();
        if (!Utils.isEmpty(nodes)) {
            for (UserDashboardNodeDTO node : nodes) {
                dashboardMap.put(node.getId(), node);
            }
        }
        Map<String, UserDashboardSetting> settingMap = new HashMap<>();
        // Only the current user's preference record is read, so one user's overrides never show on
        // another user's view.
        UserPreferenceSettings userPreferenceSettings = this.userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        Boolean isSort = false;
        UserDashboardNodeDTO userDashboard = null;
        List<UserDashboardNodeDTO> userDashboardList = new ArrayList<>();
        if (userPreferenceSettings != null && !Utils.isEmpty(userPreferenceSettings.getUserDashboardPreferences())) {
            for (UserDashboardSettings settings : userPreferenceSettings.getUserDashboardPreferences()) {
                if (settings != null &&
                        settings.getUserDashboardId().equalsIgnoreCase(id) &&
                        !Utils.isEmpty(settings.getSettings())) {
                    // The sort flag comes from the matching entry; mobileUserDashboardSetting sets
                    // it true and savaUserDashboardSetting creates entries with it false.
                    isSort = (settings == null) ? false : settings.getIsUserDashboardSort().booleanValue();
                    for (UserDashboardSetting setting : settings.getSettings()) {
                        if (setting == null)
                            continue;
                        // Sorted mode: each setting pulls its node out of nodes, applies the
                        // overrides and appends it, so the result follows setting order; settings
                        // whose widget is not on the dashboard are skipped.
                        if (isSort) {
                            userDashboard = dashboardMap.get(setting.getWidgetId());
                            if (userDashboard == null)
                                continue;
                            nodes.remove(userDashboard);
                            userDashboard.setPort(setting.getPort());
                            userDashboard.setStyle(setting.getStyle());
                            userDashboard.setTime(setting.getTime());
                            if (setting.getName() != null) {
                                userDashboard.setName(setting.getName());
                            }
                            // Values receives the setting's deviceIds; name is only replaced when
                            // the setting has one, so a null name keeps the dashboard's own.
                            userDashboard.setValues(setting.getDeviceIds());
                            userDashboardList.add(userDashboard);
                            continue;
                        }
                        // Unsorted mode only records settings by widget id; they are applied after
                        // the loop.
                        settingMap.put(setting.getWidgetId(), setting);
                    }
                    // Nodes with no setting are appended after the sorted ones. Example: nodes [A,
                    // B, C] with sorted settings [C, A] give [C', A', B]. The combined list is
                    // only used when isSort is true.
                    if (!Utils.isEmpty(nodes)) {
                        userDashboardList.addAll(nodes);
                    }
                    if (isSort) {
                        dto.setCustomizeDashboard(userDashboardList);
                    }
                }
            }
        }
        // Unsorted path: overrides go onto the nodes in dashboard order, with the same name rule
        // as in sorted mode; nodes with no setting stay as stored.
        if (!Utils.isEmpty(nodes) && !isSort) {
            for (UserDashboardNodeDTO node : nodes) {
                UserDashboardSetting setting = settingMap.get(node.getId());
                if (setting == null)
                    continue;
                node.setPort(setting.getPort());
                node.setStyle(setting.getStyle());
                node.setTime(setting.getTime());
                if (setting.getName() != null) {
                    node.setName(setting.getName());
                }
                node.setValues(setting.getDeviceIds());
            }
        }
        dto.setIsPersonalized(isSort);
        return dto;
    }

    /**
     * Lists the dashboards the caller may see, marking the one set as the caller's home. A
     * dashboard is kept only if its level matches and the caller's role level is low enough:
     * organization needs 2 or less with a matching org id, site needs 3 or less and a readable
     * site, network needs 4 or less and a readable network. Example: role level 3 sees site and
     * network dashboards in scope, but not organization ones.
     */
    @Override
    public List<UserDashboardDTO> listUserDashboards() throws Exception {
        Integer roleLevel = getRoleLevel();
        String orgId = getOrgId();
        List<String> siteIds = getUserOrgSiteAuthority();
        List<String> networkIds = getUserReadAuthority();
        List<UserDashboardDTO> outList = new ArrayList<>();
        List<UserDashboard> dashboards = null;
        // This user id sees the dashboards of every user
        if ("59171d56-e6b4-4789-90ff-a7a27fd48548".equals(getUserId())) {
            dashboards = this.userDashboardService.selectAllUserDashboards();
        } else {
            dashboards = this.userDashboardService.selectUserDashboardsByUserId(getUserId());
        }

        // Fetched once for the whole loop; its userDashboardId is the home dashboard flagged
        // below.
        UserPreferenceSettings userPreferenceSettings = this.userPreferenceSettingsDBService.queryUserPreferenceSettingsById(getUserId());
        if (!Utils.isEmpty(dashboards)) {
            UserDashboardDTO dto = null;
            for (UserDashboard dashboard : dashboards) {
                if (dashboard == null)
                    continue;
                dto = AssemblerUtils.getUserDashboardDTOAssembler().toDto(dashboard);

                if (userPreferenceSettings != null && dashboard.getId().equalsIgnoreCase(userPreferenceSettings.getUserDashboardId())) {
                    dto.setIsApplyHome(true);
                }
                // A dashboard has one level string, so at most one of these three branches can add
                // it and the output has no duplicates from this loop.
                if (roleLevel.intValue() <= 2 &&
                        dashboard.getLevel().equalsIgnoreCase("organization") &&
                        orgId.equalsIgnoreCase(dashboard.getLevelId())) {
                    outList.add(dto);
                }
                if (roleLevel.intValue() <= 3 &&
                        dashboard.getLevel().equalsIgnoreCase("site") &&
                        siteIds.contains(dashboard.getLevelId())) {
                    outList.add(dto);
                }
                if (roleLevel.intValue() <= 4 && dashboard
                        .getLevel().equalsIgnoreCase("network") &&
                        networkIds.contains(dashboard.getLevelId())) {
                    outList.add(dto);
                }
            }
        }
        return outList;
    }

    /**
     * Counts alarms over the readable devices in the requested scope and returns exactly three
     * rows in the order Critical, Warning, Info. Each row holds the level's sum and a
     * "sysName(ipAddr)" label for each device the alarm service lists under that level.
     */
    @Override
    public List<CountDeviceSumOutDto> countAlarm(String type, List<String> ids, List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        List<CountDeviceSumOutDto> outList = new ArrayList<>();
        List<String> deviceIds = getDeviceIds(type, ids, deviceCategorys, deviceSecondaryTypes);
        // Sums and id lists come from two separate queries on the same filtered ids, so each row's
        // device list is built independently of its sum.
        Map<String, Long> levelSumMap = this.alarmDBService.countDeviceSumByAlarm(deviceIds);
        Map<String, List<String>> levelDeviceIdsMap = this.alarmDBService.countDeviceIdsByAlarm(deviceIds);
        List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
        // Labels are built only for ids that resolve to a device record.
        Map<String, String> deviceInfoMap = new HashMap<>();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                if (device == null)
                    continue;
                deviceInfoMap.put(device.getId(), device.getSysName() + "(" + device.getIpAddr() + ")");
            }
        }

        CountDeviceSumOutDto out = new CountDeviceSumOutDto();
        out.setType("Critical");
        // A level missing from the map leaves the sum null rather than zero.
        out.setSum(levelSumMap.get("Critical"));
        List<String> deviceInfos = new ArrayList<>();
        List<String> levelDeviceIds = levelDeviceIdsMap.get("Critical");
        if (!Utils.isEmpty(levelDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : levelDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                // Ids without a label are skipped, so a row's device list can be shorter than its
                // sum.
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);
        out = new CountDeviceSumOutDto();
        out.setType("Warning");
        out.setSum(levelSumMap.get("Warning"));
        deviceInfos = new ArrayList<>();
        levelDeviceIds = levelDeviceIdsMap.get("Warning");
        if (!Utils.isEmpty(levelDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : levelDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);

        out = new CountDeviceSumOutDto();
        out.setType("Info");
        out.setSum(levelSumMap.get("Info"));
        deviceInfos = new ArrayList<>();
        levelDeviceIds = levelDeviceIdsMap.get("Info");
        if (!Utils.isEmpty(levelDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : levelDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);
        return outList;
    }

    /**
     * Resolves a scope into device ids the caller may read. "site" treats ids as site names and
     * expands them to their networks, "network" uses ids as network ids, "device" uses ids as
     * given, and any other type, null included, uses every readable network. The category and
     * secondary-type filters apply to the site, network and default cases but not to "device". The
     * result is then cut down by the filter at the end.
     */
    private List<String> getDeviceIds(String type, List<String> ids, List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        List<String> deviceIds = new ArrayList<>();
        List<String> networkIds = new ArrayList<>();
        if ("site".equalsIgnoreCase(type)) {
            // The empty String array is passed as the second argument of the site-name query, and
            // only each network's id is used.
            List<Network> networks = this.networkDBService.queryAllBySiteNames(ids, new String[0]);
            if (!Utils.isEmpty(networks)) {
                for (Network network : networks) {
                    networkIds.add(network.getNetworkId());
                }
            }
            deviceIds = this.deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds, "1", deviceCategorys, null, deviceSecondaryTypes);
        } else if ("network".equalsIgnoreCase(type)) {
            // For "network" and "device", empty ids leave the list empty, so the result is empty.
            if (!Utils.isEmpty(ids))
                deviceIds = this.deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(ids, "1", deviceCategorys, null, deviceSecondaryTypes);
        } else if ("device".equalsIgnoreCase(type)) {
            if (!Utils.isEmpty(ids))
                deviceIds = ids;
        } else {
            networkIds = getUserReadAuthority();
            deviceIds = this.deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds, "1", deviceCategorys, null, deviceSecondaryTypes);
        }
        if (deviceIds == null) {
            deviceIds = new ArrayList<>();
        }
        // Keep only devices the user may read
        List<String> manageIds = this.deviceDBService.queryByNetworkIdsAndRunType(getUserReadAuthority(), "1");
        // The kept ids follow the order of deviceIds; an empty manageIds list yields an empty
        // result.
        List<String> devicesId = new ArrayList<>();

        if (!Utils.isEmpty(manageIds)) {
            if (!Utils.isEmpty(deviceIds))
                for (String id : deviceIds) {
                    if (manageIds.contains(id)) {
                        devicesId.add(id);
                    }
                }
        }
        return devicesId;
    }


    /**
     * Same flow as countAlarm but over device status, returning exactly three rows in the order
     * Online, Offline, Unknown, each with a sum from the status map and a label for each device
     * listed under that status.
     */
    @Override
    public List<CountDeviceSumOutDto> countStatus(String type, List<String> ids, List<String> deviceCategorys, List<String> deviceSecondaryTypes) {
        List<CountDeviceSumOutDto> outList = new ArrayList<>();
        CountDeviceSumOutDto out = null;
        List<String> deviceIds = getDeviceIds(type, ids, deviceCategorys, deviceSecondaryTypes);
        Map<String, Long> statusSumMap = this.deviceDBService.countDeviceSumByStatus(deviceIds);
        Map<String, List<String>> statusDeviceIdsMap = this.deviceDBService.countDeviceIdsByStatus(deviceIds);
        List<Device> devices = this.deviceDBService.queryDeviceInIds(deviceIds);
        Map<String, String> deviceInfoMap = new HashMap<>();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                if (device == null)
                    continue;
                deviceInfoMap.put(device.getId(), device.getSysName() + "(" + device.getIpAddr() + ")");
            }
        }


        out = new CountDeviceSumOutDto();
        out.setType("Online");
        // As in countAlarm, a status absent from the map leaves the sum null.
        out.setSum(statusSumMap.get("Online"));
        List<String> deviceInfos = new ArrayList<>();
        List<String> statusDeviceIds = statusDeviceIdsMap.get("Online");
        if (!Utils.isEmpty(statusDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : statusDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);
        out = new CountDeviceSumOutDto();
        out.setType("Offline");
        out.setSum(statusSumMap.get("Offline"));
        deviceInfos = new ArrayList<>();
        statusDeviceIds = statusDeviceIdsMap.get("Offline");
        if (!Utils.isEmpty(statusDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : statusDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);
        out = new CountDeviceSumOutDto();
        out.setType("Unknown");
        out.setSum(statusSumMap.get("Unknown"));
        deviceInfos = new ArrayList<>();
        statusDeviceIds = statusDeviceIdsMap.get("Unknown");
        if (!Utils.isEmpty(statusDeviceIds)) {
            String deviceInfo = "";
            for (String deviceId : statusDeviceIds) {
                deviceInfo = deviceInfoMap.get(deviceId);
                if (!Utils.isEmpty(deviceInfo)) {
                    deviceInfos.add(deviceInfo);
                }
            }
        }
        out.setDevices(deviceInfos);
        outList.add(out);
        return outList;
    }

    /**
     * Returns one map per interface of the device, in the order devicePortUtils gives them,
     * holding the interface index as a string under "ifIndex" and its name under "name".
     */
    @Override
    public List<Map<String, String>> getDevicePortInfo(String deviceId) throws Exception {
        List<Map<String, String>> portIndexs = new ArrayList<>();
        List<Interface> interfaces = this.devicePortUtils.getInterfaceByDeviceId(deviceId);
        Map<String, String> intfMap = null;
        int index = 0;
        for (Interface anInterface : interfaces) {
            intfMap = new HashMap<>();
            index = anInterface.getIndex();
            intfMap.put("ifIndex", String.valueOf(index));
            intfMap.put("name", anInterface.getName());
            portIndexs.add(intfMap);
        }
        return portIndexs;
    }

    /**
     * Asks the port traffic service for one port's chart series over the date type and returns the
     * first one whose monitor type matches, ignoring case. Null entries are skipped, and it
     * returns null when none match.
     */
    @Override
    public PortMonitorChartDataOutDto devicePortMonitor(String deviceId, String dateType, Integer index, String monitorType) throws Exception {
        PortMonitorChartDataOutDto out = null;
        List<PortMonitorChartDataOutDto> portMonitorList = this.portTrafficMonitorServiceImpl.queryOnePortMonitorChartData(deviceId, index, dateType, true);
        if (!Utils.isEmpty(portMonitorList)) {
            for (PortMonitorChartDataOutDto portMonitor : portMonitorList) {
                if (portMonitor == null ||
                        !portMonitor.getMonitorType().equalsIgnoreCase(monitorType)) {
                    continue;
                }
                out = portMonitor;
                return out;
            }
        }
        return out;
    }

    /**
     * Saves one widget's override for the current user on one dashboard, creating the preference
     * record, the dashboard entry or the widget setting as needed. The method is synchronized on
     * this bean, so its read-modify-write of preferences does not interleave with another call of
     * it on the same instance.
     */
    @Override
    public synchronized Boolean savaUserDashboardSetting(String userDashboardId, String widgetId, Integer port, String time, String style, String name, List<String> deviceIds) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String userId = getUserId();
        if (Utils.isEmpty(userDashboardId) || Utils.isEmpty(widgetId)) {
            log.error("savaUserDashboardSetting: param is null ");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        UserPreferenceSettings userPreferenceSettings = this.userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        boolean isCreate = false;
        // isCreate picks create versus update at the end, so a first-time user gets a new record
        // instead of an update of nothing.
        if (userPreferenceSettings == null) {
            userPreferenceSettings = new UserPreferenceSettings();
            userPreferenceSettings.setUserId(userId);
            isCreate = true;
        }
        List<UserDashboardSettings> settings = userPreferenceSettings.getUserDashboardPreferences();
        // An empty override list is replaced by a new list holding one unsorted entry for this
        // dashboard with this single widget.
        if (Utils.isEmpty(settings)) {
            settings = new ArrayList<>();
            UserDashboardSettings userDashboardSetting = new UserDashboardSettings();
            userDashboardSetting.setUserDashboardId(userDashboardId);
            userDashboardSetting.setIsUserDashboardSort(false);
            List<UserDashboardSetting> userDashboardSettingList = new ArrayList<>();
            UserDashboardSetting dashboardSetting = new UserDashboardSetting();
            dashboardSetting.setWidgetId(widgetId);
            dashboardSetting.setPort(port);
            dashboardSetting.setStyle(style);
            dashboardSetting.setTime(time);
            dashboardSetting.setName(name);
            dashboardSetting.setDeviceIds(deviceIds);
            userDashboardSettingList.add(dashboardSetting);
            userDashboardSetting.setSettings(userDashboardSettingList);
            settings.add(userDashboardSetting);
        } else {
            boolean isSetting = false;
            for (UserDashboardSettings setting : settings) {
                if (setting.getUserDashboardId().equalsIgnoreCase(userDashboardId)) {
                    isSetting = true;
                    boolean isDashboard = false;
                    // Every setting with this widget id is overwritten, including a null name,
                    // which show then ignores in favour of the dashboard's name.
                    for (UserDashboardSetting userDashboardSetting : setting.getSettings()) {
                        if (userDashboardSetting != null &&
                                !Utils.isEmpty(userDashboardSetting.getWidgetId()) &&
                                userDashboardSetting.getWidgetId().equals(widgetId)) {
                            userDashboardSetting.setPort(port);
                            userDashboardSetting.setStyle(style);
                            userDashboardSetting.setTime(time);
                            userDashboardSetting.setName(name);
                            userDashboardSetting.setDeviceIds(deviceIds);
                            isDashboard = true;
                        }
                    }
                    // A widget not yet in the entry is appended, so it goes after the existing
                    // settings in sorted mode.
                    if (!isDashboard) {
                        UserDashboardSetting dashboardSetting = new UserDashboardSetting();
                        dashboardSetting.setWidgetId(widgetId);
                        dashboardSetting.setPort(port);
                        dashboardSetting.setStyle(style);
                        dashboardSetting.setTime(time);
                        dashboardSetting.setName(name);
                        dashboardSetting.setDeviceIds(deviceIds);
                        setting.getSettings().add(dashboardSetting);
                    }
                }
            }
            // No entry for this dashboard yet: a new unsorted entry with this widget is appended.
            if (!isSetting) {
                UserDashboardSettings userDashboardSetting = new UserDashboardSettings();
                userDashboardSetting.setUserDashboardId(userDashboardId);
                userDashboardSetting.setIsUserDashboardSort(false);
                List<UserDashboardSetting> userDashboardSettingList = new ArrayList<>();
                UserDashboardSetting dashboardSetting = new UserDashboardSetting();
                dashboardSetting.setWidgetId(widgetId);
                dashboardSetting.setPort(port);
                dashboardSetting.setStyle(style);
                dashboardSetting.setTime(time);
                dashboardSetting.setName(name);
                dashboardSetting.setDeviceIds(deviceIds);
                userDashboardSettingList.add(dashboardSetting);
                userDashboardSetting.setSettings(userDashboardSettingList);
                settings.add(userDashboardSetting);
            }
        }
        userPreferenceSettings.setUserDashboardPreferences(settings);
        List<UserPreferenceSettings> preferenceSettings = new ArrayList<>();
        preferenceSettings.add(userPreferenceSettings);
        if (isCreate) {
            this.userPreferenceSettingsDBService.createUserPreferenceSettings(preferenceSettings);
        } else {
            this.userPreferenceSettingsDBService.updateUserPreferenceSettings(preferenceSettings);
        }
        return true;
    }

    /**
     * Replaces the caller's whole setting list for one dashboard with the given list and marks the
     * entry sorted, so showUserDashboard will order widgets by it. Creates the preference record
     * or entry when missing.
     */
    @Override
    public Boolean mobileUserDashboardSetting(String userDashboardId, List<UserDashboardSetting> settings) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String userId = getUserId();
        if (Utils.isEmpty(userDashboardId) || Utils.isEmpty(settings)) {
            log.error("mobileUserDashboardSetting: param is null ");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        UserPreferenceSettings userPreferenceSettings = this.userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        boolean isCreate = false;
        if (userPreferenceSettings == null) {
            userPreferenceSettings = new UserPreferenceSettings();
            userPreferenceSettings.setUserId(userId);
            isCreate = true;
        }
        List<UserDashboardSettings> userDashboardList = userPreferenceSettings.getUserDashboardPreferences();
        if (userDashboardList == null) {
            userDashboardList = new ArrayList<>();
        }
        boolean isSetting = false;
        for (UserDashboardSettings userDashboardSettings : userDashboardList) {
            if (userDashboardSettings.getUserDashboardId().equalsIgnoreCase(userDashboardId)) {
                userDashboardSettings.setIsUserDashboardSort(true);
                // Matching entries are changed in place inside the list the preference record
                // already holds, so no reassignment is needed in this branch.
                userDashboardSettings.setSettings(settings);
                isSetting = true;
            }
        }
        if (!isSetting) {
            UserDashboardSettings userDashboardSettings = new UserDashboardSettings();
            userDashboardSettings.setIsUserDashboardSort(true);
            userDashboardSettings.setSettings(settings);
            userDashboardSettings.setUserDashboardId(userDashboardId);
            userDashboardList.add(userDashboardSettings);
            // Assigning the list matters when the record had none: the new list built above is
            // only attached here.
            userPreferenceSettings.setUserDashboardPreferences(userDashboardList);
        }
        List<UserPreferenceSettings> userSettings = new ArrayList<>();
        userSettings.add(userPreferenceSettings);
        if (isCreate) {
            this.userPreferenceSettingsDBService.createUserPreferenceSettings(userSettings);
        } else {
            this.userPreferenceSettingsDBService.updateUserPreferenceSettings(userSettings);
        }
        return true;
    }

    /**
     * Sets the given dashboard id as the caller's home, creating the preference record on first
     * use. listUserDashboards reads it to flag the home dashboard.
     */
    @Override
    public Boolean applyHome(String userDashboardId) {
        String userId = getUserId();
        UserPreferenceSettings userPreferenceSettings = this.userPreferenceSettingsDBService.queryUserPreferenceSettingsById(userId);
        boolean isCreate = false;
        if (userPreferenceSettings == null) {
            userPreferenceSettings = new UserPreferenceSettings();
            userPreferenceSettings.setUserId(userId);
            isCreate = true;
        }
        userPreferenceSettings.setUserDashboardId(userDashboardId);
        List<UserPreferenceSettings> userSettings = new ArrayList<>();
        userSettings.add(userPreferenceSettings);
        if (isCreate) {
            this.userPreferenceSettingsDBService.createUserPreferenceSettings(userSettings);
        } else {
            this.userPreferenceSettingsDBService.updateUserPreferenceSettings(userSettings);
        }
        return true;
    }

    /**
     * Pages the readable devices that match the entity's filters and maps each to a dashboard row.
     * A missing or non-positive page size becomes 10 and page number becomes 1. Requested network
     * ids are cut down to readable ones; with none requested, all readable networks are used.
     * Example: request [n1, n2] with only n2 readable searches [n2].
     */
    @Override
    public PageOutDto<UserDashboardDeviceOutDto> listDeviceByPage(PagesInDto<UserDashboardDeviceInDto> pagesInDto) {
        PageOutDto<UserDashboardDeviceOutDto> out = new PageOutDto<>();
        List<UserDashboardDeviceOutDto> deviceList = new ArrayList<>();
        UserDashboardDeviceOutDto deviceDashboard = null;

        List<String> readNetworkIds = getUserReadAuthority();
        String ipAddr = null;
        String modelName = null;
        String categoryName = null;
        String networkName = null;
        List<String> networkIds = null;
        String sysName = null;
        List<String> devicesIds = null;
        if (pagesInDto.getEntity() != null) {
            ipAddr = pagesInDto.getEntity().getIpAddr();
            modelName = pagesInDto.getEntity().getModelName();
            categoryName = pagesInDto.getEntity().getCategoryName();
            networkName = pagesInDto.getEntity().getNetworkName();
            networkIds = pagesInDto.getEntity().getNetworkIds();
            sysName = pagesInDto.getEntity().getSysName();
            devicesIds = pagesInDto.getEntity().getDeviceIds();
        }
        Integer pageSize = pagesInDto.getPageSize();
        Integer pageNo = pagesInDto.getPageNo();
        if (pageSize == null || pageSize.intValue() <= 0)
            pageSize = 10;
        if (pageNo == null || pageNo.intValue() <= 0)
            pageNo = 1;
        if (!Utils.isEmpty(networkIds)) {
            List<String> ids = new ArrayList<>();
            for (String networkId : networkIds) {
                if (readNetworkIds.contains(networkId)) {
                    ids.add(networkId);
                }
            }
            // If no requested network is readable, the empty list is passed on; it is not replaced
            // by the readable set.
            networkIds = ids;
        } else {
            networkIds = readNetworkIds;
        }

        List<Device> devices = this.deviceDBService.queryDevcieByDashboard(devicesIds, networkIds, ipAddr, modelName, categoryName, networkName, sysName, pageNo, pageSize, pagesInDto.getSorts());
        // With no devices, the returned page has neither list nor total set.
        if (Utils.isEmpty(devices)) {
            return out;
        }
        List<String> devTemplateIds = new ArrayList<>();
        for (Device device : devices) {
            devTemplateIds.add(device.getDeviceTemId());
        }
        // Only panelTemplateId is asked for; a device row is marked as having ports when its
        // template has a non-empty panel template id.
        List<DeviceTemplate> deviceTemplates = this.deviceTemplateDBService.queryDeviceTemplateIn(devTemplateIds, new String[]{"panelTemplateId"});
        Map<String, String> deviceTemplateIdMap = new HashMap<>();
        if (!Utils.isEmpty(deviceTemplates))
            for (DeviceTemplate deviceTemplate : deviceTemplates) {
                deviceTemplateIdMap.put(deviceTemplate.getDeviceTemId(), deviceTemplate.getPanelTemplateId());
            }
        for (Device device : devices) {
            deviceDashboard = new UserDashboardDeviceOutDto();
            // Missing device type, module type and status show as "N/A"; a status is turned into
            // its label through DeviceStatusEnum.
            deviceDashboard.setCategory(Utils.isEmpty(device.getDeviceType()) ? "N/A" : device.getDeviceType());
            deviceDashboard.setId(device.getId());
            deviceDashboard.setSiteName(device.getSiteName());
            deviceDashboard.setDeviceTypeName(device.getDeviceSecondaryType());
            deviceDashboard.setMacAddr(device.getMacAddr());
            deviceDashboard.setIpAddr(device.getIpAddr());
            String panel = deviceTemplateIdMap.get(device.getDeviceTemId());
            deviceDashboard.setIsport(!Utils.isEmpty(panel));
            deviceDashboard.setModelName(Utils.isEmpty(device.getModuleType()) ? "N/A" : device.getModuleType());
            deviceDashboard.setNetworkId(device.getNetworkId());
            deviceDashboard.setNetworkName(device.getNetworkName());
            deviceDashboard.setStatus((device.getStatus() == null) ? "N/A" : DeviceStatusEnum.getValueString(device.getStatus()));
            deviceDashboard.setSysName(device.getSysName());
            deviceList.add(deviceDashboard);
        }
        out.setList(deviceList);
        // The total is counted with the same filters as the page query, minus paging and sorting.
        out.setTotal(this.deviceDBService.countDevcieByDashboard(devicesIds, networkIds, ipAddr, modelName, categoryName, networkName, sysName));
        return out;
    }

    /**
     * Finds the custom monitor categories shared by all templates of the given devices, then keeps
     * those not built in that support data merging. Any template with no monitor templates, or
     * whose monitor templates cannot be loaded, clears the map and the result is empty.
     */
    @Override
    public List<UserDashboardCustomMonitorOutDto> queryDeviceCustomMonitor(List<String> deviceIds) {
        List<UserDashboardCustomMonitorOutDto> outList = new ArrayList<>();
        List<Device> devices = this.deviceDBService.queryDeviceIn(deviceIds);
        // Each template id is added once, so devices sharing a template count it once.
        List<String> deviceTemplateIds = new ArrayList<>();
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                if (!deviceTemplateIds.contains(device.getDeviceTemId())) {
                    deviceTemplateIds.add(device.getDeviceTemId());
                }
            }
        }
        List<DeviceTemplate> deviceTemplates = this.deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds, new String[]{"monitorTemplateIds"});
        Map<String, Integer> map = new HashMap<>();
        List<String> monitorcategoryIds = new ArrayList<>();
        List<MonitorTemplate> monitorTemplates = null;
        String categoryId = null;
        Integer monitorTemplateCount = 0;
        if (!Utils.isEmpty(deviceTemplates)) {
            // The target count is the number of templates returned, which is what a category's
            // count must equal to be kept.
            monitorTemplateCount = deviceTemplates.size();
            for (DeviceTemplate deviceTemplate : deviceTemplates) {
                if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
                    map = null;
                    break;
                }
                monitorTemplates = this.monitorTemplateDBService.queryMonitorTemplateIn(deviceTemplate.getMonitorTemplateIds(), new String[]{"monitorCategoryId"});
                if (Utils.isEmpty(monitorTemplates)) {
                    map = null;
                    break;
                }
                // Counts monitor templates per category across all device templates. Example:
                // templates T1 with categories {X, Y} and T2 with {X} give X=2, Y=1 against a
                // target of 2, so only X is kept.
                for (MonitorTemplate monitorTemplate : monitorTemplates) {
                    if (monitorTemplate != null && !Utils.isEmpty(monitorTemplate.getMonitorCategoryId())) {
                        categoryId = monitorTemplate.getMonitorCategoryId();
                        if (map.get(categoryId) == null) {
                            map.put(categoryId, 1);
                            continue;
                        }
                        map.put(categoryId, map.get(categoryId).intValue() + 1);
                    }
                }
            }
        }
        // Keep only the monitor categories counted once per device template
        if (monitorTemplateCount.intValue() > 0 && map != null) {
            Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                // Counts are of monitor templates, so a category with two monitor templates in one
                // template and none in another also reaches 2.
                if (entry.getValue().equals(monitorTemplateCount))
                    monitorcategoryIds.add(entry.getKey());
            }
        }
        UserDashboardCustomMonitorOutDto out = null;
        List<MonitorCategory> monitorCategorys = this.monitorCategoryDBService.queryMonitorCategorysByIds(monitorcategoryIds, new String[]{"monitorCategoryName", "isSupportDataMerge", "isBuiltIn"});
        if (!Utils.isEmpty(monitorCategorys)) {
            for (MonitorCategory monitorCategory : monitorCategorys) {
                // Only categories with isBuiltIn false and isSupportDataMerge true are returned; a
                // null flag excludes the category.
                if (monitorCategory != null &&
                        monitorCategory.getIsBuiltIn() != null && !monitorCategory.getIsBuiltIn() &&
                        monitorCategory.getIsSupportDataMerge() != null && monitorCategory.getIsSupportDataMerge()) {
                    out = new UserDashboardCustomMonitorOutDto();
                    out.setMonitorId(monitorCategory.getMonitorCategoryId());
                    out.setMonitorName(monitorCategory.getMonitorCategoryName());
                    out.setSupportDataMerge((monitorCategory.getIsSupportDataMerge() == null) ? false : monitorCategory.getIsSupportDataMerge().booleanValue());
                    outList.add(out);
                }
            }
        }

        return outList;
    }
}
