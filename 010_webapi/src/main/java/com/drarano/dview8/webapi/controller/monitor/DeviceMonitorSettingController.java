/*
 * Serves per-device monitor settings under /dview8/api/v2/monitor/setting: reading a device's
 * general settings, changing them, and turning a monitor category, a port or a port's admin status
 * on or off, singly or in batch. Reads need Monitor_DeviceViewRead and writes need
 * Monitor_DeviceViewWrite. Each handler optionally logs the request, unpacks the body into the
 * arguments DeviceMonitorSettingService expects, and wraps the service result in a Result.
 * Handlers that declare a BindingResult answer an invalid body with an INVALID_VALUE failure;
 * those with @Valid but no BindingResult let Spring reject an invalid body before they run.
 */
package com.drarano.dview8.webapi.controller.monitor;

import static com.drarano.dview8.common.core.exception.DViewError.ErrorTag.INVALID_VALUE;
import static com.drarano.dview8.common.core.exception.DViewError.ErrorTag.SYSTEM_TIPS;
import static com.drarano.dview8.common.utils.Utils.failed;
import static com.drarano.dview8.common.utils.Utils.success;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.monitor.GeneralMonitorSettingV2DTO;
import com.drarano.dview8.webapi.dto.input.template.InstanceInDto;
import com.drarano.dview8.webapi.dto.input.template.PortEnableInDto;
import com.drarano.dview8.webapi.service.monitor.DeviceMonitorSettingService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Monitor Setting For Device", description = "Monitor Setting For Device.")
public class DeviceMonitorSettingController {
    private static final Logger log = LoggerFactory.getLogger(DeviceMonitorSettingController.class);
    @Autowired
    private DeviceMonitorSettingService deviceMonitorSettingService;

