/*
 * Manages alarm rule definitions, one per monitor category, and keeps the device alarm settings
 * and batch alarm settings that depend on them in step. An edit runs in this order: visitor access
 * check, input validation against the stored rule, filling of units and reference names, a check
 * that no removed parameter is still used by a batch setting, save, archiving of alarms for
 * changed items, pruning of batch settings, and a cache refresh. Creating a rule gives every
 * device linked through monitor template, device template and device a closed alarm setting for
 * the category. Deleting a rule refuses built-in rules and categories still used by batch
 * settings.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.AlarmRuleItemParameter;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmCondition;
import com.drarano.dview8.common.model.alarm.MonitorAlarmConditionParameter;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmItemOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmRuleItemOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmRuleItemParameterOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmRuleOutDto;
import com.drarano.dview8.webapi.service.alarm.AlarmRuleDefineService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报警规则定义 服务实现。
 * </p>
 */
@Service
public class AlarmRuleDefineServiceImpl extends AbstractAuthorityService implements AlarmRuleDefineService {
	private static final Logger log = LoggerFactory.getLogger(AlarmRuleDefineServiceImpl.class);

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private WebApiUtils webApiUtils;

	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;

	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

	@Autowired
	private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;

	/**
	 * Archiving of alarms for changed or removed rules is requested through this service, with a
	 * reason text and the current user id.
	 */
	@Autowired
	private AsyncArchiveAlarmsService asyncArchiveAlarms;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	/**
	 * Supplies the access mode that each write method passes to the visitor access check before
	 * doing anything else.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * <p>
	 * 按监控分类ID查询报警规则定义情报。
	 * </p>
	 *
	 * @param categoryId 监控分类ID
	 * @return 报警规则定义情报
	 */
	@Override
	public AlarmRuleOutDto queryByCategoryId(String categoryId) {
		// Returns null, not an empty object, both for a blank category id and when the category
		// has no rule.
		AlarmRuleOutDto rs = null;
		if(Utils.isEmpty(categoryId)) {
			return rs;
		}

		AlarmRuleDefine model = this.alarmRuleDefineDBService.queryByCategoryId(categoryId);
		if(null != model) {
			rs = buildAlarmRuleOutDto(model);
		}
		return rs;
	}

	/**
	 * <p>
	 * 创建报警规则定义输出Dto。
	 * </p>
	 *
	 * @param model 报警规则定义Model
	 * @return 报警规则定义输出Dto
	 */
	private AlarmRuleOutDto buildAlarmRuleOutDto(AlarmRuleDefine model) {
		// Item and parameter lists are always set, even if empty, so callers get empty lists
		// rather than null when the stored rule has no items or an item has no parameters.
		AlarmRuleOutDto rs = new AlarmRuleOutDto();
		rs.setId(model.getId());
		rs.setCategoryId(model.getCategoryId());

		List<AlarmRuleItemOutDto> ruleItems = new ArrayList<>();
		rs.setRuleItems(ruleItems);
		if(Utils.isEmpty(model.getRuleItems())) {
			return rs;
		}

		AlarmRuleItemOutDto itemDto =  null;
		List<AlarmRuleItemParameterOutDto> ruleParams = null;
		AlarmRuleItemParameterOutDto paramDto = null;
		for(AlarmRuleItem item : model.getRuleItems()) {
			itemDto = new AlarmRuleItemOutDto();
			ruleItems.add(itemDto);
			itemDto.setId(item.getId());
			itemDto.setName(item.getName());
			itemDto.setDescription(item.getDescription());

			ruleParams = new ArrayList<>();
			itemDto.setRuleParams(ruleParams);
			if(Utils.isEmpty(item.getRuleParams())) {
				continue;
			}

			for(AlarmRuleItemParameter param : item.getRuleParams()) {
				paramDto = new AlarmRuleItemParameterOutDto();
				ruleParams.add(paramDto);
				paramDto.setId(param.getId());
				// The parameter output carries its owning item's id, because parameter ids only
				// have to be unique within one item.
				paramDto.setFatherId(item.getId());
				paramDto.setName(param.getName());
				paramDto.setDescription(param.getDescription());
				paramDto.setBasicUnit(param.getBasicUnit());
				paramDto.setOptionalUnits(param.getOptionalUnits());
				paramDto.setRefFieldName(param.getRefFieldName());
			}
		}

		return rs;
	}

