package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorExpressionListInDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Service behind the monitor-expression test and the device performance charts. Both paths hand
 * work to the network's probe as core-server tasks and read the outcome back through the task
 * store.
 */
@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService{

	private static final Logger log = LoggerFactory.getLogger(CommonMonitorServiceImpl.class);
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private TaskDBService taskDBService;
	@Autowired
	private ProbeDBService probeDBService;
    @Autowired
    private NetworkDBService networkDBService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    /**
     * Runs the given monitor expressions once against a device through the probe of its network
     * and waits for the result. Fails on missing input, an unknown network, a network without a
     * probe, an offline probe, a vanished task or a timeout.
     */
    @Override
    public Result<DeviceDataReturn> testMonitorExpressions(MonitorExpressionListInDto input) throws Exception 
    {
    	// The visitor check runs before any input is read, so a denied user never reaches the
    	// database or the probe.
    	Utils.checkVisitorCanAccess(getUserId(), this.systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String protocol = input.getProtocol();
        if (null == input.getMonitors() || Utils.isEmpty(protocol)) {
            log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        DeviceDataGet toolCommand = new DeviceDataGet();
        // Credentials depend on the protocol. SNMP needs a credit. SSH and Telnet copy the account
        // fields into a new credit and never fail, sending an empty credit when none is given. Any
        // other protocol needs an account credit.
        if("SNMP".equalsIgnoreCase(protocol))
        {
        	if (null == input.getCredit()) {
        		log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
        	toolCommand.setCredit(input.getCredit());
        } else if("SSH".equalsIgnoreCase(protocol) || "Telnet".equalsIgnoreCase(protocol)) {
        	AccountCredit accountCredit = input.getAccountCredit();
        	Credit credit = new Credit();
        	if (accountCredit != null) {
        		credit.setUserName(accountCredit.getUserName());
        		credit.setPassword(accountCredit.getPassword());
        		credit.setPort(accountCredit.getPort());
        		credit.setProtocol(protocol);
        	}
        	toolCommand.setCredit(credit);
        	
        } else {
        	if (null == input.getAccountCredit()) {
        		log.error("credit or monitors is null.--{}", DViewError.ErrorTag.INVALID_VALUE);
                message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
        	toolCommand.setAccountCredit(input.getAccountCredit());
        }
        
        toolCommand.setDeviceIp(input.getDeviceIp());
        MonitorTemplate monitor = new MonitorTemplate();
        monitor.setProtocol(input.getProtocol());
        monitor.setMonitorItem(input.getMonitors());
        toolCommand.setMonitor(monitor);

        Network network = networkDBService.selectSimpleNetworkById(input.getNetworkId());
        if (network == null) {
            log.error("network is null:" + input.getNetworkId());
            message = messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }

        if (network.getProbeId() == null) {
            log.error("probe id is null, network:" + input.getNetworkId());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        Probe probe = probeDBService.queryById(network.getProbeId(), new String[]{"isOnline"});
        // Only an explicit false blocks the task; an unknown online state is let through.
        if (probe.getIsOnline() != null && probe.getIsOnline() == false) {
            message = messageSource.getMessage("probe.offline", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "probe.offline", null);
        }

        // The task is addressed only to the probe of the device's network.
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());

        //生成任务
        Task task = webApiUtils.submitTask2CoreServerPro(toolCommand, null, "device_data_get", probeIds, null, null);
        log.debug("show oidExpressionValue start ");

        // 循环取结果 3秒间隔 最多 60次
        DeviceDataReturn toolCommandResult = null;
        // Polls up to 60 times with a 3 s pause, so a silent probe is given about 180 s before the
        // timeout error. The first non-null task result ends the loop.
        int i = 0;
        toolCommandResult:
        while (i < 60) {
            Task taskDTOResult = taskDBService.queryTaskById(task.getTaskId());
            if (taskDTOResult == null) {
                log.error("task value is null.--{}", Utils.getLineInfo());
                message = messageSource.getMessage("task.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.not.exist", null);
            }
            if (taskDTOResult.getResult() != null) {
                // A result is taken as soon as the task has one; its content is not checked here.
                toolCommandResult = (DeviceDataReturn) Utils.jsonStr2Obj(taskDTOResult.getResult(), DeviceDataReturn.class);
                break toolCommandResult;
            } else {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    log.error("Thread sleep exception.--{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.thread.sleep.exception", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.thread.sleep.exception", null);
                }
            }
            i++;
        }
        if (null == toolCommandResult) {
            log.error("Timeout error." + input.getNetworkId());
            message = messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        return Utils.success(toolCommandResult);
    }
	
	/**
	 * Returns one chart entry per monitor category of the device for the requested period. It
	 * returns an empty list when the device, its template or its monitor templates are missing.
	 */
	@Override
	public List<Map<String, Object>> queryDeviceMonitorData(PerformanceInDto input) 
			throws Exception
	{
		String deviceId = input.getDeviceId();
    	String dateType = input.getDateType();
    	String categoryType = input.getCategoryType();
    	List<Map<String, Object>> monitorValues = new ArrayList<>();
    	
    	if (Utils.isEmpty(deviceId) || Utils.isEmpty(dateType)) {
    		return monitorValues;
    	}

    	Device device = this.deviceDBService.queryDeviceById(deviceId, new String[] {"deviceTemId",
    			"ipAddr", "sysName", "networkId", "deviceCategoryId", "extInfo"});
		if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
			return monitorValues;
		}
		
		String deviceTemplateId = device.getDeviceTemId();
		DeviceTemplate deviceTemplate = this.deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId, new String[] {"monitorTemplateIds"});
		if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getMonitorTemplateIds())) {
			return monitorValues;
		}
	
    	List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
    	List<MonitorTemplate> deviceMonitorTemplates = this.monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds, new String[] {"monitorCategoryId", "description", "monitorItem"});
    	// A null template list becomes empty so the categories are still read from the device's
    	// monitor settings.
    	if (Utils.isEmpty(deviceMonitorTemplates)) {
    		deviceMonitorTemplates = new ArrayList<>();
    	}
    	
    	// The end time is taken before the real-time request is sent, and the Current window ends
    	// at this moment.
    	Date endTime = new Date();
    	//请求探针实时获取监控数据
    	this.addRealTimeMonitorInfo2Probe(device, input);
    	
    	monitorValues = queryDeviceMonitorData(device, deviceMonitorTemplates,
                endTime, dateType, false, categoryType);
    	
    	return monitorValues;
	}
	
	/**
	 * Asks the probe to start real-time collection, only for the Current period with the open flag
	 * set and only when the network has a probe.
	 */
	private void addRealTimeMonitorInfo2Probe(Device device, PerformanceInDto input) throws Exception
	{
		if( !"Current".equalsIgnoreCase(input.getDateType()) || !input.isOpen()) {
			return;
		}
		
		Network network = this.networkDBService.queryById(device.getNetworkId(), Lists.newArrayList("probeId"));
    	if (network != null && !Utils.isEmpty(network.getProbeId())) {
    		RealTimeMonitorInfo realTimeMonitorInfo = new RealTimeMonitorInfo();
    		realTimeMonitorInfo.setDeviceId(device.getId());
    		realTimeMonitorInfo.setCategoryType(input.getCategoryType());

    		DeviceExtInfo extInfo = device.getExtInfo();
    		// For an AP managed by a controller, the request targets the controller's id, and the
    		// WLAN utilisation categories switch to their managed-AP forms.
    		if(extInfo != null && extInfo.isAcManagedAp() && extInfo.getAcIdMngAp() != null) {
    			realTimeMonitorInfo.setDeviceId(extInfo.getAcIdMngAp());
    			if(input.getCategoryType() != null && input.getCategoryType().equals("WLANUtilizationBytes")) {
        			realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationBytes");
        		}
        		if(input.getCategoryType() != null && input.getCategoryType().equals("WLANUtilizationPackets")) {
        			realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationPackets");
        		}
    		}
    		
    		realTimeMonitorInfo.setMonitorType("Monitor");
    		realTimeMonitorInfo.setUserId(getUserId());
    		realTimeMonitorInfo.setTimestamp(new Date().getTime());
    		// The business id keeps the requested device id and category even when the request was
    		// redirected to a controller. The Current lookup builds the same key and depends on
    		// this exact format.
    		String businessId = getUserId() + "#" + device.getId() + "#Monitor#" + input.getCategoryType();
    		this.webApiUtils.submitTask2CoreServerPro(realTimeMonitorInfo, null, "add-real-time-monitor",
    				Lists.newArrayList(network.getProbeId()), businessId, null);
    	}
	}

	/**
	 * Builds the chart entries for one device. An unknown dateType returns null, not an empty
	 * list. When isTemplate is set, only categories present in monitorTemplates are kept.
	 */
	private List<Map<String, Object>> queryDeviceMonitorData(Device device, List<MonitorTemplate> monitorTemplates,
			Date endTime, String dateType, boolean isTemplate, String categoryType) 
					throws Exception
	{
    	Date startTime = null;
    	Date currentStartTime = null;
    	Date closeDate = null;
    	
    	List<Map<String, Object>> monitorValues = new ArrayList<>();
    	if (endTime == null) {
    		endTime = new Date();
    	}
		if ("Current".equalsIgnoreCase(dateType)) {
			// Current data starts at the creation time of the latest real-time task for this user,
			// device and category, falling back to now.
			String businessId = getUserId() + "#" + device.getId() + "#Monitor#" + categoryType;
			Task task = this.taskDBService.queryLastByTypeAndBusinessId("add-real-time-monitor", businessId);
			if (task != null && task.getCreateTime() != null) {
				currentStartTime = task.getCreateTime();
			} else {
				currentStartTime = new Date();
			}
			
			closeDate = Utils.getCloseDate(endTime, 1L);
			// The Current window is 600000 ms (10 min) before closeDate. A task created earlier is
			// clamped to that start, and the data query still runs up to endTime, not closeDate.
			startTime = new Date(closeDate.getTime() - 600000L);
			if(currentStartTime.getTime() < startTime.getTime()) {
				currentStartTime = startTime;
			}
		} else if ("Hour".equalsIgnoreCase(dateType)) {
			closeDate = Utils.getCloseDate(endTime, 5L);
			// 3900000 ms is 65 min before closeDate.
			startTime = new Date(closeDate.getTime() - 3900000L);
		} else if ("Day".equalsIgnoreCase(dateType)) {
			closeDate = Utils.getCloseDate(endTime, 120L);
			// 93600000 ms is 26 h before closeDate.
			startTime = new Date(closeDate.getTime() - 93600000L);
		} else if ("Week".equalsIgnoreCase(dateType)) {
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-604800L)
	                 .toEpochMilli()
	             ); 
		} else if ("Month".equalsIgnoreCase(dateType)) {
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-2592000L)
	                 .toEpochMilli()
	             ); 
		} else if ("Quarter".equalsIgnoreCase(dateType)) {
			closeDate = Utils.closeDate();
	        startTime = new Date(
	        		closeDate.toInstant()
	                 .plusSeconds(-7776000L)
	                 .toEpochMilli()
	             ); 
		} else {
			return null;
		}
		
		long startTimeTimestamp = startTime.getTime();
    	long endTimeTimestamp = closeDate.getTime();
    	
    	String deviceId = device.getId();
    	List<String> monitorCategoryIds = new ArrayList<>();
    	Map<String, String> monitorMap = new HashMap<>();
    	Map<String, MonitorTemplate> cateId2MonTemplate = new HashMap<>();
    	if (!Utils.isEmpty(monitorTemplates)) {
    		for (MonitorTemplate monitorTemplate : monitorTemplates) {
    			// A non-empty categoryType limits the result to that single category; the same
    			// filter is applied again to the settings below.
    			if(!Utils.isEmpty(categoryType) && !categoryType.equals(monitorTemplate.getMonitorCategoryId())) {
    				continue;
    			}
    			
    			// On duplicate category ids the last template wins in both maps.
    			monitorMap.put(monitorTemplate.getMonitorCategoryId(), monitorTemplate.getDescription());
    			cateId2MonTemplate.put(monitorTemplate.getMonitorCategoryId(), monitorTemplate);
    			monitorCategoryIds.add(monitorTemplate.getMonitorCategoryId());
    		}
    	}
    	
    	DeviceMonitorSetting deviceMonitorSetting = this.deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[0]);
    	// A device with no monitor settings yields no entries, whatever templates exist.
    	if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
    		return monitorValues;
    	}
    	List<GeneralMonitorSetting> generalMonitorSettings = deviceMonitorSetting.getGeneralMonitorSettings();
    	
    	Map<String, MonitorCategory> categoryId2Category = buildMonitorCategoryMap(generalMonitorSettings, categoryType);
    	for (GeneralMonitorSetting monitorSetting : generalMonitorSettings) {
    		String monitorCategoryId = monitorSetting.getCategoryId();
    		if(!Utils.isEmpty(categoryType) && !categoryType.equals(monitorCategoryId)) {
    			continue;
			}
    		
    		MonitorCategory monitorCategory = categoryId2Category.get(monitorCategoryId);
    		// A category is skipped unless it is built in. A built-in category is also skipped
    		// when it has no unit (empty or "-") and does not support data merge.
    		if(monitorCategory == null 
    				|| monitorCategory.getIsBuiltIn() == null 
    				|| !monitorCategory.getIsBuiltIn()
    				|| ((Utils.isEmpty(monitorCategory.getValueUnit()) || "-".equalsIgnoreCase(monitorCategory.getValueUnit())) 
    						&& (monitorCategory.getIsSupportDataMerge() == null 
    						|| !monitorCategory.getIsSupportDataMerge())
    				   )
    				)
    		{
    		    continue;
            }
    		
    		// Managed-AP WLAN categories never appear as separate charts.
    		if(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategoryId)
    		    || MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
    		    continue;
            }
    		// Wireless error packets are hidden for unified switches and wireless controllers.
    		if(("Unified Switch".equals(device.getDeviceCategoryId())
    				|| "Wireless Controller".equals(device.getDeviceCategoryId()))
    			&& MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategoryId)) {
    			continue;
    		}
    		
    		// The fan chart is dropped only when the template's relational OIDs exist and none is
    		// named FanSpeed. Without a template or OIDs it is kept.
    		if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategoryId)) {
    			List<String> itemNames = new ArrayList<String>();
    			MonitorTemplate mTem = cateId2MonTemplate.get(monitorCategoryId);
    			if(mTem != null 
    					&& mTem.getMonitorItem() != null
    					&& !Utils.isEmpty(mTem.getMonitorItem().getSnmpOidList())) {
    				for (MonitorTemplateOID oidTm : mTem.getMonitorItem().getSnmpOidList()) {
    					RelationalOids relaOids = oidTm.getRelationalOids();
    					if(relaOids != null && !Utils.isEmpty(relaOids.getSnmpOidList())) {
							List<MonitorTemplateOIDCopy> snmpOidList =  relaOids.getSnmpOidList();
							for (MonitorTemplateOIDCopy oidSub : snmpOidList) {
	    							itemNames.add(oidSub.getName());
								}
						}
					}
    				if(!itemNames.contains("FanSpeed")){
    					continue;
    				}
				}
    		}
			if(isTemplate) {
    			if(Utils.isEmpty(monitorCategoryIds) || !monitorCategoryIds.contains(monitorCategoryId)) {
    				continue;
    			}
    		}
			List<BaseMonitorOutDto> monitorList = null;
	    	if ("Current".equalsIgnoreCase(dateType)) {
	    		monitorList = this.matchMonitorHour(deviceId, monitorCategoryId, currentStartTime, endTime);
	    	} else if ("Hour".equalsIgnoreCase(dateType)) {
    			monitorList = this.matchMonitorHour(deviceId, monitorCategoryId, startTime, endTime);
    		} else if("Day".equalsIgnoreCase(dateType)) {
    			monitorList = this.matchMonitorDay(deviceId, monitorCategoryId, startTime, endTime);
    		} else if("Week".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorWeek(deviceId, monitorCategoryId, startTime, endTime);
        	} else if("Month".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorMonth(deviceId, monitorCategoryId, startTime, endTime);
        	} else if("Quarter".equalsIgnoreCase(dateType)) {
        		monitorList = this.matchMonitorQuarter(deviceId, monitorCategoryId, startTime, endTime);
        	}
			
			// The unit starts from the category, but every non-null value overwrites it with its
			// unitMax, even when that is empty. So the last value decides, and "-" is the final
			// fallback.
			String unit = monitorCategory.getValueUnit();
	    	for (BaseMonitorOutDto monitorValue : monitorList) {
	    		if(monitorValue == null) {
    				continue;
    			}
	    		unit = monitorValue.getUnitMax();
    		}
	    	
	    	if (Utils.isEmpty(unit)) {
	    		unit = "-";
	    	}
	    	
	    	Map<String, Object> map = new HashMap<>();
	    	map.put("type", monitorCategory.getMonitorCategoryName());
	    	map.put("typeId", monitorCategory.getMonitorCategoryId());
	    	map.put("typeDescription", monitorCategory.getDescription());
	    	// The monitor template description is preferred; the category description is used when
	    	// the template gives none.
	    	if (Utils.isEmpty(monitorMap.get(monitorCategoryId))) {
	    		map.put("monitorDescription", monitorCategory.getDescription());
	    	} else {
	    		map.put("monitorDescription", monitorMap.get(monitorCategoryId));
	    	}
	    	map.put("monitorInterval", Utils.transormMonitorInterval(monitorSetting.getInterval(), dateType));
	    	map.put("unit", unit);
	    	// The timestamps report the window up to closeDate, not the endTime passed to the data
	    	// queries.
	    	map.put("startTimeTimestamp", startTimeTimestamp);
	    	map.put("endTimeTimestamp", endTimeTimestamp);
	    	map.put("values", monitorList);
	    	map.put("deviceId", deviceId);
			map.put("sysName", device.getSysName());
	    	map.put("deviceIp", device.getIpAddr());
	    	
	    	monitorValues.add(map);
    	}
    	
    	return monitorValues;
	}
}
