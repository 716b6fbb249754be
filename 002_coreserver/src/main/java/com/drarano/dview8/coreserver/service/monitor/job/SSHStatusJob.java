package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor device ssh status
 */
public class SSHStatusJob extends CoreServerJob<List<MonitorItem>, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(SSHStatusJob.class);
	
	// Monitor data fields
	private static final String swSshVersionKey = "swSSHVersion";
	/**
	 * The presence of this key alone, even with an empty list, marks the device as supporting SSH;
	 * its value is kept as text, not parsed as a number.
	 */
	private static final String sshAdminStateKey = "sshAdminState";
	private static final String swSshMaxAuthFailAttemptsKey = "swSSHMaxAuthFailAttempts";
	private static final String swSshSessionKeyRekeyingKey = "swSSHSessionKeyRekeying";
	private static final String swSshMaxSessionKey = "swSSHMaxSession";
	private static final String swSshConnectionTimeoutKey = "swSSHConnectionTimeout";
	
	/**
	 * The presence of this key marks SSH port support, whether or not a numeric port value
	 * follows.
	 */
	private static final String sshPortKey = "sshPort";
	
	// Alarm fields
	private static final String sshVersionKey = "sshVersion";
	/**
	 * Alarm value names differ from the collected field names: sshStatus carries the sshAdminState
	 * value, and the sw-prefixed fields drop their prefix.
	 */
	private static final String sshStatusKey = "sshStatus";
	private static final String sshMaxAuthFailAttemptsKey = "sshMaxAuthFailAttempts";
	private static final String sshSessionKeyRekeyingKey = "sshSessionKeyRekeying";
	private static final String sshMaxSessionKey = "sshMaxSession";
	private static final String sshConnectionTimeoutKey = "sshConnectionTimeout";
	
	/**
	 * Holds the same text as sshPortKey, so the port is reported in alarms under the name it was
	 * read with.
	 */
	private static final String sshPortAliasKey = "sshPort";
		
	/**
	 * Supplies monitor templates by id and receives the parsed results; handle uses it first for
	 * every item, so it must be set before the job runs.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private CoreServerAlarmService coreServerAlarmService;
	/**
	 * Decides, per device and template id, whether an alarm value map is built for an item.
	 */
	private CoreServerCommonService coreServerCommonService;

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#check()
	 */
	@Override
	public boolean check() {
		// No precondition is tested, so the job is always ready to run.
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#handle()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean handle() {
		// Each item pairs a device id and IP with the id of the monitor template it was collected
		// under, read through getMonitorId.
		List<MonitorItem> items = (List<MonitorItem>) this.getJobContent();
		List<DeviceExtInfo> deviceExtInfos = new ArrayList<DeviceExtInfo>();
		List<GeneralAlarmParam> alarmParams = new ArrayList<GeneralAlarmParam>();
		
		// One timestamp is taken before the loop, so every alarm raised in this batch carries the
		// same creation time.
		Date now = new Date();
		String deviceId;
		String templateId;
		MonitorTemplateItem monitorItem = null;
		MonitorTemplate template = null;
		DeviceExtInfo deviceExtInfo = null;
		for(MonitorItem item : items) {
			templateId = item.getMonitorId();
			deviceId = item.getDeviceId();
			// Query monitor template from CACHE
			template = coreServerCacheService.getMonitorTemplate(templateId);
			// Items without a cached template or template item are logged and dropped, but they
			// still count toward the run status set after the loop.
			if(template == null) {
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
				continue;
			}
			monitorItem = template.getMonitorItem();
			if(monitorItem == null) {
				logger.error("Missing item field for the monitor template(id: {})", templateId);
				continue;
			}
			// A null result means no usable data; such items are skipped without a log entry and
			// produce neither a cache entry nor an alarm.
			deviceExtInfo = parseExtInfo(item, template);
			if(deviceExtInfo == null) {
				continue;
			}
			deviceExtInfos.add(deviceExtInfo);
			// judge alarm
			if(coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId)) {
				// Alarm values come from the parsed ext info, not the raw data, so a field that
				// was absent or failed the numeric check appears as whatever its getter returns
				// when never set.
				GeneralAlarmParam generalAlarm = new GeneralAlarmParam();
				generalAlarm.setDeviceId(deviceId);
				generalAlarm.setDeviceIp(item.getDeviceIp());
				generalAlarm.setCreateTimestamp(now.getTime());
				generalAlarm.setTemplateId(templateId);
				// The alarm service takes a list of value maps; each SSH alarm sends exactly one
				// map of seven entries.
				List<Map<String, Object>> valueList = new ArrayList<Map<String, Object>>();
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put(sshVersionKey, deviceExtInfo.getSshVersion());
				valueMap.put(sshStatusKey, deviceExtInfo.getSshStatus());
				valueMap.put(sshMaxAuthFailAttemptsKey, deviceExtInfo.getSshMaxAuthFailAttempts());
				valueMap.put(sshSessionKeyRekeyingKey, deviceExtInfo.getSshSessionKeyRekeying());
				valueMap.put(sshMaxSessionKey, deviceExtInfo.getSshMaxSession());
				valueMap.put(sshConnectionTimeoutKey, deviceExtInfo.getSshConnectionTimeout());
				valueMap.put(sshPortAliasKey, deviceExtInfo.getSshPort());
				valueList.add(valueMap);
				generalAlarm.setValues(valueList);
				alarmParams.add(generalAlarm);
			}
		}
		// The call is made even when no item parsed, in which case an empty list is passed.
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.SSH_STATUS.getValue(), deviceExtInfos);
		// judge and generate general alarms
		if(!Utils.isEmpty(alarmParams)) {
			coreServerAlarmService.generateGeneralMonitorAlarms(alarmParams);
		}
		// Set job runtime status
		this.getJob().setRunStatus(items.size()+ " SSH");
		// The run status set above counts every item received, not only those parsed, so 5 items
		// with 2 skipped still report "5 SSH".
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.drarano.dview8.coreserver.base.thread.CoreServerJob#postHandle(java.lang.Object)
	 */
	@Override
	public void postHandle(Boolean subResult) {

	}
	
	/**
	 * Picks the parser from the template item's oidExpression: when it is empty the collected data
	 * is read field by field, otherwise it is run as a script. Returns null for a null item or
	 * template; handle has already made sure getMonitorItem is non-null.
	 */
	private DeviceExtInfo parseExtInfo(MonitorItem item, MonitorTemplate template) {
		if(item == null || template == null) {
			return null;
		}
		if(Utils.isEmpty(template.getMonitorItem().getOidExpression())) {
			return parseMonitorValue(item, template);
		} else {
			return parseScriptResult(item, template);
		}
	}

	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseMonitorValue(MonitorItem item, MonitorTemplate template) {
		// formatParams must supply the collected data under "monitorValue"; an empty result, a
		// missing entry or a non-map entry all yield null.
		Map<String, Object> formatParams = MonitorDataParser.formatParams(item, template);
		if(Utils.isEmpty(formatParams)) {
			return null;
		}
		Object value = formatParams.get("monitorValue");
		if(value == null || !(value instanceof Map)) {
			return null;
		}
		Map<String, Object> data = (Map<String, Object>) value;
		if(Utils.isEmpty(data)) {
			return null;
		}
		// Only the top-level field names are matched ignoring case, so "SWSSHVERSION" finds
		// swSSHVersion; the per-row maps below are still read with the exact key.
		Map<String, Object> dataIgnoreCase = new CaseInsensitiveMap(data);
		// init ext info
		DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
		deviceExtInfo.setDeviceId(item.getDeviceId());
		// Both support flags start false and turn true only when their key is present, so a device
		// whose data lacks them is cached as not supporting SSH or an SSH port.
		deviceExtInfo.setSupportSSH(Boolean.FALSE);
		deviceExtInfo.setSupportSSHPort(Boolean.FALSE);
		// parse swSshVersion: set as ssh version
		if(dataIgnoreCase.containsKey(swSshVersionKey)) {
			// Each field's value is expected to be a list of row maps that repeat the field name
			// as their own key; a value that is not a List throws ClassCastException here.
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(swSshVersionKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					// Rows are scanned in order and each row passing Utils.isNumeric overwrites
					// the previous value, so rows [{swSSHVersion: 1}, {swSSHVersion: 2}] leave
					// version 2.
					if(mode.get(swSshVersionKey) != null && Utils.isNumeric(mode.get(swSshVersionKey).toString())) {
						deviceExtInfo.setSshVersion(Integer.parseInt(mode.get(swSshVersionKey).toString()));
					}
				}
			}
		}
		// parse sshAdminState: set as ssh status
		if(dataIgnoreCase.containsKey(sshAdminStateKey)) {
			// The flag is set before the list is examined, so support is reported even when the
			// list is empty or every row lacks a value.
			deviceExtInfo.setSupportSSH(Boolean.TRUE);
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(sshAdminStateKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(sshAdminStateKey) != null) {
						// The admin state is stored as its string form without a numeric check;
						// the last row with a non-null value decides it.
						deviceExtInfo.setSshStatus(mode.get(sshAdminStateKey).toString());
					}
				}
			}
		}
		// parse swSshMaxAuthFailAttempts: set as ssh max auth attempts
		if(dataIgnoreCase.containsKey(swSshMaxAuthFailAttemptsKey)) {
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(swSshMaxAuthFailAttemptsKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(swSshMaxAuthFailAttemptsKey) != null && Utils.isNumeric(mode.get(swSshMaxAuthFailAttemptsKey).toString())) {
						deviceExtInfo.setSshMaxAuthFailAttempts(Integer.parseInt(mode.get(swSshMaxAuthFailAttemptsKey).toString()));
					}
				}
			}
		}
		// parse swSshSessionKeyRekeying: set as ssh session key rekeying
		if(dataIgnoreCase.containsKey(swSshSessionKeyRekeyingKey)) {
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(swSshSessionKeyRekeyingKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(swSshSessionKeyRekeyingKey) != null && Utils.isNumeric(mode.get(swSshSessionKeyRekeyingKey).toString())) {
						deviceExtInfo.setSshSessionKeyRekeying(Integer.parseInt(mode.get(swSshSessionKeyRekeyingKey).toString()));
					}
				}
			}
		}
		// parse swSshMaxSession: set as ssh max session
		if(dataIgnoreCase.containsKey(swSshMaxSessionKey)) {
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(swSshMaxSessionKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(swSshMaxSessionKey) != null && Utils.isNumeric(mode.get(swSshMaxSessionKey).toString())) {
						deviceExtInfo.setSshMaxSession(Integer.parseInt(mode.get(swSshMaxSessionKey).toString()));
					}
				}
			}
		}
		// parse swSshConnectionTimeout: set as ssh connection timeout
		if(dataIgnoreCase.containsKey(swSshConnectionTimeoutKey)) {
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(swSshConnectionTimeoutKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(swSshConnectionTimeoutKey) != null && Utils.isNumeric(mode.get(swSshConnectionTimeoutKey).toString())) {
						deviceExtInfo.setSshConnectionTimeout(Integer.parseInt(mode.get(swSshConnectionTimeoutKey).toString()));
					}
				}
			}
		}
		// parse sshPort: set as ssh port
		if(dataIgnoreCase.containsKey(sshPortKey)) {
			// As with sshAdminState, the key's presence sets port support regardless of the port
			// value.
			deviceExtInfo.setSupportSSHPort(Boolean.TRUE);
			List<Map<String, Object>> modeList = (List<Map<String, Object>>) dataIgnoreCase.get(sshPortKey);
			if(!Utils.isEmpty(modeList)) {
				for(Map<String, Object> mode : modeList) {
					if(mode == null) {
						continue;
					}
					if(mode.get(sshPortKey) != null && Utils.isNumeric(mode.get(sshPortKey).toString())) {
						deviceExtInfo.setSshPort(Integer.parseInt(mode.get(sshPortKey).toString()));
					}
				}
			}
		}
		// Fields whose keys were absent stay unset on the returned object.
		return deviceExtInfo;
	}

	/**
	 * Runs the template's oidExpression as a script over the "scriptVariable" map from
	 * formatParams and reads SSH fields from the rows it returns. A null formatParams, a missing
	 * or non-map scriptVariable, or a script result that is neither a map nor a list ends in null.
	 */
	@SuppressWarnings("unchecked")
	private DeviceExtInfo parseScriptResult(MonitorItem item, MonitorTemplate template) {
		MonitorTemplateItem monitorItem = template.getMonitorItem();
		Map<String, Object> formatParams = MonitorDataParser.formatParams(item, template);
		if(formatParams == null) {
			return null;
		}
		Object specialValue = formatParams.get("scriptVariable");
		List<Map<String, Object>> resultList = null;
		if(specialValue != null && specialValue instanceof Map) {
			Map<String, Object> specialMap = (Map<String, Object>) specialValue;
			// A single map result is wrapped as a one-row list so both result shapes go through
			// the same loop.
			Object result = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), specialMap);
			if(result instanceof Map) {
				resultList = new ArrayList<Map<String, Object>>();
				resultList.add((Map<String, Object>)result);
			} else if(result instanceof List) {
				resultList = (List<Map<String, Object>>) result;
			} else {
				// This case is only logged; resultList stays null and the isEmpty check below
				// returns null.
				logger.error("The script execution results do not conform to the specified data structure for the SSHStatus");
			}
			if(Utils.isEmpty(resultList)) {
				return null;
			}
			// init ext info
			DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
			deviceExtInfo.setDeviceId(item.getDeviceId());
			deviceExtInfo.setSupportSSH(Boolean.FALSE);
			deviceExtInfo.setSupportSSHPort(Boolean.FALSE);
			// Unlike the collected-data path, each row here is a flat map holding the fields
			// directly, matched with exact case. Rows are read in order, and later numeric values
			// overwrite earlier ones.
			for(Map<String, Object> modeData : resultList) {
				if(modeData == null) {
					continue;
				}
				if(modeData.containsKey(swSshVersionKey) && modeData.get(swSshVersionKey) != null
						&& Utils.isNumeric(modeData.get(swSshVersionKey).toString())) {
					deviceExtInfo.setSshVersion(Integer.parseInt(modeData.get(swSshVersionKey).toString()));
				}
				// Any row containing the key marks SSH support, even when its value is null.
				if(modeData.containsKey(sshAdminStateKey)) {
					deviceExtInfo.setSupportSSH(Boolean.TRUE);
					if(modeData.get(sshAdminStateKey) != null) {
						deviceExtInfo.setSshStatus(modeData.get(sshAdminStateKey).toString());
					}
				}
				if(modeData.containsKey(swSshMaxAuthFailAttemptsKey) && modeData.get(swSshMaxAuthFailAttemptsKey) != null
						&& Utils.isNumeric(modeData.get(swSshMaxAuthFailAttemptsKey).toString())) {
					deviceExtInfo.setSshMaxAuthFailAttempts(Integer.parseInt(modeData.get(swSshMaxAuthFailAttemptsKey).toString()));
				}
				if(modeData.containsKey(swSshSessionKeyRekeyingKey) && modeData.get(swSshSessionKeyRekeyingKey) != null
						&& Utils.isNumeric(modeData.get(swSshSessionKeyRekeyingKey).toString())) {
					deviceExtInfo.setSshSessionKeyRekeying(Integer.parseInt(modeData.get(swSshSessionKeyRekeyingKey).toString()));
				}
				if(modeData.containsKey(swSshMaxSessionKey) && modeData.get(swSshMaxSessionKey) != null
						&& Utils.isNumeric(modeData.get(swSshMaxSessionKey).toString())) {
					deviceExtInfo.setSshMaxSession(Integer.parseInt(modeData.get(swSshMaxSessionKey).toString()));
				}
				if(modeData.containsKey(swSshConnectionTimeoutKey) && modeData.get(swSshConnectionTimeoutKey) != null
						&& Utils.isNumeric(modeData.get(swSshConnectionTimeoutKey).toString())) {
					deviceExtInfo.setSshConnectionTimeout(Integer.parseInt(modeData.get(swSshConnectionTimeoutKey).toString()));
				}
				if(modeData.containsKey(sshPortKey)) {
					deviceExtInfo.setSupportSSHPort(Boolean.TRUE);
					if(modeData.get(sshPortKey) != null && Utils.isNumeric(modeData.get(sshPortKey).toString())) {
						deviceExtInfo.setSshPort(Integer.parseInt(modeData.get(sshPortKey).toString()));
					}
				}
			}
			// Fields absent from every row stay unset.
			return deviceExtInfo;
		}
		return null;
	}


	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	/**
	 * The alarm service is used only when at least one item is flagged for an alarm; a batch with
	 * no alarms never touches it.
	 */
	public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	
}
