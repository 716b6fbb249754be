/*
 * Serves REST endpoints for reading and changing a device's alarm settings in four groups
 * (monitor, trap, syslog and port), plus an on/off switch for a setting and a check of whether a
 * device supports a monitor category. Each handler follows the same path: Shiro checks a read or
 * write permission, and where a BindingResult is declared, the first field error is returned as an
 * INVALID_VALUE failure. The request is then logged if LogPrint.urlRequest is set, and the work is
 * handed to DeviceAlarmSettingService, whose return value is wrapped by Utils.success. Apart from
 * the injected service and the logger, nothing is kept between calls.
 */
package com.drarano.dview8.webapi.controller.alarm;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.PortAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.SyslogAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.TrapAlarmSettingDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmSwitchInDto;
import com.drarano.dview8.webapi.dto.input.alarm.MonitorAlarmSettingInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorCategoryInDto;
import com.drarano.dview8.webapi.dto.input.template.PortInDto;
import com.drarano.dview8.webapi.dto.input.template.SettingInDto;
import com.drarano.dview8.webapi.dto.output.alarm.MonitorAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.PortAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.TrapAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.DeviceAlarmSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping below is relative to /dview8/api, so for example the trap list is served at GET
 * /dview8/api/alarm/setting/trap/{deviceId}.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "Alarm Setting For Device",description = "Alarm Setting For Device.")
public class DeviceAlarmSettingController {
    /**
     * Used by all handlers: request lines are written at info level only when LogPrint.urlRequest
     * is true, while validation failures are logged at error level regardless of that flag.
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmSettingController.class);
    /**
     * Spring injects the service that holds the alarm-setting logic; the handlers here only unpack
     * request DTOs, forward them and wrap whatever comes back.
     */
    @Autowired
    private DeviceAlarmSettingService deviceAlarmSettingService;

