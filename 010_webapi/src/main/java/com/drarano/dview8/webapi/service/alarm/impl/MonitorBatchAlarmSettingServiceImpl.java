/*
 * Spring service for batch monitor alarm rules, each tied to one monitor category and holding a
 * device list and one alarm setting. Reads filter stored device ids through
 * batchSettingMgr.getValidDevices and pass them to AlarmUtils.handleCommands before output.
 * Create, modify and bindDevices run in the same order: check visitor access, validate or load the
 * stored rule, update each device's alarm settings, persist the rule, then remove its devices from
 * other rules of the same category. Deletion archives the alarms of devices still pointing at a
 * rule before deleting it. After writes, cache entries are refreshed through webApiUtils with a
 * CacheTypeEnum tag.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.MonitorAlarmSettingDTO;
import com.drarano.dview8.common.dto.alarm.MonitorBatchAlarmSettingDTO;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.MonitorBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.MonitorBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.service.alarm.MonitorBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MonitorBatchAlarmSettingServiceImpl extends AbstractAuthorityService implements MonitorBatchAlarmSettingService {
	
	private static final Logger log = LoggerFactory.getLogger(MonitorBatchAlarmSettingServiceImpl.class);
	
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;
	
	@Autowired
	private MonitorBatchAlarmSettingPersistence monitorBatchAlarmSettingPersistence;
	
	@Autowired
	private DeviceAlarmSettingMgr deviceAlarmSettingMgr;
	
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	
	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;
	
	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
	
	/**
	 * Filters stored device ids down to valid ones before they are shown or counted.
	 */
	@Autowired
	private BatchSettingMgr batchSettingMgr;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	@Autowired
	private WebApiUtils webApiUtils;
	
	/**
	 * Archives the alarms of devices whose binding or alarm items change; modify hands the whole
	 * change set to it in one call.
	 */
	@Autowired
	private AsyncArchiveAlarmsService asyncArchiveAlarms;

	/**
	 * Returns a map whose "list" holds one output DTO per stored rule on the page and whose
	 * "total" is the database total, so "total" can be non-zero while "list" is empty.
	 */
	@Override
	public Map<String, Object> listPage(PagesInDto<MonitorBatchAlarmSetting> input) {
		Map<String,Object> rs = new HashMap<String, Object>();
		List<MonitorBatchAlarmSettingOutDto> list = new ArrayList<MonitorBatchAlarmSettingOutDto>();
		// The result keys are filled in before the query, so an empty page still returns both
		// keys.
		rs.put("list", list);
		rs.put("total", 0);
		Integer pageNo = input.getPageNo();
		Integer pageSize = input.getPageSize();
		LinkedMap<String, String> sorts = input.getSorts();
		MonitorBatchAlarmSetting condition = input.getEntity();
		PageResultDto<MonitorBatchAlarmSetting> dbRs = monitorBatchAlarmSettingDBService.listPage(pageNo, pageSize, sorts, condition);
		rs.put("total", dbRs.getTotal());
		if(Utils.isEmpty(dbRs.getList()))
		{
			return rs;
		}
		
		MonitorBatchAlarmSettingOutDto dto;
		
		for(MonitorBatchAlarmSetting model : dbRs.getList())
		{
			dto = new MonitorBatchAlarmSettingOutDto();
			list.add(dto);
			dto.setId(model.getId());
			dto.setName(model.getName());
			dto.setDescription(model.getDescription());
			// A null built-in flag is reported as false.
			dto.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
			// The device count comes from the filtered list, e.g. three stored ids of which one is
			// no longer valid gives deviceCount 2.
			dto.setDeviceIds(batchSettingMgr.getValidDevices(model.getDeviceIds()));
			dto.setDeviceCount(dto.getDeviceIds().size());
			// handleCommands must run before hasCommand, because hasCommand reads the alarm
			// setting after it has been adjusted for the filtered devices.
			AlarmUtils.handleCommands(model.getAlarmSetting(), dto.getDeviceIds());
			dto.setHasAction(AlarmUtils.hasCommand(model.getAlarmSetting()));
			// Timestamps are sent as epoch milliseconds; a null date leaves the field unset.
			if(null != model.getCreateTime())
			{
				dto.setCreateTime(model.getCreateTime().getTime());
			}
			
			if(null != model.getUpdateTime())
			{
				dto.setUpdateTime(model.getUpdateTime().getTime());
			}
		}
		
		return rs;
	}

	/**
	 * An empty or unknown id yields an empty DTO rather than null or an error.
	 */
	@Override
	public MonitorBatchAlarmSettingDTO queryById(String id) {
		MonitorBatchAlarmSettingDTO rs = new MonitorBatchAlarmSettingDTO();
		if(Utils.isEmpty(id))
		{
			return rs;
		}
		
		MonitorBatchAlarmSetting model = monitorBatchAlarmSettingDBService.queryById(id);
		if(null == model)
		{
			return rs;
		}
		
		rs = AssemblerUtils.getMonitorBatchAlarmSettingDTOAssembler().toDto(model);
		rs.setDeviceIds(batchSettingMgr.getValidDevices(rs.getDeviceIds()));
		// Without an alarm setting, the DTO is returned with only the basic fields and the
		// filtered device ids.
		if(null == model.getAlarmSetting())
		{
			return rs;
		}
		
		// Commands are adjusted on the model before it is converted, so the DTO built next
		// reflects the filtered device list.
		AlarmUtils.handleCommands(model.getAlarmSetting(), rs.getDeviceIds());
		MonitorAlarmSetting item = model.getAlarmSetting();
		MonitorAlarmSettingDTO monitorAlarmSettingDTO = AssemblerUtils.getMonitorAlarmSettingDTOAssembler().toDto(item);
    	rs.setAlarmSetting(monitorAlarmSettingDTO);
    	// Completes the alarm setting DTO using the rule's category and its stored alarm items.
    	deviceAlarmSettingMgr.buildMonitorAlarmSettingDTO(monitorAlarmSettingDTO, model.getCategoryId(), item.getAlarmItems());
		return rs;
	}

	/**
	 * Order matters: checkInput returns the stored rule, which still holds the old device list and
	 * alarm items; the device settings must be updated from it before modify overwrites the
	 * record.
	 */
	@Override
	public Boolean modify(MonitorBatchAlarmSetting input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		MonitorBatchAlarmSetting settingDB = checkInput(input, true);
		monitorModifyDeviceSettings(input, settingDB);
		monitorBatchAlarmSettingDBService.modify(input);
		this.applyDevCount2OtherAlarmRule(input);
		webApiUtils.updateCSCache(input.getId(), CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
		return true;
	}
	
	/**
	 * checkInput assigns the new UUID, and both addDeviceSettings and add depend on it.
	 */
	@Override
	public Boolean create(MonitorBatchAlarmSetting input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		checkInput(input, false);
		this.addDeviceSettings(input);
		monitorBatchAlarmSettingDBService.add(input);
		this.applyDevCount2OtherAlarmRule(input);
		return true;
	}
	
	/**
	 * Enforces one rule per device within a category. For example, if this rule has [a,b] and
	 * another rule of the same category has [b,c], the other rule is saved as [c], while a rule
	 * holding only [d] is left untouched.
	 */
	private void applyDevCount2OtherAlarmRule(MonitorBatchAlarmSetting input)
	{
		List<String> inDeviceIds = input.getDeviceIds();
//		remove this rule's devices from the other rules of the same category
		List<MonitorBatchAlarmSetting> updateRules = new ArrayList<MonitorBatchAlarmSetting>();
		// Only categoryId and deviceIds are requested, which is all this method reads beyond the
		// id.
		List<MonitorBatchAlarmSetting> rules = monitorBatchAlarmSettingPersistence.queryBatchAlarmRules(MonitorBatchAlarmSetting.class, new String[] {"categoryId","deviceIds"});
		// Nothing to do when there are no stored rules or this rule has no devices.
		if(Utils.isEmpty(rules) || Utils.isEmpty(inDeviceIds))
		{
			return;
		}
		List<String> otherDeviceIds;
		int otherIdSizeBefore;
		for(MonitorBatchAlarmSetting otherRule : rules)
		{
			// The rule itself and rules of other categories keep their devices.
			if(input.getId().equals(otherRule.getId())
					|| !input.getCategoryId().equals(otherRule.getCategoryId()))
			{
				continue;
			}
			otherDeviceIds = otherRule.getDeviceIds();
			if(Utils.isEmpty(otherDeviceIds))
			{
				continue;
			}
			// Comparing sizes before and after removeAll shows whether anything was removed, so
			// only rules that actually changed are written back.
			otherIdSizeBefore = otherDeviceIds.size();
			otherDeviceIds.removeAll(inDeviceIds);
			if(otherIdSizeBefore == otherDeviceIds.size())
			{
				continue;
			}
			
			otherRule.setDeviceIds(otherDeviceIds);
			updateRules.add(otherRule);
		}
		if(!Utils.isEmpty(updateRules))
		{
			monitorBatchAlarmSettingPersistence.updateRuleDeviceIds(updateRules);
		}
	}
	
	/**
	 * Applies a changed rule to device settings, comparing the new rule in input with the stored
	 * one in settingDB.
	 */
	private void monitorModifyDeviceSettings(MonitorBatchAlarmSetting input, MonitorBatchAlarmSetting settingDB) throws Exception {
		List<String> deviceIds = input.getDeviceIds();
		List<String> deviceIdsDB = settingDB.getDeviceIds();
		// Queries the union of new and old device ids, so devices being dropped from the rule are
		// loaded as well as devices being added.
		List<DeviceAlarmSetting> deviceAlarmSettingsDB = deviceAlarmSettingDBService.queryByDeviceIds(Utils.getUnion(deviceIds, deviceIdsDB), new String[] {"deviceId","monitorAlarmSettings"});
		// If no device settings exist, nothing is rebound or archived; only an error is logged.
		if(Utils.isEmpty(deviceAlarmSettingsDB))
		{
			log.error("DeviceAlarmSettings do not exist.{}",deviceIds);
			return;
		}
		
		String batchSettingId = input.getId();
		String categoryId = input.getCategoryId();
		MonitorAlarmSetting alarmSetting = input.getAlarmSetting();
		MonitorAlarmSetting alarmSettingDB = settingDB.getAlarmSetting();
		// Points the category's setting of every device in the new list at this rule.
		deviceAlarmSettingDBService.updateMonitorAlarmsRef(deviceIds, categoryId, batchSettingId);
		// Alarm items to archive are derived from the new items compared with the stored ones.
		List<String> archiveItems = deviceAlarmSettingMgr.getArchiveMonitorItems(alarmSetting.getAlarmItems(), alarmSettingDB.getAlarmItems());
		List<String> deviceIdsUnsetted = new ArrayList<String>();
		List<String> deviceIdsDeleted = new ArrayList<String>();
		Map<String,List<String>> id2ArchiveItems = new HashMap<String,List<String>>();
		// The return value is not used; the call only caches, under this rule's id, the archive
		// items computed from the rule as still stored in the database, for the async service to
		// use.
		getMonitorArchiveItems(alarmSetting.getAlarmItems(), batchSettingId, id2ArchiveItems);
		// The user id is read here on the calling thread and passed in explicitly.
		asyncArchiveAlarms.asyncArchiveAlarmsByModifyMonitorRule(deviceIdsUnsetted, deviceIdsDeleted, deviceAlarmSettingsDB
				, alarmSetting, deviceIds, batchSettingId, archiveItems, categoryId, id2ArchiveItems, getUserId());
	}
	
	/**
	 * Binds a newly created rule's devices and deals with what each device was bound to before.
	 */
	private void addDeviceSettings(MonitorBatchAlarmSetting input) throws Exception {
		List<String> deviceIds = input.getDeviceIds();
		List<DeviceAlarmSetting> deviceAlarmSettingsDB = deviceAlarmSettingDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId","monitorAlarmSettings"});
		if(Utils.isEmpty(deviceAlarmSettingsDB))
		{
			log.error("DeviceAlarmSettings do not exist.{}",deviceIds);
			return;
		}
		
		String batchSettingId = input.getId();
		String categoryId = input.getCategoryId();
		MonitorAlarmSetting alarmSetting = input.getAlarmSetting();
		// The device settings were read before this reference update, so the loop below still sees
		// each device's previous binding.
		deviceAlarmSettingDBService.updateMonitorAlarmsRef(deviceIds, categoryId, batchSettingId);
		List<MonitorAlarmSetting> monitorAlarmSettings;
		List<String> archiveItems = null;
		String deviceId = null;
		List<String> deviceIdsUnsetted = new ArrayList<String>();
		Map<String,List<String>> id2ArchiveItems = new HashMap<String,List<String>>();
		for(DeviceAlarmSetting deviceAlarmSettingDB : deviceAlarmSettingsDB)
		{
			monitorAlarmSettings = deviceAlarmSettingDB.getMonitorAlarmSettings();
			if(Utils.isEmpty(deviceAlarmSettingDB.getMonitorAlarmSettings()))
			{
				continue;
			}
			
			for(MonitorAlarmSetting modelDB : monitorAlarmSettings)
			{
				// alarmSetting's categoryId was set to the rule's category in checkInput, so this
				// matches the device's entry for that category, ignoring case.
				if(!alarmSetting.getCategoryId().equalsIgnoreCase(modelDB.getCategoryId()))
				{
					continue;
				}
//				devices bound to another rule get their alarms archived, unbound ones are switched on below
				deviceId = deviceAlarmSettingDB.getDeviceId();
				if(Utils.isEmpty(modelDB.getBatchSettingId()))
				{
					deviceIdsUnsetted.add(deviceId);
				}else
				{
					// Items to archive are computed once for each previous rule and then reused
					// through id2ArchiveItems, e.g. two devices that were both under rule R cause
					// only one lookup of R.
					archiveItems = getMonitorArchiveItems(alarmSetting.getAlarmItems(), modelDB.getBatchSettingId(), id2ArchiveItems);
					asyncArchiveAlarms.archiveMonitorAlarms(deviceId, categoryId, archiveItems, "User modify monitor alarm settings.", getUserId());
				}
				// Only the first entry for the category on each device is considered.
				break;
			}
		}
		// Devices that had no rule for this category get their monitor alarms switched on.
		deviceAlarmSettingDBService.monitorAlarmsSwitch(deviceIdsUnsetted, categoryId, true);
		webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
	}
	
	/**
	 * Memoizes the archive items per batch setting id. If the stored rule or its alarm setting is
	 * missing it returns null, and that null is not cached, so a later call queries again.
	 */
	private List<String> getMonitorArchiveItems(List<MonitorAlarmItem> alarmItems, String batchSettingId
			, Map<String,List<String>> id2ArchiveItems)
	{
		List<String> rs = null;
		if(id2ArchiveItems.containsKey(batchSettingId))
		{
			rs = id2ArchiveItems.get(batchSettingId);
		}else
		{
			MonitorBatchAlarmSetting setting = monitorBatchAlarmSettingDBService.queryById(batchSettingId);
			if(null != setting && null != setting.getAlarmSetting())
			{
				rs = deviceAlarmSettingMgr.getArchiveMonitorItems(alarmItems, setting.getAlarmSetting().getAlarmItems());
				id2ArchiveItems.put(batchSettingId, rs);
			}
		}
		return rs;
	}
	
	/**
	 * Validates input and fills in derived fields. On modify it returns the stored rule; on create
	 * it returns null.
	 */
	private MonitorBatchAlarmSetting checkInput(MonitorBatchAlarmSetting input, boolean isModify) throws Exception {
		MonitorBatchAlarmSetting rs = null;
		Locale locale = LocaleContextHolder.getLocale();
		// The id is required only on modify; category and alarm setting are always required.
		if(null == input
				|| (Utils.isEmpty(input.getId()) && isModify)
				|| Utils.isEmpty(input.getCategoryId())
				|| null == input.getAlarmSetting()
				)
		{
			log.error("Param is invalid.");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		// A null device list becomes an empty list, so later steps can iterate over it and store
		// it without null checks.
		if(null == input.getDeviceIds())
		{
			input.setDeviceIds(new ArrayList<String>());
		}
		AlarmUtils.handleCommands(input.getAlarmSetting(), input.getDeviceIds());
		MonitorAlarmSetting model = input.getAlarmSetting();
		// The alarm setting's category is forced to the rule's category before it is checked, so a
		// mismatched category in the request is overwritten.
		model.setCategoryId(input.getCategoryId());
		deviceAlarmSettingMgr.checkMonitorAlarmSetting(model);
		
		if(isModify)
		{
			rs = monitorBatchAlarmSettingDBService.queryById(input.getId());
			if(null == rs)
			{
				log.error("The MonitorBatchAlarmSetting does not exist. id: {}", input.getId());
				String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
			}
			
			// The built-in flag and creation time always come from the stored record, whatever the
			// request carries.
			input.setIsBuiltIn(rs.getIsBuiltIn());
			input.setCreateTime(rs.getCreateTime());
			input.setUpdateTime(new Date());
		}else
		{
			// Any id sent with a create request is replaced by a new UUID.
			input.setId(Utils.getUUID());
			input.setIsBuiltIn(false);
			Date current = new Date();
			input.setCreateTime(current);
			input.setUpdateTime(current);
		}
		
		String name = input.getName();
		if(Utils.isEmpty(name))
		{
			log.error("Name is empty.{}",Utils.getLineInfo());
			String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		
		// Names are unique per category. On modify the rule's own name matches itself and passes;
		// on create the fresh UUID never matches, so any existing rule with the name is rejected.
		MonitorBatchAlarmSetting settingDB = monitorBatchAlarmSettingDBService.queryByName(name, input.getCategoryId());
		if(null != settingDB)
		{
			if(!input.getId().equals(settingDB.getId()))
			{
				log.error("The name has been taken.{}",name);
				String message = messageSource.getMessage("common.name.repeat", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
			}
		}
		
		return rs;
	}

	/**
	 * Returns false for a null or empty id list. Alarms are archived first because that step reads
	 * the rules that deleteAll then removes.
	 */
	@Override
	public Boolean removeByIds(List<String> ids) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		if(Utils.isEmpty(ids))
		{
			return false;
		}
		
		monitorArchiveAlarms(ids);
		monitorBatchAlarmSettingDBService.deleteAll(ids);
		webApiUtils.updateCSCaches(ids, CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
		return true;
	}
	
	/**
	 * For each rule, only devices whose category setting still references that rule lose the
	 * reference and have their alarms archived. Device caches are then refreshed in one call.
	 */
	private void monitorArchiveAlarms(List<String> ids) throws Exception {
		List<MonitorBatchAlarmSetting> batchSettings = monitorBatchAlarmSettingDBService.queryInIds(ids, new String[] {"deviceIds","categoryId"});
		List<String> deviceIds = null;
		String categoryId = null;
		String batchSettingId = null;
		List<String> deviceIdsTotal = new ArrayList<String>();
		for(MonitorBatchAlarmSetting batchSetting : batchSettings)
		{
			deviceIds = batchSetting.getDeviceIds();
			categoryId = batchSetting.getCategoryId();
			batchSettingId = batchSetting.getId();
			
			// Rules with no devices or no category are skipped.
			if(Utils.isEmpty(deviceIds) || Utils.isEmpty(categoryId))
			{
				continue;
			}
			
			deviceIds = this.getMonitorNeedDeleteDeviceIds(deviceIds, categoryId, batchSettingId);
			if(Utils.isEmpty(deviceIds))
			{
				continue;
			}
			
			deviceAlarmSettingDBService.deleteMonitorAlarmsRef(deviceIds, categoryId);
			asyncArchiveAlarms.archiveMonitorAlarms(deviceIds, categoryId, "User delete monitor alarm settings.", getUserId());
			deviceIdsTotal.addAll(deviceIds);
		}
		webApiUtils.updateCSCaches(deviceIdsTotal, CacheTypeEnum.DEVICE_ALARM_SETTING);
	}
	
	/**
	 * Clears and refills the given list in place, so the caller's list, taken from the rule
	 * object, ends up holding only the matching devices. For example, rule R with [a,b], where a's
	 * category setting points to R and b's points to S, gives [a]. Returns null, leaving the list
	 * unchanged, when no device settings are found.
	 */
	private List<String> getMonitorNeedDeleteDeviceIds(List<String> deviceIds,String categoryId,String batchSettingId) {
		List<DeviceAlarmSetting> deviceAlarmSettings = deviceAlarmSettingDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId","monitorAlarmSettings"});
		if(Utils.isEmpty(deviceAlarmSettings))
		{
			return null;
		}
		deviceIds.clear();
		List<MonitorAlarmSetting> monitorAlarmSettings;
		for(DeviceAlarmSetting deviceAlarmSetting : deviceAlarmSettings)
		{
			if(Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings()))
			{
				continue;
			}
			monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
			for(MonitorAlarmSetting monitorAlarmSetting : monitorAlarmSettings)
			{
				if(null != monitorAlarmSetting && categoryId.equalsIgnoreCase(monitorAlarmSetting.getCategoryId()))
				{
					if(batchSettingId.equals(monitorAlarmSetting.getBatchSettingId()))
					{
						deviceIds.add(deviceAlarmSetting.getDeviceId());
					}
					// Only the first entry for the category on each device is examined, whether or
					// not it matched.
					break;
				}
			}
		}
		return deviceIds;
	}

	/**
	 * type must be non-null. "monitor" lists every category except response time; "alarm" lists
	 * categories that have an alarm rule definition; any other value yields an empty list.
	 */
	@Override
	public List<Map<String, Object>> queryCategory(String type) {
		List<Map<String,Object>> rs = new ArrayList<Map<String,Object>>();
		List<MonitorCategory> categories = null;
		if(type.equalsIgnoreCase("monitor"))
		{
			categories = monitorCategoryDBService.queryFields(new String[] {"monitorCategoryName","description"});
			// Categories are trimmed before the shared mapping step at the end.
			postHandleCategories(categories);
		}else if(type.equalsIgnoreCase("alarm"))
		{
			List<AlarmRuleDefine> rules = alarmRuleDefineDBService.queryAll(new String[] {"categoryId"});
			if(Utils.isEmpty(rules))
			{
				return rs;
			}
			
			List<String> categoryIds = new ArrayList<String>();
			for(AlarmRuleDefine rule : rules)
			{
				if(null == rule || Utils.isEmpty(rule.getCategoryId()))
				{
					continue;
				}
				categoryIds.add(rule.getCategoryId());
			}
			
			if(Utils.isEmpty(categoryIds))
			{
				return rs;
			}
			
			categories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds, new String[] {"monitorCategoryName","description"});
		}
		
		if(Utils.isEmpty(categories))
		{
			return rs;
		}
		
		for(MonitorCategory category : categories)
		{
			Map<String, Object> item = new HashMap<String, Object>();
			rs.add(item);
			item.put("categoryId", category.getMonitorCategoryId());
			item.put("categoryName", category.getMonitorCategoryName());
			item.put("description", category.getDescription());
		}
		
		return rs;
	}
	
	/**
	 * Removes the response-time category; the loop stops at the first match.
	 */
	private void postHandleCategories(List<MonitorCategory> categories)
	{
		if(Utils.isEmpty(categories))
		{
			return;
		}
		
		Iterator<MonitorCategory> iterator = categories.iterator();
		MonitorCategory category = null;
		while(iterator.hasNext())
		{
			category = iterator.next();
			if(MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(category.getMonitorCategoryId()))
			{
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Returns the category's base alarm setting built with no alarm items, or an empty DTO for a
	 * blank category.
	 */
	@Override
	public MonitorAlarmSettingDTO queryBasicSetting(String categoryId) {
		MonitorAlarmSettingDTO rs = new MonitorAlarmSettingDTO();
		if(Utils.isEmpty(categoryId))
		{
			return rs;
		}
		deviceAlarmSettingMgr.buildMonitorAlarmSettingDTO(rs, categoryId, null);
		return rs;
	}
	
	/**
	 * Replaces a rule's device list and applies the change to devices and other rules, following
	 * the same steps as modify.
	 */
	@Override
	public Boolean bindDevices(BindDevicesInDto input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if(null == input || Utils.isEmpty(input.getBatchSettingId()))
		{
			log.error("Invalid input.{}",input);
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
		}
		
		String batchSettingId = input.getBatchSettingId();
		MonitorBatchAlarmSetting batchSettingDB = monitorBatchAlarmSettingDBService.queryById(batchSettingId);
		if(null == batchSettingDB)
		{
			log.error("The MonitorBatchAlarmSetting does not exist. id: {}", input.getBatchSettingId());
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		
		List<String> deviceIds = null == input.getDeviceIds() ? new ArrayList<String>() : input.getDeviceIds();
		// The JSON round trip makes a separate copy, so batchSettingDB keeps the old device list
		// and alarm items needed by monitorModifyDeviceSettings.
		MonitorBatchAlarmSetting model = (MonitorBatchAlarmSetting)Utils.jsonStr2Obj(Utils.obj2JsonStr(batchSettingDB), MonitorBatchAlarmSetting.class);
		model.setDeviceIds(deviceIds);
		model.setUpdateTime(new Date());
		// Commands are adjusted for the new device list before the device settings and the rule
		// are updated.
		AlarmUtils.handleCommands(model.getAlarmSetting(), deviceIds);
		monitorModifyDeviceSettings(model, batchSettingDB);
		monitorBatchAlarmSettingDBService.modify(model);
		this.applyDevCount2OtherAlarmRule(model);
		webApiUtils.updateCSCache(batchSettingId, CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
		
		return true;
	}
}
