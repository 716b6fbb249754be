/*
 * Turns a batch of received trap logs into alarms. Each log is checked against the trap alarm
 * settings cached for its device; a batch setting found under a setting's id supplies the
 * conditions. A matching rule yields an event, and createOrUpdateAlarm merges that event into a
 * new or existing alarm keyed by device and rule id. Two lists of pending inserts and updates are
 * shared across the whole batch, so repeated traps in one batch land on the same alarm object.
 * After matching, alarms are saved before the logs, so each stored log already carries its alarm
 * id; old trap logs are then trimmed and user notifications are built.
 */
package com.drarano.dview8.coreserver.service.alarm.job;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.TrapUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.maintenance.CoreServerActionService;
import com.drarano.dview8.coreserver.service.notification.CoreServerNotificationService;
import com.drarano.dview8.coreserver.utils.AlarmJobUtils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job's content is the list of trap logs; handle always reports success with true.
 */
public class TrapAlarmJob extends CoreServerJob<List<TrapLog>, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(TrapAlarmJob.class);
	/**
	 * Supplies each device's trap alarm settings and the batch setting looked up by a setting id.
	 */
	private CoreServerCacheService coreServerCacheService;
	private AlarmDBService alarmDBService;
	private UserDBService userDBService;
	private CoreServerActionService coreServerActionService;
	private NetworkDBService networkDBService;
	/**
	 * Read only for the schedule ranges that suppress alarm creation.
	 */
	private CoreServerCacheService coreServerSettingCacheService;
	private NotificationRuleDBService notificationDBService;
	private CoreServerNotificationService coreServerNotificationService;
	private UserNotificationDBService userNotificationDBService;
	private TrapLogDBService trapLogDBService;
	/**
	 * Builds user notifications from the alarms that handleTrapLogs collects.
	 */
	private NotificationGenerateUtils notificationGeneralUtils;
	/**
	 * Resolves trap and binding OIDs to their descriptions and value definitions when alarm
	 * messages are built.
	 */
	private TrapOIDDBService trapOIDDBService;

	/**
	 * No precondition blocks this job; it runs for every batch.
	 */
	@Override
	public boolean check() {
		return true;
	}

	/**
	 * Runs the matching for the batch and records its size as the run status.
	 */
	@Override
	public Boolean handle() {
		// An empty or missing batch returns at once, so the run status is left unchanged.
		List<TrapLog> trapLogList = getJobContent();
		if (Utils.isEmpty(trapLogList)) {
			return true;
		}

		handleTrapLogs(trapLogList);
		
		// For a batch of 5 logs the status reads "5 TrapAlarm"; null entries are still counted
		// because the size is taken from the raw list.
		getJob().setRunStatus(String.valueOf(trapLogList.size())+" TrapAlarm");
		return true;
	}

	/**
	 * Nothing is done after handling; all persistence happens inside handleTrapLogs.
	 */
	@Override
	public void postHandle(Boolean v) {

	}
	
	/**
	 * @api {method} trapLog告警
	 * @apiDescription trapLog告警匹配
	 * @apiGroup Alarm
	 * 
	 * @param {List{TrapLog}} trapLogList 自陷日志
	 * 
	 * @apiSuccess (Success) {List{Alarm}} 告警集合
	 *  
	 */
	private List<Alarm> handleTrapLogs(List<TrapLog> trapLogList) {
		// Collects the alarms to notify about; inserts and updates are gathered separately so that
		// each kind is written in a single call after the loop.
		List<Alarm> alarmList = new ArrayList<Alarm>();
		if (Utils.isEmpty(trapLogList)) {
			return alarmList;
		}
		// These lists are passed into every createOrUpdateAlarm call, which appends to them and
		// also searches them so that later traps in the batch find alarms created or changed
		// earlier.
		List<Alarm> addAlarmList = new ArrayList<Alarm>();
		List<Alarm> updateAlarmList = new ArrayList<Alarm>();
		for (TrapLog trapLog : trapLogList) {
			if (trapLog == null) {
				continue;
			}
			String deviceId = trapLog.getDeviceId();
			// A device with no trap alarm settings skips matching, but its log is still saved
			// below.
			List<TrapAlarmSetting> alarmSettingList =coreServerCacheService.getTrapAlarmSettings(deviceId);
			if (Utils.isEmpty(alarmSettingList)) {
				continue;
			}
			// Each map in the result holds one matched rule under the key "setting" and the event
			// it raised under the key "event".
			List<Map<String, Object>> eventSettingMatchList = buildEventSettingMatches(trapLog, alarmSettingList);
			if (Utils.isEmpty(eventSettingMatchList)) {
				continue;
			}
			for (Map<String, Object> map : eventSettingMatchList) {
				Event event = null;
				TrapAlarmSetting alarmSetting = null;
				if (map.get("event") != null) {
					event = (Event) map.get("event");
				}
				if (map.get("setting") != null) {
					alarmSetting = (TrapAlarmSetting) map.get("setting");
				}
				Alarm tmpAlarm = createOrUpdateAlarm(trapLog, alarmSetting, event, addAlarmList, updateAlarmList);
				// A returned alarm is queued for notification once per batch, and only while the
				// batch has at least one pending insert or update.
				if(tmpAlarm!=null&&!alarmList.contains(tmpAlarm)&&(!Utils.isEmpty(addAlarmList)||!Utils.isEmpty(updateAlarmList))) {
					alarmList.add(tmpAlarm);
				}
			}
		}

		// Alarms are written first; createOrUpdateAlarm has already set the alarm id on each log,
		// so the logs saved next carry it.
		if (!Utils.isEmpty(addAlarmList)) {
			alarmDBService.addAlarms(addAlarmList);
		}
		if (!Utils.isEmpty(updateAlarmList)) {
			alarmDBService.modifyAlarms(updateAlarmList);
		}
		//新增trap日志
		trapLogDBService.addTrapLogs(trapLogList);
		// 删除过量数据
		Integer beyold = Long.valueOf(trapLogDBService.countTrapLogs()).intValue()
				- DViewConstant.QuantitativeRestrictions.TRAP;
		// The count is taken after the batch is inserted. For example, with a limit of 1000 and
		// 1003 stored logs the excess is 3, which is logged before removeTrapLogs is called with
		// the limit.
		if (beyold > 0) {
			logger.info("DB data(Trap) exceed max:{}, remove {}", DViewConstant.QuantitativeRestrictions.TRAP, beyold);
			trapLogDBService.removeTrapLogs(DViewConstant.QuantitativeRestrictions.TRAP);
		}

		// 生成用户通知
		if (!Utils.isEmpty(alarmList)) {
			// "Trap" is passed as the source label of these notifications.
			notificationGeneralUtils.generalUserNotification(alarmList, "Trap");
		}
		return alarmList;
	}

	/**
	 * @api {method} 构建事件设置
	 * @apiDescription 构建事件设置
	 * @apiGroup Event Setting Match
	 * 
	 * @param {TrapLog} trapLog trap日志
	 * @param {List{TrapAlarmSetting}} trapAlarmSettingList 自陷日志告警设置集合
	 * 
	 * @apiSuccess (Success) {List{Map{String, Object>}} 设置集合
	 * 				<< 每一个map代表一个设置，
	 *				 map的key为event时,代表事件,map的value为事件的内容，类型为Event
	 *				 map的key为setting时,代表设置,map的value为设置的内容，类型为TrapAlarmSetting
	 */
	private List<Map<String, Object>> buildEventSettingMatches(TrapLog trapLog,
			List<TrapAlarmSetting> trapAlarmSettingList) {
		// Walks the device's settings in order and gives at most one event per enabled setting.
		List<Map<String, Object>> eventSettingMatches = new ArrayList<Map<String, Object>>();
		if (trapLog == null || Utils.isEmpty(trapAlarmSettingList)) {
			return eventSettingMatches;
		}
		Map<String, Object> eventSettingMatch = null;
		TrapAlarmSetting alarmSetting = null;
		Event event = null;
		for(TrapAlarmSetting tmpAlarmSetting:trapAlarmSettingList) {
			eventSettingMatch = new HashMap<String, Object>();
			// Closed settings, settings with no open flag and settings without an id are skipped,
			// because the id is needed both for the batch lookup and as the alarm key.
			if (tmpAlarmSetting == null || tmpAlarmSetting.getIsOpen() == null || !tmpAlarmSetting.getIsOpen()||Utils.isEmpty(tmpAlarmSetting.getId())) {
				continue;
			}
			// Conditions come from the cached batch setting looked up by this id; an entry whose id
			// names no batch setting is a rule of the device's own and carries them itself.
			TrapBatchAlarmSetting trapBatchAlarmSetting = coreServerCacheService
					.getTrapBatchAlarmSetting(tmpAlarmSetting.getId());
			alarmSetting = null == trapBatchAlarmSetting ? tmpAlarmSetting : trapBatchAlarmSetting.getAlarmSetting();
			if(null==alarmSetting) {
				continue;
			}
			// A rule applies only when its version is set and equals the trap's version, and its
			// trap OID equals the trap's OID; both comparisons ignore case.
			if(Utils.isEmpty(alarmSetting.getVersion())||(!alarmSetting.getVersion().equalsIgnoreCase(trapLog.getVersion()))
					||!trapLog.getTrapOid().equalsIgnoreCase(alarmSetting.getTrapOid())) {
				continue;
			}
			// In OID-match mode the trap OID alone raises the event, at the level named by the
			// rule's event config; any other event type raises nothing.
			if(alarmSetting.getIsMatchOid()!=null&&alarmSetting.getIsMatchOid()) {
				String eventType = alarmSetting.getEventConfig().getEventType();
				String trapOid = trapLog.getTrapOid();
				// The event holds a single info entry whose value is the trap OID, stamped with
				// the current time.
				if("Critical".equalsIgnoreCase(eventType)||"Warning".equalsIgnoreCase(eventType)||"Info".equalsIgnoreCase(eventType)) {
					EventInfo eventInfo = null;
					List<EventInfo> eventInfoList = new ArrayList<EventInfo>();
					eventInfo = new EventInfo();
					eventInfo.setValue(trapOid);
					eventInfo.setCreateTimetamp(new Date().getTime());
					eventInfoList.add(eventInfo);
					String message = "The device recived a trapLog that trap oid is "+trapOid;
					event = new Event(Utils.getUUID(), eventType, message, 0, eventInfoList, new Date().getTime());
				}
			}else {
				// Otherwise the condition sets are tried from Critical down to Info, and the first
				// that matches wins. A trap that meets both the Critical and Warning conditions
				// therefore gives only a Critical event.
				if(event==null) {
					event = createEvent(trapLog, alarmSetting, "Critical");
				}
				if(event==null) {
					event = createEvent(trapLog, alarmSetting, "Warning");
				}
				if(event==null) {
					event = createEvent(trapLog, alarmSetting, "Info");
				}
			}
			if (event != null) {
				// The entry's id (the batch setting's id for a bound batch rule) overwrites the
				// setting id here, and createOrUpdateAlarm uses that id as the template id, so
				// alarms are keyed by device and rule.
				alarmSetting.setId(tmpAlarmSetting.getId());
				eventSettingMatch.put("event", event);
				eventSettingMatch.put("setting", alarmSetting);
				eventSettingMatches.add(eventSettingMatch);
			}
			// These are reset so that the next setting starts without the previous setting's
			// event.
			event = null;
			eventSettingMatch = null;
			alarmSetting = null;
		}

		return eventSettingMatches;
	}

	/**
	 * @api {method} 创建事件设置
	 * @apiDescription 创建事件设置
	 * @apiGroup Event Setting
	 * 
	 * @param {TrapLog} trapLog trap日志
	 * @param {TrapAlarmSetting} alarmSetting 匹配的自陷日志告警设置
	 * @param {String} level 级别
	 * 
	 * @apiSuccess (Success) {Event} event 新创建的事件
	 */
	private Event createEvent(TrapLog trapLog, TrapAlarmSetting alarmSetting, String level) {
		// Returns null unless the threshold for this level exists and its binding variables match
		// the trap.
		Event event = null;
		if (trapLog == null || alarmSetting == null || Utils.isEmpty(level)) {
			return event;
		}
		EventThresholdV2 eventThreshold = getThresholdByLevel(alarmSetting, level);
		if (eventThreshold == null) {
			return event;
		}
		String match = null;
		// 逻辑关系（and/or）
		String logicalRelationship = eventThreshold.getLogicalRelationship();
		// 判断threshold的逻辑关系，如果是and，则判断所有binding variable是否匹配成功，如果是or，则判断任意一个binding variable是否匹配成功
		List<BindingVariable> bindingVariables = eventThreshold.getBindingVariables();
		// The relationship is compared ignoring case; any value other than "or" or "and" leaves
		// match null, so no event is created.
		if ("or".equalsIgnoreCase(logicalRelationship)) {
			match = matchAnyBindingVariable(trapLog, bindingVariables);
		} else if ("and".equalsIgnoreCase(logicalRelationship)) {
			match = matchAllBindingVariables(trapLog, bindingVariables);
		}
		// The event's message is the rule description, not the match text, and its infos start
		// empty; createOrUpdateAlarm fills them.
		if (!Utils.isEmpty(match)) {
			boolean isMatchOid = alarmSetting.getIsMatchOid() != null && alarmSetting.getIsMatchOid();
			event = new Event(Utils.getUUID(), level, buildRuleDescription(eventThreshold,alarmSetting.getName(),isMatchOid,alarmSetting.getTrapOid()), 0, null,
					new Date().getTime());
		}
		return event;
	}

	/**
	 * @api {method} 通过级别获取事件门限
	 * @apiDescription 通过级别获取事件门限
	 * @apiGroup Event Threshold
	 * 
	 * @param {TrapAlarmSetting} 告警设置
	 * @param {String} level 告警级别
	 * 
	 * @apiSuccess (Success) {EventThresholdV2} eventThreshold 事件门限
  	 */
	private EventThresholdV2 getThresholdByLevel(TrapAlarmSetting alarmSetting, String level) {
		EventThresholdV2 eventThreshold = null;
		if (alarmSetting == null || Utils.isEmpty(level)) {
			return eventThreshold;
		}
		// Levels are compared ignoring case; an unknown level returns null, and createEvent then
		// returns null as well.
		if ("Critical".equalsIgnoreCase(level)) {
			eventThreshold = alarmSetting.getCriticalCond();
		} else if ("Warning".equalsIgnoreCase(level)) {
			eventThreshold = alarmSetting.getWarningCond();
		} else if ("Info".equalsIgnoreCase(level)) {
			eventThreshold = alarmSetting.getInfoCond();
		}
		return eventThreshold;
	}

	/**
	 * @api {method} 任意一个Binding Variable匹配
	 * @apiDescription 任意一个Binding Variable匹配
	 * @apiGroup Binding Variable
	 * 
	 * @param {TrapLog} trapLog trap日志
	 * @param {List{BindingVariable}} bindingVariableList 绑定变量集合
	 * 
	 * @apiSuccess (Success) {String} match 任意一个Binding Variable匹配结果
	 */
	private String matchAnyBindingVariable(TrapLog trapLog, List<BindingVariable> bindingVariableList) {
		// Returns a short description of the first trap variable that satisfies any defined
		// binding, or null when none does.
		String match = null;
		if (trapLog == null || Utils.isEmpty(bindingVariableList) || Utils.isEmpty(trapLog.getContent())) {
			return match;
		}
		List<TrapBindingVariable> content = trapLog.getContent();
		boolean isContain = false;
		StringBuffer sb = new StringBuffer();
		String matchType = "";
		String value = "";
		String definitionValue = "";
		String description = "";
		String definitionDesc = "";
		String genericType = trapLog.getGenericType();
		String trapOid = trapLog.getTrapOid();
		if(Utils.isEmpty(genericType)) {
			TrapUtils.getGenericType(trapOid);
		}
		// Trap variables form the outer loop, so the first trap variable in the log's order that
		// matches decides the result.
		for (TrapBindingVariable variable : content) {
			if(variable==null) {
				continue;
			}
			for (BindingVariable tmpBindingVariable : bindingVariableList) {
				if(!isBindingMatch(tmpBindingVariable,variable)) {
					continue;
				}
				value = variable.getValue();
				matchType = tmpBindingVariable.getMatchType();
				definitionValue = tmpBindingVariable.getValue();
				// 没有描述时使用定义的值
				definitionDesc = tmpBindingVariable.getDescription();
				description = Utils.isEmpty(definitionDesc) ? definitionValue : definitionDesc;
				isContain = this.matchValue(matchType, value, definitionValue);
				if (isContain) {
					// For a definition with no description, value "up" and match type "equals", a
					// trap value "up" yields "up equals up".
					sb.append(description).append(" ").append(matchType).append(" ").append(value);
					match = sb.toString();
					break;
				}
			}
			if(!Utils.isEmpty(match)) {
				break;
			}
		}
		return match;
	}

	/**
	 * A definition matches a trap variable when its OIDs are equal ignoring case, or when the
	 * definition is named ifIndex or egpNeighAddr and the trap OID begins with that column's
	 * prefix, so any instance index is accepted.
	 */
	private boolean isBindingMatch(BindingVariable tmpBindingVariable,TrapBindingVariable variable) {
		boolean result = false;
		if(tmpBindingVariable==null||Utils.isEmpty(variable.getOid())) {
			return false;
		}
		String traplogOid = variable.getOid();
		String definitationOid = tmpBindingVariable.getBindingVariable();
		// For example, the definition "ifIndex" matches trap OID 1.3.6.1.2.1.2.2.1.1.3.
		if("ifIndex".equalsIgnoreCase(definitationOid)&&traplogOid.startsWith("1.3.6.1.2.1.2.2.1.1.")) {
			result = true;
		}else if("egpNeighAddr".equalsIgnoreCase(definitationOid)&&traplogOid.startsWith("1.3.6.1.2.1.8.5.1.2.")) {
			result = true;
		}else if(traplogOid.equalsIgnoreCase(definitationOid)){
			result = true;
		}
		return result;
	} 
	
	/**
	 * Compares values case-sensitively. With match type "contains", a value "link down port 3" and
	 * a definition "port", the result is true; an unknown match type gives false.
	 */
	private boolean matchValue(String matchType, String value, String definitionValue) {
		// An empty trap value fails every match type, including notEquals and notContains.
		if (Utils.isEmpty(value)) {
			return false;
		}
		if (("equals".equalsIgnoreCase(matchType) && value.equals(definitionValue))
				|| ("notEquals".equalsIgnoreCase(matchType) && !value.equals(definitionValue))
				|| ("contains".equalsIgnoreCase(matchType) && value.contains(definitionValue))
				|| ("notContains".equalsIgnoreCase(matchType) && !value.contains(definitionValue))) {
			return true;
		}
		return false;
	}
	
	/**
	 * @api {method} 所有Binding Variable匹配
	 * @apiDescription 所有Binding Variable匹配
	 * @apiGroup Binding Variable
	 * 
	 * @param {TrapLog} trapLog trap日志
	 * @param {List{BindingVariable}} bindingVariableList 绑定变量集合
	 * 
	 * @apiSuccess (Success) {String} match 所有Binding Variable匹配结果
	 */
	private String matchAllBindingVariables(TrapLog trapLog, List<BindingVariable> bindingVariableList) {
		// Each non-null definition must be satisfied by at least one trap variable. The result
		// then lists the whole trap rather than only the matched variables.
		String match = null;
		if (trapLog == null || Utils.isEmpty(bindingVariableList) || Utils.isEmpty(trapLog.getContent())) {
			return match;
		}
		List<TrapBindingVariable> content = trapLog.getContent();
		boolean isEqual = false;
		StringBuffer sb = new StringBuffer();
		String matchType = "";
		String value = "";
		String definitionValue = "";
		String description = "";
		String definitionDesc = "";
		String trapOid = trapLog.getTrapOid();
		// The loop stops at the first definition that no trap variable satisfies, leaving isEqual
		// false. If every definition is null, isEqual also stays false and nothing matches.
		for (BindingVariable definitionVariable : bindingVariableList) {
			if(definitionVariable==null) {
				continue;
			}
			isEqual = false;
			for (TrapBindingVariable variable : content) {
				if(isBindingMatch(definitionVariable,variable)) {
					matchType = definitionVariable.getMatchType();
					value = variable.getValue();
					definitionValue = definitionVariable.getValue();
					isEqual = this.matchValue(matchType, value, definitionValue);
					if (isEqual) {
						break;
					}
				}
			}
			// isEqual is reset for each definition, so after the loop it reflects the last
			// definition checked.
			if (!isEqual) {
				break;
			}
		}
		// 所有Binding Variable均匹配时构建描述
		if (isEqual) {
			// For a trap OID without a description and one variable "sysName" with value "sw1",
			// the result is "OID=<trap oid>\nsysName=sw1"; each part uses its description when one
			// is present.
			description = trapLog.getTrapOidDescription();
			description = Utils.isEmpty(description) ? trapOid : description;
			sb.append("OID").append("=").append(description);
			
			for (TrapBindingVariable variable : content) {
				if(variable==null) {
					continue;
				}
				definitionValue = variable.getOid();
				definitionDesc = variable.getOidDescription();
				description = Utils.isEmpty(definitionDesc) ? definitionValue : definitionDesc;
				value = variable.getValue();
				String valueDescription = variable.getValueDescription();
				valueDescription = Utils.isEmpty(valueDescription) ? value : valueDescription;
				sb.append("\n").append(description).append("=").append(valueDescription);
			}
			match = sb.toString();
		}
		return match;
	}

	/**
	 * @description | 同一设备、同一设置在本批次或未解除告警中已存在时更新该告警,否则创建新告警
	 */
	private Alarm createOrUpdateAlarm(TrapLog trapLog, TrapAlarmSetting alarmSetting,
			Event event, List<Alarm> addAlarmList, List<Alarm> updateAlarmList) {
		// Returns null when there is no event, when a suppression schedule is active, or when the
		// incoming level is Normal on an existing alarm. Otherwise it returns the new or existing
		// alarm.
		if (trapLog == null || alarmSetting == null || event == null) {
			return null;
		}
		String level = event.getLevel();
		String templateId = alarmSetting.getId();
		String deviceId = trapLog.getDeviceId();

		String message = buildAlarmMessage(trapLog);
		// The stored alarm for this device and rule id is fetched first. Which pending list is
		// searched next depends on whether the database had one.
		Alarm alarmEntity = alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, templateId);
		Date now = new Date();
		EventInfo eventInfo = new EventInfo();
		eventInfo.setCreateTimetamp(trapLog.getCreateTime().getTime());
		eventInfo.setValue(message);
		//设置了不生成告警规则,判断这条告警是否属于该规则,如果属于,则取消生成后续告警
		if(!"Normal".equalsIgnoreCase(level)) {
			// Only non-Normal levels are suppressed. If any of the rule's curb schedules is in its
			// active range, no alarm is created or updated and the log gets no alarm id.
			List<String> scheduleIds = alarmSetting.getCurbScheduleIds();
			if(!Utils.isEmpty(scheduleIds)) {
				List<ScheduleRange> curbScheduleList = coreServerSettingCacheService.getScheduleRanges(scheduleIds);
				if(!Utils.isEmpty(curbScheduleList)) {
					for(ScheduleRange curbSchedule:curbScheduleList) {
						if(curbSchedule!=null&&ScheduleUtils.checkReachRangeTime(curbSchedule)) {
							logger.error("No alarm generated within the inhibition plan");
							return null;
						}
					}
				}
			}
		}

		//在本批次待新增/待更新的告警中查找同一告警
		if(alarmEntity==null) {
			// With no stored alarm, an alarm queued for insert earlier in this batch is reused;
			// with a stored one, the copy already queued for update replaces the database copy. If
			// several match, the last one wins.
			if(!Utils.isEmpty(addAlarmList)) {
				for(Alarm tmpAlarm:addAlarmList) {
					if(tmpAlarm.getDeviceId().equals(deviceId)&&tmpAlarm.getTemplateId().equals(templateId)) {
						alarmEntity = tmpAlarm;
					}
				}
			}
		}else {
			if(!Utils.isEmpty(updateAlarmList)) {
				for(Alarm tmpAlarm:updateAlarmList) {
					if(tmpAlarm.getDeviceId().equals(deviceId)&&tmpAlarm.getTemplateId().equals(templateId)) {
						alarmEntity = tmpAlarm;
					}
				}
			}
		}
		// A new alarm is built only when the event's level has a condition set with binding
		// variables, or in OID-match mode when the level equals the configured event type.
		if (alarmEntity == null) {
			
			boolean buildAlarm =false;
			if(alarmSetting.getCriticalCond()!=null&&!Utils.isEmpty(alarmSetting.getCriticalCond().getBindingVariables())
					&&"Critical".equals(level)) {
				buildAlarm = true;
			}else if(alarmSetting.getWarningCond()!=null&&!Utils.isEmpty(alarmSetting.getWarningCond().getBindingVariables())
					&&"Warning".equals(level)) {
				buildAlarm = true;
			}else if(alarmSetting.getInfoCond()!=null&&!Utils.isEmpty(alarmSetting.getInfoCond().getBindingVariables())
					&&"Info".equals(level)) {
				buildAlarm = true;
			}else if(alarmSetting.getIsMatchOid()!=null&&alarmSetting.getIsMatchOid()
					&&alarmSetting.getEventConfig()!=null&&!Utils.isEmpty(alarmSetting.getEventConfig().getEventType())
					&&level.equalsIgnoreCase(alarmSetting.getEventConfig().getEventType())) {
				buildAlarm = true;
			}
			if(buildAlarm) {
				// 创建告警(create status)
				List<EventInfo> eventInfoList = new ArrayList<EventInfo>();
				eventInfoList.add(eventInfo);
				event.setInfos(eventInfoList);
				List<Event> events = new ArrayList<Event>();
				events.add(event);
				// The new alarm's creation and update times are both now, and its single event
				// carries the info built from the trap's creation time and message.
				alarmEntity = new Alarm(Utils.getUUID(), deviceId, null, templateId, level,
						Utils.getLevelOrder(level), "Trap", message, 0, 0, 0L, events, now, now);
				addAlarmList.add(alarmEntity);
				// The id is set on the log here, which is why handleTrapLogs saves alarms before
				// logs.
				trapLog.setAlarmId(alarmEntity.getId());
				runAlarmScript(level, alarmSetting, deviceId);
				logger.info("Generate an alarm of trapLog(alarmId: {}, deviceId: {})", alarmEntity.getId(), deviceId);
			}
		} else {
			trapLog.setAlarmId(alarmEntity.getId());
			// 告警升级逻辑
			Map<String, Integer> levelMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			// The map ignores case, so "critical" and "Critical" rank the same. A level missing
			// from the map cannot be ranked.
			levelMap.put("Critical", 4);
			levelMap.put("Warning", 3);
			levelMap.put("Info", 2);
			alarmEntity.setUpdateTime(new Date());
			// Duration runs from the alarm's creation to now and is floored at 0 when the creation
			// time is missing or in the future.
			long duration = 0L;
			if(alarmEntity.getCreateTime()!=null) {
				duration = new Date().getTime() - alarmEntity.getCreateTime().getTime();
			}
			if (duration <= 0) {
				duration = 0;
			}
			alarmEntity.setDuration(duration);
			List<Event> events = alarmEntity.getEvents();
			if (Utils.isEmpty(events)) {
				events = new ArrayList<Event>();
				alarmEntity.setEvents(events);
			}
			// A Normal level returns here. Update time, duration and events have already been set
			// on the entity, but the entity is not queued by this call.
			if ("Normal".equalsIgnoreCase(level)) {
				return null;
			}
			int oldLevel = levelMap.get(alarmEntity.getLevel());
			int newLevel = levelMap.get(level);
			alarmEntity.setRelievingCnt(0);
			alarmEntity.setUpdateTime(new Date());
			alarmEntity.setMessage(message);
			// For example, an existing Warning alarm (3) that receives a Critical event (4) is
			// raised to Critical, its events are upgraded and its scripts run again.
			if (newLevel > oldLevel) {// 原告警升级
				alarmEntity.setLevel(event.getLevel());
				alarmEntity.setLevelOrder(Utils.getLevelOrder(event.getLevel()));
				alarmEntity.setUpgradeCnt(0);
				// 升级events
				alarmEntity.setRelievingCnt(0);
				AlarmJobUtils.upgradeAlarm(event, alarmEntity, eventInfo);
				alarmEntity.setMessage(message);
				updateAlarmList.add(alarmEntity);
				runAlarmScript(level, alarmSetting, deviceId);
			} else if (newLevel == oldLevel) {// 原告警不升级
				alarmEntity.setUpgradeCnt(alarmEntity.getUpgradeCnt() + 1);
				alarmEntity.setRelievingCnt(0);
				AlarmJobUtils.updateOrUpgardEvents(events, eventInfo, event, false);
				alarmEntity.setEvents(events);
				updateAlarmList.add(alarmEntity);
			}
		}
		// Either the alarm now pending insert or update, or, when creation conditions were not
		// met, null.
		return alarmEntity;
	}
	
	/**
	 * Script execution needs a level, a setting and a device; if any of them is missing, nothing
	 * runs.
	 */
	private void runAlarmScript(String level, TrapAlarmSetting alarmSetting, String deviceId) {
		if (Utils.isEmpty(level) || alarmSetting == null || Utils.isEmpty(deviceId)) {
			return;
		}
		// OID-match rules run the device and server commands from their event config; other rules
		// let AlarmJobUtils choose the script by level.
		if(null!=alarmSetting.getIsMatchOid()&&alarmSetting.getIsMatchOid()) {
			if(null!=alarmSetting.getEventConfig()) {
				coreServerActionService.executeScript(alarmSetting.getEventConfig().getDeviceCmd(), alarmSetting.getEventConfig().getServerCmd(), deviceId);
			}
		}else {
			AlarmJobUtils.executeScript(level, alarmSetting, deviceId, coreServerActionService);
		}
	}

	/**
	* @description | 构建Alarm的描述
			格式如下所示:
			Trap OID Name: 用户登陆失败
			Binding Variable: 告警级别 = 告警
			Binding Variable: 用户名 = ADMIN
	* @param {TrapLog} trapLog
	* @return {String}
	 */
	private String buildAlarmMessage(TrapLog trapLog) {
		// A log with no trap OID gives an empty message.
		StringBuffer sb = new StringBuffer();
		if (trapLog == null || Utils.isEmpty(trapLog.getTrapOid())) {
			return sb.toString();
		}
		String oid = null;
		String desc = null;
		String valueDesc = null;
		boolean isDefinition = false;
		TrapOID oidTrap = null;
		sb.append("Trap OID Name: ");
		// The trap OID is replaced by its description only when the lookup finds an entry of type
		// "Trap OID"; otherwise the raw OID is shown.
		oidTrap = trapOIDDBService.queryOneByOid(trapLog.getTrapOid());
		if(oidTrap!=null&&(oidTrap.getType().equalsIgnoreCase("Trap OID"))) {
			sb.append(oidTrap.getDescription());
		}else {
			sb.append(trapLog.getTrapOid());
		}
		if(!Utils.isEmpty(trapLog.getContent())) {
			for(TrapBindingVariable binding:trapLog.getContent()) {
				sb.append("\n");
				sb.append("Binding Variable: ");
				oid = binding.getOid();
				oidTrap = trapOIDDBService.queryOneByOid(oid);
				desc = oidTrap == null ? oid : oidTrap.getDescription();
				sb.append(desc);
				sb.append(" = ");
				//oid节点为Binding Variable类型时,用定义的值描述替换原始值
				isDefinition = false;
				// For a "Binding Variable OID" entry, the first definition whose value equals the
				// trap value (ignoring case) supplies the text. Without such a match the raw value
				// is shown, so value 2 defined as "Warning" prints "Warning".
				if(oidTrap!=null
						&&!Utils.isEmpty(oidTrap.getBindingVariables())&&(oidTrap.getType().equalsIgnoreCase("Binding Variable OID"))) {
					for(TrapBindingVariable definitation :oidTrap.getBindingVariables()) {
						if(definitation==null||definitation.getValue()==null) {
							continue;
						}
						if(definitation.getValue().equalsIgnoreCase(binding.getValue())) {
							valueDesc = definitation.getValueDescription();
							sb.append(valueDesc);
							isDefinition = true;
							break;
						}
					}
					if(!isDefinition) {
						valueDesc = binding.getValue();
						sb.append(valueDesc);
					}
				}else {
					valueDesc = binding.getValue();
					sb.append(valueDesc);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Starts with the rule name and trap OID. Binding conditions are appended only for
	 * condition-based rules that define binding variables.
	 */
	private String buildRuleDescription(EventThresholdV2 eventThreshold,String ruleName,boolean isMatchOid,String trapOid) {
		StringBuffer sb = new StringBuffer();
		sb.append("[Alarm Rule]").append(ruleName).append("; ").append("\n");
		sb.append("Trap OID = ").append(trapOid);
		if(isMatchOid||Utils.isEmpty(eventThreshold.getBindingVariables())) {
			return sb.toString();
		}
		sb.append(" && ");
		sb.append("{");
		// With two "or" bindings the text reads "{(Binding Variable: a equals 1) or (Binding
		// Variable: b equals 2)}"; the trailing " or " is exactly the four characters removed
		// below.
		for (BindingVariable binding : eventThreshold.getBindingVariables()) {
			sb.append("(");
			sb.append("Binding Variable: ").append(binding.getBindingVariable()).append(" ").append(binding.getMatchType()).append(" ").append(binding.getValue());
			sb.append(")").append(" ").append(eventThreshold.getLogicalRelationship()).append(" ");
		} 		
		// 去掉末尾多余的逻辑关系
		sb.delete(sb.length()-4, sb.length());
		sb.append("}");
		return sb.toString();
	} 	

	
	
	/**
	 * These accessors inject the collaborators. The cache services, the alarm, trap log and trap
	 * OID database services, the action service and the notification utility must all be set
	 * before handle runs.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	
	public AlarmDBService getAlarmDBService() {
		return alarmDBService;
	}

	public void setAlarmDBService(AlarmDBService alarmDBService) {
		this.alarmDBService = alarmDBService;
	}

	public UserDBService getUserDBService() {
		return userDBService;
	}

	public void setUserDBService(UserDBService userDBService) {
		this.userDBService = userDBService;
	}

	public CoreServerActionService getCoreServerActionService() {
		return coreServerActionService;
	}

	public void setCoreServerActionService(CoreServerActionService coreServerActionService) {
		this.coreServerActionService = coreServerActionService;
	}

	public NetworkDBService getNetworkDBService() {
		return networkDBService;
	}

	public void setNetworkDBService(NetworkDBService networkDBService) {
		this.networkDBService = networkDBService;
	}

	public CoreServerCacheService getCoreServerSettingCacheService() {
		return coreServerSettingCacheService;
	}

	public void setCoreServerSettingCacheService(CoreServerCacheService coreServerSettingCacheService) {
		this.coreServerSettingCacheService = coreServerSettingCacheService;
	}

	public NotificationRuleDBService getNotificationDBService() {
		return notificationDBService;
	}

	public void setNotificationDBService(NotificationRuleDBService notificationDBService) {
		this.notificationDBService = notificationDBService;
	}

	public CoreServerNotificationService getCoreServerNotificationService() {
		return coreServerNotificationService;
	}

	public void setCoreServerNotificationService(CoreServerNotificationService coreServerNotificationService) {
		this.coreServerNotificationService = coreServerNotificationService;
	}

	public UserNotificationDBService getUserNotificationDBService() {
		return userNotificationDBService;
	}

	public void setUserNotificationDBService(UserNotificationDBService userNotificationDBService) {
		this.userNotificationDBService = userNotificationDBService;
	}

	public TrapLogDBService getTrapLogDBService() {
		return trapLogDBService;
	}

	public void setTrapLogDBService(TrapLogDBService trapLogDBService) {
		this.trapLogDBService = trapLogDBService;
	}

	public NotificationGenerateUtils getNotificationGeneralUtils() {
		return notificationGeneralUtils;
	}

	public void setNotificationGeneralUtils(NotificationGenerateUtils notificationGeneralUtils) {
		this.notificationGeneralUtils = notificationGeneralUtils;
	}

	public TrapOIDDBService getTrapOIDDBService() {
		return trapOIDDBService;
	}

	public void setTrapOIDDBService(TrapOIDDBService trapOIDDBService) {
		this.trapOIDDBService = trapOIDDBService;
	}
}
