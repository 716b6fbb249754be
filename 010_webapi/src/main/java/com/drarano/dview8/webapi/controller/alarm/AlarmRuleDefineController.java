/*
 * Exposes REST endpoints under /dview8/api to read, create, modify and delete alarm rule
 * definitions, and to list alarm items, all keyed by category id. Each handler first passes a
 * Shiro permission check: read for GETs, write for PUT, POST and DELETE. It then logs the call
 * only when the static LogPrint.urlRequest flag is on. Finally it delegates to the injected
 * AlarmRuleDefineService and hands that result to Utils.success to build the Result response. The
 * handlers share no state besides the service and the logger, so they can be called in any order.
 */
package com.drarano.dview8.webapi.controller.alarm;

import static com.drarano.dview8.common.utils.Utils.getLineInfo;
import static com.drarano.dview8.webapi.utils.LogPrint.urlRequest;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmItemOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmRuleOutDto;
import com.drarano.dview8.webapi.service.alarm.AlarmRuleDefineService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Alarm Rule Definition", description = "Alarm Rule Definition.")
public class AlarmRuleDefineController {

	private static final Logger logger = LoggerFactory.getLogger(AlarmRuleDefineController.class);

	/**
	 * Spring injects this single service, and every handler delegates its work to it.
	 */
	@Autowired
	private AlarmRuleDefineService alarmRuleDefineService;
	
	@RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionRead")
	@GetMapping("/alarm/rule/definition/{categoryId}")
	@ApiOperation(value = "Query AlarmRuleDefinition by category id.")
	public Result<AlarmRuleOutDto> queryByCategoryId(
			@ApiParam(value = "categoryId") @PathVariable("categoryId") String categoryId) {

		// Logging is gated by the shared static flag, so turning it off silences per-request logs
		// for every handler here at once.
		if (urlRequest)
			logger.info("call service /alarm/rule/definition/{}.{}", categoryId,getLineInfo());

		return Utils.success(alarmRuleDefineService.queryByCategoryId(categoryId));
	}
	
	/**
	 * PUT and POST map to the same path, so only the HTTP method selects between modify and
	 * create.
	 */
	@RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionWrite")
	@PutMapping("/alarm/rule/definition")
	@ApiOperation(value = "Modify AlarmRuleDefinition.")
	public Result<Boolean> modifyAlarmRule(
			@ApiParam(value = "AlarmRuleDefine") @RequestBody AlarmRuleDefine define) throws Exception {

		if (urlRequest)
			logger.info("call service /alarm/rule/definition --{}.{}", define,getLineInfo());

		// Exceptions from the service are not caught here, so they leave the controller uncaught.
		return Utils.success(alarmRuleDefineService.modify(define));
	}
	
	@RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionWrite")
	@PostMapping("/alarm/rule/definition")
	@ApiOperation(value = "Create AlarmRuleDefinition.")
	public Result<Boolean> createAlarmRule(
			@ApiParam(value = "AlarmRuleDefine") @RequestBody AlarmRuleDefine define) throws Exception {

		if (urlRequest)
			logger.info("call service /alarm/rule/definition --{}.{}", define,getLineInfo());

		return Utils.success(alarmRuleDefineService.create(define));
	}
	
	/**
	 * The category ids arrive as a JSON array in the request body rather than in the path, which
	 * lets several categories be removed in one call.
	 */
	@RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionWrite")
	@DeleteMapping("/alarm/rule/definition")
	@ApiOperation(value = "Remove AlarmRuleDefinitions by category ids.")
	public Result<Boolean> removeByCategoryIds(
			@ApiParam(value = "categoryIds") @RequestBody List<String> list) throws Exception {

		if (urlRequest)
			logger.info("call service /alarm/rule/definition/{}.",  list);

		return Utils.success(alarmRuleDefineService.removeByCategoryIds(list));
	}
	
	/**
	 * This path has two segments after definition, such as items/7, so it is not matched by the
	 * one-segment definition/{categoryId} route.
	 */
	@RequiresPermissions("Alarm&Notification_Monitor&AlarmSettings_AlarmRuleDefinitionRead")
	@GetMapping("/alarm/rule/definition/items/{categoryId}")
	@ApiOperation(value = "Query AlarmRuleDefinition by category id.")
	public Result<List<AlarmItemOutDto>> queryItemsByCategoryId(
			@ApiParam(value = "categoryId") @PathVariable("categoryId") String categoryId) {

		if (urlRequest)
			logger.info("call service /alarm/rule/definition/items/{}.",  categoryId);

		return Utils.success(alarmRuleDefineService.queryItemsByCategoryId(categoryId));
	}
	
}
