/*
 * Manages sFlow alert settings and sFlow alarms under /dview8/api/sflow. Alert settings can be
 * created, updated, deleted and paged; alarms can be added, paged, exported, counted for a list of
 * network ids and shown in detail. Each handler forwards its input to SflowAlarmService and
 * returns the service's Result. Creating alert settings is serialised through a lock that the
 * controller holds. The alert page and alarm detail handlers check bean validation through a
 * BindingResult and answer with an INVALID_VALUE failure instead of calling the service.
 */
package com.drarano.dview8.webapi.controller.sflow;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.sflow.SflowAlertDTO;
import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.model.sflow.SflowAlerts;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlarmInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlertInDto;
import com.drarano.dview8.webapi.dto.output.sflow.SflowAlarmDetailOutDto;
import com.drarano.dview8.webapi.service.sflow.SflowAlarmService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "sflow alarm", description = "sflow alarm")
public class SflowAlarmController {
    private static final Logger log = LoggerFactory.getLogger(SflowAlarmController.class);
    @Autowired
    private SflowAlarmService sflowAlarmService;
    /**
     * One lock per controller instance; a Spring controller is a singleton by default, so this
     * lock makes concurrent create-alert requests handled by it run their service calls one after
     * another.
     */
    private Lock lock = new ReentrantLock();
    @PostMapping("/sflow/alert")
    @ApiOperation(value = "Create sflow alert setting")
    public Result<Void> addSflowAlert( @ApiParam(value = "sflowAlert  information.")
                                          @RequestBody SflowAlerts inputs) throws Exception {

        List<SflowAlertDTO> sflowAlertDTOS = inputs.getSflowAlertDTOS();
        Result<Void> rs = null;

        // If the timed attempt fails, lock() below waits with no time limit, so the service call
        // always runs while holding the lock. isGetLock is set to true on that path, so the
        // finally block always releases the lock, including when the service throws.
        boolean isGetLock = lock.tryLock(5L, TimeUnit.SECONDS);//尝试获取锁,[阻塞]5s后获取不到锁就继续等待
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }

        try {
            rs = sflowAlarmService.addSflowAlert(sflowAlertDTOS);
        } finally {
            if (isGetLock) {
                lock.unlock();
            }
        }
        log.info(" create sflowAlert end, result--{}", rs);
        return rs;
    }


    /**
     * Unlike creation, this update path does not take the controller lock before calling the
     * service.
     */
    @PutMapping("/sflow/alert")
    @ApiOperation(value = "Update sflow alert.")
    public Result<Void> updateSflowAlert( @ApiParam(value = "protocol addresses informations.") @RequestBody
                                                        SflowAlerts inputs) throws Exception {
        List<SflowAlertDTO> sflowAlertDTOS = inputs.getSflowAlertDTOS();
        Result<Void> rs = null;

        rs = sflowAlarmService.updateSflowAlert(sflowAlertDTOS);
        log.info("update sflowAlert, result--{}", inputs);
        return rs;
    }


    @DeleteMapping("/sflow/alert")
    @ApiOperation(value = "Delete sflow alert.")
    public Result<Void> removeSflowAlertes(@ApiParam(value = "sflow alert ids.") @RequestBody List<String> sflowAlertIds) throws Exception {
        // The body is a bare JSON array of alert ids, passed to the service as given; several ids
        // can be removed in one call.
        Result<Void> result = sflowAlarmService.removeSflowAlert(sflowAlertIds);
        log.info("REST-API: Remove sflow alert end!");
        return result;
    }

    @PostMapping("/sflow/alert_page")
    public Result<Map<String,Object>> querySflowAlertByPage(@Valid @RequestBody @ApiParam("input param")
                                                     PagesInDto<SflowAlertInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        Result<Map<String,Object>> rs = sflowAlarmService.querySflowAlertByPage(pagesInDto);
        log.debug("show sflow alert by page ,result={}",rs);
        return rs;
    }

    /**
     * Takes a single SflowAlarm rather than a list of alert settings, and passes it to the service
     * without validation.
     */
    @PostMapping(value = "/sflow/alarm")
    @Deprecated
    public Result<Void> addSflowAlarm(@ApiParam(value = "sflow alarm information.")
                                          @RequestBody SflowAlarm sflowAlarm) throws Exception {
        Result<Void> rs  = sflowAlarmService.addSflowAlarm(sflowAlarm);
        log.info(" create sflow alarm end, result--{}", rs);
        return rs;
    }

    /**
     * Logical.OR lets a caller holding either the alarm-read or the dashboard permission page
     * alarms. With no BindingResult, a body failing validation is rejected by Spring before this
     * method runs.
     */
    @RequiresPermissions( value = {"Alarm&Notification_Alarm_SFlowAlarmRead","Dashboard_Analysis_SFlowRead"}, logical = Logical.OR )
    @PostMapping(value = "/sflow/alarm_page")
    public Result<Map<String, Object>> querySflowAlarmByPage(@Valid @RequestBody @ApiParam("input param")
                                                               PagesInDto<SflowAlarmInDto> pagesInDto) throws Exception

    {
        Result<Map<String, Object>> rs = sflowAlarmService.querySflowAlarmByPage(pagesInDto);
        log.debug("show sflow alarm by page ,result={}",rs);
        return rs;
    }

    /**
     * The alarm export requires only the alarm-read permission; the service writes its output
     * through the servlet response, so nothing is returned.
     */
    @RequiresPermissions("Alarm&Notification_Alarm_SFlowAlarmRead")
    @PostMapping("/sflow/sflowAlarm/export")
    @ApiOperation(value = "table export")
    public void SflowAlarmDataExport(@RequestBody SflowAlarmInDto input, HttpServletResponse response) throws Exception {

        sflowAlarmService.exportSflowAlarm(input, response);
    }


    /**
     * The body is a JSON array of network id strings, and the service returns a map from String
     * keys to Long counts.
     */
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_SFlowAlarmRead","Dashboard_Analysis_SFlowRead"}, logical = Logical.OR )
    @PostMapping(value = "/sflow/alarm_count")
    public Result<Map<String, Long>> querySflowAlarmConutByLevel(@RequestBody @ApiParam("input param")
                                                                     List<String> networkIds) throws Exception
    {
        Result<Map<String, Long>> rs = sflowAlarmService.querySflowAlarmConutByLevel(networkIds);
        log.debug("show sflow alarm count ,result={}",rs);
        return rs;
    }

    @PostMapping("/sflow/alarm/detail")
    @ApiOperation(value = "Show sflow alarm detail.")
    public Result<SflowAlarmDetailOutDto> queryAlarmDetail(@Valid @RequestBody @ApiParam(value = "sflow alarm Id.")
                                                               PagesInDto<String> pagesInDto,BindingResult bindingResult) throws Exception {
        // The same validation handling as the alert page: the service is called only when the
        // PagesInDto<String> body passes bean validation.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        Result<SflowAlarmDetailOutDto> rs = sflowAlarmService.queryAlarmDetail(pagesInDto);
        log.debug("show sflow alarm detail ,result={}",rs);
        return rs;
    }


}
