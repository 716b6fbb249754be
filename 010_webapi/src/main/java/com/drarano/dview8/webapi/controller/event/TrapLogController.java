/*
 * Trap event endpoints under /dview8/api: a paged trap log query, an export written to the HTTP
 * response, and a lookup of the TrapOIDItemDTO for one trap event by id. All three handlers
 * require the TrapLogRead permission and delegate to TrapLogService. Only the paged query
 * validates its body and returns INVALID_VALUE on binding errors. The lookup logs every call,
 * while the paged query logs only when LogPrint.urlRequest is on.
 */
package com.drarano.dview8.webapi.controller.event;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.TrapLogOutDto;
import com.drarano.dview8.webapi.service.event.TrapLogService;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * trap event Restful API.
 *
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = {"Trap Event"},description = "Trap Event Restful API.")
public class TrapLogController {
	private static final Logger log = LoggerFactory.getLogger(TrapLogController.class);

	// Spring injects the service that backs all three handlers.
	@Autowired
	private TrapLogService trapService;

	// Shiro refuses callers lacking TrapLogRead before the method body runs.
	@RequiresPermissions("Alarm&Notification_Trap&SysLog_TrapLogRead")
	@PostMapping(value = "/trap/event")
	@ApiOperation("Query event information by paging.")
	public Result<PageOutDto<TrapLogOutDto>> listTrapLogsByPage(@Valid @ApiParam("Input item . ")
	@RequestBody PagesInDto<ActiveEventInDto> input, BindingResult bindingResult) throws Exception {

		//1.Check input.
		if (bindingResult.hasErrors()) {
			// Only the first field error is reported; the service is skipped and a failed Result
			// carrying that message is returned.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}

		// The trace line depends on the static LogPrint.urlRequest flag, read per request.
		if (LogPrint.urlRequest) {
			log.info("Call service/trap/event ");
		}
		//2.Call the service.
		PageOutDto<TrapLogOutDto> rs = trapService.listTrapLogsByPage(input);

		return Utils.success(rs);
	}

	// The export takes no BindingResult, so there is no input check; the body goes straight to the
	// service.
	@RequiresPermissions("Alarm&Notification_Trap&SysLog_TrapLogRead")
	@PostMapping(value = "/trap/trapLog/export")
	@ApiOperation(value = "table export")
	public void trapLogDataExport(@RequestBody PagesInDto<ActiveEventInDto> input, HttpServletResponse response)
			throws Exception {
		// The service writes the export into the response; the method returns nothing, so Spring
		// sends no Result envelope.
		trapService.exportTrapLogData(input, response);
	}

	// The id comes from the URL path, e.g. GET /dview8/api/trap_templates/event/abc passes "abc"
	// to the service.
	@RequiresPermissions("Alarm&Notification_Trap&SysLog_TrapLogRead")
	@GetMapping(value = "/trap_templates/event/{id}")
	@ApiOperation("Get trap oid item from trap event.")
	public Result<TrapOIDItemDTO> getFromEvent(@ApiParam("Trap event Id.") @PathVariable("id") String id)
			throws Exception {

		// This line is written on every call, with the id filled into the {} placeholder,
		// regardless of the LogPrint.urlRequest flag.
		log.info("Get trap oid item from trap event ,id={}",id);
		//2.call the service.
		TrapOIDItemDTO rs = null;
		rs = trapService.getFromEvent(id);

		// Whatever the service returns, including null, is wrapped by Utils.success; no separate
		// not-found result is produced here.
		return Utils.success(rs);
	}

}
