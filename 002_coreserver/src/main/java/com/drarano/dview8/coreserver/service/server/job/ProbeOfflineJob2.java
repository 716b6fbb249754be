/*
 * Handles a probe that has gone offline, taking the probe id as the job content. handle reloads
 * the probe and stops if it is missing or back online. For each network the probe serves, it
 * either moves the network to its standby probe or marks it for alarming. Devices on the marked
 * networks go to createOfflineAlarms, which filters them, resolves each one's alarm setting
 * through the cache and passes a Critical "Probe Offline" event to createAlarm. createAlarm merges
 * the event into the latest matching alarm or creates a new one, and collects it into shared add
 * and update lists that are written in one batch at the end.
 */
package com.drarano.dview8.coreserver.service.server.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.MonitorAlarmItem;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.job.NotificationGenerateUtils;
import com.drarano.dview8.coreserver.service.server.ServerService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProbeOfflineJob2 extends CoreServerJob<String, Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(ProbeOfflineJob2.class);
	
	private SystemLogDBService systemLogDBService;
	private ProbeDBService probeDBService;
	private TaskDBService taskDBService;
	private FailureTaskDBService failureTaskDBService;
	private ServerService serverService;
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private NetworkDBService networkDBService;
	/**
	 * A second cache reference, used only to resolve curb schedule ranges; alarm settings are read
	 * through coreServerCacheService instead.
	 */
	private CoreServerCacheService coreServerSettingCacheService;
	private AlarmDBService alarmDBService;
	private NotificationGenerateUtils notificationGeneralUtils;

	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		String probeId = this.getJobContent();
		// Only isOnline and ip are loaded, so other probe fields may be unset here.
		Probe probe = probeDBService.queryById(probeId, new String[]{"isOnline", "ip"});
		// Returning false with a message marks the job as not applicable, for example when the
		// probe came back before the job ran.
		if(null == probe || probe.getIsOnline()){
			logger.debug("Probe dose not exist or probe is online. ProbeId:{}", probeId);
			this.setMsg("Probe dose not exist or probe is online");
			return false;
		}
		List<Network> networkList = networkDBService.queryAllByProbeId(probeId, null);
		// With no networks there is nothing to switch or alarm, and the job still counts as
		// successful.
		if(Utils.isEmpty(networkList)){
			return true;
		}
		List<String> networkIdListForOfflineAlarm = new ArrayList<>();

		for(Network network : networkList){
			// A network fails over only when this probe is its primary and the standby passes
			// checkIsUseable; networks where this probe is the standby, or whose standby is
			// unusable, get offline alarms instead.
			if(network.getPrimaryProbeId().equals(probeId) && probeDBService.checkIsUseable(network.getStandbyProbeId())){
				Probe standbyProbe = probeDBService.queryIsOnlineById(network.getStandbyProbeId());
				// 将网络切换到备用探针
				serverService.pushNetwork2Probe(network, standbyProbe);
				// The network is pushed to the standby first, then its probe id is persisted, one
				// network at a time.
				networkDBService.modifyProbeId(Lists.newArrayList(network.getNetworkId()), standbyProbe.getProbeId());
			}else{
				networkIdListForOfflineAlarm.add(network.getNetworkId());
			}
		}
		if(!Utils.isEmpty(networkIdListForOfflineAlarm)){
			// Only deviceRunType and status are loaded, which are the two fields
			// createOfflineAlarms tests before alarming.
			List<Device> deviceList = deviceDBService.queryDeviceByNetworkIdsAndType(networkIdListForOfflineAlarm, null, "1", new String[]{"deviceRunType", "status"});
			this.createOfflineAlarms(deviceList);
			logger.info("Generate alarm of probe offline(probeId: {},)", probeId);
		}
		return true;
	}

	private void createOfflineAlarms(List<Device> deviceList){
		if(Utils.isEmpty(deviceList)){
			return;
		}
		Date nowDate = new Date();
		List<Alarm> newAlarmList = new ArrayList<>();
		List<Alarm> updateAlarmList  = new ArrayList<>();

		for(Device device : deviceList){
			if(device == null){
				continue;
			}
			// Only devices with run type "1" whose status is UNKNOWN are alarmed; all others are
			// skipped silently.
			if("1".equalsIgnoreCase(device.getDeviceRunType()) && DeviceStatusEnum.UNKNOWN.getValue() == device.getStatus()){
				String deviceId = device.getId();
				MonitorAlarmSetting setting = coreServerCacheService.getMonitorAlarmSetting(deviceId, MonitorCategoryEnum.RESPONSE_TIME.getValue());
				// Offline alarms follow the device's response-time monitor setting: a missing,
				// closed or batch-less setting means no alarm.
				if(setting == null || setting.getIsOpen() == null || !setting.getIsOpen() || Utils.isEmpty(setting.getBatchSettingId())){
					continue;
				}
				MonitorBatchAlarmSetting settingBatch = coreServerCacheService.getMonitorBatchAlarmSetting(setting.getBatchSettingId());
				if(null == settingBatch || null == settingBatch.getAlarmSetting()){
					continue;
				}
				// From here the batch's setting replaces the per-device one, so alarm items,
				// category and curb schedules all come from the batch.
				setting = settingBatch.getAlarmSetting();
				boolean isInCurbRange = false;
				List<String> curbScheduleIds = setting.getCurbScheduleIds();
				if(!Utils.isEmpty(curbScheduleIds)){
					List<ScheduleRange> curbScheduleRangeList = coreServerSettingCacheService.getScheduleRanges(curbScheduleIds);
					if(!Utils.isEmpty(curbScheduleRangeList)){
						for(ScheduleRange scheduleRange : curbScheduleRangeList){
							if(scheduleRange == null) continue;
							// The first schedule range that is currently reached suppresses the
							// alarm for this device; null ranges are ignored.
							boolean result = ScheduleUtils.checkReachRangeTime(scheduleRange);
							if(result){
								isInCurbRange = true;
								break;
							}
						}
					}
				}
				if(isInCurbRange){
					continue;
				}
				List<EventInfo> infos = new ArrayList<>();
				EventInfo eventInfo = new EventInfo();
				eventInfo.setValue("N/A");
				eventInfo.setCreateTimetamp(nowDate.getTime());
				infos.add(eventInfo);
				List<Event> events = new ArrayList<>();
				// Each device gets one fresh event whose single info has the value "N/A" and the
				// current timestamp.
				events.add(new Event(Utils.getUUID(), "Critical", "Probe Offline", 0, infos, nowDate.getTime()));
				this.createAlarm(setting, events.get(0), device, newAlarmList, updateAlarmList);
			}
		}
		// The writes happen only after every device is processed, so one failing device stops the
		// whole batch; either list may be empty.
		alarmDBService.addAlarms(newAlarmList);
		alarmDBService.modifyAlarms(updateAlarmList);
	}

	/**
	 * 生成告警信息
	 * @param setting
	 * @param event
	 * @param deviceInfo
	 * @param addList
	 * @param updateList
	 */
	public void createAlarm(MonitorAlarmSetting setting, Event event,
												 Device deviceInfo, List<Alarm> addList, List<Alarm> updateList) {
		// Missing inputs or a setting without alarm items add nothing to either list.
		if(setting == null || event == null || deviceInfo == null
				|| Utils.isEmpty(setting.getAlarmItems())){
			return;
		}

		String deviceId = deviceInfo.getId();

		// 告警的唯一性，根据deviceId + 规则ID进行判定
		String templateId = ((MonitorAlarmItem) setting.getAlarmItems().get(0)).getRuleItemId();

		String alarmLevel = event.getLevel();
		String alarmContent = event.getMessage();
		String category = setting.getCategoryId();
		Date nowDate = new Date();

		// Only the most recent alarm for the device and rule is considered for merging.
		Alarm alarm = alarmDBService.queryLatelyByDeviceIdAndTemplateId(deviceId, templateId);
		if(alarm == null){
			List<Event> events = new ArrayList<>();
			events.add(event);
			alarm = new Alarm(Utils.getUUID(), deviceId, null, templateId, alarmLevel, Utils.getLevelOrder(alarmLevel), category,
					alarmContent, 0, 0, 0L, events, nowDate, nowDate);
			addList.add(alarm);
		}else{
			// 获取之前的历史事件
			List<Event> events = alarm.getEvents();
			// For an existing alarm with a lower level order, the event is appended and the level
			// is raised. With an equal order, the new infos are added to every stored event whose
			// level name matches case-insensitively. With a higher order, the events stay as they
			// are and only the message changes.
			if(Utils.getLevelOrder(alarmLevel) > alarm.getLevelOrder()){
				// 级别更高时追加新事件并提升告警级别
				events.add(event);
				alarm.setLevel(alarmLevel);
				alarm.setLevelOrder(Utils.getLevelOrder(alarmLevel));
				alarm.setEvents(events);
			}else if(Utils.getLevelOrder(alarmLevel) == alarm.getLevelOrder()){
				for(Event event2 : events){
					if(event2.getLevel().equalsIgnoreCase(alarmLevel)){
						event2.getInfos().addAll(event.getInfos());
					}
				}
			}
			alarm.setMessage(alarmContent);
			// The updated alarm is queued for modification in every case where one already
			// existed.
			updateList.add(alarm);
		}

		// The alarm was just added to one of the lists, so a notification for this single alarm is
		// always sent, before createOfflineAlarms writes the batch.
		if(!Utils.isEmpty(addList) || !Utils.isEmpty(updateList)){
			List<Alarm > list = Lists.newArrayList();
			list.add(alarm);
			notificationGeneralUtils.generalUserNotification(list, "Monitor");
		}

		return;
	}

	/**
	 * Task status is not updated after this job.
	 */
	@Override
	public void postHandle(Boolean result) {
	}

	public SystemLogDBService getSystemLogDBService() {
		return systemLogDBService;
	}

	public void setSystemLogDBService(SystemLogDBService systemLogDBService) {
		this.systemLogDBService = systemLogDBService;
	}

	public ProbeDBService getProbeDBService() {
		return probeDBService;
	}

	public void setProbeDBService(ProbeDBService probeDBService) {
		this.probeDBService = probeDBService;
	}

	public TaskDBService getTaskDBService() {
		return taskDBService;
	}

	public void setTaskDBService(TaskDBService taskDBService) {
		this.taskDBService = taskDBService;
	}

	public FailureTaskDBService getFailureTaskDBService() {
		return failureTaskDBService;
	}

	public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
		this.failureTaskDBService = failureTaskDBService;
	}

	public ServerService getServerService() {
		return serverService;
	}

	public void setServerService(ServerService serverService) {
		this.serverService = serverService;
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

	public AlarmDBService getAlarmDBService() {
		return alarmDBService;
	}

	public void setAlarmDBService(AlarmDBService alarmDBService) {
		this.alarmDBService = alarmDBService;
	}

	public NotificationGenerateUtils getNotificationGeneralUtils() {
		return notificationGeneralUtils;
	}

	public void setNotificationGeneralUtils(NotificationGenerateUtils notificationGeneralUtils) {
		this.notificationGeneralUtils = notificationGeneralUtils;
	}
}