    /**
     * Query Device General Monitor Setting.
     *
     * @param deviceId device id
     * @return GeneralMonitorSettingV2DTO list
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceViewRead")
    @GetMapping("/v2/monitor/setting/general/{deviceId}")
    @ApiOperation(value = "Query Device General Monitor Setting.")
    public Result<List<GeneralMonitorSettingV2DTO>> queryGeneralMonitorSettingByDeviceId(
            @ApiParam(value = "deviceId") @PathVariable("deviceId") String deviceId) throws Exception {
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/general/{}", deviceId);
        }
        List<GeneralMonitorSettingV2DTO> rs = new ArrayList<>();

        // The path variable goes to the service unchanged, and any lookup or not-found handling
        // happens there.
        rs = deviceMonitorSettingService.queryGeneralMonitorSettingByDeviceId(deviceId);

        return success(rs);
    }

    /**
     * Query Device General Monitor Setting.
     *
     * @param input device and categoryId
     * @return GeneralMonitorSettingV2DTO
     * @throws Exception
     */
    @Deprecated
    @RequiresPermissions(value = "Monitor_DeviceViewRead")
    @PostMapping("/v2/monitor/setting/general/view")
    @ApiOperation(value = "Query Device General Monitor Setting By Device ID And Category ID.")
    public Result<GeneralMonitorSettingV2DTO> queryGeneralMonitorSetting(
            @Valid @ApiParam(value = "DeviceId and TemplateId.") @RequestBody InstanceInDto input,
            BindingResult bindingResult) throws Exception {
        // On validation failure, the message is logged at info level and only when
        // LogPrint.urlRequest is set, whereas DeviceGroupController always logs such failures as
        // errors.
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/v2/monitor/setting/general/view failed --{}",
                        bindingResult.getFieldError().getDefaultMessage());
            }
            // Only the first field error's default message is returned to the client.
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/general/view --{}", input);
        }

        String deviceId = input.getDeviceId();
        // The body's templateId is passed as the category id, so a client selects the category by
        // filling templateId.
        String categoryId = input.getTemplateId();
        GeneralMonitorSettingV2DTO rs = deviceMonitorSettingService.queryGeneralMonitorSetting(deviceId, categoryId);

        return success(rs);
    }

    /**
    * Modify Device General Monitor Setting.
    *
    * @param input setting info
    * @return Modify Device General Monitor Setting
    * @throws Exception
    */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping("/v2/monitor/setting/general")
    @ApiOperation(value = "Modify Device General Monitor Setting.")
    public Result<Boolean> modifyGeneralMonitorSetting (
            @Valid @ApiParam(value = "Device General Monitor Setting Info.")
            @RequestBody GeneralMonitorSettingV2DTO input) throws Exception {
        // print log
        if (LogPrint.urlRequest) {
            // Unlike the other handlers, only the call is logged here, not the body.
            log.info("Call service/v2/monitor/setting/general");
        }
        // With @Valid but no BindingResult parameter, a body that fails validation makes Spring
        // throw before this method runs; the service's Boolean is returned as a success even when
        // it is false.
        Boolean rs = deviceMonitorSettingService.modifyGeneralMonitorSetting(input);
        return success(rs);
    }
    /**
    * Turn On Or Turn Off Devcie Monitor Setting.
    *
    * @param input device and categoryId and switch info
    * @return Update Devcie Monitor Setting
    * @throws Exception
    */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping("/v2/monitor/setting/onoff")
    @ApiOperation(value = "Turn On Or Turn Off Devcie Monitor Setting.")
    public Result<Boolean> onoffMonitor(
            @Valid @ApiParam(value = "Device Monitor Setting Switch Info.")
            @RequestBody GeneralMonitorSettingV2DTO input) throws Exception {
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/onoff --{}", input);
        }
        Boolean rs = false;
        // All three switch arguments are read from GeneralMonitorSettingV2DTO, reused here as a
        // switch request; isOpen is passed through even when null, and Spring rejects an invalid
        // body as in modifyGeneralMonitorSetting.
        String deviceId = input.getDeviceId();
        String categoryId = input.getCategoryId();
        Boolean isOpen = input.getIsOpen();
        // The outcome is wrapped as a success either way, so a false result reaches the client as
        // a successful Result with data false.
        rs = deviceMonitorSettingService.onoffMonitor(deviceId, categoryId, isOpen);
        return success(rs);
    }
    /**
    * Turn On Or Turn Off Devcie Port Setting.
    *
    * @param input device and ifIndex and switch info
    * @param bindingResult status
    * @return Update Devcie Port Setting
    * @throws Exception
    */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping("/v2/monitor/setting/onoff/port")
    @ApiOperation(value = "Turn On Or Turn Off Devcie Port Setting.")
    public Result<Boolean> onoffPort(
            @Valid @ApiParam(value = "Device Port Setting Switch Info.")
            @RequestBody PortEnableInDto input, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/v2/monitor/setting/onoff/port failed --{}",
                        bindingResult.getFieldError().getDefaultMessage());
            }
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/onoff/port --{}", input);
        }
        Boolean rs = false;
        String deviceId = input.getDeviceId();
        // ifIndex selects the port on the device, and isOpen gives its desired state.
        int ifIndex = input.getIfIndex();
        Boolean isOpen = input.getIsOpen();
        // As with onoffMonitor, a false from the service is still sent inside a success Result.
        rs = deviceMonitorSettingService.onoffPort(deviceId, ifIndex, isOpen);
        return success(rs);
    }

    /**
     * Sets a port's admin status through onoffAdminStatus; validation and logging follow
     * onoffPort, but a null isOpen is treated as off and a false service result becomes a
     * SYSTEM_TIPS failure.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping("/v2/monitor/setting/onoff/adminStatus")
    @ApiOperation(value = "Turn On Or Turn Off adminStatus.")
    public Result<Boolean> onoffAdminStatus(
            @Valid @ApiParam(value = "Device Port Setting Switch Info.")
            @RequestBody PortEnableInDto input, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/v2/monitor/setting/onoff/adminStatus failed --{}",
                        bindingResult.getFieldError().getDefaultMessage());
            }
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/onoff/adminStatus --{}", input);
        }
        Boolean rs = false;
        String deviceId = input.getDeviceId();
        int ifIndex = input.getIfIndex();
        Boolean isOpen = input.getIsOpen();

        // A missing isOpen means turn the admin status off; for example, a body with deviceId and
        // ifIndex but no isOpen sends false to the service.
        if (isOpen==null){
            isOpen=false;
        }

        rs = deviceMonitorSettingService.onoffAdminStatus(deviceId, ifIndex, isOpen);
        // Unlike onoffPort, this handler reports a false from the service as a failure Result.
        if (rs) {
            return success(rs);
        } else {
            return failed(SYSTEM_TIPS, SYSTEM_TIPS.getTagValue(), false);
        }
    }

    /**
     * Turn On Or Turn Off switches in batch.
     *
     * @param input device and switch info
     * @param bindingResult status
     * @return Update Devcie Monitor Setting
     * @throws Exception
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping("/v2/monitor/setting/onoff/batch")
    @ApiOperation(value = "Turn On Or Turn Off switchs.")
    public Result<Boolean> batchSwitch(
            @Valid @ApiParam(value = "Device Setting Switch Info.")
            @RequestBody PortEnableInDto input, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            if (LogPrint.urlRequest) {
                log.info("Call service/v2/monitor/setting/onoff/batch failed --{}",
                        bindingResult.getFieldError().getDefaultMessage());
            }
            return failed(INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        // print log
        if (LogPrint.urlRequest) {
            log.info("Call service/v2/monitor/setting/onoff/batch --{}", input);
        }

        // The whole PortEnableInDto goes to the service, which decides which switches the batch
        // changes; a false result becomes a SYSTEM_TIPS failure with data false.
        Boolean rs = deviceMonitorSettingService.batchSwitch(input);
        if (rs) {
            return success(rs);
        } else {
            return failed(SYSTEM_TIPS, SYSTEM_TIPS.getTagValue(), false);
        }
    }
}
