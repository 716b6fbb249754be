/*
 * Lists system logs by page and exports them, both through SystemLogService. The permission
 * annotation sits on the class, so Shiro requires System_D-View8Log_SystemLogRead for both
 * endpoints, and any new method added here inherits that check. Exceptions from the service are
 * declared and propagate unhandled.
 */
package com.drarano.dview8.webapi.controller.log;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.SystemLogDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.SystemLogOutDto;
import com.drarano.dview8.webapi.service.log.SystemLogService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *SystemLog.
 *
 */
@RequiresPermissions(value = "System_D-View8Log_SystemLogRead")
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Log", description = "Logs Restful API.")
public class SystemLogController {
	private static final Logger log = LoggerFactory.getLogger(SystemLogController.class);
	@Autowired
	private SystemLogService systemLogService;
	/**
	 * No method-level permission is needed, because the class-level annotation already applies.
	 */
	@PostMapping("/log/systemLog_page")
	@ApiOperation(value = "Query systemLogs by paging.")
	public Result<PageOutDto<SystemLogOutDto>> listSystemLogsByPage(@ApiParam(value = "system Log informations. ") @RequestBody PagesInDto<SystemLogDto> input)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/listSystemLogsByPage ");
		}
		PageOutDto<SystemLogOutDto> rs = null;
		// The paged input goes to the service unvalidated; the returned page is wrapped with
		// Utils.success.
		rs = systemLogService.listSystemLogByPage(input);
		log.debug("listUserLogsByPage, result--{}", rs);
		return Utils.success(rs);
	}
	@PostMapping("/log/systemLog/export")
	@ApiOperation(value = "table export")
	public void systemLogsExport(@RequestBody SystemLogDto input, HttpServletResponse response) throws Exception {
		systemLogService.exportSystemLogs(response, input);
	}
}
