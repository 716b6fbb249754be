/*
 * Spring REST controller under /dview8/api that exposes the basic system settings endpoints: the
 * organization, mail and SMS servers, forward syslog and forward trap targets, and REST API keys.
 * Most handlers follow one pattern: log the call if the LogPrint.urlRequest flag is set, pass the
 * input to BasicSettingsService, and return either the service's Result unchanged or a plain value
 * wrapped with Utils.success. The forward syslog and forward trap handlers also convert between
 * the wire DTOs and the models using the AssemblerUtils assemblers, in both directions. Shiro
 * @RequiresPermissions annotations guard the handlers that carry them. The controller holds no
 * request state beyond the injected service and the logger.
 */
package com.drarano.dview8.webapi.controller.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.basic.ForwardSyslogDTO;
import com.drarano.dview8.common.dto.basic.ForwardTrapDTO;
import com.drarano.dview8.common.dto.basic.MailServerVDTO;
import com.drarano.dview8.common.dto.basic.RestApiKeyDTO;
import com.drarano.dview8.common.dto.basic.SmsServerDTO;
import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.model.basic.ForwardSyslogs;
import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.model.basic.ForwardTraps;
import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.basic.RestApiKeyPageInDto;
import com.drarano.dview8.webapi.dto.input.basic.RestApiKeyStatusInDto;
import com.drarano.dview8.webapi.dto.input.common.MailServerInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.BasicSettingsService;
import com.drarano.dview8.webapi.utils.LogPrint;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Spring registers this as a REST controller, and every handler route below is relative to
 * /dview8/api. The Swagger annotations only feed the generated API description and do not change
 * request handling.
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "System_BasicSettings", description = "Basic settings.")
public class BasicSettingsController {

	/**
	 * Static logger shared by all handlers. Except for the validation-error lines, what it logs
	 * depends on the LogPrint.urlRequest flag.
	 */
	private final static Logger log = LoggerFactory.getLogger(BasicSettingsController.class);

	/**
	 * Spring injects the service. All persistence and business rules live there, so the handlers
	 * only adapt requests and responses.
	 */
	@Autowired
	private BasicSettingsService basicService;

