/*
 * Serves the user operation log as a paged list and as a CSV export. listUserLogsByPage maps every
 * user id to a display name, turns the input's time, action and source filters into query
 * arguments, and fetches one page plus a total count from the log persistence layer.
 * setOperObjectStr then fills each row's user name and object label. exportUserLogs reuses that
 * query for one large page and maps each row into an export record, with getloginType, logDetail
 * and captureName building readable terminal, object and detail text before the CSV is written to
 * the response.
 */
package com.drarano.dview8.webapi.service.log;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.log.UserLogsExport;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.UserLogInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.UserLogOutDto;
import com.drarano.dview8.webapi.utils.ExportUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * @Description: 用户操作日志服务
 */

@Service
public class UserLogService {

    private static final Logger log = LoggerFactory.getLogger(UserLogService.class);

    /**
     * Gives both the log page and its total; the two calls get the same filters, so the total
     * describes the same result set the page is cut from.
     */
    @Autowired
    private UserLogPersistence userLogPersistence;

    /**
     * Read on every page request to build the id-to-name map for all users, deleted ones included.
     */
    @Autowired
    private UserInfoDBService userInfoDBService;

    /**
     * Writes the CSV to the HTTP response and formats log times for export.
     */
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Resolves the localized empty-parameter error text from the request locale.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * 分页查询用户操作日志
     *
     * @param input all input params.
     * @return paging user logs list.
     * @throws Exception
     */
    public PageOutDto<UserLogOutDto> listUserLogsByPage(PagesInDto<UserLogInDto> input) throws Exception {

        // A missing wrapper or missing filter entity is rejected with INVALID_VALUE and the
        // message stored under common.param.empty.
        if (input == null || input.getEntity() == null) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("listUserLogsByPage by page ,input is null.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        PageOutDto<UserLogOutDto> page = new PageOutDto<>();

        UserLogInDto userLogInDto = input.getEntity();

        List<String> userIds = userLogInDto.getUserIds();

        // No selected user ids means no rows. An empty page with total 0 is returned before any
        // database call, so an empty filter never means all users.
        if (Utils.isEmpty(userIds)) {
            page.setList(new ArrayList<UserLogOutDto>());
            page.setTotal(0L);
            return page;
        }

        // Only name, id and delete flag are requested, since the name map below needs nothing
        // else.
        List<User> userInfoList = userInfoDBService.queryAll(
                new String[]{"userName", "userId", "isDelete"});

        Map<String, String> mapToUser = new HashMap<>();
        if (!Utils.isEmpty(userInfoList)) {
            for (User user : userInfoList) {
                String name = user.getUserName();
                // Deleted users stay readable in old logs, e.g. a deleted user named admin is
                // shown as admin(Delete).
                if (user.getIsDelete()) {
                    name = name + "(Delete)";
                }
                mapToUser.put(user.getUserId(), name);
            }
        }
        // Log rows whose user id is the literal Unknown User resolve to the same text instead of a
        // null name.
        mapToUser.put("Unknown User", "Unknown User");

        Long startTimeLong = userLogInDto.getStartTime();
        Date startTime = null;
        // A null, zero or negative epoch-millisecond value leaves this bound null when it is
        // passed to the query; the end bound below works the same way.
        if (startTimeLong != null && startTimeLong > 0) {
            startTime = new Date(startTimeLong);
        }

        Long endTimeLong = userLogInDto.getEndTime();
        Date endTime = null;
        if (endTimeLong != null && endTimeLong > 0) {
            endTime = new Date(endTimeLong);
        }

        OperActionTypeEnum operActionTypeEnum = null;
        // An empty string means no action filter; any other value must exactly match an
        // OperActionTypeEnum constant name, or valueOf throws IllegalArgumentException.
        if (!userLogInDto.getOperActionType().equals("")) {
            operActionTypeEnum = OperActionTypeEnum.valueOf(userLogInDto.getOperActionType());
        }

        Integer sourceType = userLogInDto.getSourceType();

        // Page number, size and sorts go only to the page query; the count call below takes the
        // filters alone.
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        Map<String, String> sorts = input.getSorts();

        if (userLogInDto.getUserIds() == null) {
            List<String> useridList = new ArrayList<>();
            userLogInDto.setUserIds(useridList);
        }

        List<UserLogOutDto> list = new ArrayList<>();

        // Both queries receive identical filters, so total counts every matching row while the
        // list holds only the requested page.
        List<UserLog> userLogList = userLogPersistence.selectUserLogs(startTime, endTime, userLogInDto.getOperObjectTypes(),
                operActionTypeEnum, sourceType, userLogInDto.getParams(), userLogInDto.getUserIds(), userLogInDto.getOperObjectId(),
                pageNo, pageSize, sorts);

        setOperObjectStr(userLogList, mapToUser, list);

        Long total = userLogPersistence.countUserLogsByPage(startTime, endTime, userLogInDto.getOperObjectTypes(), operActionTypeEnum, sourceType,
                userLogInDto.getParams(), userLogInDto.getUserIds(), userLogInDto.getOperObjectId());

        page.setList(list);
        page.setTotal(total);
        return page;
    }

    /**
     * Appends one output row per log to list, in query order. userName comes from mapToUser and is
     * null when the id is absent. For user objects and for login or logout actions, the operated
     * object id is itself a user id and is looked up in the same map. For every other log the
     * label is the Name entry of the params, left unset when params or that entry is missing.
     */
    private void setOperObjectStr(List<UserLog> userLogList, Map<String, String> mapToUser, List<UserLogOutDto> list) {
        for (UserLog userLog : userLogList) {

            UserLogOutDto log = new UserLogOutDto(userLog);

            String userName = mapToUser.get(log.getUserId());
            log.setUserName(userName);

            if (!OperObjectTypeEnum.USER.equals(userLog.getOperObjectType())
                    && !OperActionTypeEnum.LOGIN.equals(userLog.getOperActionType())
                    && !OperActionTypeEnum.LOGOUT.equals(userLog.getOperActionType())) {

                if (userLog.getParams() != null && userLog.getParams().get("Name") != null) {
                    log.setOperObjectStr(userLog.getParams().get("Name"));
                }
            } else {
                log.setOperObjectStr(mapToUser.get(log.getOperObjectId()));
            }
            list.add(log);
        }
    }

    /**
     * 导出用户操作日志
     *
     * @param userLogInDto the entity to be exported
     */
    public void exportUserLogs(UserLogInDto userLogInDto, HttpServletResponse response) throws Exception {

        // The empty list is still passed to createCsv when input or response is null or the query
        // finds nothing, so these cases produce an empty export rather than an exception from this
        // method.
        List<UserLogsExport> exports = new ArrayList<>();
        if (userLogInDto == null || response == null) {
            exportUtils.createCsv(exports, "User Operation Log Information", response);
            return;
        }
        // The export is one call to the paged query with page 1 and size 10000, so at most 10000
        // rows are written. An empty user id list still yields an empty file.
        PagesInDto<UserLogInDto> cDto = new PagesInDto<>();
        cDto.setPageNo(1);
        cDto.setPageSize(10000);
        cDto.setEntity(userLogInDto);

        PageOutDto<UserLogOutDto> outDto = listUserLogsByPage(cDto);
        if (outDto == null || Utils.isEmpty(outDto.getList())) {
            exportUtils.createCsv(exports, "User Operation Log Information", response);
            return;
        }
        for (UserLogOutDto userLog : outDto.getList()) {
            UserLogsExport userLogsExport = new UserLogsExport();
            // operTime is treated as epoch milliseconds and formatted by ExportUtils with a null
            // pattern argument.
            userLogsExport.setLog_Time(exportUtils.convertDate2String(new Date(userLog.getOperTime()), null));
            userLogsExport.setTerminal_Type(getloginType(userLog.getSourceType()));
            userLogsExport.setUser(userLog.getUserName());
            // Object column is the readable type, a colon, then the label, e.g. type
            // CONFIG_TEMPLATE with label daily gives Configuration Template:daily. A null label
            // leaves nothing after the colon.
            userLogsExport.setOperation_Object(captureName(userLog.getOperObjectType()) + ":" + (userLog.getOperObjectStr() == null ? "" : userLog.getOperObjectStr()));
            userLogsExport.setDetail(logDetail(userLog.getOperActionType(), userLog.getOperObjectType(), userLog.getOperObjectStr(), userLog.getParams()));

            exports.add(userLogsExport);
        }
        exportUtils.createCsv(exports, "User Operation Log Information ", response);
    }

    /**
     * Maps the source code to terminal text: 2, 3 and 4 have their own labels, and any other
     * non-null value falls back to the web client label.
     */
    private String getloginType(Integer soure) {
        if (soure == 2) {
            return "APP";
        } else if (soure == 3) {
            return "PC (Call REST API)";
        } else if (soure == 4) {
            return "PC (D-View 7)";
        } else {
            return "PC (D-View 8 Web)";
        }
    }

    /**
     * Builds the Detail column. An empty action or object type gives an empty string. Listed
     * action names get fixed sentences; any other action is turned into words by captureName plus
     * a period, e.g. DELETE becomes Delete.
     */
    private String logDetail(String actType, String objectType, String objStr, Map<String, String> params) {
        if (Utils.isEmpty(actType) || Utils.isEmpty(objectType)) {
            return "";
        }
        if (Utils.isEmpty(objStr)) {
            objStr = "";
        }
        if (Utils.isEmpty(params)) {
            params = new HashedMap();
        }
        // Login detail appends the loginIp param when present, otherwise plain Sign in. params was
        // replaced by an empty map above, so this lookup never runs on null.
        if (actType.equals("LOGIN")) {
            String string = params.get("loginIp");
            if (Utils.isEmpty(string)) {
                return "Sign in";
            }
            return "Sign in at " + params.get("loginIp");
        } else if (actType.equals("LOGOUT")) {
            return "Sign out.";
        } else if (actType.equals("MODIFY")) {
            return "Edit attribute.";
        } else if (actType.equals("CREATE")) {
            // CREATE names the object type, e.g. ORG gives Create a/an Organization.
            return "Create a/an " + captureName(objectType) + ".";
        } else if (actType.equals("UPLOAD")) {
            return "Upload a file.";
        } else if (actType.equals("IGNORE")) {
            return "Ignore a device.";
        } else if (actType.equals("DISCOVER")) {
            return "Discover a network.";
        } else if (actType.equals("START")) {
            return "Start a task.";
        } else if (actType.equals("Pause")) {
            return "Pause a task.";
        } else if (actType.equals("RESTART")) {
            return "Restart a task.";
        } else if (actType.equals("COMPILE")) {
            return "Compile a mib.";
        } else {
            return captureName(actType) + ".";
        }
    }

    /**
     * Turns an upper-case underscore name into display words. Some names are first swapped for a
     * longer alias. Each part is then title-cased, known acronyms are restored, and the parts are
     * joined with spaces. Example: SFLOW_ALARM_SETTING becomes SFLOW_ALARM_SETTINGS, then sFlow
     * Alarm Settings.
     */
    private String captureName(String name) {
        if (Utils.isEmpty(name)) {
            return "";
        }
        if ("ORG".equals(name)) {
            name = "Organization";
        } else if ("CONFIG_CATEGORY".equals(name)) {
            name = "CONFIGURATION_CATEGORY";
        } else if ("CONFIG_TEMPLATE".equals(name)) {
            name = "CONFIGURATION_TEMPLATE";
        } else if ("SFLOW_ALARM_SETTING".equals(name)) {
            name = "SFLOW_ALARM_SETTINGS";
        } else if ("TRAP".equals(name)) {
            name = "TRAP_EDITOR";
        } else if ("SYSLOG".equals(name)) {
            name = "SYSLOG_EDITOR";
        } else if ("RADIUS".equals(name)) {
            name = "RADIUS_SERVER";
        } else if ("SCHEDULE_CALENDAR".equals(name)) {
            name = "SCHEDULE";
        } else if ("POE_PLAN_PLAN".equals(name)) {
            name = "POE_PLAN";
        } else if ("SNMP_PROTOCOL_PREFERENCES".equals(name)) {
            name = "DEVICE_SNMP_CREDENTIALS";
        } else if ("FILE".equals(name)) {
            name = "MAINTENANCE_FILE";
        } else if ("DASHBORD".equals(name)) {
            name = "DASHBOARD";
        } else if ("MONITOR_SETTING".equals(name)) {
            name = "MONITOR_SETTINGS";
        } else if ("APPLICATION_MAPPING".equals(name)) {
            name = "SFLOW_APPLICATION_MAPPING";
        } else if ("DNS_MAPPING".equals(name)) {
            name = "SFLOW_IP_ALIAS_MAPPING";
        } else if ("USER_MAPPING".equals(name)) {
            name = "SFLOW_MAC_ADDRESS_MAPPING";
        } else if ("APIKEY".equals(name)) {
            name = "API_KEY";
        }
        // Each part must be non-empty after trim: substring(0, 1) throws
        // StringIndexOutOfBoundsException on a leading, trailing or doubled underscore.
        String[] names = name.split("_");
        String res = "";
        for (int i = 0; i < names.length; i++) {
            String temp = names[i].trim().substring(0, 1).toUpperCase() + names[i].trim().substring(1).toLowerCase();
            // Acronyms are restored after title-casing, e.g. APIKEY is aliased to API_KEY, split
            // into Api and Key, and shown as API Key.
            if (temp.equals("Api")) {
                temp = "API";
            } else if (temp.equals("Snmp")) {
                temp = "SNMP";
            } else if (temp.equals("Ssh")) {
                temp = "SSH";
            } else if (temp.equals("Wmi")) {
                temp = "WMI";
            } else if (temp.equals("Ad")) {
                temp = "AD";
            } else if (temp.equals("Mib")) {
                temp = "MIB";
            } else if (temp.equals("Sflow")) {
                temp = "sFlow";
            } else if (temp.equals("Poe")) {
                temp = "PoE";
            } else if (temp.equals("Mac")) {
                temp = "MAC";
            } else if (temp.equals("Ip")) {
                temp = "IP";
            } else if (temp.equals("Radius")) {
                temp = "RADIUS";
            }
            // A space follows every part and is trimmed once at the end, so a single-part name has
            // no trailing space.
            res += temp + " ";
        }
        return res.trim();
    }

}
