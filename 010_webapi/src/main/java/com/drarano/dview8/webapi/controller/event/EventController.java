/*
 * Serves the event queries under /dview8/api: paged history events, paged alarm events (all, per
 * device, or per link), a paged event list, and counts of events. Each POST handler runs the same
 * steps in order. It first returns an INVALID_VALUE failure if body binding reported errors. It
 * then writes a trace line when LogPrint.urlRequest is set, and finally hands the body to
 * EventService. The history handler passes on the service's Result unchanged, while every other
 * handler wraps the service output with Utils.success. Shiro permission annotations guard the
 * three alarm handlers; the other handlers carry none here.
 */
package com.drarano.dview8.webapi.controller.event;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.EventInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.input.event.NoAlarmInDto;
import com.drarano.dview8.webapi.dto.input.event.NoLinkAlarmInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.AlarmOutDto;
import com.drarano.dview8.webapi.dto.output.event.EventOutDto;
import com.drarano.dview8.webapi.service.event.EventService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * event Restful API.
 *
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = {"Event"},description = "Event Restful API.")
public class EventController {
    // Both loggers are created for the same class, so log and LOG write to the same logger; only
    // the history handler uses LOG.
    private static final Logger log = LoggerFactory.getLogger(EventController.class);
    private static final Logger LOG = LoggerFactory.getLogger(EventController.class);

    // Spring injects the service; the handlers hold no query logic and only delegate to it.
    @Autowired
    private EventService eventService;

    // With @Valid on the body, validation failures are collected into the BindingResult that
    // directly follows the parameter, instead of being thrown before the method runs.
    @PostMapping(value = "/history_events")
    @ApiOperation("Query event information by paging.")
    public Result<Map<String, Object>> listHistoryEventsByPage(@Valid @ApiParam("Input item, including the device Id, template Ids, page information and so on. ")
                                                                   @RequestBody PagesInDto<EventInDto> input, BindingResult bindingResult) throws Exception {

        //1.Check input.
        if (bindingResult.hasErrors()) {
            // Only the first field error is used, so a body with several invalid fields gets back
            // a single message, and the same text is both logged and returned.
            LOG.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

		// LogPrint.urlRequest is a static flag read on each request; when it is false, no trace
		// line is written and the call goes straight to the service.
		if(LogPrint.urlRequest) {
			log.info("Call service/history_events ");
		}
        //2.Call the service.
        Result<Map<String, Object>> rs = eventService.listHistoryEventsByPage(input);

        // Returned as built by the service, which makes its own Result, unlike the other handlers,
        // which wrap a plain page with Utils.success.
        return rs;
    }
    
    // Logical.OR lets a caller in if they hold either the active-alarm read permission or the
    // device-view read permission.
    @RequiresPermissions(value = {"Alarm&Notification_Alarm_ActiveAlarmRead", "Monitor_DeviceViewRead"}, logical = Logical.OR)
    @PostMapping(value="/event/alarm")
    @ApiOperation("query alarm event by paging.")
    public  Result<PageOutDto<AlarmOutDto>> listEvents(@ApiParam("Input Parameter,alarm id name page information.")
                                                               @RequestBody PagesInDto<String> pagesInDto, BindingResult bindingResult)throws Exception{
        //1.check input.
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        
		if(LogPrint.urlRequest) {
			log.info("Call service/event/alarm ");
		}
        //2.Call the service.
        PageOutDto<AlarmOutDto> rs = eventService.listEvents(pagesInDto);

        // Utils.success wraps the page in the common Result envelope.
        return Utils.success(rs);
    }
    

    // Requires only the device-view read permission, unlike /event/alarm, which also accepts the
    // alarm permission.
    @RequiresPermissions(value = "Monitor_DeviceViewRead")
    @PostMapping(value="/event/noAlarm")
    @ApiOperation("query no alarm event .")
    public  Result<PageOutDto<AlarmOutDto>> queryNoAlarmByDevice(@ApiParam("query no alarm event Parameter .")
    @RequestBody PagesInDto<NoAlarmInDto> pagesInDto,BindingResult bindingResult) throws Exception{
        //1.check input.
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

		if(LogPrint.urlRequest) {
			log.info("Call service/event/noAlarm .");
		}
        //2.Call the service.
        PageOutDto<AlarmOutDto> rs = eventService.queryNoAlarmByDevice(pagesInDto);

        return Utils.success(rs);
    }
        // Same flow as /event/noAlarm; only the body type (NoLinkAlarmInDto) and the service
        // method differ.
        @RequiresPermissions(value = "Monitor_DeviceViewRead")
    @PostMapping(value="/event/link/noAlarm")
    @ApiOperation("query no alarm link event .")
    public  Result<PageOutDto<AlarmOutDto>> queryNoLinkAlarmByDevice(@ApiParam("query no alarm link event Parameter .")
                                                                         @RequestBody PagesInDto<NoLinkAlarmInDto> pagesInDto, BindingResult bindingResult) throws Exception{
        //1.check input.
        if(bindingResult.hasErrors()){
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

		if(LogPrint.urlRequest) {
			log.info("Call service/event/link/noAlarm .");
		}
        //2.Call the service.
        PageOutDto<AlarmOutDto> rs = eventService.queryNoLinkAlarmByDevice(pagesInDto);

        return Utils.success(rs);
    }


    // No @RequiresPermissions sits on this handler, so no Shiro permission check is declared for
    // it here.
    @PostMapping(value = "/event/page")
    @ApiOperation("query event list .")
    public Result<PageOutDto<EventOutDto>> queryEventByPage(@ApiParam("query no alarm event Parameter .")
                                                    @RequestBody PagesInDto<ActiveEventInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        //1.check input.
        if (bindingResult.hasErrors()) {
            log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }

		if(LogPrint.urlRequest) {
			log.info("Call service/event/page .");
		}
        //2.Call the service.
        PageOutDto<EventOutDto> rs = eventService.queryEventByPage(pagesInDto);

        return Utils.success(rs);
    }

    // A GET with no body, so there is no binding check; only the optional trace and the service
    // call run.
    @GetMapping(value = "/event/countLevel")
    @ApiOperation("count event Level .")
    public Result<Map<String, Long>> countEventLevel() throws Exception {

		if(LogPrint.urlRequest) {
			log.info("Call service/event/countLevel .");
		}
        // The map, with String keys and Long counts, is built entirely by the service and is
        // returned inside a success Result.
        Map<String,Long> rs = eventService.countEventLevel();

        return Utils.success(rs);
    }


}
