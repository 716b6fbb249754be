/*
 * Converts event profiles, read as BSON documents from a source Mongo store, into this
 * application's trap and syslog batch alarm settings, custom monitor categories, templates and
 * alarm rules, and per-device monitor and alarm settings. Trap and syslog rules are first grouped
 * by trap OID or by severity text. classifyLevels then packs at most one rule per event level into
 * each group object, and each object becomes one batch setting. buildRelatedCategory appends to
 * lists owned by the caller, so profiles handled later in the same run see names already taken.
 * initDeviceMonitorAlarmSettings works in batches of 500 devices: it loads each device's stored
 * setting, merges in entries for the monitor templates of the device's template, then inserts the
 * new records and updates the existing ones together with their cache entries.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.enums.ProtocolEnum;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.AlarmRuleItemParameter;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.EventConfig;
import com.drarano.dview8.common.model.alarm.EventThresholdV2;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateUrl;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.TrapUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable state besides injected services. Every map and list used during a conversion is
 * local to one call, so a single instance can serve repeated migration calls.
 */
@Component
public class SensorSettingMgr {

	private static final Logger log = LoggerFactory.getLogger(SensorSettingMgr.class);

	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	@Autowired
	private WebApiUtils webApiUtils;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
	/**
	 * Reads the source collections Evt_EventProfile and Evt_R_Device_EventProfile through the
	 * connection described by each call's MongoURIParamsV2.
	 */
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	@Autowired
	private InterfaceDBService interfaceDBService;

	/**
	 * Builds one TrapBatchAlarmSetting per level group of each trap OID in the profile's RuleList.
	 * Every result is bound to deviceIds, or to an empty list when deviceIds is null.
	 */
	public List<TrapBatchAlarmSetting> buildTrapSettings(String profileId, Document profile, List<String> deviceIds,
			Document setting) {
		List<TrapBatchAlarmSetting> rs = new ArrayList<TrapBatchAlarmSetting>();
		String snmpVersion = null;
		// Only Version 0 (SNMPv1) and Version 1 (SNMPv2c/v3) are mapped. Any other value returns
		// an empty list before RuleList is read.
		int version = setting.getInteger("Version");
		if (0 == version) {
			snmpVersion = "snmpv1";
		} else if (1 == version) {
			snmpVersion = "snmpv2c/v3";
		} else {
			return rs;
		}
		List ruleList = setting.get("RuleList", List.class);
		Multimap<String, JSONObject> trapOid2Rule = classifyRules(ruleList, snmpVersion);
		// index is shared across all trap OIDs and advances only when a setting is added, so
		// suffixes run _0, _1, _2 over the whole profile. For example, one OID with two level
		// groups and another with one group give _0, _1 and _2.
		int index = 0;
		String nameIndex = null;
		TrapBatchAlarmSetting model = null;
		Collection<JSONObject> nodes = null;
		for (String trapOid : trapOid2Rule.keySet()) {
			// Each returned JSON object holds at most one rule per event level, keyed "1", "2" or
			// "3", and becomes one setting.
			nodes = classifyTrapLevels(trapOid2Rule.get(trapOid));
			if (Utils.isEmpty(nodes)) {
				continue;
			}
			for (JSONObject item : nodes) {
				nameIndex = "_" + index;
				model = buildTrapSetting(profileId, profile, deviceIds, trapOid, item, snmpVersion, nameIndex);
				if (null != model) {
					rs.add(model);
					index++;
				}
			}
		}
		return rs;
	}

	/**
	 * The id is built from the profile id plus the _n suffix. The name is the profile name, the
	 * suffix and the migration marker constant. The description fills the migration template with
	 * "Trap" and the profile name, then appends the profile's Description if it has one.
	 */
	private TrapBatchAlarmSetting buildTrapSetting(String profileId, Document profile, List<String> deviceIds,
			String trapOid, JSONObject node, String version, String nameIndex) {
		TrapBatchAlarmSetting rs = new TrapBatchAlarmSetting();
		rs.setId(StringUtils.resetId(profileId + nameIndex));
		rs.setName(profile.getString("Name") + nameIndex + DViewConstant.MigrationString.fromDV7);
		rs.setDeviceIds(null == deviceIds ? new ArrayList<String>() : deviceIds);
		rs.setDescription(
				DViewConstant.MigrationString.fromDV7DES.replace("%s", "Trap").replace("%n", profile.getString("Name"))
						+ (profile.get("Description") == null ? "" : profile.getString("Description")));
		Date current = new Date();
		rs.setCreateTime(current);
		rs.setUpdateTime(current);
		rs.setGenericType(TrapUtils.getGenericType(trapOid));
		TrapAlarmSetting alarmSetting = new TrapAlarmSetting();
		rs.setAlarmSetting(alarmSetting);
		alarmSetting.setName(rs.getName());
		alarmSetting.setDescription(rs.getDescription());
		alarmSetting.setIsOpen(true);
		alarmSetting.setVersion(version);
		alarmSetting.setGenericType(rs.getGenericType());
		alarmSetting.setTrapOid(trapOid);
		alarmSetting.setIsMatchOid(false);
		// node maps levels "1", "2" and "3" to "keyword&wholeword" strings built by
		// classifyLevels. A level the group lacks yields null, which buildEventThreshold turns
		// into a condition with no binding variables.
		alarmSetting.setInfoCond(buildEventThreshold(node.getString("1"), "Info"));
		alarmSetting.setWarningCond(buildEventThreshold(node.getString("2"), "Warning"));
		alarmSetting.setCriticalCond(buildEventThreshold(node.getString("3"), "Critical"));
		// When no level carries a binding variable, the setting falls back to matching on the trap
		// OID alone. Its event type is then the highest level present in node.
		if (Utils.isEmpty(alarmSetting.getInfoCond().getBindingVariables())
				&& Utils.isEmpty(alarmSetting.getWarningCond().getBindingVariables())
				&& Utils.isEmpty(alarmSetting.getCriticalCond().getBindingVariables())) {
			alarmSetting.setIsMatchOid(true);
			EventConfig eventConfig = new EventConfig();
			alarmSetting.setEventConfig(eventConfig);
			eventConfig.setEventType(this.getEvnetType(node));
		}
		return rs;
	}