	/**
	 * 更新组织信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_OrganizationWrite")
	@PostMapping(value = "/organization")
	@ApiOperation(value = "Create organization.")
	public Result<Organization> updateOrganization(
			@ApiParam(value = "Organization information ") @RequestBody Organization organization) throws Exception {
		// The request log is written only while the static LogPrint.urlRequest flag is true. The
		// same guard repeats in each handler, so turning it off silences these lines in every
		// handler and leaves the behaviour unchanged.
		if (LogPrint.urlRequest) {
			log.info("Call service/organization ,param--{}", organization);
		}

		// The service's Result goes back as is, so a failure Result reaches the client unchanged.
		// This POST route carries the organization update.
		Result<Organization> rs = basicService.updateOrganization(organization);
		return rs;
	}

	/**
	 * 获取组织信息
	 */
	@Deprecated
	@GetMapping(value = "/organizations/{id}")
	@ApiOperation(value = "Query an organization.")
	public Result<Organization> _showOrganizations(@ApiParam(value = "Organization Id.") @PathVariable("id") String id)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations/{id} ,id={}", id);
		}
		// Deprecated variant that passes the path id straight to the service. The newer GET
		// /organization takes no id.
		Result<Organization> rs = basicService.showOrganization(id);
		return rs;
	}

	/**
	 * 获取组织信息
	 */
	@GetMapping(value = "/organization")
	@ApiOperation(value = "Query an organization.")
	public Result<Organization> showOrganization() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations");
		}
		// No id is sent; the service alone decides which organization to return.
		Result<Organization> rs = basicService.showOrganization();
		return rs;
	}

	/**
	 * 只查询TimeZone字段
	 */
	@GetMapping(value = "/organization/timeZone")
	@ApiOperation(value = "Query an organization.")
	public Result<Organization> showOrganizationTimeZone() {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations/timeZone");
		}
		// The service returns a bare Organization, not a Result, so it is wrapped here with
		// Utils.success. The controller does not inspect the value before wrapping it.
		Organization organization = basicService.showOrganizationTimeZone();
		return Utils.success(organization);
	}

	/**
	 * 获取组织信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_OrganizationRead")
	@GetMapping(value = "/organizations")
	@ApiOperation(value = "Query all organizations.")
	public Result<List<Organization>> _listOrganizations() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations ");
		}
		// Deprecated listing; the service's Result is returned without changes.
		Result<List<Organization>> rs = basicService.listOrganizations();
		return rs;
	}

	/**
	 * 删除组织信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_OrganizationWrite")
	@DeleteMapping(value = "/organizations/{id}")
	@ApiOperation(value = "Delete an organization.")
	public Result<Void> _removeOrganization(
			@ApiParam(value = "Organization Id.") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations/{id} !");
		}
		// Deprecated single delete by path id; the outcome depends entirely on the service's
		// Result.
		Result<Void> result = basicService.removeOrganization(id);
		return result;
	}

	/**
	 * 删除组织信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_OrganizationWrite")
	@DeleteMapping(value = "/organizations")
	@ApiOperation(value = "Delete organizations.")
	public Result<Void> _removeOrganizations(
			@ApiParam(value = "Organization Ids.") @RequestBody List<String> orgIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations !");
		}
		// Deprecated batch delete; the list of ids from the body goes to the service as received.
		Result<Void> result = basicService.removeOrganizations(orgIds);
		return result;
	}

	/**
	 * 获取组织层级数量
	 */
	@GetMapping(value = "/organizations/hierarchy/count")
	@ApiOperation(value = "Query count of all organizations hierarchy.")
	public Result<Map<String, Integer>> listOrgHierarchyCount() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/organizations/hierarchy/count");
		}
		Map<String, Integer> countMap = new HashMap<>();
		countMap.put("org", 1);
		countMap.put("site", 0);
		countMap.put("network", 0);
		// The response body is the map the service returns, with whatever keys and counts the
		// service builds.
		countMap = basicService.listOrgHierarchyCount();
		return Utils.success(countMap);
	}

	/**
	 * 创建邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsWrite")
	@PostMapping(value = "/mail_server")
	@ApiOperation(value = "Create a mail server.")
	public Result<MailServerV> _addMailServer(@ApiParam(value = "Mail informations.") @RequestBody MailServerV input)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server ,param--{}", input);
		}

		// Deprecated create; the MailServerV body is passed to the service without any checks
		// here.
		Result<MailServerV> rs = basicService.addMailServer(input);
		return rs;
	}

	/**
	 * 获取邮箱服务
	 */
	@Deprecated
	@GetMapping(value = "/mail_server/{id}")
	@ApiOperation(value = "Query a mail server")
	public Result<MailServerVDTO> _showMailServer(@ApiParam(value = "Mail Id.") @PathVariable("id") String id)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server/{id} ,id={}", id);
		}
		// Unlike the listing, this deprecated lookup returns the MailServerVDTO form that the
		// service builds.
		Result<MailServerVDTO> rs = basicService.showMailServer(id);
		return rs;
	}

	/**
	 * 获取所有的邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsRead")
	@GetMapping(value = "/mail_server")
	@ApiOperation(value = "Query all mail servers")
	public Result<List<MailServerV>> _listMailServers() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server ");
		}
		// Deprecated listing of mail server models, returned as the service's Result.
		Result<List<MailServerV>> rs = basicService.listMailServers();
		return rs;
	}

	/**
	 * 获取邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsRead")
	@GetMapping(value = "/mailServer")
	@ApiOperation(value = "Query all mail servers")
	public Result<MailServerV> _getMailServer() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server ");
		}
		// The service returns a single MailServerV, not a Result, so the controller wraps it as a
		// success.
		MailServerV rs = basicService.getMailServer();
		return Utils.success(rs);
	}

	/**
	 * 修改邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsWrite")
	@PutMapping(value = "/mail_server")
	@ApiOperation(value = "Update mail server.")
	public Result<MailServerV> _updateMailServers(@ApiParam(value = "Mail informations.") @RequestBody MailServerV input)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server  ,param--{}", input);
		}
		
		// Deprecated update; the whole body is handed to the service, which decides what is
		// written.
		Result<MailServerV> rs = basicService.updateMailServer(input);
		return rs;
	}

	/**
	 * 删除邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsWrite")
	@DeleteMapping(value = "/mail_server/{id}")
	@ApiOperation(value = "Delete mail server.")
	public Result<Void> _removeMailServer(@ApiParam(value = "Mail informations.") @PathVariable("id") String id)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server/{id} !");
		}
		// Deprecated delete by path id.
		Result<Void> result = basicService.removeMailServer(id);
		return result;
	}

	/**
	 * 删除邮箱服务
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsWrite")
	@DeleteMapping(value = "/mail_server")
	@ApiOperation(value = "Delete mail servers.")
	public Result<Void> _removeMailServers(
			@ApiParam(value = "Mail informations.") @RequestBody List<String> mailServerIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/mail_server !");
		}
		// Deprecated batch delete by id list.
		Result<Void> result = basicService.removeMailServers(mailServerIds);
		return result;
	}

	/**
	 * Test email server
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_MailServerSettingsWrite")
	@PostMapping(value = "/test_mail")
	@ApiOperation(value = "Test mail server")
	public Result<Void> _testMailServer(
			@ApiParam(value = "Mail address.") @RequestBody MailServerInDto mailServerInDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/test_mail ,param--{}", mailServerInDto);
		}

		// Only the address field of the body reaches the service. A missing body sends null, and
		// the service decides how to respond to that.
		Result<Void> rs = basicService.testMailServer(mailServerInDto != null ? mailServerInDto.getAddress() : null);
		return rs;
	}

	/**
	 * 创建短信服务
	 */
	@Deprecated
	@PostMapping(value = "/sms_server")
	@ApiOperation(value = "Creating SMS Server.")
	public Result<SmsServer> _addSmsServer(@ApiParam(value = "Sms informations.") @RequestBody SmsServer input)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server , param--{}", input);
		}

		// Deprecated SMS server create; the body model goes straight to the service.
		Result<SmsServer> rs = basicService.addSmsServer(input);
		return rs;
	}

	/**
	 * 获取短信服务信息
	 */
	@Deprecated
	@GetMapping(value = "/sms_server/{id}")
	@ApiOperation(value = "Show SMS Server.")
	public Result<SmsServerDTO> _showSmsServer(@ApiParam(value = "Sms Id.") @PathVariable("id") String id)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server/{id} ,id={}", id);
		}
		// Returns the SmsServerDTO form built by the service, not the model.
		Result<SmsServerDTO> rs = basicService.showSmsServer(id);
		return rs;
	}

	/**
	 * 获取所有短信服务信息
	 */
	@Deprecated
	@GetMapping(value = "/sms_server")
	@ApiOperation(value = "Show all SMS Server.")
	public Result<List<SmsServer>> _listSmsServers() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server ");
		}
		// Deprecated listing of SMS server models.
		Result<List<SmsServer>> rs = basicService.listSmsServers();
		return rs;
	}

	/**
	 * 修改短信服务信息
	 */
	@Deprecated
	@PutMapping(value = "/sms_server")
	@ApiOperation(value = "Update SMS Server.")
	public Result<SmsServer> _updateSmsServers(@ApiParam(value = "Sms informations.") @RequestBody SmsServer input)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server ,param--{}", input);
		}
		// Deprecated update; the service's Result is returned unchanged.
		Result<SmsServer> rs = basicService.updateSmsServer(input);
		return rs;
	}

	/**
	 * 删除短信服务
	 */
	@Deprecated
	@DeleteMapping(value = "/sms_server/{id}")
	@ApiOperation(value = "Delete SMS Server.")
	public Result<Void> _removeSmsServer(@ApiParam(value = "Sms Id.") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server/{id} !");
		}
		// Deprecated delete of one SMS server by path id.
		Result<Void> result = basicService.removeSmsServer(id);
		return result;
	}

	/**
	 * 删除短信服务
	 */
	@Deprecated
	@DeleteMapping(value = "/sms_server")
	@ApiOperation(value = "Batch delete SMS server")
	public Result<Void> _removeSmsServers(
			@ApiParam(value = "Sms Ids.") @RequestBody List<String> smsServerIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/sms_server !");
		}
		// Deprecated batch delete; the id list from the body is passed through.
		Result<Void> result = basicService.removeSmsServers(smsServerIds);
		return result;
	}

	/**
	 * 测试短信服务
	 */
	@Deprecated
	@PostMapping(value = "/test_sms")
	@ApiOperation(value = "Test SMS server")
	public Result<Void> _testSmsServer(@ApiParam(value = "Sms informations.") @RequestBody SmsServer smsServer)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/test_sms ,param--{}", smsServer);
		}
		// The whole SmsServer body is sent to the service for the test, not just an address as in
		// the mail test.
		Result<Void> rs = basicService.testSmsServer(smsServer);
		return rs;
	}

	/**
	 * 创建Forward情报
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardSyslogWrite")
	@PostMapping(value = "/forward_syslogs")
	@ApiOperation(value = "Create forward syslogs.")
	public Result<ForwardSyslogs> addForwardSyslogs(
			@ApiParam(value = "Forward syslogs informations.") @RequestBody ForwardSyslogs inputs) throws Exception {
		// A null or empty list is rejected with INVALID_VALUE before any conversion or service
		// call, so the service never receives an empty batch.
		List<ForwardSyslogDTO> forwardSyslogDTOs = inputs.getForwardSyslogs();
		if (Utils.isEmpty(forwardSyslogDTOs)) {
			log.error("forwardSyslog is null", Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "forwardSyslog is null.");
		}
		// Each DTO becomes a model through the shared assembler, in request order. For example,
		// three DTOs produce a three-element model list in the same order.
		List<ForwardSyslog> forwardSyslogs = new ArrayList<ForwardSyslog>();
		for (ForwardSyslogDTO forwardSyslog : forwardSyslogDTOs) {
			forwardSyslogs.add(AssemblerUtils.forwardSyslogDtoAssembler.toModel(forwardSyslog));
		}
		// This log line comes after validation and conversion, so a rejected request is recorded
		// only by the error line above.
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_syslogs , param--{}", inputs);
		}
		// The converted list is sent as one batch, and the service's Result, including failures,
		// is returned unchanged.
		Result<ForwardSyslogs> rs = basicService.addForwardSyslogs(forwardSyslogs);
		return rs;
	}

	/**
	 * 获取Forward情报信息
	 */
	@Deprecated
	@GetMapping(value = "/forward_syslogs/{id}")
	@ApiOperation(value = "Show forward syslog.")
	public Result<ForwardSyslog> _showForwardSyslog(
			@ApiParam(value = "Forward syslog Id.") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_syslogs/{id} ,id={}", id);
		}
		// Deprecated lookup of one forward syslog model by path id.
		Result<ForwardSyslog> rs = basicService.showForwardSyslogs(id);
		return rs;
	}

	/**
	 * 获取所有Forward情报信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardSyslogRead")
	@GetMapping(value = "/forward_syslogs")
	@ApiOperation(value = "Show all forward syslogs.")
	public Result<ForwardSyslogs> listForwardSyslogs() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_syslogs ");
		}
		// The service's Result is unwrapped here. A null or empty list becomes a success carrying
		// null, not an empty ForwardSyslogs wrapper, so clients must handle a null value.
		Result<List<ForwardSyslog>> rs = basicService.listForwardSyslogs();
		List<ForwardSyslog> eleList = rs.getValue();
		if (Utils.isEmpty(eleList)) {
			return Utils.success(null);
		}
		// Each model is converted back to its DTO in order and wrapped in ForwardSyslogs, so this
		// handler returns the same shape that the POST and PUT handlers accept.
		List<ForwardSyslogDTO> forwardSyslogDTOs = Lists.newArrayList();
		for (ForwardSyslog ele : eleList) {
			forwardSyslogDTOs.add(AssemblerUtils.forwardSyslogDtoAssembler.toDto(ele));
		}
		ForwardSyslogs elements = new ForwardSyslogs();
		elements.setForwardSyslogs(forwardSyslogDTOs);
		return Utils.success(elements);
	}

	/**
	 * 修改Forward情报信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardSyslogWrite")
	@PutMapping(value = "/forward_syslogs")
	@ApiOperation(value = "Update forward syslog.")
	public Result<ForwardSyslogs> updateForwardSyslogs(
			@ApiParam(value = "Forward syslogs informations.") @RequestBody ForwardSyslogs inputs) throws Exception {
		// Each entry is converted and updated separately, and the service's return values are
		// ignored. If one update throws, the entries before it have already been passed to the
		// service.
		for (ForwardSyslogDTO forwardSyslogDTO : inputs.getForwardSyslogs()) {
			if (LogPrint.urlRequest) {
				log.info("Call service/forward_syslogs ,param--{}", forwardSyslogDTO);
			}
			ForwardSyslog forwardSyslog = AssemblerUtils.forwardSyslogDtoAssembler.toModel(forwardSyslogDTO);
			basicService.updateForwardSyslogs(forwardSyslog);
		}
		// The response echoes the request body rather than rereading the stored values.
		return Utils.success(inputs);
	}

	/**
	 * 删除Forward情报信息
	 */
	@RequiresPermissions(value= "System_BasicSettings_ForwardSyslogWrite")
	@DeleteMapping(value = "/forward_syslogs/{id}")
	@ApiOperation(value = "Delete forward syslog.")
	public Result<Void> removeForwardSyslog(
			@ApiParam(value = "Forward syslog Id.") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_syslogs/{id} !");
		}
		// Deletes one forward syslog by path id; the service's Result is the response.
		Result<Void> result = basicService.removeForwardSyslog(id);
		return result;
	}

	/**
	 * 删除多个Forward情报信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_ForwardSyslogWrite")
	@DeleteMapping(value = "/forward_syslogs")
	@ApiOperation(value = "Delete forward syslogs.")
	public Result<Void> _removeForwardSyslogs(
			@ApiParam(value = "Forward syslog Ids.") @RequestBody List<String> forwardSyslogIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_syslogs !");
		}
		// Deprecated batch delete by id list.
		Result<Void> result = basicService.removeForwardSyslogs(forwardSyslogIds);
		return result;
	}

	/**
	 * 创建Forward TRAP情报
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardTrapWrite")
	@PostMapping(value = "/forward_traps")
	@ApiOperation(value = "Create forward traps.")
	public Result<ForwardTraps> addForwardTraps(
			@ApiParam(value = "Forward traps informations.") @RequestBody ForwardTraps inputs) throws Exception {
		// As with syslogs, a null or empty trap list is rejected with INVALID_VALUE before any
		// conversion or service call.
		List<ForwardTrapDTO> forwardTrapDTOs = inputs.getForwardTraps();
		if (Utils.isEmpty(forwardTrapDTOs)) {
			log.error("forwardTrap is null", Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "forwardTrap is null.");
		}
		// Each DTO is converted to a model in request order, so the list passed on has one model
		// per DTO.
		List<ForwardTrap> forwardTraps = new ArrayList<ForwardTrap>();
		for (ForwardTrapDTO forwardTrapDto : forwardTrapDTOs) {
			forwardTraps.add(AssemblerUtils.forwardTrapDtoAssembler.toModel(forwardTrapDto));
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_traps , param--{}", inputs);
		}
		// The whole batch goes to the service in one call, and its Result is returned unchanged.
		Result<ForwardTraps> rs = basicService.addForwardTraps(forwardTraps);
		return rs;
	}

	/**
	 * 获取Forward TRAP情报信息
	 */
	@Deprecated
	@GetMapping(value = "/forward_traps/{id}")
	@ApiOperation(value = "Show forward trap.")
	public Result<ForwardTrap> _showForwardTrap(
			@ApiParam(value = "Forward traps Id.") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_traps/{id} ,id={}", id);
		}
		// Deprecated lookup of one forward trap model by path id.
		Result<ForwardTrap> rs = basicService.showForwardTraps(id);
		return rs;
	}

	/**
	 * 获取所有Forward TRAP情报信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardTrapRead")
	@GetMapping(value = "/forward_traps")
	@ApiOperation(value = "Show forward traps.")
	public Result<ForwardTraps> listForwardTraps() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_traps ");
		}
		Result<List<ForwardTrap>> rs = basicService.listForwardTraps();

		// A null or empty list from the service becomes a success carrying null rather than an
		// empty ForwardTraps object.
		List<ForwardTrap> eleList = rs.getValue();
		if (Utils.isEmpty(eleList)) {
			return Utils.success(null);
		}
		// Models are mapped back to DTOs in order and wrapped, matching the body shape of the POST
		// and PUT trap handlers.
		List<ForwardTrapDTO> forwardTrapDtos = Lists.newArrayList();
		for (ForwardTrap ele : eleList) {
			forwardTrapDtos.add(AssemblerUtils.forwardTrapDtoAssembler.toDto(ele));
		}
		ForwardTraps elements = new ForwardTraps();
		elements.setForwardTraps(forwardTrapDtos);
		return Utils.success(elements);
	}

	/**
	 * 批量更新Forward TRAP情报信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardTrapWrite")
	@PutMapping(value = "/forward_traps")
	@ApiOperation(value = "Update forward traps.")
	public Result<ForwardTraps> updateForwardTraps(
			@ApiParam(value = "Forward traps informations.") @RequestBody ForwardTraps inputs) throws Exception {
		// Unlike the syslog update, an empty or null list returns success with a null value here
		// and calls the service zero times.
		List<ForwardTrapDTO> forwardTrapDTOList = inputs.getForwardTraps();
		if (Utils.isEmpty(forwardTrapDTOList)) {
			return Utils.success(null);
		}
		for (ForwardTrapDTO forwardTrapDto : forwardTrapDTOList) {
			if (LogPrint.urlRequest) {
				log.info("Call service/forward_traps ,param---{}", forwardTrapDto);
			}
			// The assembler is reached through AssemblerUtils.getForwardTrapDtoAssembler, while
			// the other trap handlers read the forwardTrapDtoAssembler field.
			ForwardTrap forwardTrap = AssemblerUtils.getForwardTrapDtoAssembler().toModel(forwardTrapDto);
			// Each trap is updated in its own service call, and the return value is ignored. If
			// one call throws, the earlier updates have already been passed to the service.
			basicService.updateForwardTraps(forwardTrap);
		}

		// The response echoes the request body rather than the stored state.
		return Utils.success(inputs);
	}

	/**
	 * 删除Forward TRAP情报信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_ForwardTrapWrite")
	@DeleteMapping(value = "/forward_traps/{forwardTrapId}")
	@ApiOperation(value = "Delete forward trap.")
	public Result<Void> removeForwardTrap(
			@ApiParam(value = "Forward trap Id.") @PathVariable("forwardTrapId") String forwardTrapId)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_traps/{forwardTrapId} !");
		}
		// The path variable is named forwardTrapId, so the mapping template and the @PathVariable
		// name must stay the same.
		Result<Void> result = basicService.removeForwardTrap(forwardTrapId);
		return result;
	}

	/**
	 * 删除多个Forward TRAP情报信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_ForwardTrapWrite")
	@DeleteMapping(value = "/forward_traps")
	@ApiOperation(value = "Delete forward traps.")
	public Result<Void> _removeForwardTraps(
			@ApiParam(value = "Forward trap Ids.") @RequestBody List<String> forwardTrapIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/forward_traps !");
		}
		// Deprecated batch delete of traps by id list.
		Result<Void> result = basicService.removeForwardTraps(forwardTrapIds);
		return result;
	}

	/**
	 * 创建REST API
	 */
	@RequiresPermissions(value = "System_BasicSettings_RESTAPIWrite")
	@PostMapping(value = "/rest_api_key")
	@ApiOperation(value = "Create rest api.")
	public Result<RestApiKey> addRestApiKey(
			@ApiParam(value = "Rest api informations.") @RequestBody RestApiKey input) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/rest_api_key , param--{}", input);
		}
		// The RestApiKey body goes to the service, and the service's Result is returned.
		Result<RestApiKey> rs = basicService.addRestApiKey(input);
		return rs;
	}

	/**
	 * 获取apiKeys信息
	 */
	@Deprecated
	@RequiresPermissions(value = "System_BasicSettings_RESTAPIRead")
	@GetMapping(value = "/rest_api_key")
	@ApiOperation(value = "Show rest api.")
	public Result<String> _getRestApiKey() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/rest_api_key ");
		}
		// Deprecated read that returns the single String the service produces, wrapped as a
		// success.
		String rs = basicService.getRestApiKey();
		return Utils.success(rs);
	}

	/**
	 * 获取apiKeys信息
	 */
	@RequiresPermissions(value = "System_BasicSettings_RESTAPIRead")
	@PostMapping(value = "/rest_api_key/page")
	@ApiOperation(value = "Show rest api.")
	public Result<PageOutDto<RestApiKeyDTO>> showRestApiKey(
			@RequestBody PagesInDto<RestApiKeyPageInDto> pagesInDto,
			BindingResult bindingResult) throws Exception {

		// If binding recorded field errors, the first field error's default message is logged and
		// returned as INVALID_VALUE, and the service is not called.
		if (bindingResult.hasErrors()) {
			log.error("Call service /rest_api_key failed --{}{}",
					bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/rest_api_key ");
		}
		// The whole paging request goes to the service, which returns a PageOutDto that is wrapped
		// here as a success.
		PageOutDto<RestApiKeyDTO> rs = basicService.showRestApiKey(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * 修改apiKey,修改状态
	 */
	@RequiresPermissions(value = "System_BasicSettings_RESTAPIWrite")
	@PutMapping(value = "/rest_api_key/status")
	@ApiOperation(value = "modify RestApiKey status")
	public Result<Boolean> modifyRestApiKeyStatus(
			@ApiParam(value = "RestApiKey param") @RequestBody RestApiKeyStatusInDto input) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/rest_api_key/status {}", input);
		}
		// Only the id and status are taken from the body and passed to the service as separate
		// arguments.
		String id = input.getId();
		Integer status = input.getStatus();
		// The Boolean is wrapped with Utils.success whatever its value, so a false result still
		// comes back as a success Result.
		Boolean rs = basicService.modifyRestApiKeyStatus(id, status);
		return Utils.success(rs);
	}

	/**
	 * 删除apiKey
	 */
	@RequiresPermissions(value = "System_BasicSettings_RESTAPIWrite")
	@DeleteMapping(value = "/rest_api_key/{apiKeyId}")
	@ApiOperation(value = "Show time types.")
	public Result<Boolean> removeRestApiKey(@ApiParam(value = "Rest api Id.") @PathVariable String apiKeyId)
			throws Exception {
		if (LogPrint.urlRequest) {
			// Logs the key id when request logging is on.
			log.info("Call servicerest_api_key/{apiKeyId} {}", apiKeyId);
		}
		// As with the status change, the service's Boolean is returned inside a success Result
		// whether it is true or false.
		Boolean rs = basicService.removeRestApiKey(apiKeyId);
		return Utils.success(rs);
	}

}
