/*
 * Exposes alarm REST endpoints under /dview8/api that check Shiro permissions, reject bad binding,
 * optionally log the call and hand all real work to AlarmService, wrapping its result with
 * Utils.success. Each handler makes exactly one service call, and the controller keeps no state
 * beyond the injected service and a logger. Handlers that take a BindingResult stop early with an
 * INVALID_VALUE failure carrying the field error message. Several routes come in pairs: web and
 * app variants that pass false or true to the same service method, and deprecated GET counters
 * beside POST forms that narrow by network ids.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.dto.alarm.AlarmHistoryDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmHistoryTopNInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmLinkPageInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmPageInDto;
import com.drarano.dview8.webapi.dto.input.alarm.CountAlarmInDto;
import com.drarano.dview8.webapi.dto.input.alarm.EventInfoInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.AlarmCountInDto;
import com.drarano.dview8.webapi.dto.output.common.KeyValueOutDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.AlarmService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Alarm", description = "Alarm Restful API.")
public class AlarmController {

    private static final Logger log = LoggerFactory.getLogger(AlarmController.class);

    /**
     * Sole collaborator: paging, filtering, counting and export formatting all happen in
     * AlarmService, so behaviour changes for these routes belong there rather than here.
     */
    @Autowired
    private AlarmService alarmService;

    /**
     * With logical OR, Shiro admits a caller holding either the active-alarm read or the
     * device-view read permission; the same pair guards every active-alarm query down to the
     * lookup by id.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/condition")
    @ApiOperation(value = "Query Alarm by paging for web.")
    public Result<PageOutDto<AlarmDto>> listAlarms(@ApiParam(value = "Input Parameter,alarm level and updateTime range.") @RequestBody PagesInDto<AlarmPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        // When binding recorded an error, the handler returns that field error's default message
        // as an INVALID_VALUE failure and never reaches the service; the same guard opens every
        // handler here that takes a BindingResult.
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/condition failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // URL logging is governed by the static LogPrint.urlRequest flag, so with the flag off a
        // successful call writes nothing to the log.
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/condition");
        }
        // false selects the web variant; listAlarmsByApp calls this same service method with true,
        // so both routes share filtering and paging and differ only in what that flag changes
        // inside the service.
        PageOutDto<AlarmDto> rs = alarmService.listAlarmByPage(pagesInDto, false);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/dnc/condition")
    @ApiOperation(value = "Query Alarm by paging for dnc portal.")
    public Result<PageOutDto<AlarmDto>> dncPortallistAlarms(@ApiParam(value = "Input Parameter,alarm level and updateTime range.") @RequestBody PagesInDto<AlarmPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/condition failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // Goes to the separate dnclistAlarmByPage service method with the flag false, and unlike
        // the other paged handlers writes no URL log on success.
        PageOutDto<AlarmDto> rs = alarmService.dnclistAlarmByPage(pagesInDto, false);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/condition/app")
    @ApiOperation(value = "Query alarms with paging.")
    public Result<PageOutDto<AlarmDto>> listAlarmsByApp(@ApiParam(value = "Input Parameter,alarm level and updateTime range.") @RequestBody PagesInDto<AlarmPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/condition/app failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/condition/app");
        }
        // true marks the app caller; input, permissions and response shape are identical to
        // listAlarms.
        PageOutDto<AlarmDto> rs = alarmService.listAlarmByPage(pagesInDto, true);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/active/export")
    @ApiOperation(value = "table export")
    public void activeAlarmDataExport(@RequestBody AlarmPageInDto input, HttpServletResponse response) throws Exception {
        // The service writes the export straight into the servlet response, so this handler
        // returns no Result envelope and does no binding check; any exception leaves the handler
        // as declared.
        alarmService.exportActionAlarm(input, response);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/link/condition")
    @ApiOperation(value = "query Alarm by paging.")
    public Result<PageOutDto<AlarmDto>> listLinkAlarms(@ApiParam(value = "Input Parameter,alarm level and updateTime range.") @RequestBody PagesInDto<AlarmLinkPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/link/condition failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/link/condition");
        }
        // Takes AlarmLinkPageInDto instead of AlarmPageInDto and passes no web/app flag, so link
        // alarms have their own paging path in the service.
        PageOutDto<AlarmDto> rs = alarmService.listLinkAlarmByPage(pagesInDto);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @GetMapping("/alarm/{id}")
    @ApiOperation(value = "Query alarm by id.")
    public Result<AlarmDto> queryAlarmById(@ApiParam(value = "alarm id") @Valid @PathVariable("id") @NotNull String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/ -{}", id);
        }
        // Whatever the service returns for the id, including how an unknown id is handled, is
        // passed on to Utils.success unchanged.
        AlarmDto rs = alarmService.queryAlarmById(id);
        return Utils.success(rs);
    }

    /**
     * Historical reads accept any one of three permissions: the historical-alarm read plus the
     * active-alarm and device-view pair used above.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead", "Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/historical")
    @ApiOperation(value = "Query historical alarms with paging.")
    public Result<PageOutDto<AlarmHistoryDto>> listHistoricalAlarms(@ApiParam(value = "Input Parameter,page information") @RequestBody PagesInDto<AlarmPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/historical failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/historical");
        }
        // false is the web variant; the /alarm/historical/app route below passes true to this same
        // method.
        PageOutDto<AlarmHistoryDto> rs = alarmService.queryHistoricalAlarm(pagesInDto, false);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead", "Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/historical/app")
    public Result<PageOutDto<AlarmHistoryDto>> listHistoricalAlarmsByApp(@ApiParam(value = "Input Parameter,page information") @RequestBody PagesInDto<AlarmPageInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/historical/app failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/historical/app");
        }
        // true marks the app caller; otherwise this matches listHistoricalAlarms.
        PageOutDto<AlarmHistoryDto> rs = alarmService.queryHistoricalAlarm(pagesInDto, true);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead", "Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/link/historical")
    public Result<PageOutDto<AlarmHistoryDto>> listHistoricalLinkAlarms(@ApiParam(value = "Input Parameter,page information") @RequestBody PagesInDto<AlarmLinkPageInDto> pagesInDto,
            BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/historical failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/historical");
        }
        // Link history uses its own service method with no web/app flag, mirroring the active link
        // query.
        PageOutDto<AlarmHistoryDto> rs = alarmService.queryHistoricalLinkAlarm(pagesInDto);
        return Utils.success(rs);
    }

    @PostMapping("/device/alarm/historical")
    @ApiOperation(value = "Query historical alarms by device id.")
    @Deprecated
    public Result<List<Alarm>> queryHistoricalAlarmByDeviceId(@ApiParam(value = "Input Parameter,device id and page information") @RequestBody PagesInDto<String> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/alarm/historical failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /device/alarm/historical");
        }
        List<Alarm> rs = alarmService.queryHistoricalAlarmByDeviceId(pagesInDto);
        return Utils.success(rs);
    }

    /**
     * Changing alarm state needs either the active-alarm write or the device-view write
     * permission, again combined with OR.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmWrite", "Monitor_DeviceViewWrite"}, logical= Logical.OR)
    @PostMapping("/device/alarm/acknowledge")
    @ApiOperation(value = "Acknowledge alarms.")
    public Result<Void> acknowledgeAlarm(@ApiParam(value = "Input Parameter,Alarm id List") @RequestBody List<String> alarmIds) throws Exception {
        // The id list is the only input check here, since there is no BindingResult; a list that
        // Utils.isEmpty rejects is refused with INVALID_VALUE before any service call.
        if (Utils.isEmpty(alarmIds)) {
            log.error("Alarm id is null", Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Alarm id is null");
        }
        if (LogPrint.urlRequest) {
            log.info("call service /device/alarm/acknowledge");
        }
        alarmService.acknowledgeAlarm(alarmIds);
        // Success carries a null payload because acknowledgement has no result to return.
        return Utils.success(null);
    }

    @PostMapping("/alarm/historical/topn")
    public Result<List<AlarmHistory>> queryHistoricalAlarmTopN(@ApiParam(value = "Input Parameter,page information") @RequestBody AlarmHistoryTopNInDto inDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/historical/topn failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/historical/topn");
        }
        // The input DTO goes to the service unchanged, and the result is a plain list of
        // AlarmHistory models with no paging wrapper.
        List<AlarmHistory> rs = alarmService.queryHistoricalAlarmTopN(inDto);
        return Utils.success(rs);
    }

    /**
     * A single required permission; without an OR list the caller must simply hold the
     * active-alarm read permission.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead"})
    @GetMapping("/alarm/level")
    @ApiOperation(value = "count Alarm by level.")
    @Deprecated
    public Result<Map<String, Long>> countAlarmByLevel() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/level --{}");
        }
        // Deprecated GET form with no filter; the POST overload below limits the same count to the
        // body's network ids.
        Map<String, Long> rs = alarmService.countAlarmByLevel();
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead"})
    @PostMapping("/alarm/level")
    @ApiOperation(value = "Count Alarm by level.")
    public Result<Map<String, Long>> countAlarmByLevel(@ApiParam(value = "Input Parameter") @RequestBody CountAlarmInDto inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/level --{}");
        }
        // Network ids are taken from the body as is; how a null or empty list is treated is left
        // to the service.
        List<String> networkIds= inDto.getNetworkIds();
        Map<String, Long> rs = alarmService.countAlarmByLevel(networkIds);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead"})
    @GetMapping("/alarm/type")
    @ApiOperation(value = "count Alarm by type.")
    @Deprecated
    public Result<Map<String, Long>> countAlarmByType() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/type --{}");
        }
        // Deprecated GET form counting by type with no filter, paired with the POST overload below
        // that takes network ids.
        Map<String, Long> rs = alarmService.countAlarmByType();
        return Utils.success(rs);
    }

    @Deprecated
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead"})
    @PostMapping("/alarm/type")
    @ApiOperation(value = "count Alarm by type.")
    public Result<Map<String, Long>> countAlarmByType(@ApiParam(value = "Input Parameter") @RequestBody CountAlarmInDto inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/type --{}");
        }
        List<String> networkIds= inDto.getNetworkIds();
        // Same shape as the level count: the body's network ids go straight to countAlarmByType.
        Map<String, Long> rs = alarmService.countAlarmByType(networkIds);
        return Utils.success(rs);
    }


    /**
     * The alarmHistory counters mirror the active-alarm ones but require the historical-alarm read
     * permission and call the history count methods.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead"})
    @GetMapping("/alarmHistory/level")
    @ApiOperation(value = "count Alarm by level.")
    @Deprecated
    public Result<Map<String, Long>> countAlarmHistoryByLevel() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/level --{}");
        }
        Map<String, Long> rs = alarmService.countAlarmHistoryByLevel();
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead"})
    @PostMapping("/alarmHistory/level")
    @ApiOperation(value = "count Alarm by level.")
    public Result<Map<String, Long>> countAlarmHistoryByLevel(@ApiParam(value = "Input Parameter") @RequestBody CountAlarmInDto inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarmHistory/level --{}");
        }
        List<String> networkIds= inDto.getNetworkIds();
        // Network ids from the body restrict the historical level count; nothing is checked here
        // before the service call.
        Map<String, Long> rs = alarmService.countAlarmHistoryByLevel(networkIds);
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead"})
    @GetMapping("/alarmHistory/type")
    @ApiOperation(value = "count Alarm by type.")
    @Deprecated
    public Result<Map<String, Long>> countAlarmHistoryByType() throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/type --{}");
        }
        // Deprecated unfiltered historical count by type; the POST form below adds the network id
        // filter.
        Map<String, Long> rs = alarmService.countAlarmHistoryByType();
        return Utils.success(rs);
    }

    @Deprecated
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead"})
    @PostMapping("/alarmHistory/type")
    @ApiOperation(value = "count Alarm by type.")
    public Result<Map<String, Long>> countAlarmHistoryByType(@ApiParam(value = "Input Parameter") @RequestBody CountAlarmInDto inDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarmHistory/type --{}");
        }
        List<String> networkIds= inDto.getNetworkIds();
        // The body's network ids go straight to countAlarmHistoryByType.
        Map<String, Long> rs = alarmService.countAlarmHistoryByType(networkIds);
        return Utils.success(rs);
    }


    /**
     * One lookup serves both active and historical alarms and returns AlarmHistoryDto for either,
     * which is why it accepts any of the three alarm read permissions.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead", "Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @GetMapping("/alarms/{id}")
    @ApiOperation(value = "query AlarmHistory/alarm by id.")
    public Result<AlarmHistoryDto> queryAlarmOrAlarmHistoryById(@ApiParam(value = "alarm id") @Valid @PathVariable("id") @NotNull String id) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("call service /alarms/{id} -{}", id);
        }
        AlarmHistoryDto rs = alarmService.queryAlarmOrAlarmHistoryById(id);
        return Utils.success(rs);
    }


    /**
     * Guarded by dashboard and monitor read permissions rather than alarm ones; holding any one of
     * the six listed is enough.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead", "Dashboard_Analysis_SwitchRead", "Dashboard_Analysis_HostRead",
        "Monitor_ConnectionViewRead", "Monitor_DeviceViewRead", "Monitor_TopologyMapRead"}, logical= Logical.OR)
    @PostMapping("/alarm/count")
    @ApiOperation(value = "count device alarm sum.")
    public Result<List<KeyValueOutDto>> countAlarm(@ApiParam(value = "Input Parameter") @RequestBody AlarmCountInDto inDto,
                                                   BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/count failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/count");
        }
        // The four filter fields are unpacked and passed in order: type, ids, device categories
        // and device run type; the service returns the counts as key/value pairs.
        List<KeyValueOutDto> rs = alarmService.countAlarm(inDto.getType(),inDto.getIds(),inDto.getDeviceCategorys(),inDto.getDeviceRunType());
        return Utils.success(rs);
    }

    @RequiresPermissions(value = {"Alarm&Notification_Alarm_HistoricalAlarmRead", "Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical= Logical.OR)
    @PostMapping("/alarm/event/info")
    public Result<PageOutDto<EventInfo>> listAlarmEventInfo(@ApiParam(value = "Input Parameter,page information") @RequestBody PagesInDto<EventInfoInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /alarm/event/info failed --{}", bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // A missing entity is tolerated. Alarm id, event id and the historical flag then all
        // become null, while the page numbers still come from the wrapper. For example, a body
        // with no entity, pageNo 1 and pageSize 20 calls the service with (null, null, null, 1,
        // 20).
        String alarmId=pagesInDto.getEntity()!=null?pagesInDto.getEntity().getAlarmId():null;
        String evntId=pagesInDto.getEntity()!=null?pagesInDto.getEntity().getEventId():null;
        Boolean isHistorical=pagesInDto.getEntity()!=null?pagesInDto.getEntity().getIsHistorical():null;
        Integer pageNo=pagesInDto.getPageNo();
        Integer pageSize=pagesInDto.getPageSize();
        if (LogPrint.urlRequest) {
            log.info("call service /alarm/event/info");
        }
        // Page number and size are passed as Integers exactly as received, so null values reach
        // the service untouched.
        PageOutDto<EventInfo> rs = alarmService.listAlarmEventInfo(alarmId, evntId, isHistorical,pageNo,pageSize);
        return Utils.success(rs);
    }

}