	private EventThresholdV2 buildEventThreshold(String keywordAndType, String level) {
		EventThresholdV2 rs = new EventThresholdV2();
		rs.setEventType(level);
		rs.setLogicalRelationship("And");
		List<BindingVariable> vbs = new ArrayList<BindingVariable>();
		rs.setBindingVariables(vbs);
		// "-" is the marker classifyRules stores for a rule with no binding variable. Such input,
		// like null or empty input, returns the level and the And relationship with an empty
		// variable list.
		if (Utils.isEmpty(keywordAndType) || "-".equalsIgnoreCase(keywordAndType)) {
			return rs;
		}
		String keyword = keywordAndType;
		String matchType = "contains";
		// The part after "&" is the Wholeword flag. Only the exact text true switches matching to
		// equals, so "x&false" and a bare "x" both stay contains.
		String[] keywordSpile = keywordAndType.split("&");
		keyword = keywordSpile[0].trim();
		if (Utils.isEmpty(keyword) || "-".equalsIgnoreCase(keyword)) {
			return rs;
		}
		if (keywordSpile.length > 1) {
			if (keywordSpile[1].trim().equals("true")) {
				matchType = "equals";
			}
		}
		String[] spliteString;
		// The local-language connectives are rewritten to AND and OR so that the bracket tests
		// below can find "] AND [" and "] OR [".
		if (keyword.contains("与")) {
			keyword = keyword.replace("与", "AND");
		}

		if (keyword.contains("或者")) {
			keyword = keyword.replace("或者", "OR");
		}

		// Splitting on "] OR " leaves the opening bracket on every piece but the first. All
		// brackets and quotes are then stripped from each piece, leaving "variable,value".
		if (keyword.contains("] OR [")) {
			rs.setLogicalRelationship("OR");
			spliteString = keyword.split("] OR ");
			BindingVariable vb;
			String[] temp;
			for (String item : spliteString) {
				item = item.replace("[", "").replace("]", "").replace("\"", "");
				vb = new BindingVariable();
				vbs.add(vb);
				vb.setBindingVariabeId(Utils.getUUID());
				vb.setMatchType(matchType);
				temp = item.split(",");
				vb.setBindingVariable(temp[0]);
				// Only a piece with exactly one comma gets a value. A piece with no comma, or with
				// more than one, sets only the variable name, taken from the text before the first
				// comma.
				if (temp.length == 2) {
					vb.setValue(temp[1]);
				}
			}
		} else if (keyword.contains("] AND [")) {
			spliteString = keyword.split("] AND ");
			BindingVariable vb;
			String[] temp;
			for (String item : spliteString) {
				item = item.replace("[", "").replace("]", "").replace("\"", "");
				vb = new BindingVariable();
				vbs.add(vb);
				vb.setBindingVariabeId(Utils.getUUID());
				vb.setMatchType(matchType);
				temp = item.split(",");
				vb.setBindingVariable(temp[0]);
				if (temp.length == 2) {
					vb.setValue(temp[1]);
				}
			}
		} else {
			// With no bracket connective, the whole keyword is one variable. For example,
			// "ifIndex,3" gives variable ifIndex with value 3.
			keyword = keyword.replace("[", "").replace("]", "").replace("\"", "");
			BindingVariable vb = new BindingVariable();
			vbs.add(vb);
			vb.setBindingVariabeId(Utils.getUUID());
			vb.setMatchType(matchType);
			String[] temp = keyword.split(",");
			vb.setBindingVariable(temp[0]);
			if (temp.length == 2) {
				vb.setValue(temp[1]);
			}
		}
		return rs;
	}

	/**
	 * Picks the highest level the group holds: "3" gives Critical, otherwise "2" gives Warning,
	 * otherwise Info. This is used as the event type when the setting matches on the OID alone.
	 */
	private String getEvnetType(JSONObject node) {
		String rs = "Info";
		if (node.containsKey("3")) {
			rs = "Critical";
		} else if (node.containsKey("2")) {
			rs = "Warning";
		}
		return rs;
	}

	/**
	 * Turns each raw rule map into a JSON node with eventLevel, bindingVariable and wholeword, and
	 * files it under its trap OID. Rules sharing an OID are later split into level groups.
	 */
	private Multimap<String, JSONObject> classifyRules(List ruleList, String snmpVersion) {
		Multimap<String, JSONObject> multimap = ArrayListMultimap.create();
		Map map = null;
		for (Object object : ruleList) {
			map = (Map) object;
			// GenericType --- snmp v1
			// MatchTrapOID --- snmp v2/v3
			// EventLevel --- event level
			// MatchBindingVariable --- match
			// Wholeword --- matchtype contains equals
			String genericType = map.get("GenericType").toString();
			String trapOid = "";
			if (map.get("MatchTrapOID") != null) {
				trapOid = map.get("MatchTrapOID").toString();
			}
			// For SNMPv1 the trap OID comes from TrapUtils.parseGeneric on GenericType and
			// replaces any MatchTrapOID. For v2c/v3 the MatchTrapOID text is used as it stands.
			if ("snmpv1".equals(snmpVersion)) {
				Map<String, String> parse = TrapUtils.parseGeneric(Integer.parseInt(genericType));
				trapOid = parse.get("trapOid");
			}
			JSONObject node = new JSONObject();
			String eventLevel = map.get("EventLevel").toString();
			// A missing binding variable is stored as "-", the marker that classifyTrapLevels and
			// buildEventThreshold test for.
			String bindingVariable = map.get("MatchBindingVariable") == null ? "-" : map.get("MatchBindingVariable").toString().trim();
			String wholeword = map.get("Wholeword").toString();
			node.put("eventLevel", eventLevel);
			node.put("bindingVariable", bindingVariable);
			node.put("wholeword", wholeword);
			multimap.put(trapOid, node);
		}
		return multimap;
	}

	/**
	 * Returns null for empty input; buildTrapSettings checks for that with Utils.isEmpty. Rules
	 * with a binding variable and rules without one are grouped separately, so a group never mixes
	 * the two kinds.
	 */
	private List<JSONObject> classifyTrapLevels(Collection<JSONObject> nodes) {
		List<JSONObject> rs = null;
		if (Utils.isEmpty(nodes)) {
			return rs;
		}
		rs = new ArrayList<JSONObject>();
		List<JSONObject> validBindingVariables = new ArrayList<JSONObject>();
		List<JSONObject> invalidBindingVariables = new ArrayList<JSONObject>();
		for (JSONObject node : nodes) {
			if ("-".equals(node.getString("bindingVariable"))) {
				invalidBindingVariables.add(node);
			} else {
				validBindingVariables.add(node);
			}
		}
		// Groups with binding variables are added first, so they take the lower _n suffixes in
		// buildTrapSettings.
		rs.addAll(classifyLevels(validBindingVariables));
		rs.addAll(classifyLevels(invalidBindingVariables));
		return rs;
	}

