/*
 * Serves three device-configuration-log operations, all requiring the same Shiro read permission
 * and all delegating to DeviceConfigLogService. The paged listing wraps the service's page in a
 * success Result. The export writes straight to the servlet response and returns nothing. The
 * template query returns the Result the service builds. There is no validation or try/catch here,
 * so service exceptions propagate out of each method to whatever handling the application
 * configures.
 */
package com.drarano.dview8.webapi.controller.log;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.DeviceConfigLogInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.DeviceConfigLogOutDto;
import com.drarano.dview8.webapi.service.log.DeviceConfigLogService;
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
 *DeviceConfigLog.
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Log", description = "Logs Restful API.")
public class DeviceConfigLogController {
	private static final Logger log = LoggerFactory.getLogger(DeviceConfigLogController.class);
	private static final Logger LOG = LoggerFactory.getLogger(DeviceConfigLogController.class);
	@Autowired
	private DeviceConfigLogService deviceConfigLogService;
	/**
	 * Shiro checks this permission before the method body runs. A subject without it gets an
	 * authorization exception, and the service is never reached.
	 */
	@RequiresPermissions(value = "System_D-View8Log_DeviceConfigRead")
	@PostMapping("/log/deviceConfigLog_page")
	@ApiOperation(value = "Query DeviceConfigLog by paging.")
	public Result<PageOutDto<DeviceConfigLogOutDto>> listDeviceConfigLogsByPage(@ApiParam(value = "DeviceConfig Log informations. ") @RequestBody PagesInDto<DeviceConfigLogInDto> input)
			throws Exception {
		// The request is logged only when LogPrint.urlRequest is on.
		if (LogPrint.urlRequest) {
			log.info("Call service/listDeviceConfigLogsByPage ");
		}
		PageOutDto<DeviceConfigLogOutDto> rs = null;
		rs = deviceConfigLogService.listDeviceConfigLogByPage(input);
		// The whole result page is logged at debug level.
		LOG.debug("listDeviceConfigLogsByPage, result--{}", rs);
		return Utils.success(rs);
	}

	@RequiresPermissions(value = "System_D-View8Log_DeviceConfigRead")
	@PostMapping("/log/deviceConfigLog/export")
	@ApiOperation(value = "table export")
	public void deviceConfigLogExport(@RequestBody DeviceConfigLogInDto input, HttpServletResponse response)
			throws Exception {
		deviceConfigLogService.exportDeviceConfigLogs(input, response);
	}

	@RequiresPermissions(value = "System_D-View8Log_DeviceConfigRead")
	@PostMapping("/log/deviceConfigLog")
	@ApiOperation(value = "query deviceConfigLog")
	public Result<ProfileDTO> queryDeviceConfigLogTemplates(@RequestBody DeviceConfigLogInDto input)
			throws Exception {
		// The service's own Result is returned as is, unlike the paged listing, which builds one
		// with Utils.success.
		return deviceConfigLogService.queryDeviceConfigLogTemplates(input);
	}
}
