/*
 * Lists user operation logs by page and exports them, each guarded by the UserOperationRead
 * permission. The paged listing validates its body and turns the first field error into an
 * INVALID_VALUE result. Only after validation passes does it log the call and wrap the service
 * page in a success Result. The export skips validation and lets the service write straight to the
 * servlet response.
 */
package com.drarano.dview8.webapi.controller.log;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.UserLogInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.UserLogOutDto;
import com.drarano.dview8.webapi.service.log.UserLogService;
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
 *UserLog.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Log", description = "Logs Restful API.")
public class UserLogController {
	private static final Logger log = LoggerFactory.getLogger(UserLogController.class);
	@Autowired
	private UserLogService userLogService;
	@RequiresPermissions(value = "System_D-View8Log_UserOperationRead")
	@PostMapping("/log/userLog_page")
	@ApiOperation(value = "Query user logs by paging.")
	public Result<PageOutDto<UserLogOutDto>> listUserLogsByPage(@Valid @ApiParam(value = "Input item . ") @RequestBody PagesInDto<UserLogInDto> input,BindingResult bindingResult)
			throws Exception {
		if (bindingResult.hasErrors()){
			// The field error message is used as the SLF4J pattern and the line info as its
			// argument. The line info therefore appears only if the message contains a {}
			// placeholder.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		// The call is logged after the validation check, so rejected requests never produce this
		// info line.
		if (LogPrint.urlRequest) {
			log.info("Call service/log/userLog_page ");
		}
		PageOutDto<UserLogOutDto> rs = null;
		rs = userLogService.listUserLogsByPage(input);
		return Utils.success(rs);
	}

	@RequiresPermissions(value = "System_D-View8Log_UserOperationRead")
	@PostMapping("/log/userLog/export")
	@ApiOperation(value = "table export")
	public void userLogsExport(@RequestBody UserLogInDto input, HttpServletResponse response) throws Exception {
		userLogService.exportUserLogs(input, response);
	}
}