	/**
	 * Builds one SyslogBatchAlarmSetting per level group of each distinct SyslogSeverity text.
	 * Rules whose severity text matches exactly share groups, and the _n index runs across all
	 * severities.
	 */
	public List<SyslogBatchAlarmSetting> buildSyslogSettings(String profileId, Document profile, List<String> deviceIds,
			Document setting) {
		List<SyslogBatchAlarmSetting> rs = new ArrayList<SyslogBatchAlarmSetting>();
		List ruleList = setting.get("RuleList", List.class);
		Multimap<String, JSONObject> severity2Rule = classifySyslogRules(ruleList);
		int index = 0;
		String nameIndex = null;
		SyslogBatchAlarmSetting model = null;
		Collection<JSONObject> nodes = null;
		for (String severity : severity2Rule.keySet()) {
			nodes = classifyLevels(severity2Rule.get(severity));
			if (Utils.isEmpty(nodes)) {
				continue;
			}
			for (JSONObject item : nodes) {
				nameIndex = "_" + index;
				model = buildSyslogSetting(profileId, profile, deviceIds, severity, item, nameIndex);
				if (null != model) {
					rs.add(model);
					index++;
				}
			}
		}
		return rs;
	}

	private SyslogBatchAlarmSetting buildSyslogSetting(String profileId, Document profile, List<String> deviceIds,
			String severity, JSONObject node, String nameIndex) {
		SyslogBatchAlarmSetting rs = new SyslogBatchAlarmSetting();
		// Unlike trap settings, the id comes from a fresh UUID rather than from the profile id.
		rs.setId(StringUtils.resetId(Utils.getUUID()));
		rs.setName(profile.getString("Name") + nameIndex + DViewConstant.MigrationString.fromDV7);
		rs.setDeviceIds(null == deviceIds ? new ArrayList<String>() : deviceIds);
		rs.setDescription(DViewConstant.MigrationString.fromDV7DES.replace("%s", "Syslog")
				.replace("%n", profile.getString("Name"))
				+ (profile.get("Description") == null ? "" : profile.getString("Description")));
		Date current = new Date();
		rs.setCreateTime(current);
		rs.setUpdateTime(current);
		SyslogAlarmSetting alarmSetting = new SyslogAlarmSetting();
		rs.setAlarmSetting(alarmSetting);
		alarmSetting.setIsOpen(true);
		alarmSetting.setName(rs.getName());
		alarmSetting.setDescription(rs.getDescription());
		// The severity key is bracketed, comma-separated text, which getSeverities turns into a
		// list.
		alarmSetting.setSeverities(this.getSeverities(severity));
		alarmSetting.setInfoCond(buildSyslogEventThreshold(node.getString("1"), "Info"));
		alarmSetting.setWarningCond(buildSyslogEventThreshold(node.getString("2"), "Warning"));
		alarmSetting.setCriticalCond(buildSyslogEventThreshold(node.getString("3"), "Critical"));
		return rs;
	}

	/**
	 * Strips brackets, splits on commas, trims each item, maps Information to Informational and
	 * drops repeats. For example, "[Information, Error,Error]" gives [Informational, Error].
	 */
	private List<String> getSeverities(String severity) {
		List<String> rs = new ArrayList<String>();
		String[] temp = severity.replace("[", "").replace("]", "").split(",");
		if (null != temp && temp.length > 0) {
			for (String item : temp) {
				if (!Utils.isEmpty(item)) {
					item = item.trim();
					if ("Information".equalsIgnoreCase(item)) {
						item = "Informational";
					}
					if (!rs.contains(item)) {
						rs.add(item);
					}
				}
			}
		}
		return rs;
	}

	/**
	 * Parses input the same way as buildEventThreshold, but each bracketed piece becomes only a
	 * match value, with no variable name. For example, [error] OR [fail]&false gives relationship
	 * OR with the contains values error and fail.
	 */
	private EventThresholdV2 buildSyslogEventThreshold(String keywordAndType, String level) {
		EventThresholdV2 rs = new EventThresholdV2();
		rs.setEventType(level);
		rs.setLogicalRelationship("And");
		List<BindingVariable> vbs = new ArrayList<BindingVariable>();
		rs.setBindingVariables(vbs);
		if (Utils.isEmpty(keywordAndType) || "-".equalsIgnoreCase(keywordAndType)) {
			return rs;
		}
		String keyword = keywordAndType;
		String matchType = "contains";
		String[] keywordSpile = keywordAndType.split("&");
		keyword = keywordSpile[0].trim();
		if (Utils.isEmpty(keyword) || "-".equalsIgnoreCase(keyword)) {
			return rs;
		}
		if (keywordSpile.length > 1) {
			if (keywordSpile[1].trim().equals("true")) {
				matchType = "equals";
			}
		}
		String[] spliteString;
		if (keyword.contains("与")) {
			keyword = keyword.replace("与", "AND");
		}
		if (keyword.contains("或者")) {
			keyword = keyword.replace("或者", "OR");
		}
		if (keyword.contains("] OR [")) {
			rs.setLogicalRelationship("OR");
			spliteString = keyword.split("] OR ");
			BindingVariable vb;
			for (String item : spliteString) {
				item = item.replace("[", "").replace("]", "").replace("\"", "");
				vb = new BindingVariable();
				vbs.add(vb);
				vb.setBindingVariabeId(Utils.getUUID());
				vb.setMatchType(matchType);
				vb.setValue(item);
			}
		} else if (keyword.contains("] AND [")) {
			spliteString = keyword.split("] AND ");
			BindingVariable vb;
			for (String item : spliteString) {
				item = item.replace("[", "").replace("]", "").replace("\"", "");
				vb = new BindingVariable();
				vbs.add(vb);
				vb.setBindingVariabeId(Utils.getUUID());
				vb.setMatchType(matchType);
				vb.setValue(item);
			}
		} else {
			keyword = keyword.replace("[", "").replace("]", "").replace("\"", "");
			BindingVariable vb = new BindingVariable();
			vbs.add(vb);
			vb.setBindingVariabeId(Utils.getUUID());
			vb.setMatchType(matchType);
			vb.setValue(keyword);
		}
		return rs;
	}

	/**
	 * Files each syslog rule under its SyslogSeverity text. A missing Keyword becomes "-", the
	 * marker buildSyslogEventThreshold treats as "no condition".
	 */
	private Multimap<String, JSONObject> classifySyslogRules(List ruleList) {
		Multimap<String, JSONObject> multimap = ArrayListMultimap.create();
		Map map = null;
		for (Object object : ruleList) {
			map = (Map) object;
			String severity = map.get("SyslogSeverity").toString();
			JSONObject node = new JSONObject();
			String eventLevel = map.get("EventLevel").toString();
			String wholeword = map.get("Wholeword").toString();
			String bindingVariable = map.get("Keyword") == null ? "-" : map.get("Keyword").toString().trim();
			node.put("eventLevel", eventLevel);
			node.put("bindingVariable", bindingVariable);
			node.put("wholeword", wholeword);
			multimap.put(severity, node);
		}
		return multimap;
	}