	/**
	 * <p>
	 * 编辑报警规则定义。
	 * </p>
	 * 
	 * <p>
	 * 注意修改参数的数据。
	 * </p>
	 * @param input 输入参数（报警规则）
	 * @return 是否执行成功？
	 * @exception Exception 处理异常
	 */
    @Override
	public Boolean modify(AlarmRuleDefine input) throws Exception {
    	// Runs before validation, so a denied visitor gets the access error even when the input is
    	// also invalid.
    	Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

    	// Besides validating, for a built-in rule this copies the stored optional units and
    	// reference field names onto the input, so it must run before buildAlarmRule, which leaves
    	// built-in parameters untouched.
    	AlarmRuleDefine modelDB = checkInput(input, false);

		// The built-in flag comes from the stored rule, not from the request.
		boolean isBuiltIn = modelDB.getIsBuiltIn();

		buildAlarmRule(input, isBuiltIn);

		// Checked before the save, so an edit that removes a parameter still referenced by a batch
		// setting is rejected with "common.data.used" and nothing is written or archived.
		if(alarmRuleDefineDBIsUsed(input)){
			Locale locale = LocaleContextHolder.getLocale();
			log.error("The data has been used already. {}", input);
			String message = this.messageSource.getMessage("common.data.used", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.used", null);
		}

    	this.alarmRuleDefineDBService.modify(input);

		// 归档
		JSONObject modifiedItems = alarmRuleDefineArchiveAlarms(input, modelDB);

		// 更新报警设置
		updateAlarmSetting(input, isBuiltIn, modifiedItems);

    	// The cache is refreshed under the category id after both the rule and the batch settings
    	// have been written.
    	this.webApiUtils.updateCSCache(input.getCategoryId(), CacheTypeEnum.ALARM_RULE_DEFINITION);

		return true;
    }

	/**
	 * Returns true only when a parameter id present in the stored rule is missing from the input
	 * and some batch alarm setting of the category gives that parameter a single or double value
	 * in any of its four conditions. Example: stored params p1 and p2, input keeps only p1, and a
	 * warning condition references p2 with a singleValue, so the result is true. Unit changes are
	 * not considered here.
	 */
	private boolean alarmRuleDefineDBIsUsed(AlarmRuleDefine input) {
		AlarmRuleDefine AlarmRuleDefineDB = alarmRuleDefineDBService.queryById(input.getId());
		// A missing stored rule, or one equal to the input, means nothing was removed.
		if (AlarmRuleDefineDB == null || input.equals(AlarmRuleDefineDB)) {
			return false;
		}
		List<MonitorBatchAlarmSetting> batchAlarmSettings = monitorBatchAlarmSettingDBService
				.queryByCategoryId(input.getCategoryId(), new String[] {"_id", "alarmSetting"});
		if (Utils.isEmpty(batchAlarmSettings)) {
			return false;
		}
		List<AlarmRuleItem> inputItem = input.getRuleItems();
		// Parameter ids are pooled across all items, so an id removed from one item but still
		// present in another counts as kept.
		List<String> inputItemParameterIds = new ArrayList<>();
		List<AlarmRuleItem> dbItem = AlarmRuleDefineDB.getRuleItems();
		List<String> dbItemParameterIds = new ArrayList<>();
		if (!inputItem.isEmpty()) {
			for (AlarmRuleItem alarmRuleItem: inputItem) {
				for (AlarmRuleItemParameter alarmRuleItemParameter: alarmRuleItem.getRuleParams()) {
					if (!inputItemParameterIds.contains(alarmRuleItemParameter.getId())) {
						inputItemParameterIds.add(alarmRuleItemParameter.getId());
					}
				}
			}
		}
		if (!dbItem.isEmpty()) {
			for (AlarmRuleItem alarmRuleItem: dbItem) {
				for (AlarmRuleItemParameter alarmRuleItemParameter: alarmRuleItem.getRuleParams()) {
					if (!dbItemParameterIds.contains(alarmRuleItemParameter.getId())) {
						dbItemParameterIds.add(alarmRuleItemParameter.getId());
					}
				}
			}
		}
		// What remains are the ids of parameters that the edit removes.
		dbItemParameterIds.removeAll(inputItemParameterIds);
		if (!dbItemParameterIds.isEmpty()) {
			List<MonitorAlarmItem> alarmRuleItems = new ArrayList<>();
			for (MonitorBatchAlarmSetting monitorBatchAlarmSetting: batchAlarmSettings) {
				if (monitorBatchAlarmSetting.getAlarmSetting() == null ||
						Utils.isEmpty(monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems())) {
					continue;
				}
				alarmRuleItems.addAll(monitorBatchAlarmSetting.getAlarmSetting().getAlarmItems());
			}
			if (alarmRuleItems.isEmpty()) {
				return false;
			}
			List<String> alarmConditionParameterIds = new ArrayList<>();
			for (MonitorAlarmItem monitorAlarmItem: alarmRuleItems) {
				if (monitorAlarmItem.getInfoCond() != null) {
					MonitorAlarmCondition monitorAlarmCondition = monitorAlarmItem.getInfoCond();
					for (MonitorAlarmConditionParameter monitorAlarmConditionParameter: monitorAlarmCondition.getCondParams()) {
						// Only condition parameters that carry a single or double value count as a
						// use, and each rule parameter id is collected once.
						if (!alarmConditionParameterIds.contains(monitorAlarmConditionParameter.getRuleParamId()) &&
						(monitorAlarmConditionParameter.getSingleValue() != null || monitorAlarmConditionParameter.getDoubleValue() != null)) {
							alarmConditionParameterIds.add(monitorAlarmConditionParameter.getRuleParamId());
						}
					}
				}
				if (monitorAlarmItem.getWarningCond() != null) {
					MonitorAlarmCondition monitorAlarmCondition = monitorAlarmItem.getWarningCond();
					for (MonitorAlarmConditionParameter monitorAlarmConditionParameter: monitorAlarmCondition.getCondParams()) {
						if (!alarmConditionParameterIds.contains(monitorAlarmConditionParameter.getRuleParamId()) &&
								(monitorAlarmConditionParameter.getSingleValue() != null || monitorAlarmConditionParameter.getDoubleValue() != null)) {
							alarmConditionParameterIds.add(monitorAlarmConditionParameter.getRuleParamId());
						}
					}
				}
				if (monitorAlarmItem.getCriticalCond() != null) {
					MonitorAlarmCondition monitorAlarmCondition = monitorAlarmItem.getCriticalCond();
					for (MonitorAlarmConditionParameter monitorAlarmConditionParameter: monitorAlarmCondition.getCondParams()) {
						if (!alarmConditionParameterIds.contains(monitorAlarmConditionParameter.getRuleParamId()) &&
								(monitorAlarmConditionParameter.getSingleValue() != null || monitorAlarmConditionParameter.getDoubleValue() != null)) {
							alarmConditionParameterIds.add(monitorAlarmConditionParameter.getRuleParamId());
						}
					}
				}
				if (monitorAlarmItem.getNormalCond() != null) {
					MonitorAlarmCondition monitorAlarmCondition = monitorAlarmItem.getNormalCond();
					for (MonitorAlarmConditionParameter monitorAlarmConditionParameter: monitorAlarmCondition.getCondParams()) {
						if (!alarmConditionParameterIds.contains(monitorAlarmConditionParameter.getRuleParamId()) &&
								(monitorAlarmConditionParameter.getSingleValue() != null || monitorAlarmConditionParameter.getDoubleValue() != null)) {
							alarmConditionParameterIds.add(monitorAlarmConditionParameter.getRuleParamId());
						}
					}
				}
			}
			if (alarmConditionParameterIds.isEmpty()) {
				return false;
			}
			// Any overlap between removed parameters and used ones makes the rule count as in use.
			for (String string : dbItemParameterIds) {
				if (alarmConditionParameterIds.contains(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 报警规则定义手动归档报警
	 *
	 * @param input 报警规则定义
	 * @param modelDB 数据库数据
	 *
	 * @return 规则项被修改/删除了
	 */
	public JSONObject alarmRuleDefineArchiveAlarms(AlarmRuleDefine input, AlarmRuleDefine modelDB) {
		JSONObject rs = new JSONObject();
		List<String> modifiedItemIds = new ArrayList<>();

		Map<String, AlarmRuleItem> id2Item = new HashMap<>();
		for(AlarmRuleItem item : input.getRuleItems()) {
			id2Item.put(item.getId(), item);
		}

		AlarmRuleItem item  = null;
		Map<String, AlarmRuleItemParameter> id2Param = new HashMap<>();
		JSONArray modifiedParamIds = null;
		for(AlarmRuleItem itemDB : modelDB.getRuleItems()) {
			item = id2Item.get(itemDB.getId());
			if(null == item) {
				modifiedItemIds.add(itemDB.getId());
				rs.put(itemDB.getId(), "deleted");
				continue;
			}

			// Compares the JSON text of the two items by hash code, so any field change, such as a
			// renamed item, marks the item for archiving even when no parameter is listed in the
			// result.
			if(Utils.obj2JsonStr(item).hashCode() != Utils.obj2JsonStr(itemDB).hashCode()) {
				modifiedItemIds.add(itemDB.getId());
			}

			// The parameter map is reused across items and must be cleared so one item's
			// parameters are not matched against another's.
			id2Param.clear();
			for(AlarmRuleItemParameter param : item.getRuleParams()) {
				id2Param.put(param.getId(), param);
			}

			AlarmRuleItemParameter param = null;
			for(AlarmRuleItemParameter paramDB : itemDB.getRuleParams()) {
				param = id2Param.get(paramDB.getId());
				if(null == param || !Objects.equals(param.getBasicUnit(), paramDB.getBasicUnit())) {
					modifiedParamIds = rs.getJSONArray(itemDB.getId());
					if(null == modifiedParamIds) {
						modifiedParamIds = new JSONArray();
						rs.put(itemDB.getId(), modifiedParamIds);
					}
					modifiedParamIds.add(paramDB.getId());
				}
			}
		}

		// 规则有改动时，归档分类下面的所有设备报警
		if(!Utils.isEmpty(modifiedItemIds)) {
			// Archiving is scoped to the category and passes the changed item ids as template ids.
			// It covers items that are edited or deleted, which can be a larger set than the keys
			// of the result.
			AlarmQueryDTO condition = new AlarmQueryDTO();
			condition.setCategoryId(input.getCategoryId());
			condition.setTemplateIds(modifiedItemIds);
			this.asyncArchiveAlarms.archiveAlarms(condition, "User modify alarm settings.", this.getUserId());
		}

		return rs;
	}

	/**
	 * 编辑规则后，更新报警设置
	 * @param model 编辑的数据
	 * @param isBuiltIn 是否内置数据
	 * @param modifiedItems 规则项被修改/删除了
	 */
	private void updateAlarmSetting(AlarmRuleDefine model, boolean isBuiltIn, JSONObject modifiedItems) throws Exception {
		// Built-in rules can't lose items or change units (checkBuildInAlarmRule enforces this),
		// so they never need pruning. An empty map means nothing was removed.
		if(isBuiltIn || modifiedItems.isEmpty()) {
			return;
		}

		String categoryId = model.getCategoryId();
		// An empty field array is passed here, unlike the "_id" and "alarmSetting" projection in
		// the usage check.
		List<MonitorBatchAlarmSetting> batchSettings = this.monitorBatchAlarmSettingDBService.queryByCategoryId(categoryId, new String[0]);
		if(Utils.isEmpty(batchSettings)) {
			return;
		}

		MonitorAlarmSetting alarmSetting = null;
		String itemId = null;
		JSONArray deletedParams = null;
		String deletedFlag = null;
		List<String> batchSettingIds = new ArrayList<>();
		MonitorBatchAlarmSetting batchSetting = null;
		Iterator<MonitorBatchAlarmSetting> iteratorSetting = batchSettings.iterator();
		while(iteratorSetting.hasNext()) {
			batchSetting = iteratorSetting.next();
			alarmSetting = batchSetting.getAlarmSetting();
			if(null == alarmSetting || Utils.isEmpty(alarmSetting.getAlarmItems())) {
				// Removing it from the list keeps batch settings that have no alarm items out of
				// batchModify and out of the cache refresh.
				iteratorSetting.remove();
				continue;
			}

			Iterator<MonitorAlarmItem> iterator = alarmSetting.getAlarmItems().iterator();
			while(iterator.hasNext()) {
				MonitorAlarmItem item = iterator.next();
				itemId = item.getRuleItemId();
				if(!modifiedItems.containsKey(itemId)) {
					continue;
				}

				deletedFlag = modifiedItems.getString(itemId);
				// Only a deleted item maps to the string "deleted". A parameter array read with
				// getString yields its JSON text, so it falls to the else branch.
				if(!Utils.isEmpty(deletedFlag) && deletedFlag.equals("deleted")) {
					iterator.remove();
				}
				else {
					deletedParams = modifiedItems.getJSONArray(itemId);
					handleParams(item, deletedParams);
				}
			}

			// Each remaining batch setting is saved and its cache refreshed, even if none of its
			// items matched a changed rule item.
			batchSettingIds.add(batchSetting.getId());
		}

		this.monitorBatchAlarmSettingDBService.batchModify(batchSettings);
		this.webApiUtils.updateCSCaches(batchSettingIds, CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
	}

	/**
	 * 处理alarmSetting中的规则项参数
	 * @param item 规则项
	 * @param deletedParams 被修改/删除了的参数
	 */
	private void handleParams(MonitorAlarmItem item, JSONArray deletedParams) {
		// A null or empty array means the item changed without losing parameters, so its
		// conditions are left as they are.
		if(null == deletedParams || deletedParams.isEmpty()) {
			return;
		}

		handleParams(item.getNormalCond(), deletedParams);
		handleParams(item.getInfoCond(), deletedParams);
		handleParams(item.getWarningCond(), deletedParams);
		handleParams(item.getCriticalCond(), deletedParams);
	}

	/**
	 * 处理alarmSetting中的规则项参数
	 * @param condition 条件
	 * @param deletedParams 被修改/删除了的参数
	 */
	private void handleParams(MonitorAlarmCondition condition, JSONArray deletedParams) {
		// A missing condition or one without parameters is skipped. Otherwise each condition
		// parameter whose rule parameter id is listed is removed in place through the iterator.
		if(null == condition || Utils.isEmpty(condition.getCondParams())) {
			return;
		}

		Iterator<MonitorAlarmConditionParameter> iterator = condition.getCondParams().iterator();
		MonitorAlarmConditionParameter param = null;
		while(iterator.hasNext()) {
			param = iterator.next();
			if(deletedParams.contains(param.getRuleParamId())) {
				iterator.remove();
			}
		}
	}

	/**
	 * <p>
	 * 按设备ID列表查询被分类ID设定了报警的设备ID和设定。
	 * </p>
	 *
	 * @param deviceIds 设备ID列表
	 * @param categoryId 分类ID
	 *
	 * @return 设备ID和设定的映射
	 */
	public Map<String, MonitorAlarmSetting> getDeviceId2Setting(List<String> deviceIds, String categoryId){
		// Returns null, not an empty map, for an empty device list or when no device has stored
		// settings. Calling equals on categoryId requires it to be non-null once settings exist.
		if(Utils.isEmpty(deviceIds)) {
			return null;
		}

		//按设备ID查询所有报警设置
		List<DeviceAlarmSetting> models = this.deviceAlarmSettingDBService.queryByDeviceIds(deviceIds, new String[] {"deviceId", "monitorAlarmSettings"});
		if(Utils.isEmpty(models)) {
			return null;
		}

		Map<String, MonitorAlarmSetting> rs = new HashMap<>();
		for(DeviceAlarmSetting model : models) {
			if(Utils.isEmpty(model.getMonitorAlarmSettings())) {
				continue;
			}
			// Only the first setting of a device that matches the category is kept, so a device
			// maps to at most one setting.
			for(MonitorAlarmSetting setting : model.getMonitorAlarmSettings()) {
				if(categoryId.equals(setting.getCategoryId())) {
					rs.put(model.getDeviceId(), setting);
					break;
				}
			}
		}

		return rs;
	}

	/**
	 * <p>
	 * 创建报警规则定义。
	 * </p>
	 * 
	 * @param input 输入参数（报警规则定义）
	 * @return 是否执行成功？
	 * @exception Exception 处理异常
	 */
	@Override
	public Boolean create(AlarmRuleDefine input) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

		// With isAdd set to true, checkInput assigns a fresh UUID as the rule id and rejects the
		// call if the category already has a rule.
		this.checkInput(input, true);
		boolean isBuiltIn = false;

		this.buildAlarmRule(input, isBuiltIn);

		this.alarmRuleDefineDBService.add(input);
		// Runs after the rule is stored, giving every related device a closed setting for the
		// category.
		this.addAlarmSetting(input);

		return true;
	}

	/**
	 * 为所有和此分类关联的设备增加报警设置模板
	 * @param rule 报警规则
	 */
	private void addAlarmSetting(AlarmRuleDefine rule) {
		String categoryId = rule.getCategoryId();
		List<String> deviceIds = this.getRelatedDevices(categoryId);
		if(Utils.isEmpty(deviceIds)) {
			return;
		}

		MonitorAlarmSetting setting = new MonitorAlarmSetting();
		setting.setCategoryId(categoryId);
		// New settings start closed, so creating a rule does not begin alarming on any device.
		setting.setIsOpen(false);

		this.deviceAlarmSettingDBService.addMonitorAlarmSettings(deviceIds, setting);
	}

	/**
	 * <p>
	 * 设置报警规则参数的可选单位和引用字段名（内置规则不处理）。
	 * </p>
	 * 
	 * @param input 输入参数（报警规则定义）
	 * @param isBuiltIn 是否内置数据
	 */
	private void buildAlarmRule(AlarmRuleDefine input, boolean isBuiltIn) {
		String basicUnit = null;
		// Magnitude prefixes used to derive optional units from the basic unit.
		String [] unitPre = {"K", "M", "G", "T", "P", "E", "Z", "Y"};
		for(AlarmRuleItem item : input.getRuleItems()) {
			for (AlarmRuleItemParameter param : item.getRuleParams()) {
				basicUnit = param.getBasicUnit();
				// The optional units always start with the basic unit itself. Examples: "bps"
				// gives bps, Kbps, Mbps and so on up to Ybps (nine units). "rpm" gives rpm and
				// Krpm. "KB" gives KB, MB and GB. Any other unit gives only itself.
				if (!Utils.isEmpty(basicUnit) && !isBuiltIn) {
					List<String> optionalUnits = new ArrayList<>();
					param.setOptionalUnits(optionalUnits);
					optionalUnits.add(basicUnit);
					switch (basicUnit) {
						case "bps":
						case "pps":
							for (String pre : unitPre) {
								optionalUnits.add(pre + basicUnit);
							}
							break;
						case "rpm":
							optionalUnits.add(unitPre[0] + basicUnit);
							break;
						case "KB":
							optionalUnits.add("MB");
							optionalUnits.add("GB");
							break;
						default:
							break;
					}
				}
				// For non-built-in rules the reference field name always equals the parameter
				// name. Built-in rules keep the stored values copied in checkBuildInAlarmRule.
				if (!isBuiltIn) {
					param.setRefFieldName(param.getName());
				}
			}
		}
	}

	/**
	 * 输入参数检查。
	 * @param input 输入参数（报警规则定义）
	 * @param isAdd 是否新增
	 * @return 数据库中的报警规则定义
	 */
	private AlarmRuleDefine checkInput(AlarmRuleDefine input, boolean isAdd) {
		// Stays false for a new rule. For an edit it is taken from the stored rule, and the value
		// is written back onto the input at the end so a request cannot change it.
		boolean isBuiltIn = false;
		Locale locale = LocaleContextHolder.getLocale();
		// An id is required only when editing. A category id and at least one item are always
		// required.
		if(null == input || (Utils.isEmpty(input.getId()) && !isAdd)
				|| Utils.isEmpty(input.getCategoryId())
				|| Utils.isEmpty(input.getRuleItems())) {
			//报警规则定义和子项及其参数信息不能为空，且分类ID信息不能为空。
			log.error("Param is invalid.{}",Utils.getLineInfo());
			String message = this.messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}

		// The category is only checked for existence here. Its built-in flag is not used.
		MonitorCategory category = this.monitorCategoryDBService.queryMonitorCategoryById(input.getCategoryId(), new String[] {"isBuiltIn"});
		if(null == category) {
			//分类不存在
			log.error("MonitorCategory dose not exist. categoryId:{}", input.getCategoryId());
			String message = this.messageSource.getMessage("monitor.category.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "monitor.category.not.exist", null);
		}

		Set<String> itemId = new HashSet<>();
		Set<String> itemName = new HashSet<>();
		Set<String> paramId = new HashSet<>();
		Set<String> paramName = new HashSet<>();
		for(AlarmRuleItem item : input.getRuleItems()) {
			if(null == item || Utils.isEmpty(item.getId())
					|| Utils.isEmpty(item.getName())
					|| Utils.isEmpty(item.getRuleParams())) {
				//报警规则项及其参数信息不能为空。
				log.error("AlarmRuleItem is invalid.{}",item);
				String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}

			itemId.add(item.getId());
			itemName.add(item.getName());

			// Parameter sets are cleared for each item, so parameter ids and names only have to be
			// unique within an item and may repeat across items.
			paramId.clear();
			paramName.clear();
			for(AlarmRuleItemParameter param : item.getRuleParams()) {
				if(null == param || Utils.isEmpty(param.getId())
					|| Utils.isEmpty(param.getName())) {
					//报警规则项参数信息不能为空且ID和名字不能为空。
					log.error("AlarmRuleItemParameter is invalid.{}",param);
					String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
					throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
				}

				paramId.add(param.getId());
				paramName.add(param.getName());
			}

			// Duplicates are detected by set size. Example: three parameters where two share a
			// name give a name set of size 2, not 3, so the check fails.
			if(paramId.size() != item.getRuleParams().size()
					|| paramName.size() != item.getRuleParams().size()) {
				//报警规则项参数ID或名字不能重复。
				log.error("AlarmRuleItemParameter duplication.");
				String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
		}

		if(itemId.size() != input.getRuleItems().size()
				|| itemName.size() != input.getRuleItems().size()) {
			//报警规则项ID或名字不能重复。
			log.error("AlarmRuleItem duplication.");
			String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}

		AlarmRuleDefine modelDB = this.alarmRuleDefineDBService.queryByCategoryId(input.getCategoryId());
		if(isAdd){
			// The new id is assigned before the existence check, so it is set on the input even
			// when that check then throws.
			input.setId(Utils.getUUID());

			if(null != modelDB){
			    //报警规则已存在。
				log.error("AlarmRuleItem already exists.");
				String message = this.messageSource.getMessage("common.data.exists", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
		    }
		}
		else{
			if(null == modelDB){
				//报警规则不存在。
			    log.error("AlarmRuleItem dose not exist.");
				String message = this.messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
			}
			// Only edits of built-in rules go through the structural check below.
			isBuiltIn = modelDB.getIsBuiltIn();
			if (isBuiltIn) {
				if (!checkBuildInAlarmRule(input, modelDB)) {
					log.error("BuiltIn AlarmRuleDefine checke error.input-{},db-{}", input, modelDB);
					String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
					throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
				}
			}
		}
		input.setIsBuiltIn(isBuiltIn);
		return modelDB;
	}

	/**
	 * <p>
	 * 检查内置报警规则定义的修改是否合法。
	 * </p>
	 * @param input 新的报警规则
	 * @param modelDB 原来的报警规则
	 * @return true合法，false不合法
	 */
	private boolean checkBuildInAlarmRule(AlarmRuleDefine input, AlarmRuleDefine modelDB) {
		// A built-in rule may keep its structure but not change it. The id and item count must
		// match, each input item must exist in the stored rule with the same number of parameters,
		// and each parameter must exist there with an equal basicUnit. Because checkInput already
		// rejected duplicate ids, matching counts plus successful lookups mean the two sets of ids
		// are the same. Names and descriptions may still differ.
		if(!input.getId().equals(modelDB.getId())
				|| input.getRuleItems().size() != modelDB.getRuleItems().size()) {
			return false;
		}

		Map<String, AlarmRuleItem> id2ItemDB = new HashMap<>();
		Map<String, AlarmRuleItemParameter> id2ParamDB = new HashMap<>();
		for(AlarmRuleItem itemDB : modelDB.getRuleItems()) {
			id2ItemDB.put(itemDB.getId(), itemDB);
		}

		AlarmRuleItem itemDB = null;
		for(AlarmRuleItem item : input.getRuleItems()) {
			itemDB = id2ItemDB.get(item.getId());
			if(null == itemDB || item.getRuleParams().size() != itemDB.getRuleParams().size()) {
				return false;
			}

			id2ParamDB.clear();
			for(AlarmRuleItemParameter paramDB : itemDB.getRuleParams()) {
				id2ParamDB.put(paramDB.getId(), paramDB);
			}

			AlarmRuleItemParameter paramDB = null;
			for(AlarmRuleItemParameter param : item.getRuleParams()) {
				paramDB = id2ParamDB.get(param.getId());
				if(null == paramDB || !Objects.equals(param.getBasicUnit(), paramDB.getBasicUnit())) {
					return false;
				}
				// Overwrites the input's optional units and reference field name with the stored
				// values, since buildAlarmRule skips built-in rules.
				param.setOptionalUnits(paramDB.getOptionalUnits());
				param.setRefFieldName(paramDB.getRefFieldName());
			}
		}

		return true;
	}

    /**
	 * <p>
	 * 根据监控分类ID列表删除报警规则定义。
	 * </p>
	 * 
	 * @param categoryIds 监控分类ID列表
	 * @return 是否执行成功？
	 * @exception Exception 处理异常
	 */
    @Override
	public Boolean removeByCategoryIds(List<String> categoryIds) throws Exception {
		Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

		// An empty list returns false without touching the database.
		if(Utils.isEmpty(categoryIds)) {
			//报警规则定义信息不能为空。
			return false;
		}
		List<AlarmRuleDefine> rules = this.alarmRuleDefineDBService.queryByCategoryIds(categoryIds, new String[] {"isBuiltIn"});
		for (AlarmRuleDefine rule : rules) {
			// A null built-in flag is treated as not built-in. One built-in rule in the list
			// rejects the whole request before anything is deleted.
			if (null != rule.getIsBuiltIn() && rule.getIsBuiltIn()) {
				Locale locale = LocaleContextHolder.getLocale();
				log.error("BuiltIn AlarmRuleDefine should not be removed. {}", rule);
				String message = this.messageSource.getMessage("common.param.check.failed", null, locale);
				throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
			}
		}
		// Any batch alarm setting that references one of the categories blocks the whole removal.
		List<MonitorBatchAlarmSetting> batchAlarmSettings = monitorBatchAlarmSettingDBService.queryByCategoryIds(categoryIds, new String[]{"_id"});
		if (!Utils.isEmpty(batchAlarmSettings)) {
			Locale locale = LocaleContextHolder.getLocale();
			log.error("The data has been used already. {}", categoryIds);
			String message = this.messageSource.getMessage("common.data.used", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.used", null);
		}

		// Device settings are removed and alarms archived before the rule definitions are deleted.
		this.removeAlarmSetting(categoryIds);
		
		this.alarmRuleDefineDBService.deleteByCategoryIds(categoryIds);

		this.webApiUtils.updateCSCaches(categoryIds, CacheTypeEnum.ALARM_RULE_DEFINITION);

	    return true;
    }

	/**
	 * 删除报警规则后，删除报警设置
	 * @param categoryIds 被删除的规则的分类
	 * @throws Exception 处理异常
	 */
	private void removeAlarmSetting(List<String> categoryIds) throws Exception {
		List<String> deviceIds = null;
		// Device ids are collected in a set, so a device related to several removed categories has
		// its cache refreshed once.
		Set<String> pushDeviceIds = new HashSet<>();
		for(String categoryId : categoryIds) {
			deviceIds= this.getRelatedDevices(categoryId);
			if(Utils.isEmpty(deviceIds)) {
				continue;
			}

			this.deviceAlarmSettingDBService.deleteMonitorAlarmSettings(deviceIds, categoryId);
			pushDeviceIds.addAll(deviceIds);
		}

		if(!Utils.isEmpty(pushDeviceIds)) {
			//归档
			AlarmQueryDTO condition = new AlarmQueryDTO();
			// Archiving is scoped by the whole category list and is requested only when at least
			// one device lost a setting.
			condition.setCategoryIds(categoryIds);
			this.asyncArchiveAlarms.archiveAlarms(condition, "User modify alarm settings.", this.getUserId());

			List<String> pushDeviceIdList = new ArrayList<>();
			pushDeviceIdList.addAll(pushDeviceIds);
			this.webApiUtils.updateCSCaches(pushDeviceIdList, CacheTypeEnum.DEVICE_ALARM_SETTING);
		}

		// Batch settings still linked to the categories are deleted and their cache entries
		// refreshed.
		List<MonitorBatchAlarmSetting> batchAlarmSettings = this.monitorBatchAlarmSettingDBService.queryByCategoryIds(categoryIds, new String[]{"_id"});
		if(!Utils.isEmpty(batchAlarmSettings)) {
			List<String> batchSettingIds = new ArrayList<>();
			for(MonitorBatchAlarmSetting batchAlarmSetting : batchAlarmSettings) {
				batchSettingIds.add(batchAlarmSetting.getId());
			}

			this.monitorBatchAlarmSettingDBService.deleteAll(batchSettingIds);
			this.webApiUtils.updateCSCaches(batchSettingIds, CacheTypeEnum.MONITOR_BATCH_ALARM_SETTING);
		}
	}

	/**
     * <p>
     * 获取和分类有关的设备ID列表，监控模板->设备模板->设备。
     * </p>
     *
     * @param categoryId 监控分类ID
     *
     * @return 设备ID列表
     */
    private List<String> getRelatedDevices(String categoryId) {
    	// Returns null for a blank category or when no device is found, and otherwise a non-empty
    	// list, so it never returns an empty list.
    	List<String> rs = null;
    	if(Utils.isEmpty(categoryId)) {
    		return rs;
    	}

    	//根据分类id获取监控模版id
		List<String> monitorTemplateIds = this.monitorTemplateDBService.queryIdsByMonitorCategoryId(categoryId);

		//根据监控模版id关联获取设备模版id
		List<String> deviceTemplateIds = this.deviceTemplateDBService.queryIdsByMonitorTemplateIds(monitorTemplateIds);

		//根据设备模版id查询采集设备id
		List<Device> devices = this.deviceDBService.queryByDeviceTemplateIds(deviceTemplateIds, new String[] {"_id"});
		if(!Utils.isEmpty(devices)) {
			rs = new ArrayList<>();
			for(Device device : devices) {
				rs.add(device.getId());
			}
		}

		return rs;
    }

	/**
	 * 获取报警项配置的值和选择项。
	 *
	 * @param categoryId 分类ID
	 * @return 报警项配置的值和选择项列表
	 */
	@Override
	public List<AlarmItemOutDto> queryItemsByCategoryId(String categoryId) {
		List<AlarmItemOutDto> rs = new ArrayList<>();
		if(Utils.isEmpty(categoryId)) {
			return rs;
		}

		MonitorCategory category = this.monitorCategoryDBService.queryMonitorCategoryById(categoryId, new String[] {"defaultValues", "isSupportDataMerge"});
		if(null == category) {
			return rs;
		}

		// A missing merge flag counts as false.
		Boolean isSupportDataMerge = null == category.getIsSupportDataMerge()? false:category.getIsSupportDataMerge().booleanValue();
		List<MonitorTemplateOID> items = Utils.isEmpty(category.getDefaultValues())? new ArrayList<>():category.getDefaultValues();
		AlarmItemOutDto dto = null;
		Set<String> values = null;
		List<MonitorTemplateOIDCopy> subOids = null;
		for(MonitorTemplateOID item : items) {
			dto = new AlarmItemOutDto();
			rs.add(dto);
			dto.setId(item.getId());
			dto.setName(item.getName());
			// A LinkedHashSet keeps the names in source order and drops repeated names. Example:
			// OID "cpu" with related SNMP OIDs "user" and "sys", in a category that supports data
			// merge, gives user, sys, value. Without related OIDs it gives cpu, value.
			values = new LinkedHashSet<>();
			dto.setValues(values);
			if(null != item.getRelationalOids() && !Utils.isEmpty(item.getRelationalOids().getSnmpOidList())) {
				subOids = item.getRelationalOids().getSnmpOidList();
				for(MonitorTemplateOIDCopy subOid : subOids) {
					values.add(subOid.getName());
				}
			}
			else {
				// Without related SNMP OIDs, the item's own name is its only selectable value.
				values.add(dto.getName());
			}

			if(isSupportDataMerge) {
				// Categories that support data merge also offer the fixed choice "value" on every
				// item.
				values.add("value");
			}
		}

		return rs;
	}
}