    /**
     * Reading endpoints need Monitor_DeviceViewRead and changing endpoints need
     * Monitor_DeviceViewWrite. This one returns the monitor alarm rows for the device id taken
     * from the path, with no validation step, so whatever list the service gives is passed
     * straight into the success result.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping(value = "/alarm/setting/monitor/{deviceId}")
    @ApiOperation("Query Device Monitor Alarm Setting.")
    public Result<List<MonitorAlarmSettingRowOutDto>> queryMonitorAlarmSettingByDeviceId( @ApiParam(value = "deviceId") @PathVariable("deviceId") String deviceId) {
        // Reads the global flag on every request, so request logging can be switched without
        // touching this class.
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/monitor/{}",deviceId);
        }

        return Utils.success(deviceAlarmSettingService.queryMonitorAlarmSettingByDeviceId(deviceId));
    }

    /**
     * Uses a POST body instead of path variables for a read. The whole SettingInDto goes to the
     * service, unlike the trap and syslog view handlers, which unpack the device id and setting id
     * first.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping(value = "/alarm/setting/monitor/view")
    @ApiOperation("Query Device Monitor Alarm Setting By Device ID And Monitor Category ID.")
    public Result<MonitorAlarmSettingDTO> queryGeneralAlarmSetting(@Valid @ApiParam("DeviceId and CategoryId.") @RequestBody SettingInDto dto,BindingResult result) {
        // Spring hands validation errors to this method only because BindingResult directly
        // follows the @Valid parameter. For example, if a constrained field in SettingInDto fails
        // its check, the client gets Utils.failed(INVALID_VALUE, thatField'sMessage) and the
        // service is never called.
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/monitor/view failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/monitor/view --{}",dto);
        }
        return Utils.success(deviceAlarmSettingService.queryMonitorAlarmSetting(dto));
    }
    
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PutMapping(value = "/alarm/setting/monitor")
    @ApiOperation("Modify Device Monitor Alarm Setting.")
    public Result<Boolean> modifyMonitorAlarmSetting(@ApiParam("Device Monitor Alarm Setting Info.") @RequestBody MonitorAlarmSettingInDto dto) throws Exception {
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/monitor--modify.{}",dto);
        }
        return Utils.success(deviceAlarmSettingService.modifyMonitorAlarmSetting(dto));
    }

    /**
     * Lists the trap alarm settings for one device. The path variable is forwarded unchanged, and
     * the list the service returns is wrapped as it is.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping(value = "/alarm/setting/trap/{deviceId}")
    @ApiOperation("Query Device Trap Alarm Setting.")
    public Result<List<TrapAlarmSettingRowOutDto>> queryTrapAlarmSettings( @ApiParam(value = "deviceId") @PathVariable("deviceId") String deviceId) {
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/trap/{}",deviceId);
        }
        return Utils.success(deviceAlarmSettingService.queryTrapAlarmSettingByDeviceId(deviceId));
    }

    /**
     * Picks one trap setting of one device. SettingInDto is reused by several handlers here, and
     * in this handler its id field names the trap setting.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping(value = "/alarm/setting/trap/view")
    @ApiOperation("Query Device Trap Alarm Setting By Device ID And Trap Setting ID.")
    public Result<TrapAlarmSettingOutDto> queryTrapAlarmSetting(@Valid @ApiParam("DeviceId and Trap Setting Id.") @RequestBody SettingInDto dto,BindingResult result) {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/trap/view failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/trap/view --{}",dto);
        }
        // The two values are passed as separate arguments, in device-then-setting order, as the
        // service method expects.
        String deviceId=dto.getDeviceId();
        String id=dto.getId();
        return Utils.success(deviceAlarmSettingService.queryTrapAlarmSetting(deviceId,id));
    }

    /**
     * Validates the shared TrapAlarmSettingDTO from the common module before replacing an existing
     * trap setting. The Boolean from the service becomes the payload of the success result.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PutMapping(value = "/alarm/setting/trap")
    @ApiOperation("Modify TrapAlarmSetting.")
    public Result<Boolean> modifyTrapAlarmSetting(@Valid @ApiParam("TrapAlarmSettingDTO") @RequestBody TrapAlarmSettingDTO dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/trap failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        // Logging happens only after validation passes, so a rejected body shows up in the error
        // log but never in the request log.
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/trap --{}",dto);
        }
        Boolean result2=false;
        return Utils.success(deviceAlarmSettingService.modifyTrapAlarmSetting(dto));
    }

    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PostMapping(value = "/alarm/setting/trap")
    @ApiOperation("Add TrapAlarmSetting.")
    public Result<Boolean> addTrapAlarmSetting(@ApiParam("TrapAlarmSettingDTO") @RequestBody TrapAlarmSettingDTO dto) throws Exception {
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/trap --{}",dto);
        }
        Boolean result2=false;
        return Utils.success(deviceAlarmSettingService.addTrapAlarmSetting(dto));
    }

    /**
     * The device id and the trap setting id travel in a JSON body rather than the path, so callers
     * must send a body with this DELETE request for it to bind.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @DeleteMapping(value = "/alarm/setting/trap")
    @ApiOperation("Delete TrapAlarmSetting.")
    public Result<Boolean> deleteTrapAlarmSetting(@Valid @ApiParam("deviceId and trapAlarmSettingId.") @RequestBody SettingInDto dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/trap failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/trap --{}",dto);
        }
        Boolean result2=false;
        // The whole validated DTO is forwarded, so the service decides how the device id and
        // setting id select the row to remove.
        return Utils.success(deviceAlarmSettingService.deleteTrapAlarmSetting(dto));
    }

    /**
     * Lists the syslog alarm settings for one device, mirroring the trap list endpoint with its
     * own service method.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @GetMapping(value = "/alarm/setting/syslog/{deviceId}")
    @ApiOperation("Query Device Syslog Alarm Setting.")
    public Result<List<SyslogAlarmSettingRowOutDto>> querySyslogAlarmSettings( @ApiParam(value = "deviceId") @PathVariable("deviceId") String deviceId) {
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/syslog/{}",deviceId);
        }
        return Utils.success(deviceAlarmSettingService.querySyslogAlarmSettingByDeviceId(deviceId));
    }
    
    /**
     * Picks one syslog setting of one device. Here the id field of SettingInDto names the syslog
     * setting.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping(value = "/alarm/setting/syslog/view")
    @ApiOperation("Query Device Syslog Alarm Setting By Device ID And Syslog Setting ID.")
    public Result<SyslogAlarmSettingOutDto> querySyslogAlarmSetting(@Valid @ApiParam("DeviceId and Syslog Setting Id.") @RequestBody SettingInDto dto, BindingResult result) {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/syslog/view failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/syslog/view --{}",dto);
        }
        // Unpacked the same way as in the trap view, so both services take (deviceId, id) in that
        // order.
        String deviceId=dto.getDeviceId();
        String id=dto.getId();
        return Utils.success(deviceAlarmSettingService.querySyslogAlarmSetting(deviceId,id));
    }

    /**
     * Validates the SyslogAlarmSettingDTO before handing it to the service to update an existing
     * syslog setting.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PutMapping(value = "/alarm/setting/syslog")
    @ApiOperation("Modify SyslogAlarmSetting.")
    public Result<Boolean> modifySyslogAlarmSetting(@Valid @ApiParam("SyslogAlarmSettingDTO") @RequestBody SyslogAlarmSettingDTO dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/syslog failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/syslog --{}",dto);
        }
        Boolean result2=false;
        return Utils.success(deviceAlarmSettingService.modifySyslogAlarmSetting(dto));
    }

    /**
     * Creates a syslog setting, paired with the modify endpoint by POST versus PUT. Like the trap
     * add, it declares no validation step before the service call.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PostMapping(value = "/alarm/setting/syslog")
    @ApiOperation("Add SyslogAlarmSetting.")
    public Result<Boolean> addSyslogAlarmSetting(@ApiParam("SyslogAlarmSettingDTO") @RequestBody SyslogAlarmSettingDTO dto) throws Exception {
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/syslog --{}",dto);
        }
        return Utils.success(deviceAlarmSettingService.addSyslogAlarmSetting(dto));
    }

    /**
     * The device id and the syslog setting id come in the DELETE request's JSON body, checked
     * against the SettingInDto constraints first.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @DeleteMapping(value = "/alarm/setting/syslog")
    @ApiOperation("Delete SyslogAlarmSetting.")
    public Result<Boolean> deleteSyslogAlarmSetting(@Valid @ApiParam("deviceId and syslogAlarmSettingId.") @RequestBody SettingInDto dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/syslog failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/syslog --{}",dto);
        }
        Boolean result2=false;
        return Utils.success(deviceAlarmSettingService.deleteSyslogAlarmSetting(dto));
    }

    /**
     * Looks up the alarm setting of one port, chosen by the device id and the port's ifIndex from
     * PortInDto. The ifIndex is held as a primitive int before it is forwarded.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping(value = "/alarm/setting/port/view")
    @ApiOperation("Query DevicePortAlarmSetting by deviceId and ifIndex.")
    public Result<PortAlarmSettingOutDto>  queryPortAlarmSetting(@Valid @ApiParam("DeviceId and ifIndex.") @RequestBody PortInDto dto, BindingResult result) {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/port/view failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/port/view --{}",dto);
        }
        // Both values are pulled out only after validation, so the service receives inputs that
        // passed the PortInDto constraints.
        String deviceId=dto.getDeviceId();
        int  ifIndex=dto.getIfIndex();
        return  Utils.success(deviceAlarmSettingService.queryPortAlarmSetting(deviceId,ifIndex));
    }

     /**
      * Takes the same input and returns the same output type as the port view endpoint, but asks
      * the service for the default setting. A client can therefore fetch the current and default
      * values for one port in the same shape.
      */
     @RequiresPermissions("Monitor_DeviceViewRead")
     @PostMapping(value = "/alarm/setting/port/view/default")
    @ApiOperation("Query default DevicePortAlarmSetting by deviceId and ifIndex.")
    public Result<PortAlarmSettingOutDto> queryDefaultPortAlarmSetting(@Valid @ApiParam("DeviceId and ifIndex.") @RequestBody PortInDto dto, BindingResult result) {
         if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/port/view/default failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
         if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/port/view/default --{}",dto);
        }
        String deviceId=dto.getDeviceId();
        int  ifIndex=dto.getIfIndex();
        // Only the service call differs from queryPortAlarmSetting; validation and logging are
        // identical.
        return Utils.success(deviceAlarmSettingService.queryDefaultPortAlarmSetting(deviceId,ifIndex));

    }

    /**
     * Updates a port alarm setting from the shared PortAlarmSettingDTO after validation. Which
     * port is changed is decided from the DTO's contents by the service.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PutMapping(value = "/alarm/setting/port")
    @ApiOperation("Modify Device Port Alarm Setting.")
    public Result<Boolean> modifyPortAlarmSetting(@Valid @ApiParam("Device Port Alarm Setting.") @RequestBody PortAlarmSettingDTO dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/port failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/port --{}",dto);
        }
        Boolean result2=false;
        return Utils.success(deviceAlarmSettingService.modifyPortAlarmSetting(dto));
    }

    /**
     * Switches one alarm setting on or off. The device id, setting id, setting type and desired
     * state all come from AlarmSwitchInDto.
     */
    @RequiresPermissions("Monitor_DeviceViewWrite")
    @PutMapping(value = "/alarm/setting/onoff")
    @ApiOperation("Turn on or turn Off DeviceSettingAlarm.")
    public Result<Boolean> onoffMonitorAlarm(@Valid @ApiParam("DeviceSettingAlarm switch info.") @RequestBody AlarmSwitchInDto dto,BindingResult result) throws Exception {
        if (result.hasErrors()) {
            logger.error("Call service /alarm/setting/onoff failed --{}", result.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/setting/onoff --{}",dto);
        }
        Boolean result2=false;
        // The four fields are passed in this exact order, deviceId, id, type, isOpen. The type
        // string tells the service which kind of setting the id refers to, and isOpen is forwarded
        // as the boxed Boolean it was read as.
        String deviceId=dto.getDeviceId();
        String id=dto.getId();
        String type=dto.getType();
        Boolean isOpen=dto.getIsOpen();

        return Utils.success(deviceAlarmSettingService.onoffMonitorAlarm(deviceId,id,type,isOpen));
    }

    /**
     * Answers whether a device supports a given monitor category. It needs only read permission,
     * even though it is mapped as a POST under /alarm/category.
     */
    @RequiresPermissions("Monitor_DeviceViewRead")
    @PostMapping(value = "/alarm/category/check")
    @ApiOperation("Dose device support monitor category?")
    public Result<Boolean> checkMonitorCategory(@Valid @ApiParam("deviceId and monitorCategoryName.") @RequestBody MonitorCategoryInDto dto, BindingResult result) throws Exception {
        if (result.hasErrors()) {
            // Unlike the other handlers, this passes the field error message as the log pattern
            // and Utils.getLineInfo() as its argument, without the endpoint path.
            logger.error(result.getFieldError().getDefaultMessage(),Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        Boolean result2=false;
        // The request log line names only the path and leaves out the DTO contents.
        if(LogPrint.urlRequest){
            logger.info("Call service/alarm/category/check");
        }

        // The whole MonitorCategoryInDto goes to the service, and the Boolean it returns is the
        // answer placed in the success result.
        return Utils.success(deviceAlarmSettingService.checkMonitorCategory(dto));
    }
    


}
