/*
 * Exposes device operations as REST endpoints under /dview8/api: status and alarm counts, moving
 * devices between unmanaged, managed and ignored sets, paged device queries, credentials,
 * configuration and maintenance data, PoE and wireless settings. Each handler follows one pattern:
 * Shiro checks the listed permissions where a method is annotated, bound validation errors become
 * a failed Result, the call is logged when LogPrint.urlRequest is on, and the work goes to one
 * injected service. Handlers either wrap a plain service value with Utils.success or return the
 * service's own Result unchanged. Apart from the injected services, no state is kept between
 * requests.
 */
package com.drarano.dview8.webapi.controller.device;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceBatchConfigDto;
import com.drarano.dview8.common.dto.device.DeviceConfigurationDto;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.dto.device.DeviceQueryDTO;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.common.dto.monitor.ManagedValidAPDTO;
import com.drarano.dview8.common.dto.monitor.PoePortInfoDTO;
import com.drarano.dview8.common.dto.monitor.PoePortSchedulePlanDTO;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleEventInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmRuleTypeEventInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.AlarmCountInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceAdditionalInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceBasicInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceFuzzyInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkDeviceInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.input.device.OtherDeviceTemplateInDto;
import com.drarano.dview8.webapi.dto.input.device.StatusCountInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.DeviceCreditInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.deviceDetail.WirelessDiscoveryInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.common.TreeOutDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceRowOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;
import com.drarano.dview8.webapi.dto.output.monitor.MonitorPortOutDto;
import com.drarano.dview8.webapi.dto.output.network.SiteDevices;
import com.drarano.dview8.webapi.service.device.DeviceExtService;
import com.drarano.dview8.webapi.service.device.DeviceManagementService;
import com.drarano.dview8.webapi.service.device.DeviceService;
import com.drarano.dview8.webapi.service.device.DiscoveryDeviceService;
import com.drarano.dview8.webapi.service.device.IgnoreDeviceService;
import com.drarano.dview8.webapi.service.device.MonitorDeviceService;
import com.drarano.dview8.webapi.service.device.PoEDeviceService;
import com.drarano.dview8.webapi.service.device.WirelessDeviceService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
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
 * The Device RestApi.
 * 
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Device", description = "Device Restful API.")
public class DeviceController {
	
	/**
	 * Shared by every handler, both for the LogPrint.urlRequest call traces and for the
	 * validation-failure messages.
	 */
	private static final Logger log = LoggerFactory.getLogger(DeviceController.class);

	/**
	 * Handles counts, credentials, monitor, trap, syslog and event template lookups, hierarchy
	 * trees, model listings and basic or additional info edits.
	 */
	@Autowired
	private DeviceService deviceService;

	/**
	 * Handles moving unmanaged devices, task checks, site listings and the network-, template- and
	 * category-based paged queries.
	 */
	@Autowired
	private DiscoveryDeviceService discoveryDeviceService;

	/**
	 * Used only by the two endpoints that remove ignored and conflicted devices.
	 */
	@Autowired
	private IgnoreDeviceService ignoreDeviceService;

	/**
	 * Handles moving managed devices out, checking running tasks, fuzzy paging, real-time
	 * monitoring and general-info edits.
	 */
	@Autowired
	private MonitorDeviceService monitorDeviceService;

	/**
	 * Resolves the localized "common.param.empty" text, using the locale from LocaleContextHolder,
	 * whenever a paged request arrives without its entity.
	 */
	@Autowired
	private MessageSource messageSource;
	
	/**
	 * Handles paging by device id list, port and monitor-category queries, condition queries,
	 * templates for other devices and the quick-config method lookup.
	 */
	@Autowired
    private DeviceExtService deviceExtService;
	
	/**
	 * Holds the DeviceManagementService that serves site-hierarchy paging, configuration reads and
	 * updates, maintenance status and files, batch configs and maintenance tasks.
	 */
	@Autowired
    private DeviceManagementService deviceConfigService;
	/**
	 * Handles the PoE port info page, power history, schedule plan create, page and delete, and
	 * per-device port and state lists.
	 */
	@Autowired
	private PoEDeviceService poEDeviceService;
	
	/**
	 * Handles both wireless discovery endpoints and the three managed-AP list endpoints.
	 */
	@Autowired
	private WirelessDeviceService wirelessDeviceService;
	