	/**
	 * Packs rules into as few objects as possible, each holding at most one rule per level. Each
	 * rule goes into the first object that lacks its level, or into a new object. For example,
	 * levels 1, 2, 1 give {1,2} and {1}, which later become two settings.
	 */
	private List<JSONObject> classifyLevels(Collection<JSONObject> nodes) {
		List<JSONObject> rs = new ArrayList<JSONObject>();
		if (Utils.isEmpty(nodes)) {
			return rs;
		}
		JSONObject json = null;
		for (JSONObject node : nodes) {
			json = null;
			for (JSONObject item : rs) {
				// The first earlier object with a free slot for this level is chosen, so grouping
				// depends on the order of the input rules.
				if (!item.containsKey(node.getString("eventLevel"))) {
					json = item;
					break;
				}
			}
			if (null == json) {
				json = new JSONObject();
				rs.add(json);
			}
			// The stored value is "bindingVariable&wholeword", for example "linkDown&true". This
			// is the exact format the threshold parsers split on "&".
			json.put(node.getString("eventLevel"),
					node.getString("bindingVariable") + "&" + node.getString("wholeword"));
		}
		// <JSONObject('1' 'wake&false' '2' '123&false' '3' 'test&ture')>
		return rs;
	}

	/**
	 * Creates a custom monitor category, a monitor template and an alarm rule from one profile,
	 * and appends them to the caller's lists. It returns a map with categoryId, templateId and the
	 * rule, or null when the profile cannot be mapped.
	 */
	public Map<String, Object> buildRelatedCategory(Document profile, Document setting,
			List<MonitorCategory> monitorCategories, List<MonitorTemplate> monitorTemplates,
			List<AlarmRuleDefine> rules, ProtocolEnum protocolEnum) {
		Map<String, Object> rs = null;
		// null is returned when Para or Protocol is empty. Further down, it is also returned for a
		// protocol other than HTTP2S or SNMP, for an HTTP Para without exactly two parts, and for
		// an SNMP Para that is not a valid OID.
		if (Utils.isEmpty(profile.getString("Para")) || Utils.isEmpty(profile.getString("Protocol"))) {
			return rs;
		}
		String profileId = profile.getString("_id");
		String name = profile.getString("Name");
		String description = profile.getString("Description");
		String protocol = profile.getString("Protocol");
		// A missing unit becomes "-", and bits/sec is renamed bps. The same unit is reused as the
		// alarm parameter's basic and only optional unit.
		String unit = Utils.isEmpty(profile.getString("Unit")) ? "-" : profile.getString("Unit");
		if ("bits/sec".equals(unit)) {
			unit = "bps";
		}
		String para = profile.getString("Para");

		String sensorField = "";
		String valueType = "";
		// Without a setting document, sensorField and valueType both stay empty. Such a category
		// does not support data merge, and its value items carry no name or type.
		if (setting != null) {
			sensorField = setting.getString("SensorField");
			valueType = setting.getInteger("ValueType").equals(1) ? OIDDataTypeEnum.INTEGER32.getType() : OIDDataTypeEnum.STRING.getType();
		}

		Integer monitorInterval = profile.getInteger("MonitorCycle");
		String[] paras = null;
		String protocolHttpType = null;
		if (ProtocolEnum.HTTP2S.equals(protocolEnum)) {
			// Para must hold exactly one separator character, splitting into port text and a path,
			// for example 8080 and /status. The port is later parsed with Integer.parseInt, so
			// non-numeric port text throws NumberFormatException.
			if (!para.contains("ω")) {
				return rs;
			}
			paras = para.split("ω");
			if (null == paras || paras.length != 2) {
				return rs;
			}
			// The profile's raw Protocol text picks the URL scheme. Only HTTP (any case) stays
			// HTTP; every other value becomes HTTPS.
			protocolHttpType = ProtocolEnum.HTTP.getValue().equalsIgnoreCase(protocol) ? ProtocolEnum.HTTP.getValue()
					: ProtocolEnum.HTTPS.getValue();
		} else if (ProtocolEnum.SNMP.equals(protocolEnum)) {
			if (!Utils.isValidOid(para)) {
				return rs;
			}
		} else {
			return rs;
		}
		// protocol is replaced by the enum's value, so the category and template store the
		// normalized protocol, and the SNMP test below compares against it.
		protocol = protocolEnum.getValue();
		Date current = new Date();
		MonitorCategory category = new MonitorCategory();
		// The category, the template and the rule all take StringUtils.resetId(profileId) as their
		// id, which ties the three together.
		category.setMonitorCategoryId(StringUtils.resetId(profileId));
		category.setMonitorCategoryName(name);
		category.setProtocol(protocol);
		category.setDescription(description);
		category.setValueUnit(unit);
		category.setIsBuiltIn(false);
		category.setIsSupportDataMerge(false);
		// Only Integer32 values, those from ValueType 1, are marked as supporting data merge.
		if (valueType.equals(OIDDataTypeEnum.INTEGER32.getType())) {
			category.setIsSupportDataMerge(true);
		}
		List<MonitorTemplateOID> defaultValues = new ArrayList<MonitorTemplateOID>();
		category.setDefaultValues(defaultValues);
		MonitorTemplateOID item = new MonitorTemplateOID();
		defaultValues.add(item);
		item.setName(sensorField);
		item.setValueType(valueType);
		category.setCreateTime(current);
		category.setUpdateTime(current);
		// A clash with a pending or stored category name adds the last five digits of the current
		// epoch milliseconds. For example, ...98765 turns CPU into CPU-98765.
		if (this.isDuplicatedName(category.getMonitorCategoryName(), "category", monitorCategories,
				monitorTemplates)) {
			String stamStr = System.currentTimeMillis() + "";
			stamStr = stamStr.substring(stamStr.length() - 5, stamStr.length());
			category.setMonitorCategoryName(category.getMonitorCategoryName() + "-" + stamStr);
		}
		// The category is added before the template check, so later profiles in the same run see
		// this name as taken.
		monitorCategories.add(category);

		MonitorTemplate template = new MonitorTemplate();
		template.setMonitorTemId(StringUtils.resetId(profileId));
		template.setMonitorName(name);
		template.setVendorId("D-Link");
		template.setVendorName("D-Link");
		template.setMonitorCategoryId(category.getMonitorCategoryId());
		template.setMonitorCategory(category.getMonitorCategoryName());
		template.setProtocol(protocol);
		template.setDescription(description);
		template.setMonitorInterval(monitorInterval);
		template.setIsBuiltIn(false);
		MonitorTemplateItem monitorItem = new MonitorTemplateItem();
		template.setMonitorItem(monitorItem);
		// snmp
		if (ProtocolEnum.SNMP.getValue().equals(protocol)) {
			List<MonitorTemplateOID> snmpOidList = new ArrayList<MonitorTemplateOID>();
			monitorItem.setSnmpOidList(snmpOidList);
			MonitorTemplateOID oidItem = new MonitorTemplateOID();
			snmpOidList.add(oidItem);
			oidItem.setOid(para);
			oidItem.setName(sensorField);
			oidItem.setValueType(valueType);
			oidItem.setAccess("R");
			oidItem.setIsIndex(false);
			oidItem.setIsLeafNode(true);
			// http https
		} else {
			List<MonitorTemplateUrl> urlList = new ArrayList<MonitorTemplateUrl>();
			monitorItem.setUrlList(urlList);
			MonitorTemplateUrl urlItem = new MonitorTemplateUrl();
			urlList.add(urlItem);
			urlItem.setName(sensorField);
			urlItem.setProtocol(protocolHttpType);
			// Uses the two parts split from Para in the HTTP2S branch: paras[0] is the port text
			// and paras[1] the path.
			urlItem.setPort(Integer.parseInt(paras[0]));
			urlItem.setPath(paras[1]);
			urlItem.setValueType(valueType);
		}
		template.setCreateTime(current);
		template.setUpdateTime(current);
		// A clashing template name gets an underscore and a UUID appended.
		if (this.isDuplicatedName(template.getMonitorName(), "template", monitorCategories, monitorTemplates)) {
			template.setMonitorName(template.getMonitorName() + "_" + Utils.getUUID());
		}
		monitorTemplates.add(template);

		AlarmRuleDefine rule = new AlarmRuleDefine();
		rule.setId(StringUtils.resetId(profileId));
		rule.setCategoryId(category.getMonitorCategoryId());
		rule.setIsBuiltIn(false);
		List<AlarmRuleItem> ruleItems = new ArrayList<AlarmRuleItem>();
		rule.setRuleItems(ruleItems);
		AlarmRuleItem ruleItem = new AlarmRuleItem();
		ruleItems.add(ruleItem);
		ruleItem.setId(Utils.getUUID());
		ruleItem.setName(sensorField);
		ruleItem.setDescription(sensorField);
		List<AlarmRuleItemParameter> ruleParams = new ArrayList<AlarmRuleItemParameter>();
		ruleItem.setRuleParams(ruleParams);
		AlarmRuleItemParameter ruleParam = new AlarmRuleItemParameter();
		ruleParams.add(ruleParam);
		ruleParam.setId(Utils.getUUID());
		ruleParam.setName(sensorField);
		ruleParam.setDescription("Detected value.");
		ruleParam.setBasicUnit(unit);
		ruleParam.setOptionalUnits(new ArrayList<String>());
		ruleParam.getOptionalUnits().add(unit);
		// refFieldName ties the alarm parameter to the value field named by SensorField.
		ruleParam.setRefFieldName(ruleParam.getName());
		rules.add(rule);

		rs = new HashMap<String, Object>();
		rs.put("categoryId", category.getMonitorCategoryId());
		rs.put("templateId", template.getMonitorTemId());
		rs.put("rule", rule);
		return rs;
	}

