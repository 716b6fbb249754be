/*
 * Serves syslog events under /dview8/api: a paged query that returns a Result, and an export that
 * writes straight into the HTTP response. Both handlers require the SysLogRead permission, take
 * the same ActiveEventInDto paging body and delegate to SyslogEventService. Only the query handler
 * checks binding errors and writes the optional trace line before delegating.
 */
package com.drarano.dview8.webapi.controller.event;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.SyslogEventOutDto;
import com.drarano.dview8.webapi.service.event.SyslogEventService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Syslog event Restful API.
 *
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = {"Syslog Event"},description = "Syslog Event Restful API")
public class SyslogEventController {
	private static final Logger log = LoggerFactory.getLogger(SyslogEventController.class);

	// Spring injects the service; both handlers forward the body to it unchanged.
	@Autowired
	private SyslogEventService sysLogService;

	// Callers without the SysLogRead permission are refused by Shiro before the method runs.
	@RequiresPermissions("Alarm&Notification_Trap&SysLog_SysLogRead")
	@PostMapping(value = "/syslog/event")
	@ApiOperation("Query event information by paging.")
	public Result<PageOutDto<SyslogEventOutDto>> listSyslogEventsByPage(@Valid @ApiParam("Query condition.")
	@RequestBody PagesInDto<ActiveEventInDto> input, BindingResult bindingResult) throws Exception {

		//1.Check input.
		if (bindingResult.hasErrors()) {
			// The first field error's message is both logged and returned with INVALID_VALUE, and
			// the service is not called.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}

		// The trace line is written only while the static LogPrint.urlRequest flag is on.
		if (LogPrint.urlRequest) {
			log.info("Call service/syslog/event ");
		}
		//2.Call the service.
		PageOutDto<SyslogEventOutDto> rs = sysLogService.listSyslogEventsByPage(input);

		return Utils.success(rs);
	}

	// Returns void because the service writes the export output to the response itself;
	// bindingResult is never read in this handler.
	@RequiresPermissions("Alarm&Notification_Trap&SysLog_SysLogRead")
	@PostMapping(value = "/syslog/event/export")
	@ApiOperation(value = "table export")
	public void syslogEventsDataExport(@RequestBody PagesInDto<ActiveEventInDto> input, HttpServletResponse response, BindingResult bindingResult)
			throws Exception {
		// Delegates with no binding check or trace line, so whatever body was bound goes to the
		// service as is.
		sysLogService.exportSyslogEventDatas(input, response);
	}
}