    /**
     * Counts devices per status in the scope given by type and ids, further narrowed by category
     * and secondary type lists. Shiro lets the caller in if it holds any one of the three
     * permissions, because logical is OR. An empty or null id list returns an empty list at once,
     * and the service is never called for it.
     */
    @RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead",
	 		"Dashboard_Analysis_HostRead",
	 		"Monitor_TopologyMapRead"}, logical = Logical.OR)
	@PostMapping(value = "/device/status/count")
	@ApiOperation(value = "Statistics of device status.")
	public Result<List<Map<String, Object>>> countDeviceStatus(@Valid @ApiParam(value = "Input Parameter")@RequestBody StatusCountInDto inDto, BindingResult bindingResult) throws Exception {
		// BindingResult comes directly after the @Valid body, so Spring puts constraint violations
		// here instead of throwing. Only the first field error's default message is returned to
		// the client, under INVALID_VALUE.
		if (bindingResult.hasErrors()) {
			log.error("Call service /device/status/count failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		// LogPrint.urlRequest is a static switch. When it is off, successful calls leave no
		// info-level trace.
		if (LogPrint.urlRequest) {
			log.info("Call service/device/status/count");
		}
		String type = inDto.getType();
		List<String> ids = inDto.getIds();
		List<String> deviceCategorys=inDto.getDeviceCategorys();
		List<String> deviceSecondaryTypes=inDto.getDeviceSecondaryTypes();
		List<Map<String, Object>> result = null;
		// Utils.isEmpty covers both null and zero-length lists here. For example,
		// {"type":"network","ids":[]} yields an empty data list without touching the service.
		if(Utils.isEmpty(ids)) {
			return Utils.success(new ArrayList<>());
		}
		result = deviceService.countStatus(type, ids,deviceCategorys,deviceSecondaryTypes);
		return Utils.success(result);
	}
	/**
	 * Counts alarms for the same kind of scope as countDeviceStatus, but this handler does not
	 * short-circuit on empty ids. The four values, empty ones included, go straight to countAlarm,
	 * so the service decides what an empty scope returns. More permissions are accepted here,
	 * again with OR.
	 */
	@RequiresPermissions(value = {"Dashboard_Analysis_OverViewRead",
	 		"Dashboard_Analysis_SwitchRead",
	 		"Dashboard_Analysis_HostRead",
	 		"Monitor_ConnectionViewRead",
	 		"Monitor_DeviceViewRead",
	 		"Monitor_TopologyMapRead"}, logical = Logical.OR)
	@PostMapping(value = "/device/alarm/count")
	@ApiOperation(value = "Statistics of device alarm.")
	public Result<List<Map<String, Object>>> countDeviceAlarm(@Valid @ApiParam(value = "Input Parameter")@RequestBody AlarmCountInDto inDto, BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /device/alarm/count failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/device/alarm/count");
		}
		String type = inDto.getType();
		List<String> ids = inDto.getIds();
		List<String> deviceCategorys=inDto.getDeviceCategorys();
		List<String> deviceSecondaryTypes=inDto.getDeviceSecondaryTypes();
		List<Map<String, Object>> result = null;
		result = deviceService.countAlarm(type, ids,deviceCategorys,deviceSecondaryTypes);
		return Utils.success(result);
	}

	/**
	 * Moves the listed unmanaged devices into the managed set and returns the service's Result as
	 * is. The method is synchronized on this controller instance, so concurrent calls to this
	 * endpoint run one at a time within that instance. The other move endpoints are not
	 * synchronized.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/discoverys_to_monitors")
	@ApiOperation(value = "Moving unmanaged device to managed device.")
	public synchronized Result<BasicDevices> discoverysToMonitors(@ApiParam(value = "Basic devices informations.") @RequestBody BasicDevices devices) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/discoverys_to_monitors");
		}
		List<BasicDevice> deviceList=null;
		// A null body, or a body with a null or empty device list, leaves deviceList null. In that
		// case the service receives null, never an empty list.
		if(devices != null && !Utils.isEmpty(devices.getDevices())) {
			deviceList = devices.getDevices();
		}
		Result<BasicDevices> rs = null;
		rs = discoveryDeviceService.discoverysToMonitors(deviceList);
		// Logged at debug level whatever the urlRequest flag says, so the full result is visible
		// only when debug logging is enabled.
		log.debug("Moving unmanaged device to managed device, result--{}", rs);
		return rs;
	}

	/**
	 * Passes the whole BasicDevices body, possibly null, to the discovery service. The string it
	 * returns describes any running task and is wrapped as a successful Result.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/check/task/device")
	@ApiOperation(value = "Check if the device has a running task.")
	public Result<String> checkDeviceOfTask(@ApiParam(value = "Devices informations.")@RequestBody BasicDevices devices) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/check/task/device");
		}
		String rs = null;
		rs = discoveryDeviceService.checkDeviceWithTask(devices);
		return Utils.success(rs);
	}




	/**
	 * Has no permission annotation. The path segment "id" is bound to the parameter mac and used
	 * as the lookup key, and the service's Result, including its failure state, is returned
	 * unchanged.
	 */
	@GetMapping(value = "/device/{id}")
	@ApiOperation(value = "Show device.")
	public Result<DeviceDto> showDevice(@ApiParam(value = "Device id.")@PathVariable("id") String mac) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/{id}");
		}
		Result<DeviceDto> rs = null;
		rs = discoveryDeviceService.showDevice(mac);
		return rs;
	}
	
	/**
	 * Moves unmanaged devices into the ignored set. Unlike discoverysToMonitors, it passes the
	 * BasicDevices wrapper itself rather than its inner list, and it is not synchronized.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/discoverys_to_ignores")
	@ApiOperation(value = "Moving unmanaged devices to ignored device.")
	public Result<BasicDevices> discoverysToIgnores(@ApiParam(value = "Devices informations.")@RequestBody BasicDevices devices) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/discoverys_to_ignores");
		}
		Result<BasicDevices> rs = null;
		rs = discoveryDeviceService.discoverysToIgnores(devices);
		return rs;
	}

	/**
	 * Lists sites and their networks by calling showSites(false). The VLAN variant below differs
	 * only in passing true.
	 */
	@GetMapping(value = "/device_sites")
	@ApiOperation(value = "Query all networks by site")
	public Result<SiteDevices> listDeviceSites() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device_sites");
		}
		Result<SiteDevices> rs = null;
		rs = discoveryDeviceService.showSites(false);
		return rs;
	}
	
	/**
	 * Lists the same site structure as listDeviceSites but calls showSites(true) to include VLAN
	 * data. The request trace reuses the /device_sites text, so both endpoints look the same in
	 * the log.
	 */
	@GetMapping(value = "/device_sites_vlan")
	@ApiOperation(value = "Query all networks-vlan by site")
	public Result<SiteDevices> listDeviceSitesVlan() throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device_sites");
		}
		Result<SiteDevices> rs = null;
		rs = discoveryDeviceService.showSites(true);
		return rs;
	}

	/**
	 * Pages devices by network and type, handing the whole PagesInDto to the service so that it
	 * reads the filters and page numbers itself. Either of two permissions is enough.
	 */
	@RequiresPermissions(value = {"Monitor_DeviceViewRead", "Alarm&Notification_NotificationManagementRead"}, logical = Logical.OR)
	@PostMapping(value = "/network_devices")
	@ApiOperation(value = "Paging query for devices By network ids and device types.")
	public Result<Map<String, Object>> listNetworkDevices(@Valid @ApiParam(value = "Networks and page informations.")@RequestBody PagesInDto<NetworkDeviceInDto> pageUtils, BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /network_devices failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					bindingResult.getFieldError().getDefaultMessage());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/network_devices");
		}
		Result<Map<String, Object>> rs = null;
		rs = discoveryDeviceService.showDevicesByNetwork(pageUtils);
		return rs;
	}
	/**
	 * Has no permission annotation. A null body or entity throws ServiceException with the
	 * localized empty-parameter message, while an empty network list returns an empty page.
	 * Otherwise only the ids, page number and page size reach the service; any sorts in the
	 * request are not forwarded here.
	 */
	@PostMapping(value = "/devices_by_networkId")
	@ApiOperation(value = "Query devices By network ids and device types.")
	public Result<Map<String, Object>> queryDevicesByNetworkId(@Valid @ApiParam(value = "Networks and page informations.")@RequestBody PagesInDto<NetworkIdsInDto> pageUtils, BindingResult bindingResult) throws Exception {
		// The locale is read before validation because the error branch below needs it to localize
		// the message.
		Locale locale = LocaleContextHolder.getLocale();
		if (bindingResult.hasErrors()) {
			log.error("Call service /devices_by_networkId failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/devices_by_networkId");
		}
		if(pageUtils != null && pageUtils.getEntity() != null) {
			Integer pageSize = pageUtils.getPageSize();
			Integer pageIndex = pageUtils.getPageNo();
			List<String> networkIds=pageUtils.getEntity().getNetworkIds();
			if(Utils.isEmpty(networkIds)) {
				// The empty result keeps the same shape as a real page, a "total" count and a
				// "devices" list. For networkIds [] the client receives {"total":0,"devices":[]}.
				Map<String, Object> map = new HashMap<>();
				map.put("total", 0);
				map.put("devices", new ArrayList<DeviceRowOutDto>());
				return Utils.success(map);
			}
			Result<Map<String, Object>> rs = null;
			rs = discoveryDeviceService.showDevicesByNetworkIds(networkIds, pageIndex, pageSize);
			return rs;
		}else {
			// This is an exception, not a failed Result, so it travels through whatever exception
			// handling the application has. The third argument carries the message key alongside
			// the resolved text.
			log.error("pageUtil is null ", DViewError.ErrorTag.INVALID_VALUE);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
	}
	
	/**
	 * The template id alone decides whether there is anything to query. A blank or null id returns
	 * the empty page, while an empty network list is still passed through. Here, unlike the
	 * network-id query, the request's sorts are forwarded.
	 */
	@RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
	@PostMapping(value = "/devices_by_configTemplateId")
	@ApiOperation(value = "Query devices By configTempalteId.")
	public Result<Map<String, Object>> queryDevicesByConfigTemplateId(@Valid @ApiParam(value = "Query devices By configTempalteId.")@RequestBody PagesInDto<NetworkIdsInDto> pageUtils, BindingResult bindingResult) throws Exception {
		log.info("Query devices By configTempalteId.");
		if (bindingResult.hasErrors()) {
			log.error("Call service /devices_by_configTempalteId failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		Locale locale = LocaleContextHolder.getLocale();
		if(pageUtils != null && pageUtils.getEntity() != null) {
			Integer pageSize = pageUtils.getPageSize();
			Integer pageIndex = pageUtils.getPageNo();
			String configTemplateId=pageUtils.getEntity().getConfigTemplateId();
			// Utils.isEmpty is applied to a String here. Whatever it counts as empty ends the
			// request with total 0 before any service call.
			if(Utils.isEmpty(configTemplateId)) {
				Map<String, Object> map = new HashMap<>();
				map.put("total", 0);
				map.put("devices", new ArrayList<DeviceRowOutDto>());
				return Utils.success(map);
			}
			List<String> networkIds=pageUtils.getEntity().getNetworkIds();
			Result<Map<String, Object>> rs = null;
			rs = discoveryDeviceService.showDevicesByConfigTemplateId(configTemplateId,networkIds, pageIndex, pageSize,pageUtils.getSorts());
			return rs;
		}else {
			log.error("pageUtil is null ", DViewError.ErrorTag.INVALID_VALUE);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
	}
	/**
	 * Only configCategory is checked. When it is present, the entire PagesInDto is forwarded, so
	 * paging, sorting and the other entity fields are read by the service rather than unpacked
	 * here.
	 */
	@RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
	@PostMapping(value = "/devices_by_configCategory")
	@ApiOperation(value = "Query devices By configCategory.")
	public Result<Map<String, Object>> queryDevicesByConfigCatrgory(@Valid @ApiParam(value = "Query devices By configCategory.")@RequestBody PagesInDto<NetworkIdsInDto> pageUtils, BindingResult bindingResult) throws Exception {
		log.info("Query devices By configCategory.");
		if (bindingResult.hasErrors()) {
			log.error("Call service /devices_by_configCategory failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		Locale locale = LocaleContextHolder.getLocale();
		if(pageUtils != null && pageUtils.getEntity() != null) {
			String configCategory=pageUtils.getEntity().getConfigCategory();
			if(Utils.isEmpty(configCategory)) {
				Map<String, Object> map = new HashMap<>();
				map.put("total", 0);
				map.put("devices", new ArrayList<DeviceRowOutDto>());
				return Utils.success(map);
			}
			Result<Map<String, Object>> rs = null;
			rs = discoveryDeviceService.queryDevicesByConfigCatrgory(pageUtils);
			return rs;
		}else {
			log.error("pageUtil is null ", DViewError.ErrorTag.INVALID_VALUE);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
	}

	/**
	 * Despite "ByMac" in its name, the filters come from NetworkInDto: IP, networks, status list,
	 * alarm levels, device types, sysName and maximum uptime. Only an empty network list
	 * short-circuits to the empty page; every other filter may be null or empty.
	 */
	@RequiresPermissions(value = {"Monitor_DeviceViewRead"})
	@PostMapping(value = "/devices_icon_view")
	@ApiOperation(value = "Query devices By network ids and device types.")
	public Result<Map<String, Object>> queryDevicesIconByMac(@Valid @ApiParam(value = "Networks and page informations.")@RequestBody PagesInDto<NetworkInDto> pageUtils, BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /devices_icon_view failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		Locale locale = LocaleContextHolder.getLocale();
		if (LogPrint.urlRequest) {
			log.info("Call service/devices_icon_view");
		}
		if(pageUtils != null && pageUtils.getEntity() != null) {
			Integer pageSize = pageUtils.getPageSize();
			Integer pageIndex = pageUtils.getPageNo();
			List<String> networkIds=pageUtils.getEntity().getNetworkIds();
			List<String> alarmLevel=pageUtils.getEntity().getAlarmLevel();
			List<String> deviceTypes=pageUtils.getEntity().getDeviceTypes();
			Long maximumUpTime=pageUtils.getEntity().getMaximumUpTime();
			String sysName=pageUtils.getEntity().getSysName();
			String ip=pageUtils.getEntity().getIpAddr();
			List<String> deviceStatus=pageUtils.getEntity().getDeviceStatus();
			if(Utils.isEmpty(networkIds)) {
				Map<String, Object> map = new HashMap<>();
				map.put("total", 0);
				map.put("devices", new ArrayList<DeviceRowOutDto>());
				return Utils.success(map);
			}
			Result<Map<String, Object>> rs = null;
			// The service takes positional arguments, so this order must match its signature
			// exactly: ip first, then networkIds, deviceStatus, alarmLevel, deviceTypes, sysName,
			// maximumUpTime, pageIndex and pageSize. Swapping two lists of the same type would
			// still compile.
			rs = discoveryDeviceService.showDevicesIconByNetworkIds(ip,networkIds,deviceStatus,alarmLevel,deviceTypes,sysName,maximumUpTime, pageIndex, pageSize);
			return rs;
		}else {
			log.error("pageUtil is null ", DViewError.ErrorTag.INVALID_VALUE);
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
	}

	/**
	 * Converts the DeviceDto filter into a Device model with the assembler and repacks page
	 * number, size and entity into a new PageUtils<Device>. Depending on whether group ids were
	 * given, it then pages all matching devices or only those in the groups. The allSelected flag
	 * is forwarded on both paths.
	 */
	@PostMapping(value = "/queryDevices")
	@ApiOperation(value = "Show devices by pages.")
	public Result<Map<String, Object>> listDevicesByPage(@Valid @ApiParam(value = "Devices and page informations.")@RequestBody PageUtils<DeviceDto> pageUtilsDto,BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /queryDevices failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/queryDevices");
		}
		PageUtils<Device> pageUtils = new PageUtils();
		// A null body is replaced with a fresh PageUtils, so the getters below run on an object
		// and the entity check decides what happens next.
		if(pageUtilsDto == null) pageUtilsDto=new PageUtils<DeviceDto>();
		Integer pageSize = pageUtilsDto.getPageSize();
		Integer pageIndex = pageUtilsDto.getPageNo();
		// A missing entity produces a failed Result with the localized message. The network-based
		// queries above throw an exception in the same situation.
		if (pageUtilsDto.getEntity() == null) {
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, messageSource.getMessage("common.param.empty", null, LocaleContextHolder.getLocale()));
		}
		Device device = null;
		if (pageUtilsDto.getEntity() != null) {
			DeviceDto deviceDTO = pageUtilsDto.getEntity();
			device = AssemblerUtils.getDeviceDtoAssembler().toModel(deviceDTO);
		}
		// Every query through this endpoint forces deviceRunType to "1", overriding anything the
		// DTO carried after assembly.
		device.setDeviceRunType("1");
		pageUtils.setPageNo(pageIndex);
		pageUtils.setPageSize(pageSize);
		pageUtils.setEntity(device);
		Result<Map<String, Object>> rs = null;
		boolean allSelected = pageUtilsDto.getEntity().isAllSelected();
		// Group ids are read from the original DTO, not from the converted Device. A null or empty
		// list takes the plain paging path.
		if(Utils.isEmpty(pageUtilsDto.getEntity().getGroupIds())) {
			rs = discoveryDeviceService.showDevicesByPage(pageUtils,allSelected);
		}else {
			rs = discoveryDeviceService.showDevicesByGroupIds(pageUtils, pageUtilsDto.getEntity().getGroupIds(),allSelected);
		}
		return rs;
	}
	
	/**
	 * Removes the listed ignored devices. The raw Device list from the body goes to the service,
	 * and its Result is returned unchanged.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/ignore_devices")
	@ApiOperation(value = "Delete ignore device.")
	public Result<Void> removeIgnoreDevices(@ApiParam(value = "Ignore devices informations.")@RequestBody List<Device> devices) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/ignore_devices");
		}
		Result<Void> result = null;
		result = ignoreDeviceService.removeIgnoreDevices(devices);
		return result;
	}
	
	/**
	 * Removes conflicted devices through the same ignore service. It logs an unconditional start
	 * line at info level, and its trace text when the flag is on is the one used by
	 * /ignore_devices.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/conflicted_devices")
	@ApiOperation(value = "Delete conflicted device.")
	public Result<Void> removeConflictedDevices(@ApiParam(value = "conflicted devices informations.")@RequestBody List<Device> devices) throws Exception {
		log.info("REST-API: Remove ConflictedDevices "+" start!");
		if (LogPrint.urlRequest) {
			log.info("Call service/ignore_devices");
		}
		Result<Void> result = null;
		result = ignoreDeviceService.removeConflictedDevices(devices);
		return result;
	}

	/**
	 * Moves managed devices back to unmanaged. The BasicDevices body is passed unchanged, and the
	 * service's Result is returned directly.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/monitors_to_discoverys")
	@ApiOperation(value = "Moving managed device to unmanaged devices.")
	public Result<BasicDevices> monitorsToDiscoverys(@ApiParam(value = "Devices informations.")@RequestBody BasicDevices inputs)
			throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/monitors_to_discoverys");
		}
		Result<BasicDevices> rs = null;
		rs = monitorDeviceService.monitorsToDiscoverys(inputs);
		return rs;
	}

	/**
	 * Moves managed devices to the ignored set, following the same pass-through pattern as
	 * monitorsToDiscoverys.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/monitors_to_ignores")
	@ApiOperation(value = "Moving managed devices to ignore devices.")
	public Result<BasicDevices> monitorsToIgnores(@ApiParam(value = "Devices informations.")@RequestBody BasicDevices inputs) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/monitors_to_ignores");
		}
		Result<BasicDevices> rs = null;
		rs = monitorDeviceService.monitorsToIgnores(inputs);
		return rs;
	}

	/**
	 * Logs the id at info level whether or not urlRequest is on. The service's string report of
	 * the device's current task is wrapped as a successful Result.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/check/device/current_task/{id}")
	@ApiOperation(value = "Check device has a running task.")
	public Result<String> checkDeviceCurrentTask(@ApiParam(value = "Device Id.")@PathVariable("id") String id) throws Exception {
		log.info("Check the ConfigurationTemplate ,id={}", id);
		String rs = null;
		rs = monitorDeviceService.checkDeviceCurrentTask(id);
		return Utils.success(rs);
	}

	/**
	 * Fuzzy-searches managed devices page by page. A null body is replaced with an empty
	 * PagesInDto, so the service always receives a non-null wrapper, although its entity may still
	 * be null.
	 */
	@PostMapping(value = "/query_devices")
	@ApiOperation(value = "Fuzzy query monitor device by paging.")
	public Result<Map<String, Object>> listMonitorDeviceByPage(@Valid @ApiParam(value = "Device and page informations.")@RequestBody PagesInDto<DeviceFuzzyInDto> pagesInDto, BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /query_devices failed --{}", bindingResult.getFieldError().getDefaultMessage(),
					Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (pagesInDto == null) {
			pagesInDto = new PagesInDto<DeviceFuzzyInDto>();
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/query_devices");
		}
		Result<Map<String, Object>> rs = null;
		rs = monitorDeviceService.listDeviceByPage(pagesInDto);
		return rs;
	}

	/**
	 * Updates a device's credentials from a device id and credit input, and returns the service's
	 * Result as is.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/edit_credit")
	@ApiOperation(value = "Modify device credit.")
	public Result<Boolean> modifyDeviceCredit(@ApiParam(value = "Input item, including device Id and credit.")@RequestBody DeviceCreditInDto input) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/edit_credit");
		}
		Result<Boolean> rs = null;
		rs = deviceService.editCreditByDeviceId(input);
		return rs;
	}

    /**
     * Updates additional device fields after validation. When tracing is on, the whole input
     * object is logged. The service's Boolean is wrapped with Utils.success, so a false outcome
     * still arrives as a successful Result carrying false.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping(value = "/device/addition/info")
    @ApiOperation(value = "Modify the additional information of device.")
    public Result<Boolean> modifyDeviceExtInfo(@Valid @RequestBody DeviceAdditionalInfoInDto inDto, BindingResult bindingResult) throws Exception {

        if (bindingResult.hasErrors()) {
            log.error("Call service /device/addition/info --failed:{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/device/addition/info --params:{}", inDto);
        }
        Boolean isSuccess =false;
        isSuccess = deviceService.modifyDeviceExtInfo(inDto);
        return Utils.success(isSuccess);
    }

	/**
	 * Returns the credential record stored for the device id, wrapped as success even when the
	 * service returns null.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewRead")
	@GetMapping(value = "/device/credit/{deviceId}")
	@ApiOperation(value = "show device credit.")
	public Result<Credit> getDeviceCredit(@ApiParam(value = "Device Id.")@PathVariable(value = "deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/credit/{deviceId}");
		}
		Credit credit = null;
		credit = deviceService.getDeviceCredit(deviceId);
		return Utils.success(credit);
	}

    /**
     * Returns the CLI account credential for the device id, following the same pattern as
     * getDeviceCredit.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewRead")
    @GetMapping(value = "/device/cliCredit/{deviceId}")
    @ApiOperation(value = "show device cli credit.")
	public Result<AccountCredit> getDeviceCliCredit(@ApiParam(value = "Device Id.")@PathVariable(value = "deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/cliCredit/{deviceId}");
		}
		AccountCredit accountCredit = null;
		accountCredit = deviceService.getDeviceCliCredit(deviceId);
		return Utils.success(accountCredit);
	}

	/**
	 * Binds the body straight to the Device model and hands it to the service to match on vendor,
	 * device type, network and template. The list found is wrapped as success.
	 */
	@PostMapping(value = "/device/query_devices")
	@ApiOperation(value = "show devices .")
	public Result<List<Device>> queryByVendorDeviceTypeNetworkAndTemp(@ApiParam(value = "Input item, including vendor,deviceType,networkId and deviceTemp .")@RequestBody Device device, BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/query_devices");
		}
		List<Device> rs = null;
		rs = deviceService.queryByVendorAndTypeNetAndTmplt(device);
		return Utils.success(rs);
	}

	/**
	 * Takes a raw JSON array of device ids and returns the monitor templates the service finds for
	 * them.
	 */
	@PostMapping(value = "/device/query_device/monitor")
	@ApiOperation(value = "show devices common monitor.")
	public Result<List<MonitorTemplate>> queryMonitorByDeviceIds(@ApiParam(value = "show devices common monitor.")@RequestBody List<String> deviceIds) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/query_device/monitor");
		}
		List<MonitorTemplate> rs = null;
		rs = deviceService.queryMonitorByDeviceIds(deviceIds);
		return Utils.success(rs);
	}

	/**
	 * The page entity is itself the device id list. The service does both the lookup and the
	 * paging and returns the page as a map.
	 */
	@PostMapping(value = "/query/devices")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> queryDeviceByPage(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody PagesInDto<List<String>> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /query/devices failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
		if (LogPrint.urlRequest) {
			log.info("Call service/query/devices");
		}
		Map<String, Object> rs = null;
		rs = deviceService.queryDeviceByIds(pagesInDto);
		return Utils.success(rs);
	}
	
	/**
	 * Pages devices by id, like queryDeviceByPage, but the entity is a DeviceIdsInDto and the work
	 * goes to the extension service.
	 */
	@PostMapping(value = "/devices_by_deviceIds")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> pageDeviceByDeviceIds(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody PagesInDto<DeviceIdsInDto> pagesInDto,BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /devices_by_deviceIds failed --{}", bindingResult.getFieldError().getDefaultMessage());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/devices_by_deviceIds");
		}
		Map<String, Object> rs = null;
		rs = deviceExtService.pageDeviceByDeviceIds(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * Pages monitor categories for the device ids in the entity. This requires the batch alarm
	 * setting read permission, which is held in a single string containing '&' characters.
	 */
	@RequiresPermissions(value = "Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
	@PostMapping(value = "/device/query_device/monitorCategory")
	@ApiOperation(value = "show devices common monitorCategory.")
	public Result<Map<String, Object>> queryMonitorCategoryByDeviceIds(@ApiParam(value = "show devices common monitor.")@RequestBody PagesInDto<List<String>> pagesInDto , BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /device/query_device/monitorCategory failed --{}", bindingResult.getFieldError().getDefaultMessage());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/device/query_device/monitorCategory");
		}
		Map<String, Object> rs = null;
		rs = deviceService.queryMonitorCategoryByDeviceIds(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * Pages trap templates for the device ids in the entity. The returned map comes directly from
	 * the service.
	 */
	@PostMapping(value = "/query/device/trap/template")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> queryTrapTempByPage(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody PagesInDto<List<String>> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /query/device/trap/template failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/trap/template");
		}
		Map<String, Object> rs = null;
		rs = deviceService.queryTrapTempByDeviceIds(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * Pages syslog templates for the given device ids, mirroring the trap-template endpoint.
	 */
	@PostMapping(value = "/query/device/syslog/template")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> querySyslogTempByPage(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody PagesInDto<List<String>> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /query/device/syslog/template failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/syslog/template");
		}
		Map<String, Object> rs = null;
		rs = deviceService.querySyslogTempByDeviceIds(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * Pages alarm events, with the filter taken from an AlarmRuleTypeEventInDto entity.
	 */
	@PostMapping(value = "/query/device/events")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> queryEventsByPage(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody PagesInDto<AlarmRuleTypeEventInDto> pagesInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /query/device/events failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/events");
		}
		Map<String, Object> rs = null;
		rs = deviceService.queryEventByDeviceIds(pagesInDto);
		return Utils.success(rs);
	}

	/**
	 * Unlike the paged events endpoint, the body is a single AlarmRuleEventInDto with no page
	 * wrapper, and the service matches events by type and category id.
	 */
	@PostMapping(value = "/query/device/event")
	@ApiOperation(value = "Query device by paging.")
	public Result<Map<String, Object>> queryEventByTypeAndCategoryId(@Valid @ApiParam(value = "Device id list and page information.")@RequestBody AlarmRuleEventInDto alarmRuleEventInDto, BindingResult bindingResult) throws Exception {
        if (bindingResult.hasErrors()) {
            log.error("Call service /query/device/event failed --{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
        }
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/event");
		}
		Map<String, Object> rs = null;
		rs = deviceService.queryEventByTypeAndCategoryId(alarmRuleEventInDto);
		return Utils.success(rs);
	}

	/**
	 * Returns the full device hierarchy tree for advanced batch configuration. The tree is built
	 * entirely by the service.
	 */
	@RequiresPermissions(value = "Configuration_BatchConfiguration_AdvancedConfigurationRead")
	@GetMapping(value = "/device/tree")
	@ApiOperation(value = "Query device hierarchy tree.")
	public Result<TreeOutDto> queryDeviceHierarchyTree()  throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/tree");
		}
		TreeOutDto outDto = null;
		outDto = deviceService.queryDeviceHierarchyTree();
		return Utils.success(outDto);
	}
	
	/**
	 * Overloads the tree query with a template category taken from the path. Any one of four file,
	 * backup, restore or firmware read permissions allows the call.
	 */
	@RequiresPermissions(value = {"Configuration_FileManagementRead","Configuration_ConfigManagement_BackupRead","Configuration_ConfigManagement_RestoreRead","Configuration_FirmwareManagementRead"}, logical = Logical.OR)
	@GetMapping(value = "/device/tree/{templateCategory}")
	@ApiOperation(value = "Query device hierarchy tree.")
	public Result<TreeOutDto> queryDeviceHierarchyTreeByTemplateCategory(@PathVariable(value = "templateCategory")String templateCategory)  throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/tree/{}",templateCategory);
		}
		TreeOutDto outDto = null;
		outDto = deviceService.queryDeviceHierarchyTree(templateCategory);
		return Utils.success(outDto);
	}
	
	/**
	 * Returns the service's Result directly, so a failure status set by the service reaches the
	 * client unchanged.
	 */
	@RequiresPermissions("Configuration_FileManagementRead")
	@PostMapping(value = "/device/module")
	@ApiOperation(value = "Query device moudle.")
	public Result<List<DeviceModuleDto>> queryDeviceModule(@RequestBody DeviceIdsInDto devicekIdsInDto)  throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/module");
		}
		Result<List<DeviceModuleDto>> outDto = null;
		outDto = deviceService.queryDeviceModule(devicekIdsInDto);
		return outDto;
	}
	/**
	 * Pages devices under a site hierarchy, delegating to DeviceManagementService.
	 */
	@RequiresPermissions("Configuration_FileManagementRead")
	@PostMapping(value = "/page/siteHierarchy/device")
	@ApiOperation(value = "Query device by siteHierarchy.")
	public Result<Map<String, Object>> pageDeviceBySiteHierarchy(@RequestBody PagesInDto<SiteHierarchy> pagesInDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call servicepage/siteHierarchy/device");
		}
		Map<String, Object> rs = null;
		rs = deviceConfigService.pageDeviceBySiteHierarchy(pagesInDto);
		return Utils.success(rs);
	}
	/**
	 * Pages devices across several site hierarchies, given as a NetworkDeviceInDto entity. Either
	 * backup or restore read permission is enough.
	 */
	@RequiresPermissions(value = {"Configuration_ConfigManagement_BackupRead","Configuration_ConfigManagement_RestoreRead"},logical = Logical.OR)
	@PostMapping(value = "/page/siteHierarchys/device")
	@ApiOperation(value = "Query device by siteHierarchys.")
	public Result<Map<String, Object>> pageDeviceBySiteHierarchys(@RequestBody PagesInDto<NetworkDeviceInDto> pagesInDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call servicepage/siteHierarchys/device");
		}
		Map<String, Object> rs = null;
		rs = deviceConfigService.pageDeviceBySiteHierarchys(pagesInDto);
		return Utils.success(rs);
	}
	/**
	 * Updates a device's configuration. The service returns Void, so rs can only be null, and a
	 * success Result with no data is sent once the call returns without throwing.
	 */
	@PutMapping(value = "/device/configuration")
	@ApiOperation(value = "Upgate device configuration.")
	public Result<Void> updateDeviceConfiguration(@RequestBody DeviceConfigurationDto configurationDto, BindingResult bindingResult) throws Exception {
		if (bindingResult.hasErrors()) {
			log.error("Call service /device/configuration failed --{}", bindingResult.getFieldError().getDefaultMessage());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/device/configuration");
		}
		Void rs = null;
		rs = deviceConfigService.updateDeviceConfiguration(configurationDto);
		return Utils.success(rs);
	}
	/**
	 * Returns a DeviceDto that the service fills with maintenance status. The trace line includes
	 * the device id through string concatenation.
	 */
	@GetMapping(value = "/device/maintenance/status/{deviceId}")
	@ApiOperation(value = "Query device maintenance status.")
	public Result<DeviceDto> queryDeviceMaintenanceStatus(@ApiParam(value = "Device Id.")@PathVariable("deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/maintenance/status/"+deviceId);
		}
		DeviceDto rs = null;
		rs = deviceConfigService.queryDeviceMaintenanceStatus(deviceId);
		return Utils.success(rs);
	}
	/**
	 * Lists the configuration records stored for one device.
	 */
	@GetMapping(value = "/query/device/configuration/{deviceId}")
	@ApiOperation(value = "Query device configuration.")
	public Result<List<DeviceConfigurationDto>> queryDeviceConfigurations(@ApiParam(value = "Device Id.")@PathVariable("deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/configuration");
		}
		List<DeviceConfigurationDto> rs = null;
		rs = deviceConfigService.queryDeviceConfigurations(deviceId);
		return Utils.success(rs);
	}
	/**
	 * Pages PoE port information for the device named in the page entity.
	 */
	@PostMapping(value = "/query/device/poe")
	@ApiOperation(value = "Query device poe.")
	public Result<PageOutDto<PoePortInfoDTO>> pageDevicePoeInfo(@RequestBody PagesInDto<DeviceInDto> inDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/poe");
		}
		PageOutDto<PoePortInfoDTO> rs = null;
		rs = poEDeviceService.pageDevicePoeInfo(inDto);
		return Utils.success(rs);
	}
	/**
	 * Lists the batch configuration entries for one device.
	 */
	@GetMapping(value = "/query/device/batchConfig/{deviceId}")
	@ApiOperation(value = "Query device batchConfig.")
	public Result<List<DeviceBatchConfigDto>> queryDeviceBatchConfigs(@ApiParam(value = "Device Id.")@PathVariable("deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/batchConfig");
		}
		List<DeviceBatchConfigDto> rs = null;
		rs = deviceConfigService.queryDeviceBatchConfigs(deviceId);
		return Utils.success(rs);
	}
	/**
	 * Asks for maintenance files in the "Configuration File" category and returns only the
	 * associated file list from the resulting DeviceModuleDto. The string literal picks the
	 * category, so changing it changes which files are returned.
	 */
	@GetMapping(value = "/query/device/restoreFiles/{deviceId}")
	@ApiOperation(value = "Query device restore files.")
	public Result<List<MaintenanceFileDTO>> queryDeviceRestoreFiles(@ApiParam(value = "Device Id.")@PathVariable("deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/restoreFiles");
		}
		List<MaintenanceFileDTO> rs = null;
		// The service's result is dereferenced directly to extract the file list.
		rs = deviceConfigService.queryDeviceMaintenanceFiles(deviceId, "Configuration File").getAssociatedFirmwareFiles();
		return Utils.success(rs);
	}
	/**
	 * Uses the same service call with the "Firmware File" category, but returns the whole
	 * DeviceModuleDto instead of only its file list.
	 */
	@GetMapping(value = "/query/device/firmwreFiles/{deviceId}")
	@ApiOperation(value = "Query device firmwre files.")
	public Result<DeviceModuleDto> queryDeviceFirmwreFiles(@ApiParam(value = "Device Id.")@PathVariable("deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/device/firmwreFiles");
		}
		DeviceModuleDto rs = null;
		rs = deviceConfigService.queryDeviceMaintenanceFiles(deviceId, "Firmware File"); 
		return Utils.success(rs);
	}
	/**
	 * Schedules a maintenance task from a batch config description. The request trace is logged
	 * before the validation check, so rejected requests are traced too.
	 */
	@PostMapping(value = "/device/maintance/task")
	@ApiOperation(value = "Add device maintance task.")
	public Result<Void> addMaintenanceTask(@RequestBody DeviceBatchConfigDto deviceBatchConfigDto, BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/maintance/task");
		}
		if (bindingResult.hasErrors()) {
			log.error("Call service /device/maintance/task failed --{}", bindingResult.getFieldError().getDefaultMessage());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}
		Void rs = null;
		rs = deviceConfigService.addMaintenanceTask(deviceBatchConfigDto);
		return Utils.success(rs);
	}
	/**
	 * Counts devices by type for wireless and other dashboards. Empty ids return [] as
	 * countDeviceStatus does, but here secondary types are not forwarded. The service takes type,
	 * categories and then ids, which is a different order from countStatus.
	 */
	@RequiresPermissions(value = {"Dashboard_Analysis_SwitchRead",
	 		"Dashboard_Analysis_HostRead",
	 		"Monitor_TopologyMapRead",
	 		"Dashboard_Analysis_WirelessRead"}, logical = Logical.OR)
	@PostMapping(value = "/devicetype/count")
	@ApiOperation(value = "Statistics of wireless count.")
	public Result<List<Map<String, Object>>> countDeviceByDeviceType(@Valid @ApiParam(value = "Input Parameter")@RequestBody StatusCountInDto inDto,
			BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/devicetype/count");
		}
		String type = inDto.getType();
		List<String> ids = inDto.getIds();
		List<String> deviceCategorys=inDto.getDeviceCategorys();
		List<Map<String, Object>> result = null;
		if(Utils.isEmpty(ids)) {
			return Utils.success(new ArrayList<>());
		}
		result = deviceService.countDeviceByDeviceType(type,deviceCategorys,ids);
		return Utils.success(result);
	}
	/**
	 * Returns the read/write credential view for a device as the service's own Result.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/view_credit_R_W")
	@ApiOperation(value = "View device credit.")
	public Result<String> viewDeviceCredit(@ApiParam(value = "Input item, including device Id and credit.")@RequestBody DeviceCreditInDto input) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/view_credit_R_W");
		}
		Result<String> rs = null;
		rs = deviceService.viewCreditRWByDeviceId(input);
		return rs;
	}

	/**
	 * Returns PoE power samples for the device over the period chosen by dateType. Validation runs
	 * after the request trace.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewRead")
	@PostMapping(value = "/device/poe/power")
	@ApiOperation(value = "Obtain device poe power within a specified period of time.")
	public Result<List<Map<String, Object>>> showDevicePoePowers(@Valid @RequestBody PerformanceInDto input, BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/device/poe/power");
		}
		if (bindingResult.hasErrors()) {
			log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}

		List<Map<String, Object>> outDto = null;
		outDto = poEDeviceService.showDevicePoePowers(input.getDeviceId(),input.getDateType());
		return Utils.success(outDto);
	}

	/**
	 * Configures wireless discovery by IP. The true flag passed to addWirelessDiscovery is the
	 * only difference from the VLAN endpoint.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/wireless/ip/discovery")
	@ApiOperation(value = "Config ip discovery for wireless device.")
	public Result<Void> addWirelessIpDiscovery(@Valid @RequestBody WirelessDiscoveryInDto input, BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/wireless/ip/discovery");
		}
		if (bindingResult.hasErrors()) {
			log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}

		Void outDto = null;
		outDto = wirelessDeviceService.addWirelessDiscovery(input, true);
		return Utils.success(outDto);
	}
	/**
	 * Shares addWirelessDiscovery with the IP endpoint, passing false to select VLAN discovery.
	 * Its trace text is the IP endpoint's.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/wireless/vlan/discovery")
	@ApiOperation(value = "Config vlan discovery for wireless device.")
	public Result<Void> addWirelessVlanDiscovery(@Valid @RequestBody WirelessDiscoveryInDto input, BindingResult bindingResult) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/wireless/ip/discovery");
		}
		if (bindingResult.hasErrors()) {
			log.error(bindingResult.getFieldError().getDefaultMessage(),Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,bindingResult.getFieldError().getDefaultMessage());
		}

		Void outDto = null;
		outDto = wirelessDeviceService.addWirelessDiscovery(input, false);
		return Utils.success(outDto);
	}

	/**
	 * Adds entries to the managed AP list by calling updateManagedAps(list, true).
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/wireless/managed/ap")
	@ApiOperation(value = "Config managed ap for wireless device.")
	public Result<Void> addManagedAps(@Valid @RequestBody List<ManagedValidAPDTO> list) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call serviceadd /wireless/managed/ap");
		}

		Void outDto = wirelessDeviceService.updateManagedAps(list, true);
		return Utils.success(outDto);
	}

	/**
	 * Removes entries from the managed AP list through the same method as adding, with the flag
	 * set to false.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/delete/wireless/managed/ap")
	@ApiOperation(value = "Config managed ap for wireless device.")
	public Result<Void> deleteManagedAps(@Valid @RequestBody List<ManagedValidAPDTO> list) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call servicedelete /wireless/managed/ap");
		}

		Void outDto = wirelessDeviceService.updateManagedAps(list, false);
		return Utils.success(outDto);
	}

	/**
	 * Uses the single-argument overload of updateManagedAps, not the flagged one used for adding
	 * and removing.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/update/wireless/managed/ap")
	@ApiOperation(value = "Config managed ap for wireless device.")
	public Result<Void> updateManagedAps(@Valid @RequestBody List<ManagedValidAPDTO> list) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call serviceupadte /wireless/managed/ap");
		}

		Void outDto = wirelessDeviceService.updateManagedAps(list);
		return Utils.success(outDto);
	}

	/**
	 * Creates a PoE port schedule plan from the validated body. The service returns Void, so the
	 * response data is null.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/poe/schedule/plan")
	@ApiOperation(value = "Add schedule plan for poe device.")
	public Result<Void> addPoePortSchedulePlan(@Valid @RequestBody PoePortSchedulePlanDTO dto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call serviceadd /poe/schedule/plan");
		}

		Void outDto = poEDeviceService.addPoePortSchedulePlan(dto);
		return Utils.success(outDto);
	}

	/**
	 * Pages existing PoE schedule plans, with the plan DTO as the filter entity.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/page/poe/schedule/plan")
	@ApiOperation(value = "Page schedule plan for poe device.")
	public Result<PageOutDto<PoePortSchedulePlanDTO>> pagePoePortSchedulePlan(@RequestBody PagesInDto<PoePortSchedulePlanDTO> inDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/page/poe/schedule/plan");
		}

		PageOutDto<PoePortSchedulePlanDTO> outDto = poEDeviceService.pagePoePortSchedulePlan(inDto);
		return Utils.success(outDto);
	}

	/**
	 * Deletes one PoE schedule plan, identified by the id in the path.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@DeleteMapping(value = "/poe/schedule/plan/{id}")
	@ApiOperation(value = "Delete schedule plan for poe device.")
	public Result<Void> deletePoePortSchedulePlan(@ApiParam(value = "Schedule id") @PathVariable("id") String id) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call servicedelete /poe/schedule/plan");
		}

		Void outDto = poEDeviceService.deletePoePortSchedulePlan(id);
		return Utils.success(outDto);
	}

	/**
	 * Lists the PoE-capable port numbers of a device as integers. The logging placeholder is
	 * written as {deviceId}, not {}, so the id is not substituted.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@GetMapping(value = "/query/poe/ports/{deviceId}")
	@ApiOperation(value = "Query poe ports of device.")
	public Result<List<Integer>> queryPoePortsByDeviceId(@ApiParam(value = "Device id")@PathVariable(value = "deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/poe/ports/{deviceId}",deviceId);
		}

		List<Integer> outDto = poEDeviceService.queryPoePortsByDeviceId(deviceId);
		return Utils.success(outDto);
	}

	/**
	 * Lists the PoE states of a device's ports as strings, following the same pattern as the port
	 * query.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@GetMapping(value = "/query/poe/states/{deviceId}")
	@ApiOperation(value = "Query poe statuses of device.")
	public Result<List<String>> queryPoeStatesByDeviceId(@ApiParam(value = "Device id")@PathVariable(value = "deviceId") String deviceId) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/poe/status/{deviceId}",deviceId);
		}

		List<String> outDto = poEDeviceService.queryPoeStatesByDeviceId(deviceId);
		return Utils.success(outDto);
	}

	/**
	 * Returns the model templates found in the given networks as SiteHierarchy entries. The trace
	 * message has no placeholder, so the input object is not printed.
	 */
	@RequiresPermissions(value = "Monitor_DeviceViewWrite")
	@PostMapping(value = "/query/network/deviceTemps")
	@ApiOperation(value = "Query model deviceTemps of network.")
	public Result<List<SiteHierarchy>> listNetworkModelNames(@RequestBody NetworkIdsInDto networkIdsInDto) throws Exception {
		if (LogPrint.urlRequest) {
			log.info("Call service/query/network/models",networkIdsInDto);
		}

		List<SiteHierarchy> outDto = deviceService.listNetworkModelNames(networkIdsInDto);
		return Utils.success(outDto);
	}

    /**
     * Updates basic device fields after validation, logging the input when tracing is on. A false
     * result from the service still comes back as a success carrying false.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping(value = "/device/basic/info")
    @ApiOperation(value = "Modify the basic information of device.")
    public Result<Boolean> modifyDeviceBasicInfo(@Valid @RequestBody DeviceBasicInfoInDto inDto, BindingResult bindingResult) throws Exception{
        if (bindingResult.hasErrors()) {
            log.error("Call service /device/basic/info --failed:{}", bindingResult.getFieldError().getDefaultMessage());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
        }
        if (LogPrint.urlRequest) {
            log.info("Call service/device/basic/info --params:{}", inDto);
        }
        Boolean isSuccess =false;
        isSuccess = deviceService.modifyDeviceBasicInfo(inDto);
        return Utils.success(isSuccess);
    }
    
    /**
     * Takes a raw array of device ids and returns their monitor categories and ports in one
     * MonitorPortOutDto.
     */
    @RequiresPermissions(value = "Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead")
    @PostMapping(value = "/device/monitorCategories/ports")
    @ApiOperation(value = "Show monitorCategories and ports.")
    public Result<MonitorPortOutDto> queryMonitorCategoriesAndPorts(@ApiParam("deviceIds")@RequestBody List<String> deviceIds) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/device/monitorCategories/ports");
        }
        MonitorPortOutDto rs = deviceExtService.queryPorts(deviceIds);
        return Utils.success(rs);
    }
    
    /**
     * Pages devices matching a DeviceQueryDTO condition set. Any of three device-view or
     * batch-setting read permissions allows the call.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead","Alarm&Notification_Monitor&AlarmSettings_BatchAlarmSettingRead",
    		"Alarm&Notification_Monitor&AlarmSettings_BatchMonitorSettingRead"},logical = Logical.OR)
    @PostMapping(value = "/conditions/devices")
    @ApiOperation(value = "Show devices by conditions.")
    public Result<PageOutDto<DeviceRowOutDto>> queryDevicesByConditions(@ApiParam("Query condition.")@RequestBody PagesInDto<DeviceQueryDTO> input) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/conditions/devices--{}",input);
        }
        PageOutDto<DeviceRowOutDto> rs = deviceExtService.queryDevicesByConditions(input);
        return Utils.success(rs);
    }
    
    /**
     * Creates a template for other devices from the body. A PUT endpoint below shares the method
     * name but takes a template id instead.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PostMapping(value = "/device/view/other")
    @ApiOperation(value = "add other device template.")
    public Result<Boolean> addOtherDeviceTemplate(@ApiParam("Query condition.")@RequestBody OtherDeviceTemplateInDto input) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/device/view/other--{}",input);
        }
        Boolean rs = deviceExtService.addOtherDeviceTemplate(input);
        return Utils.success(rs);
    }
    /**
     * Overloads the template creation with an id from the path and the PUT method, which updates
     * device info from an existing template.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping(value = "/device/view/other/{deviceTemplateId}")
    @ApiOperation(value = "add other device template by deviceTemplateId(update device info).")
    public Result<Boolean> addOtherDeviceTemplate(@ApiParam("Device template id")@PathVariable("deviceTemplateId") String deviceTemplateId) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/device/view/other/{deviceId}",deviceTemplateId);
        }
        Boolean rs = deviceExtService.addOtherDeviceTemplate(deviceTemplateId);
        return Utils.success(rs);
    }
    /**
     * A GET request that has the monitor service poll the device at once. The Boolean it returns
     * is wrapped as success.
     */
    @RequiresPermissions(value = {"Monitor_DeviceViewRead"})
    @GetMapping(value = "/device/realtime/monitoring/{deviceId}")
    @ApiOperation(value = "Monitoring device in real time.")
    public Result<Boolean> immediatelyMonitorDevice(@ApiParam("Device id")@PathVariable("deviceId") String deviceId) throws Exception{
        if (LogPrint.urlRequest) {
            log.info("Call service/device/realtime/monitoring/{}",deviceId);
        }
        Boolean rs = monitorDeviceService.immediatelyMonitorDevice(deviceId);
        return Utils.success(rs);
    }
    /**
     * Resolves which quick-config method applies to the given device ids, returning it as a
     * string.
     */
    @RequiresPermissions(value = {"Configuration_BatchConfiguration_QuickConfigurationRead"})
	@PostMapping(value = "/query/quickconfig/method")
	@ApiOperation(value = "Query method of quick config template.")
    public Result<String> queryQuickConfigMethod(@RequestBody DeviceIdsInDto deviceIdsInDto) throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/query/quickconfig/method/{}",deviceIdsInDto);
        }

        String rs = deviceExtService.queryQuickConfigMethod(deviceIdsInDto);
        return Utils.success(rs);
    }

    /**
     * Updates general info for devices reachable only by ping. The input is logged at info level
     * on every call, not only when urlRequest is on.
     */
    @RequiresPermissions(value = "Monitor_DeviceViewWrite")
    @PutMapping(value = "/device/general/info")
    @ApiOperation(value = "Modify device general info that only ping is reachable.")
    public Result<Boolean> modifyDeviceInfos(@ApiParam(value = "Device info.")@RequestBody GeneralDeviceDto input) throws Exception {
        log.info("Call /device/general/info - {}", input);
        Boolean rs = monitorDeviceService.modifyDeviceInfos(input);
        return Utils.success(rs);
    }

}