	/**
	 * Checks the lists being built in this run first, then the stored data by name. Any type other
	 * than "category" or "template" returns false.
	 */
	private boolean isDuplicatedName(String name, String type, List<MonitorCategory> categories,
			List<MonitorTemplate> templates) {
		switch (type) {
		case "category":
			for (MonitorCategory category : categories) {
				if (name.equals(category.getMonitorCategoryName())) {
					return true;
				}
			}
			MonitorCategory category = monitorCategoryDBService.queryByName(name, new String[] { "_id" });
			if (null != category) {
				return true;
			}
			break;
		case "template":
			for (MonitorTemplate template : templates) {
				if (name.equals(template.getMonitorName())) {
					return true;
				}
			}
			MonitorTemplate template = monitorTemplateDBService.queryByName(name, new String[] { "_id" });
			if (null != template) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Splits devices into batches of 500 and runs either the alarm or the monitor initialization
	 * for each batch. For example, 1203 devices run as batches of 500 and 500 inside the loop,
	 * then the remaining 203 after it.
	 */
	public void initDeviceMonitorAlarmSettings(List<Device> devices, boolean isAlarm, MongoURIParamsV2 uri) {
		int count = 0;
		if (Utils.isEmpty(devices)) {
			return;
		}
		List<Device> deviceHandles = new ArrayList<Device>();
		for (Device device : devices) {
			count++;
			deviceHandles.add(device);
			if (count % 500 == 0) {
				try {
					if (isAlarm) {
						initDeviceAlarmSettings(deviceHandles);
					} else {
						initDeviceMonitorSettings(deviceHandles, uri);
					}
					deviceHandles.clear();
				} catch (Exception e) {
					// A failing batch is logged and the loop goes on, so one bad batch does not
					// stop the devices that follow.
					log.error("initDeviceMonitorAlarmSettings meet exception. {}", Utils.getErrorMsg(e));
				}
			}
		}
		if (!Utils.isEmpty(deviceHandles)) {
			try {
				if (isAlarm) {
					initDeviceAlarmSettings(deviceHandles);
				} else {
					initDeviceMonitorSettings(deviceHandles, uri);
				}
			} catch (Exception e) {
				log.error("initDeviceMonitorAlarmSettings meet exception. {}", Utils.getErrorMsg(e));
			}
		}
	}

	/**
	 * Groups the batch by device template, fetches each template's monitor templates once, then
	 * builds or refreshes one DeviceMonitorSetting per device. New records are inserted together
	 * and existing ones are updated together, after which their cache entries are refreshed.
	 */
	private void initDeviceMonitorSettings(List<Device> devices, MongoURIParamsV2 uri) throws Exception {
		if (Utils.isEmpty(devices)) {
			return;
		}
		Multimap<String, String> devTemId2DeviceIds = HashMultimap.create();
		Map<String, List<String>> devTemId2MonTemIds = new HashMap<String, List<String>>();
		// null is passed for the device-type map because monitor settings do not depend on device
		// type.
		buildRelatedMap(devices, devTemId2DeviceIds, devTemId2MonTemIds, null);
		if (Utils.isEmpty(devTemId2MonTemIds)) {
			return;
		}
		List<DeviceMonitorSetting> addDeviceMonitorSettings = new ArrayList<DeviceMonitorSetting>();
		List<DeviceMonitorSetting> updateDeviceMonitorSettings = new ArrayList<DeviceMonitorSetting>();
		List<String> updateDeviceIds = new ArrayList<String>();
		String deviceTemplateId = null;
		Collection<String> deviceIds = null;
		List<String> monitorTemplateIds = null;
		List<MonitorTemplate> monitorTemplates = null;
		DeviceMonitorSetting deviceMonitorSetting = null;
		for (Map.Entry<String, List<String>> entry : devTemId2MonTemIds.entrySet()) {
			deviceTemplateId = entry.getKey();
			monitorTemplateIds = entry.getValue();
			// HashMultimap keeps each device id once per template, so a device repeated in the
			// batch is handled once.
			deviceIds = devTemId2DeviceIds.get(deviceTemplateId);
			monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds,
					new String[] { "monitorCategoryId", "monitorInterval" });
			for (String deviceId : deviceIds) {
				deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, new String[0]);
				if (deviceMonitorSetting == null) {
					deviceMonitorSetting = new DeviceMonitorSetting();
					deviceMonitorSetting.setId(Utils.getUUID());
					deviceMonitorSetting.setDeviceId(deviceId);
					addDeviceMonitorSettings.add(deviceMonitorSetting);
				} else {
					updateDeviceMonitorSettings.add(deviceMonitorSetting);
					updateDeviceIds.add(deviceId);
				}
				// The general settings are rebuilt first and the port settings second. Both change
				// the same record before it is saved below.
				initGeneralMonitorSettings(deviceMonitorSetting, monitorTemplates, uri, deviceId);
				initPortMonitorSettings(deviceId, deviceMonitorSetting, uri);
			}
		}
		if (!Utils.isEmpty(addDeviceMonitorSettings)) {
			deviceMonitorSettingDBService.adds(addDeviceMonitorSettings);
		}
		if (!Utils.isEmpty(updateDeviceMonitorSettings)) {
			deviceMonitorSettingDBService.modfiesById(updateDeviceMonitorSettings);
			// Only updated devices get their cache entries refreshed; newly inserted records
			// trigger no cache refresh here.
			webApiUtils.updateCSCaches(updateDeviceIds, CacheTypeEnum.DEVICE_MONITOR_SETTING);
		}
	}

