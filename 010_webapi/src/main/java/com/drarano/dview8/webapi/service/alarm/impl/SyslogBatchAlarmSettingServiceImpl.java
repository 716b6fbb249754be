/*
 * Manages named syslog alarm templates bound to lists of devices, and keeps three stores in step:
 * the batch record, a per-device syslog setting linked by the batch id, and the cached copies
 * refreshed through webApiUtils. The write paths (create, modify, bindDevices, removeByIds) run
 * the visitor access check first, then change the per-device settings, then the batch record, then
 * the caches. The reads do not run that check. checkInput validates incoming templates and fills
 * them in. syslogModifyDeviceSettings diffs the new device list against the stored one to decide
 * which device settings to add or delete and whose alarms to archive, using the batch id as the
 * template id.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.enums.CacheTypeEnum;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.webapi.dto.input.alarm.BindDevicesInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.SyslogBatchAlarmSettingRowOutDto;
import com.drarano.dview8.webapi.service.alarm.SyslogBatchAlarmSettingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SyslogBatchAlarmSettingServiceImpl extends AbstractAuthorityService
		implements SyslogBatchAlarmSettingService
{
	private static final Logger log = LoggerFactory.getLogger(SyslogBatchAlarmSettingServiceImpl.class);
	
	/**
	 * Resolves localized error texts for the current request locale; the same message key is also
	 * passed to ServiceException.
	 */
	@Autowired
	private MessageSource messageSource;
	
	@Autowired
	private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
	
	@Autowired
	private AsyncArchiveAlarmsService asyncArchiveAlarms;
	
	@Autowired
	private DeviceAlarmSettingMgr deviceAlarmSettingMgr;
	
	@Autowired
	private BatchSettingMgr batchSettingMgr;
	
	@Autowired
	private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
	
	@Autowired
	private SystemInfoConfig systemInfoConfig;
	
	@Autowired
	private WebApiUtils webApiUtils;
	
	@Override
	public PageResultDto<SyslogBatchAlarmSettingRowOutDto> listPage(PagesInDto<SyslogBatchAlarmSetting> input)
	{
		// The result starts as an empty list with total 0, so callers get a usable object even
		// when nothing matches.
		PageResultDto<SyslogBatchAlarmSettingRowOutDto> rs = new PageResultDto<>();
		List<SyslogBatchAlarmSettingRowOutDto> list = new ArrayList<>();
		rs.setList(list);
		rs.setTotal(0L);
		
		// 1.获取入参
		Integer pageNo = input.getPageNo();
		Integer pageSize = input.getPageSize();
		LinkedMap<String, String> sorts = input.getSorts();
		SyslogBatchAlarmSetting condition = input.getEntity();
		
		// 2.调用数据库接口
		PageResultDto<SyslogBatchAlarmSetting> dbRs = syslogBatchAlarmSettingDBService.listPage(pageNo, pageSize,
				sorts, condition);
		
		// 3.返回结果
		rs.setTotal(dbRs.getTotal());
		// The total is copied before this check, so an empty page still reports the overall count.
		if (Utils.isEmpty(dbRs.getList()))
		{
			return rs;
		}
		for (SyslogBatchAlarmSetting model : dbRs.getList())
		{
			SyslogBatchAlarmSettingRowOutDto dto = new SyslogBatchAlarmSettingRowOutDto();
			// The row is added before it is filled; the setters below change the same object that
			// is already in the list.
			list.add(dto);
			dto.setId(model.getId());
			dto.setName(model.getName());
			dto.setDescription(model.getDescription());
			dto.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
			// Only the devices that getValidDevices keeps are shown, and deviceCount is the size
			// of this filtered list, not of the stored one.
			dto.setDeviceIds(batchSettingMgr.getValidDevices(model.getDeviceIds()));
			dto.setDeviceCount(dto.getDeviceIds().size());
			// hasCommand is evaluated only after handleCommands has been given the filtered device
			// list.
			AlarmUtils.handleCommands(model.getAlarmSetting(), dto.getDeviceIds());
			dto.setHasAction(AlarmUtils.hasCommand(model.getAlarmSetting()));
			
			// Times are sent as epoch milliseconds and left unset when the stored value is null.
			if (null != model.getCreateTime())
			{
				dto.setCreateTime(model.getCreateTime().getTime());
			}
			if (null != model.getUpdateTime())
			{
				dto.setUpdateTime(model.getUpdateTime().getTime());
			}
		}
		
		return rs;
	}
	
	@Override
	public SyslogBatchAlarmSettingOutDto queryById(String id)
	{
		// 1.处理入参
		SyslogBatchAlarmSettingOutDto rs = new SyslogBatchAlarmSettingOutDto();
		// An empty id, like an unknown one, yields an empty DTO rather than an error.
		if (Utils.isEmpty(id))
		{
			return rs;
		}
		
		// 2.调用数据库
		SyslogBatchAlarmSetting model = syslogBatchAlarmSettingDBService.queryById(id);
		
		// 3.返回数据库查询结果
		if (null != model)
		{
			rs.setId(model.getId());
			rs.setName(model.getName());
			rs.setDescription(model.getDescription());
			rs.setIsBuiltIn(Boolean.TRUE.equals(model.getIsBuiltIn()));
			rs.setDeviceIds(batchSettingMgr.getValidDevices(model.getDeviceIds()));
			
			// The DTO's alarmSetting stays unset when the stored record has none.
			if (null != model.getAlarmSetting())
			{
				AlarmUtils.handleCommands(model.getAlarmSetting(), rs.getDeviceIds());
				rs.setAlarmSetting(deviceAlarmSettingMgr.toDto(model.getAlarmSetting()));
			}
			
			// Unlike listPage, the times are passed on as Date objects.
			rs.setCreateTime(model.getCreateTime());
			rs.setUpdateTime(model.getUpdateTime());
		}
		
		// 4.返回结果
		return rs;
	}
	
	@Override
	public Boolean modify(SyslogBatchAlarmSetting input) throws Exception
	{
		// Order matters here. checkInput loads the stored record that syslogModifyDeviceSettings
		// diffs against, and it throws before anything is written if the record is missing or the
		// name is taken. Device settings are then changed before the batch record is saved, and
		// the batch cache is refreshed last.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		// 1.基础校验
		SyslogBatchAlarmSetting settingDB = checkInput(input, true);
		
		// 2.修改各个设备setting
		syslogModifyDeviceSettings(input, settingDB);
		
		// 3.modify batchSetting
		syslogBatchAlarmSettingDBService.modify(input);
		
		// 4.cache
		webApiUtils.updateCSCache(input.getId(), CacheTypeEnum.SYSLOG_BATCH_ALARM_SETTING);
		
		return true;
	}
	
	@Override
	public Boolean create(SyslogBatchAlarmSetting input) throws Exception
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		// 1.基础校验
		checkInput(input, false);
		
		// 2.update deviceSetting
		List<String> deviceIds = input.getDeviceIds();
		// checkInput has already replaced the id with a new UUID, so the per-device settings link
		// to the id the batch record is stored under; true makes addDeviceSettings refresh the
		// device cache itself.
		addDeviceSettings(deviceIds, input.getId(), true);
		
		// 3.create batch setting
		syslogBatchAlarmSettingDBService.add(input);
		
		return true;
	}
	
	/**
	 * Validates the input, fills it in place, and returns the stored record on modify (null on
	 * create). It throws a localized ServiceException for a null input, a missing id on modify, a
	 * null alarm setting, an unknown id, an empty name, or a name held by another record.
	 */
	private SyslogBatchAlarmSetting checkInput(SyslogBatchAlarmSetting input, boolean isModify)
	{
		SyslogBatchAlarmSetting rs = null;
		
		Locale locale = LocaleContextHolder.getLocale();
		
		// The id is required only on modify; on create it is overwritten below.
		if ((null == input) || (Utils.isEmpty(input.getId()) && isModify) || (null == input.getAlarmSetting()))
		{
			log.error("Param is invalid.");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		
		// 1.get set
		if (null == input.getDeviceIds())
		{
			// A null device list becomes an empty one, so handleCommands and the later diffing
			// always get a list.
			input.setDeviceIds(new ArrayList<>());
		}
		
		// 2.set input commandDevice
		AlarmUtils.handleCommands(input.getAlarmSetting(), input.getDeviceIds());
		
		// 3.set alarmSetting base info
		SyslogAlarmSetting alarmSetting = input.getAlarmSetting();
		// The nested alarm setting takes the id, name and description of the outer record as they
		// stand at this point.
		alarmSetting.setId(input.getId());
		alarmSetting.setName(input.getName());
		alarmSetting.setDescription(input.getDescription());
		
		// 4.modify
		if (isModify)
		{
			// modify
			rs = syslogBatchAlarmSettingDBService.queryById(input.getId());
			if (null == rs)
			{
				log.error("The SyslogBatchAlarmSetting does not exist. id: {}", input.getId());
				String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
			}
			
			// The built-in flag and the creation time come from the stored record, so a client
			// cannot change them through modify.
			input.setIsBuiltIn(rs.getIsBuiltIn());
			input.setCreateTime(rs.getCreateTime());
			input.setUpdateTime(new Date());
		}
		else
		{
			// create
			input.setId(Utils.getUUID());
			input.setIsBuiltIn(false);
			// One Date instance is shared, so a new record's create and update times are equal.
			Date current = new Date();
			input.setCreateTime(current);
			input.setUpdateTime(current);
		}
		
		// 5.校验名称
		String name = input.getName();
		if (Utils.isEmpty(name))
		{
			log.error("Name is empty.");
			String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		
		SyslogBatchAlarmSetting settingDB = syslogBatchAlarmSettingDBService.queryByName(name);
		// Matching a record with the same id is allowed. For example, record X named alpha can be
		// saved again as alpha, but record Y cannot take the name alpha.
		if ((null != settingDB) && !input.getId().equals(settingDB.getId()))
		{
			log.error("The name has been taken.{}", name);
			String message = messageSource.getMessage("common.name.repeat", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
		}
		
		return rs;
	}
	
	@Override
	public Boolean removeByIds(List<String> ids) throws Exception
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		// An empty list returns false and changes nothing. Otherwise device settings are removed
		// and their alarms archived before the batch records are deleted, because
		// syslogArchiveAlarms reads each batch's device list from the store.
		if (Utils.isEmpty(ids))
		{
			return false;
		}
		
		// 1.删除各个设备的setting
		syslogArchiveAlarms(ids);
		
		// 2.删除batch
		syslogBatchAlarmSettingDBService.deleteAll(ids);
		
		// 3.cache
		webApiUtils.updateCSCaches(ids, CacheTypeEnum.SYSLOG_BATCH_ALARM_SETTING);
		
		return true;
	}
	
	@Override
	public Boolean bindDevices(BindDevicesInDto input) throws Exception
	{
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		
		// 1.基础校验
		if (null == input || Utils.isEmpty(input.getBatchSettingId()))
		{
			log.error("Invalid input.{}", input);
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
		}
		
		// 2.获取要修改的batchSetting
		String batchSettingId = input.getBatchSettingId();
		SyslogBatchAlarmSetting batchSettingDB = syslogBatchAlarmSettingDBService.queryById(batchSettingId);
		if (null == batchSettingDB)
		{
			log.error("The SyslogBatchAlarmSetting does not exist. id: {}", input.getBatchSettingId());
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		
		// 3.get input deviceIds
		List<String> deviceIds = null == input.getDeviceIds() ? new ArrayList<>() : input.getDeviceIds();
		
		// 4.copy to a new batchSetting
		SyslogBatchAlarmSetting model = Utils.jsonStr2Obj(Utils.obj2JsonStr(batchSettingDB),
				SyslogBatchAlarmSetting.class);
		// The JSON round trip above yields a separate copy, so batchSettingDB keeps the stored
		// device list that syslogModifyDeviceSettings diffs against. A null input list became
		// empty above, so binding with no devices unbinds every device bound before.
		model.setDeviceIds(deviceIds);
		model.setUpdateTime(new Date());
		AlarmUtils.handleCommands(model.getAlarmSetting(), deviceIds);
		
		// 5.modify device alarmSetting
		syslogModifyDeviceSettings(model, batchSettingDB);
		
		// 6.modify batchSetting
		syslogBatchAlarmSettingDBService.modify(model);
		
		// 7.cache
		webApiUtils.updateCSCache(batchSettingId, CacheTypeEnum.SYSLOG_BATCH_ALARM_SETTING);
		
		return true;
	}

	/**
	 * For each listed batch, deletes its per-device settings and archives their alarms, then
	 * refreshes the device cache once for all affected devices.
	 */
	private void syslogArchiveAlarms(List<String> ids) throws Exception
	{
		// get all deviceIds
		List<SyslogBatchAlarmSetting> batchSettings = syslogBatchAlarmSettingDBService.queryInIds(ids,
				new String[]{"deviceIds"});
		List<String> deviceIds = null;
		String batchSettingId = null;
		List<String> deviceIdsTotal = new ArrayList<>();
		// Batches without devices are skipped.
		for (SyslogBatchAlarmSetting batchSetting : batchSettings)
		{
			deviceIds = batchSetting.getDeviceIds();
			batchSettingId = batchSetting.getId();
			if (Utils.isEmpty(deviceIds))
			{
				continue;
			}
			
			// delete setting
			deviceAlarmSettingDBService.deleteSyslogAlarmSettings(deviceIds, batchSettingId);
			
			// archive alarm
			AlarmQueryDTO condition = new AlarmQueryDTO();
			// The archive query is narrowed by both the device list and the batch id used as the
			// template id.
			condition.setDeviceIds(deviceIds);
			condition.setTemplateId(batchSettingId);
			asyncArchiveAlarms.archiveAlarms(condition, "User delete syslog alarm settings.", getUserId());
			deviceIdsTotal.addAll(deviceIds);
		}
		// Device ids are gathered across batches so the cache is refreshed in one call; a device
		// bound to two removed batches appears twice.
		webApiUtils.updateCSCaches(deviceIdsTotal, CacheTypeEnum.DEVICE_ALARM_SETTING);
	}
	
	/**
	 * Brings the per-device settings in line with the input's device list, with settingDB as the
	 * previous state. Example: with new [A,B] and stored [B,C], A gets a setting and C's is
	 * deleted. Alarms are then archived for [C], or for the whole stored list [B,C] when the
	 * thresholds differ. Added devices are never archived.
	 */
	private void syslogModifyDeviceSettings(SyslogBatchAlarmSetting input, SyslogBatchAlarmSetting settingDB)
			throws Exception
	{
		// 1.get params
		String settingId = input.getId();
		SyslogAlarmSetting alarmSetting = input.getAlarmSetting();
		SyslogAlarmSetting alarmSettingDB = settingDB.getAlarmSetting();
		List<String> deviceIds = input.getDeviceIds();
		List<String> deviceIdsDB = settingDB.getDeviceIds();
		
		// 2.device 增
		List<String> deviceIdsTemp = null;
		// Collects the added and removed devices for the final cache refresh; devices that stay
		// bound are left out even when thresholds change.
		List<String> deviceIdsDiff = new ArrayList<>();
		deviceIdsTemp = Utils.getDiffElements(deviceIds, deviceIdsDB);
		deviceIdsDiff.addAll(deviceIdsTemp);
		// Passing false leaves the cache refresh of added devices to the single call at the end.
		addDeviceSettings(deviceIdsTemp, settingId, false);
		
		// 3.device 删
		deviceIdsTemp = Utils.getDiffElements(deviceIdsDB, deviceIds);
		deviceIdsDiff.addAll(deviceIdsTemp);
		deviceAlarmSettingDBService.deleteSyslogAlarmSettings(deviceIdsTemp, settingId);
		
		// 4.device 改
		if (!alarmSetting.thresholdEquals(alarmSettingDB))
		{
			// When the thresholds changed, every previously bound device is archived, which
			// already includes the removed ones.
			deviceIdsTemp = deviceIdsDB;
		}
		
		// 5.archive Alarm
		if (!Utils.isEmpty(deviceIdsTemp))
		{
			AlarmQueryDTO condition = new AlarmQueryDTO();
			condition.setDeviceIds(deviceIdsTemp);
			condition.setTemplateId(settingId);
			asyncArchiveAlarms.archiveAlarms(condition, "User modify syslog alarm settings.", getUserId());
		}
		
		// 6.cache
		webApiUtils.updateCSCaches(deviceIdsDiff, CacheTypeEnum.DEVICE_ALARM_SETTING);
	}
	
	/**
	 * Gives each device a syslog setting that carries only the batch id and is switched on, which
	 * links the device to the batch. With isAddBatchSetting true the device cache is refreshed
	 * here; callers that refresh it themselves pass false.
	 */
	private void addDeviceSettings(List<String> deviceIds, String settingId, boolean isAddBatchSetting) throws Exception
	{
		// A null or empty list writes nothing and skips the cache refresh.
		if (Utils.isEmpty(deviceIds))
		{
			return;
		}
		
		SyslogAlarmSetting model = new SyslogAlarmSetting();
		model.setId(settingId);
		model.setIsOpen(true);
		deviceAlarmSettingDBService.addSyslogAlarmSettings(deviceIds, model);
		if (isAddBatchSetting)
		{
			webApiUtils.updateCSCaches(deviceIds, CacheTypeEnum.DEVICE_ALARM_SETTING);
		}
	}
}