	/**
	 * Opens port monitoring for interfaces whose index appears in any source relation between this
	 * device and a profile with SensorType 7. Every other interface gets a closed entry.
	 */
	private void initPortMonitorSettings(String deviceId, DeviceMonitorSetting deviceMonitorSetting,
			MongoURIParamsV2 uri) {
		List<Interface> interfaces = interfaceDBService.queryByDeviceId(deviceId, new String[] { "index", "name" });
		// When the device has no interfaces, or no matching relation is found below, the method
		// returns and leaves any existing port settings untouched.
		if (Utils.isEmpty(interfaces)) {
			return;
		}
		// Strips the marker strings around the id before it is used as DeviceID in the source
		// collection.
		deviceId = deviceId.replace("000000-", "").replace("-000000", "").trim();
		// Every event profile is read again for each device, and only those with SensorType 7 are
		// kept as candidates.
		List<Document> documents = dv7DataMovePersistence.selectAll(uri, "Evt_EventProfile");
		if (Utils.isEmpty(documents)) {
			return;
		}
		List<String> eventProfileIds = new ArrayList<String>();
		for (Document document : documents) {
			if (document != null && document.getString("_id") != null
					&& document.getInteger("SensorType") != null
					&& document.getInteger("SensorType").intValue() == 7) {
				eventProfileIds.add(document.getString("_id"));
			}
		}
		if (Utils.isEmpty(eventProfileIds)) {
			return;
		}
		List<QueryParam> params = new ArrayList<QueryParam>();
		QueryParam<String> paramA = new QueryParam<String>();
		params.add(paramA);
		paramA.setKey("DeviceID");
		paramA.setValue(deviceId);
		paramA.setType("is");
		QueryParam<String> paramB = new QueryParam<String>();
		params.add(paramB);
		paramB.setKey("ProfileID");
		paramB.setValues(eventProfileIds);
		paramB.setType("in");
		List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
				params, null);
		if (Utils.isEmpty(devicesRelate)) {
			return;
		}
		List<Integer> monitorportIndexsortIndexs = new ArrayList<Integer>();
		for (Document document : devicesRelate) {
			List<Integer> ports = (List<Integer>) document.get("PortIndex", List.class);
			if (Utils.isEmpty(ports)) {
				continue;
			}
			// removeAll followed by addAll merges the port lists without repeats. For example,
			// relations with [1,2] and [2,5] give [1,2,5].
			monitorportIndexsortIndexs.removeAll(ports);
			monitorportIndexsortIndexs.addAll(ports);
		}
		if (Utils.isEmpty(monitorportIndexsortIndexs)) {
			return;
		}
		// One setting is created per existing interface. Continuing the example, interfaces 1 to 4
		// give 1 and 2 open and 3 and 4 closed, while port 5 has no interface and is ignored.
		List<Integer> allPortIndex = interfaces.stream().map(e -> e.getIndex()).collect(Collectors.toList());
		List<PortMonitorSetting> portSettings = new ArrayList<PortMonitorSetting>();
		for (Integer portMonitorSetting : allPortIndex) {
			PortMonitorSetting portSetting = new PortMonitorSetting();
			portSetting.setIfIndex(portMonitorSetting);
			if (monitorportIndexsortIndexs.contains(portMonitorSetting)) {
				portSetting.setIsOpen(true);
			} else {
				portSetting.setIsOpen(false);
			}
			portSettings.add(portSetting);
		}
		deviceMonitorSetting.setPortMonitorSettings(portSettings);
	}

	/**
	 * Rebuilds the general settings in the order of the monitor templates. An existing entry is
	 * kept unchanged when its category is still referenced. A missing entry is created with an
	 * interval and an open flag taken from the event profiles linked to the device.
	 */
	private void initGeneralMonitorSettings(DeviceMonitorSetting deviceMonitorSetting,
			List<MonitorTemplate> monitorTemplates, MongoURIParamsV2 uri, String deviceId) {
		if (null == deviceMonitorSetting) {
			return;
		}
		if (Utils.isEmpty(monitorTemplates)) {
			// Without monitor templates, any existing general settings are replaced by an empty
			// list.
			deviceMonitorSetting.setGeneralMonitorSettings(new ArrayList<GeneralMonitorSetting>());
			return;
		}
		List<GeneralMonitorSetting> rs = new ArrayList<GeneralMonitorSetting>();
		Map<String, GeneralMonitorSetting> id2GeneralMonitorSetting = new HashMap<String, GeneralMonitorSetting>();
		// Existing entries are indexed by category id. Entries for categories no template
		// references are not carried over, because rs is rebuilt only from the templates.
		if (!Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
			for (GeneralMonitorSetting generalMonitorSetting : deviceMonitorSetting.getGeneralMonitorSettings()) {
				if (null == generalMonitorSetting || Utils.isEmpty(generalMonitorSetting.getCategoryId())) {
					continue;
				}
				id2GeneralMonitorSetting.put(generalMonitorSetting.getCategoryId(), generalMonitorSetting);
			}
		}
		List<String> eventProfileIds = new ArrayList<String>();
		List<QueryParam> params = new ArrayList<QueryParam>();
		QueryParam<String> param = new QueryParam<String>();
		params.add(param);
		param.setKey("DeviceID");
		// Collects the ids of the profiles linked to this device in the source store, using the
		// same marker-stripped device id as the port settings.
		param.setValue(deviceId.replace("000000-", "").replace("-000000", "").trim());
		param.setType("is");
		List<Document> devicesRelate = dv7DataMovePersistence.selectByCondition(uri, "Evt_R_Device_EventProfile",
				params, null);
		if (!Utils.isEmpty(devicesRelate)) {
			for (Document document : devicesRelate) {
				if (document != null && document.getString("ProfileID") != null) {
					eventProfileIds.add(document.getString("ProfileID"));
				}
			}
		}

		String monitorCategoryId = null;
		MonitorCategory monitorCategory = null;
		GeneralMonitorSetting generalMonitorSetting = null;
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			if (monitorTemplate == null || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
				continue;
			}
			monitorCategoryId = monitorTemplate.getMonitorCategoryId();
			if (id2GeneralMonitorSetting.containsKey(monitorCategoryId)) {
				rs.add(id2GeneralMonitorSetting.get(monitorCategoryId));
				continue;
			}
			// Categories missing from the store are logged and skipped, so no setting refers to an
			// unknown category.
			monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId,
					new String[] { "_id" });
			if (null == monitorCategory) {
				log.error("MonitorCategory {} dose not exist.", monitorCategoryId);
				continue;
			}
			generalMonitorSetting = new GeneralMonitorSetting();
			generalMonitorSetting.setCategoryId(monitorCategoryId);
			// The smallest matching profile cycle wins, and the template's own interval is the
			// fallback.
			Integer interval = getInterval(uri, eventProfileIds, monitorCategoryId);
			if (interval == null) {
				interval = monitorTemplate.getMonitorInterval();
			}
			generalMonitorSetting.setInterval(interval);
			generalMonitorSetting.setIsOpen(getMonitorSettingStatus(uri, eventProfileIds, monitorCategoryId));
			rs.add(generalMonitorSetting);
		}
		deviceMonitorSetting.setGeneralMonitorSettings(rs);
	}

	/**
	 * Decides whether a new general setting starts open. Response time is always open. Without a
	 * URI or linked profiles the setting is closed. A category with no sensor-type mapping is
	 * open. Otherwise it is open only if a linked profile has the mapped SensorType.
	 */
	private boolean getMonitorSettingStatus(MongoURIParamsV2 uri, List<String> eventProfileIds,
			String monitorCategoryId) {
		if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equals(monitorCategoryId)) {
			return true;
		}

		if (uri == null || Utils.isEmpty(eventProfileIds)) {
			return false;
		}
		String sensorType = getSensorType(monitorCategoryId);
		if (sensorType == null) {
			return true;
		}
		List<Document> documents = null;
		// For ids wrapped in the marker strings, the inner id is looked up directly as a profile
		// id, and finding that profile opens the setting.
		if (monitorCategoryId.contains("000000-") && monitorCategoryId.contains("-000000")) {
			monitorCategoryId = monitorCategoryId.replace("000000-", "");
			monitorCategoryId = monitorCategoryId.replace("-000000", "");
			documents = this.dv7DataMovePersistence.selectByIds(uri, "Evt_EventProfile",
					Lists.newArrayList(new String[] { monitorCategoryId }));
			if (!Utils.isEmpty(documents)) {
				return true;
			}
		} else {
			documents = this.dv7DataMovePersistence.selectByIds(uri, "Evt_EventProfile", eventProfileIds);
		}
		if (Utils.isEmpty(documents)) {
			return false;
		}
		for (Document document : documents) {
			if (document == null || document.getInteger("SensorType") == null) {
				continue;
			}
			// SensorType is compared as text, so the integer is turned into a string to match the
			// mapping. For example, 1 gives "1" for CPU Utilization.
			if (sensorType.equals(document.getInteger("SensorType") + "")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the smallest MonitorCycle among linked profiles whose SensorType matches the
	 * category, or null. For example, cycles 300 and 60 with type 1 and 30 with type 2 give 60 for
	 * CPU Utilization.
	 */
	private Integer getInterval(MongoURIParamsV2 uri, List<String> eventProfileIds, String monitorCategoryId) {
		if (uri == null || Utils.isEmpty(eventProfileIds)) {
			return null;
		}
		// For ids wrapped in the marker strings, the inner id is read as a profile id, and its
		// MonitorCycle is returned directly when present.
		if (monitorCategoryId.contains("000000-") && monitorCategoryId.contains("-000000")) {
			monitorCategoryId = monitorCategoryId.replace("000000-", "");
			monitorCategoryId = monitorCategoryId.replace("-000000", "");
			List<Document> document = this.dv7DataMovePersistence.selectByIds(uri, "Evt_EventProfile",
					Lists.newArrayList(new String[] { monitorCategoryId }));
			if (!Utils.isEmpty(document) && document.get(0).getInteger("MonitorCycle") != null) {
				return document.get(0).getInteger("MonitorCycle");
			}
		}
		List<Document> documents = this.dv7DataMovePersistence.selectByIds(uri, "Evt_EventProfile", eventProfileIds);
		String sensorType = getSensorType(monitorCategoryId);
		if (Utils.isEmpty(documents) || sensorType == null) {
			return null;
		}
		Integer interval = null;
		for (Document document : documents) {
			if (document == null || document.getInteger("MonitorCycle") == null) {
				continue;
			}
			// Skips any cycle that is not smaller than the best one found so far, so a later match
			// can only lower the interval.
			if (interval != null && document.getInteger("MonitorCycle").intValue() >= interval.intValue()) {
				continue;
			}
			if (sensorType != null && sensorType.equals(document.getInteger("SensorType") + "")) {
				interval = document.getInteger("MonitorCycle");
			}
		}
		return interval;
	}

	/**
	 * Maps built-in category ids to the SensorType codes compared against source event profiles.
	 * Any other id gives null, which callers treat as "no profile match".
	 */
	private String getSensorType(String id) {
		if (id == null) {
			return null;
		}

		switch (id) {
		case "CPU Utilization":
			return "1";
		case "Memory Utilization":
			return "2";
		case "WirelessAccessPointsInfo":
			return "8";
		case "AuthenticatedClientsInfo":
			return "9";
		case "WirelessErrorPackets":
			return "10";
		case "WLANUtilizationBytes":
			return "11";
		case "WLANUtilizationPackets":
			return "12";
		}
		return null;
	}

	/**
	 * Works like initDeviceMonitorSettings but for alarm settings. It also records each device's
	 * type, because response-time alarms depend on it.
	 */
	private void initDeviceAlarmSettings(List<Device> devices) throws Exception {
		if (Utils.isEmpty(devices)) {
			return;
		}
		Multimap<String, String> devTemId2DeviceIds = HashMultimap.create();
		Map<String, String> id2DeviceType = new HashMap<String, String>();
		Map<String, List<String>> devTemId2MonTemIds = new HashMap<String, List<String>>();
		buildRelatedMap(devices, devTemId2DeviceIds, devTemId2MonTemIds, id2DeviceType);
		if (Utils.isEmpty(devTemId2MonTemIds)) {
			return;
		}
		List<DeviceAlarmSetting> addDeviceAlarmSettings = new ArrayList<DeviceAlarmSetting>();
		List<DeviceAlarmSetting> updateDeviceAlarmSettings = new ArrayList<DeviceAlarmSetting>();
		List<String> updateDeviceIds = new ArrayList<String>();
		String deviceTemplateId = null;
		Collection<String> deviceIds = null;
		List<String> monitorTemplateIds = null;
		List<MonitorTemplate> monitorTemplates = null;
		String deviceType = null;
		DeviceAlarmSetting deviceAlarmSetting = null;
		for (Map.Entry<String, List<String>> entry : devTemId2MonTemIds.entrySet()) {
			deviceTemplateId = entry.getKey();
			monitorTemplateIds = entry.getValue();
			deviceIds = devTemId2DeviceIds.get(deviceTemplateId);
			monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(monitorTemplateIds,
					new String[] { "monitorCategoryId" });
			for (String deviceId : deviceIds) {
				deviceType = id2DeviceType.get(deviceId);
				deviceAlarmSetting = deviceAlarmSettingDBService.queryByDeviceId(deviceId, new String[0]);
				if (deviceAlarmSetting == null) {
					deviceAlarmSetting = new DeviceAlarmSetting();
					deviceAlarmSetting.setId(Utils.getUUID());
					deviceAlarmSetting.setDeviceId(deviceId);
					// New records start with empty trap and syslog lists. Existing records keep
					// theirs, and only the monitor alarm settings are rebuilt.
					deviceAlarmSetting.setTrapAlarmSettings(new ArrayList<>());
					deviceAlarmSetting.setSyslogAlarmSettings(new ArrayList<>());
					addDeviceAlarmSettings.add(deviceAlarmSetting);
				} else {
					updateDeviceAlarmSettings.add(deviceAlarmSetting);
					updateDeviceIds.add(deviceId);
				}
				initMonitorAlarmSettings(deviceAlarmSetting, monitorTemplates, deviceType);
			}
		}
		if (!Utils.isEmpty(addDeviceAlarmSettings)) {
			deviceAlarmSettingDBService.adds(addDeviceAlarmSettings);
		}
		if (!Utils.isEmpty(updateDeviceAlarmSettings)) {
			deviceAlarmSettingDBService.modfiesById(updateDeviceAlarmSettings);
			webApiUtils.updateCSCaches(updateDeviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
		}
	}

	/**
	 * Fills the caller's maps: device template id to device ids, and device template id to monitor
	 * template ids. It also fills device id to device type when that map is given. Devices without
	 * an id or a template id are skipped.
	 */
	private void buildRelatedMap(List<Device> devices, Multimap<String, String> devTemId2DeviceIds,
			Map<String, List<String>> devTemId2MonTemIds, Map<String, String> id2DeviceType) {
		for (Device device : devices) {
			if (null == device || Utils.isEmpty(device.getId()) || Utils.isEmpty(device.getDeviceTemId())) {
				continue;
			}
			devTemId2DeviceIds.put(device.getDeviceTemId(), device.getId());
			if (null != id2DeviceType) {
				id2DeviceType.put(device.getId(), device.getDeviceType());
			}
		}
		// A single query fetches every device template used in the batch.
		List<String> deviceTemplateIds = new ArrayList<String>(devTemId2DeviceIds.keySet());
		List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(deviceTemplateIds,
				new String[] { "monitorTemplateIds" });
		if (Utils.isEmpty(deviceTemplates)) {
			return;
		}
		for (DeviceTemplate deviceTemplate : deviceTemplates) {
			if (null == deviceTemplate || Utils.isEmpty(deviceTemplate.getDeviceTemId())) {
				continue;
			}
			// Templates not returned by the query get no entry, so their devices are skipped by
			// both callers, which iterate this map.
			devTemId2MonTemIds.put(deviceTemplate.getDeviceTemId(), deviceTemplate.getMonitorTemplateIds());
		}
	}

	/**
	 * Keeps an existing alarm setting for each category still referenced by a template. It adds a
	 * closed setting for any other category that supports alarms. Categories that do not support
	 * alarms get no entry at all.
	 */
	private void initMonitorAlarmSettings(DeviceAlarmSetting deviceAlarmSetting,
			List<MonitorTemplate> monitorTemplates, String deviceType) {
		if (null == deviceAlarmSetting) {
			return;
		}
		if (Utils.isEmpty(monitorTemplates)) {
			deviceAlarmSetting.setMonitorAlarmSettings(new ArrayList<MonitorAlarmSetting>());
			return;
		}
		List<MonitorAlarmSetting> rs = new ArrayList<MonitorAlarmSetting>();
		Map<String, MonitorAlarmSetting> id2MonitorAlarmSetting = new HashMap<String, MonitorAlarmSetting>();
		if (!Utils.isEmpty(deviceAlarmSetting.getMonitorAlarmSettings())) {
			for (MonitorAlarmSetting monitorAlarmSetting : deviceAlarmSetting.getMonitorAlarmSettings()) {
				if (null == monitorAlarmSetting || Utils.isEmpty(monitorAlarmSetting.getCategoryId())) {
					continue;
				}
				id2MonitorAlarmSetting.put(monitorAlarmSetting.getCategoryId(), monitorAlarmSetting);
			}
		}
		String monitorCategoryId = null;
		MonitorCategory monitorCategory = null;
		MonitorAlarmSetting monitorAlarmSetting = null;
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			if (monitorTemplate == null || Utils.isEmpty(monitorTemplate.getMonitorTemId())) {
				continue;
			}
			monitorCategoryId = monitorTemplate.getMonitorCategoryId();
			if (id2MonitorAlarmSetting.containsKey(monitorCategoryId)) {
				rs.add(id2MonitorAlarmSetting.get(monitorCategoryId));
				continue;
			}
			monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId,
					new String[] { "_id" });
			if (null == monitorCategory) {
				log.error("MonitorCategory dose not exist.{}.{}", monitorCategoryId, Utils.getLineInfo());
				continue;
			}
			boolean isSupportAlarm = alarmRuleDefineDBService.isSupportAlarm(monitorCategoryId);
			if (isSupportAlarm) {
				monitorAlarmSetting = new MonitorAlarmSetting();
				monitorAlarmSetting.setCategoryId(monitorCategoryId);
				monitorAlarmSetting.setIsOpen(false);
				// Response-time alarms share the DefaultResponseTime batch setting, and they start
				// open on every device type except Host.
				if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategoryId)) {
					if (!DeviceCategoryEnum.Host.getValue().equalsIgnoreCase(deviceType)) {
						monitorAlarmSetting.setIsOpen(true);
					}
					monitorAlarmSetting.setBatchSettingId("DefaultResponseTime");
				}
				rs.add(monitorAlarmSetting);
			}
		}
		deviceAlarmSetting.setMonitorAlarmSettings(rs);
	}

}
