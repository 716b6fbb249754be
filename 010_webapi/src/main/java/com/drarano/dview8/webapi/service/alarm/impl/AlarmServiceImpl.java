/*
 * Serves the web API's queries and actions on active alarms and archived alarm history, scoped to
 * the networks the signed-in user may read. Most list methods follow one path: they resolve a set
 * of readable network ids, turn those into device ids, run a paged, filtered query against the
 * alarm or history store, and then fill device, category and handler names into the DTOs through
 * batch lookups keyed by id. Link queries run the single-device list once for each end of a link,
 * then merge, sort and re-page the combined rows in memory through sortAlarmByDate. Acknowledgment
 * moves active alarms into history, and the count methods total alarms by level for the user's
 * readable devices.
 */
package com.drarano.dview8.webapi.service.alarm.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.ACtionAlarmExport;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.dto.alarm.AlarmHistoryDto;
import com.drarano.dview8.common.dto.alarm.EventDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmHistoryTopNInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmLinkPageInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmPageInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.KeyValueOutDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.AlarmService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Its parent supplies getUserReadAuthority, getUserId and getUser, which many
 * methods here call to limit queries and writes to networks the current user can read.
 */
@Service
public class AlarmServiceImpl extends AbstractAuthorityService implements AlarmService {
	private static final Logger log = LoggerFactory.getLogger(AlarmServiceImpl.class);

	/**
	 * Resolves localized text for the error codes thrown as ServiceException, using the request
	 * locale taken from LocaleContextHolder.
	 */
	@Autowired
	private MessageSource messageSource;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;

	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private AlarmHistoryDBService alarmHistoryDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private UserInfoDBService userInfoDBService;

	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Autowired
	private ProbeDBService probeDBService;

	/**
	 * Writes rows to the HTTP response as CSV and formats dates for the active-alarm export.
	 */
	@Autowired
	private ExportUtils exportUtils;

	/**
	 * Supplies the access mode that acknowledgeAlarm checks against the current user before it
	 * changes any alarm.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * Returns one page of active alarms matching the entity's filters. A deviceId narrows the
	 * query to that one device once its network is confirmed readable; otherwise the networks come
	 * from networkId, siteId, the client's networkIds or, for app callers, all readable networks.
	 * The matching device ids are then passed to the alarm query, and each DTO is enriched with
	 * device and category data. Every early exit returns the bare page object, with no list and no
	 * total set.
	 */
	@Override
	public PageOutDto<AlarmDto> listAlarmByPage(PagesInDto<AlarmPageInDto> pagesInDto, boolean isApp) throws Exception {
		PageOutDto<AlarmDto> page = new PageOutDto<>();
		// A null page number or size falls back to page 1 of 15 rows. A null entity is replaced so
		// that the getters below never see null.
		Integer pageNo = pagesInDto.getPageNo();
		if (pageNo == null) {
			pageNo = 1;
		}
		Integer pageSize = pagesInDto.getPageSize();
		if (pageSize == null) {
			pageSize = 15;
		}
		if (pagesInDto.getEntity() == null) {
			pagesInDto.setEntity(new AlarmPageInDto());
		}

		String deviceId = pagesInDto.getEntity().getDeviceId();
		List<String> deviceCategorys = pagesInDto.getEntity().getDeviceCategorys();
		String sysName = pagesInDto.getEntity().getSysName();
		List<String> level = pagesInDto.getEntity().getLevel();
		// Start and end times arrive as epoch milliseconds. Zero or a negative value leaves that
		// bound open; for example, startTime 0 places no lower limit on the query.
		Long startTimeLong = pagesInDto.getEntity().getStartTime();
		Date startTime = null;
		if (startTimeLong != null && startTimeLong > 0) {
			startTime = new Date(startTimeLong);
		}
		Long endTimeLong = pagesInDto.getEntity().getEndTime();
		Date endTime = null;
		if (endTimeLong != null && endTimeLong > 0) {
			endTime = new Date(endTimeLong);
		}

		List<Integer> ifIndexes = pagesInDto.getEntity().getIfIndexes();
		List<String> detailIds = pagesInDto.getEntity().getDetailIds();
		String siteId = pagesInDto.getEntity().getSiteId();
		String networkId = pagesInDto.getEntity().getNetworkId();
		List<String> readNetworkIds = pagesInDto.getEntity().getNetworkIds();
		String message = pagesInDto.getEntity().getMessage();
		String ip = pagesInDto.getEntity().getIp();
		Long duration = pagesInDto.getEntity().getDuration();
		Boolean supportPoE = pagesInDto.getEntity().getSupportPoE();
		// Filled later with the ids of readable devices that report PoE support. It drives both
		// the optional PoE filter and the supportPoE flag on each DTO.
		List<String> devIdPoEs = null;
		List<String> deviceIds = new ArrayList<>();
		// In the single-device case, the device must exist, must have a network, and that network
		// must be among the user's read rights. If any check fails, an empty page is returned.
		if (!Utils.isEmpty(deviceId)) {
			Device device = deviceDBService.queryDeviceById(deviceId, new String[] { "networkId" });
			if (null == device || Utils.isEmpty(device.getNetworkId())) {
				return page;
			}
			// The network list sent by the client is discarded here and replaced by the user's own
			// read rights, so the check that follows cannot be widened from outside.
			readNetworkIds = getUserReadAuthority();
			if (Utils.isEmpty(readNetworkIds)) {
				return page;
			} else if (readNetworkIds.indexOf(device.getNetworkId()) < 0) {
				return page;
			}
			deviceIds.add(deviceId);
			// PoE support is computed over all of the user's readable networks, not only the
			// requested device's network.
			devIdPoEs = getSupportPoeDeviceIds(readNetworkIds);
		} else {
			// Network sources are tried in priority order: networkId, then siteId, then the
			// client's networkIds, then all readable networks for app callers. A web caller that
			// supplies none of them ends up with an empty list and therefore an empty page.
			List<String> networkIds = new ArrayList<>();
			if (!Utils.isEmpty(networkId)) {
				networkIds.add(networkId);
			} else if (!Utils.isEmpty(siteId)) {
				networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);
			} else if (!Utils.isEmpty(readNetworkIds)) {
				networkIds = readNetworkIds;
			} else if (isApp) {
				networkIds = getUserReadAuthority();
			}
			// Intersects the chosen networks with the user's read rights. For example, a request
			// for [A, B] from a user who can read [B, C] continues with [B] only.
			networkIds = filterReadableNetworkIds(networkIds);
			if (Utils.isEmpty(networkIds)) {
				return page;
			}
			// getSupportPoeDeviceIds narrows the list passed to it in place with retainAll. Here
			// that list has already been filtered, so its contents do not change.
			devIdPoEs = getSupportPoeDeviceIds(networkIds);
			// Device ids are those with run type "1" that match the ip, sysName and category
			// filters. When supportPoE is set, the PoE id list and the flag are passed on to
			// narrow the result; when it is null, the call gets null and false.
			deviceIds = deviceDBService.queryAlarmDeviceIds2(ip, sysName, networkIds, deviceCategorys, "1",
					supportPoE != null ? devIdPoEs : null, supportPoE != null ? supportPoE : false);
			if (Utils.isEmpty(deviceIds)) {
				return page;
			}
		}

		// Limits the alarm columns that are loaded. For a single-device query, null is passed in
		// place of this field list.
		String[] fields = new String[] { "deviceId", "ifIndex", "templateId", "level", "levelOrder", "categoryId",
				"message", "upgradeCnt", "relievingCnt", "duration", "createTime", "updateTime", "type" };
		if (!Utils.isEmpty(deviceId)) {
			fields = null;
		}
		// The list query and the count below receive the same filters. The count has no paging, so
		// the total reflects every match, not just this page.
		List<Alarm> alarmList = alarmDBService.queryAlarmBy(deviceIds, detailIds, message, level, startTime, endTime,
				duration, pageNo, pageSize, pagesInDto.getSorts(), ifIndexes, fields);
		List<AlarmDto> alarmDtoList = new ArrayList<>();
		page.setList(alarmDtoList);
		page.setTotal(
				alarmDBService.countAlarmBy(deviceIds, detailIds, message, level, startTime, endTime, duration, ifIndexes));
		// The device id list has already been used by both queries above, so it is cleared and
		// reused to collect the distinct devices that appear on this page.
		deviceIds.clear();
		List<String> categoryIds = new ArrayList<>();

		// indexOf keeps each id once, in first-seen order, so the device and category lookups
		// below are issued only for ids present on the page.
		if (!Utils.isEmpty(alarmList)) {
			for (Alarm alarm : alarmList) {
				if (deviceIds.indexOf(alarm.getDeviceId()) < 0) {
					deviceIds.add(alarm.getDeviceId());
				}
				if (categoryIds.indexOf(alarm.getCategoryId()) < 0) {
					categoryIds.add(alarm.getCategoryId());
				}
				alarmDtoList.add(AssemblerUtils.alarmDtoAssembler.toDto(alarm));
			}
		}

		// Maps category ids to display names. A category with no stored name shows its raw id
		// instead.
		Map<String, String> categoryId2Name = new HashMap<>();
		List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds,
				new String[] {});
		if (!Utils.isEmpty(monitorCategories)) {
			for (MonitorCategory monitorCategorie : monitorCategories) {
				categoryId2Name.put(monitorCategorie.getMonitorCategoryId(), monitorCategorie.getMonitorCategoryName());
			}
		}
		// For a single-device request from the web, only category names are filled and the method
		// returns before any device lookup, so the device columns stay unset.
		if (!Utils.isEmpty(deviceId) && !isApp) {
			for (AlarmDto alarmDto : alarmDtoList) {
				alarmDto.setCategoryName(
						categoryId2Name.get(alarmDto.getCategoryId()) == null ? alarmDto.getCategoryId()
								: categoryId2Name.get(alarmDto.getCategoryId()));
			}
			return page;
		}
		// Loads every device on the page in one query and copies its address, name, network, site
		// and type into each DTO.
		if (!Utils.isEmpty(deviceIds)) {
			List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] { "_id", "macAddr", "ipAddr",
					"sysName", "networkId", "networkName", "siteName", "deviceType" });
			// If none of the page's devices is found, the DTOs are returned carrying only their
			// alarm fields.
			if (Utils.isEmpty(devices)) {
				return page;
			}
			Map<String, Device> id2Device = new HashMap<>();
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}
			for (AlarmDto alarmDto : alarmDtoList) {
				Device device = id2Device.get(alarmDto.getDeviceId());
				// An alarm whose device is missing is skipped entirely, so it also gets no
				// category name, because that setter comes after this check.
				if (null == device) {
					continue;
				}
				alarmDto.setCategoryName(
						categoryId2Name.get(alarmDto.getCategoryId()) == null ? alarmDto.getCategoryId()
								: categoryId2Name.get(alarmDto.getCategoryId()));
				alarmDto.setMacAddr(device.getMacAddr());
				alarmDto.setDeviceIp(device.getIpAddr());
				alarmDto.setDeviceName(device.getSysName());
				alarmDto.setNetworkName(device.getNetworkName());
				alarmDto.setNetworkId(device.getNetworkId());
				alarmDto.setSiteName(device.getSiteName());
				alarmDto.setDeviceCategory(device.getDeviceType());
				// With no PoE devices known, the flag is false; otherwise it is true exactly when
				// the device id is in the PoE list.
				alarmDto.setSupportPoE(Utils.isEmpty(devIdPoEs) ? false : devIdPoEs.contains(device.getId()));
			}
		}
		return page;
	}

	/**
	 * Returns a page of the most recent active alarms across every network the user can read, with
	 * no caller filters applied; only paging and sorting are taken from the request. The page size
	 * defaults to 20, and the rows are enriched the same way as in listAlarmByPage.
	 */
	@Override
	public PageOutDto<AlarmDto> dnclistAlarmByPage(PagesInDto<AlarmPageInDto> pagesInDto, boolean isApp)
			throws Exception {
		PageOutDto<AlarmDto> page = new PageOutDto<>();
		Integer pageNo = pagesInDto.getPageNo();
		if (pageNo == null) {
			pageNo = 1;
		}
		Integer pageSize = pagesInDto.getPageSize();
		if (pageSize == null) {
			pageSize = 20;
		}
		if (pagesInDto.getEntity() == null) {
			pagesInDto.setEntity(new AlarmPageInDto());
		}

		LinkedMap<String, String> sorts = pagesInDto.getSorts();
		List<String> devIdPoEs = Lists.newArrayList();

		List<String> deviceIds = Lists.newArrayList();

		// An empty set of read rights ends the method early with a bare page.
		List<String> networkIds = getUserReadAuthority();
		if (Utils.isEmpty(networkIds)) {
			return page;
		}
		devIdPoEs = getSupportPoeDeviceIds(networkIds);
		// Loads the ids of every run-type "1" device in the readable networks, with no ip, name,
		// category or PoE filter.
		deviceIds = deviceDBService.queryAlarmDeviceIds2(null, null, networkIds, null, "1", null, false);

		String[] fields = new String[] { "deviceId", "ifIndex", "templateId", "level", "levelOrder", "categoryId",
				"message", "upgradeCnt", "relievingCnt", "duration", "createTime", "updateTime", "type" };
		// The rows come in the client's sort order, and the total counts all active alarms of
		// those devices.
		List<Alarm> alarmList = alarmDBService.queryLatelyAlarm(deviceIds, pageNo, pageSize, sorts, fields);
		List<AlarmDto> alarmDtoList = new ArrayList<>();
		page.setList(alarmDtoList);
		page.setTotal(alarmDBService.countAlarm(deviceIds));
		// Cleared after both queries and refilled with the distinct device ids found on the page.
		deviceIds.clear();
		List<String> categoryIds = new ArrayList<>();

		if (!Utils.isEmpty(alarmList)) {
			for (Alarm alarm : alarmList) {
				if (deviceIds.indexOf(alarm.getDeviceId()) < 0) {
					deviceIds.add(alarm.getDeviceId());
				}
				if (categoryIds.indexOf(alarm.getCategoryId()) < 0) {
					categoryIds.add(alarm.getCategoryId());
				}
				alarmDtoList.add(AssemblerUtils.alarmDtoAssembler.toDto(alarm));
			}
		}

		Map<String, String> categoryId2Name = new HashMap<>();
		List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryMonitorCategorysByIds(categoryIds,
				new String[] {});
		if (!Utils.isEmpty(monitorCategories)) {
			for (MonitorCategory monitorCategorie : monitorCategories) {
				categoryId2Name.put(monitorCategorie.getMonitorCategoryId(), monitorCategorie.getMonitorCategoryName());
			}
		}
		// Same enrichment as in listAlarmByPage: one device query, then copying device fields and
		// the PoE flag into each DTO that has a matching device.
		if (!Utils.isEmpty(deviceIds)) {
			List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] { "_id", "macAddr", "ipAddr",
					"sysName", "networkId", "networkName", "siteName", "deviceType" });
			if (Utils.isEmpty(devices)) {
				return page;
			}
			Map<String, Device> id2Device = new HashMap<>();
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}
			for (AlarmDto alarmDto : alarmDtoList) {
				Device device = id2Device.get(alarmDto.getDeviceId());
				if (null == device) {
					continue;
				}
				alarmDto.setCategoryName(
						categoryId2Name.get(alarmDto.getCategoryId()) == null ? alarmDto.getCategoryId()
								: categoryId2Name.get(alarmDto.getCategoryId()));
				alarmDto.setMacAddr(device.getMacAddr());
				alarmDto.setDeviceIp(device.getIpAddr());
				alarmDto.setDeviceName(device.getSysName());
				alarmDto.setNetworkName(device.getNetworkName());
				alarmDto.setNetworkId(device.getNetworkId());
				alarmDto.setSiteName(device.getSiteName());
				alarmDto.setDeviceCategory(device.getDeviceType());
				alarmDto.setSupportPoE(Utils.isEmpty(devIdPoEs) ? false : devIdPoEs.contains(device.getId()));
			}
		}
		return page;
	}

	/**
	 * Returns a new list holding the ids from networkIds that the user can read, in their input
	 * order and with any duplicates kept. If either list is empty, the result is empty.
	 */
	private List<String> filterReadableNetworkIds(List<String> networkIds) {
		List<String> readable = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		if (Utils.isEmpty(networkIds) || Utils.isEmpty(readNetworkIds)) {
			return readable;
		}
		for (String id : networkIds) {
			if (readNetworkIds.contains(id)) {
				readable.add(id);
			}
		}
		return readable;
	}

	/**
	 * Collects the ids of run-type "1" devices that report PoE support on the main unit or a slave
	 * unit. When the user has read rights, ids is first narrowed in place to those networks, so
	 * the caller's list is modified. When the user has none, ids is used unchanged.
	 */
	private List<String> getSupportPoeDeviceIds(List<String> ids) {
		List<String> finalDeviceIds = Lists.newArrayList();
		List<String> readNeteorks = getUserReadAuthority();
		if (!Utils.isEmpty(readNeteorks)) {
			ids.retainAll(readNeteorks);
		}

		if (Utils.isEmpty(ids)) {
			return finalDeviceIds;
		}
		// Only the id and extInfo are loaded, since only the PoE flags are checked.
		List<Device> devices = deviceDBService.queryDeviceInNetworkIds(ids, null, "1", new String[] { "_id", "extInfo" });
		for (Device device : devices) {
			DeviceExtInfo extInfo = device.getExtInfo();
			if (null != extInfo && (extInfo.isSupportPOE() || extInfo.isSlaveSupportPoE())) {
				finalDeviceIds.add(device.getId());
			}
		}
		// Logs the full list of PoE device ids as JSON at info level on each call.
		log.info("[Alarm.getSupportPoeDeviceIds] devIds:{}", Utils.obj2JsonStr(finalDeviceIds));
		return finalDeviceIds;
	}

	/**
	 * Lists active alarms for a link between two devices. It builds one single-device query for
	 * the source port ids and one for the target port ids, runs listAlarmByPage for each end,
	 * merges the rows, and applies the caller's sort and page in memory. The total is the sum of
	 * both ends' counts.
	 */
	@Override
	public PageOutDto<AlarmDto> listLinkAlarmByPage(PagesInDto<AlarmLinkPageInDto> pagesInDto) throws Exception {
		long total = 0;
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		PageOutDto<AlarmDto> page = new PageOutDto<>();
		PagesInDto<AlarmPageInDto> pagesInDto1 = buildSourceAlarmPageInDto(pagesInDto);
		PagesInDto<AlarmPageInDto> pagesInDto2 = buildTargetAlarmPageInDto(pagesInDto);
		// 先统计source设备下所有的告警
		long pagesInDto1Total = alarmDBService
				.countByDeviceIds(Lists.newArrayList(pagesInDto1.getEntity().getDeviceId()));
		// Sets the page size to the device's full alarm count so that a single page holds every
		// alarm of that device. For example, a source device with 42 alarms is queried with
		// pageSize 42, and no page number is set, so page 1 is used.
		pagesInDto1.setPageSize((int) pagesInDto1Total);

		// 再统计target设备下所有的告警
		long pagesInDto2Total = alarmDBService
				.countByDeviceIds(Lists.newArrayList(pagesInDto2.getEntity().getDeviceId()));
		// The target device gets the same treatment: its page size equals its total alarm count.
		pagesInDto2.setPageSize((int) pagesInDto2Total);

		PageOutDto<AlarmDto> page1 = new PageOutDto<>();
		// An end with no numeric port ids is not queried at all, so it adds nothing to either the
		// list or the total.
		if (!Utils.isEmpty(pagesInDto1.getEntity().getIfIndexes())) {
			page1 = listAlarmByPage(pagesInDto1, false);
		}
		PageOutDto<AlarmDto> page2 = new PageOutDto<>();
		if (!Utils.isEmpty(pagesInDto2.getEntity().getIfIndexes())) {
			page2 = listAlarmByPage(pagesInDto2, false);
		}
		// Both totals come from filtered counts restricted to the ports, not from the unfiltered
		// device counts used to size the pages.
		total = page1.getTotal() + page2.getTotal();
		List<AlarmDto> alarmList1 = page1.getList();
		List<AlarmDto> alarmList2 = page2.getList();

		List<AlarmDto> alarmList = Lists.newArrayList();
		if (!Utils.isEmpty(alarmList1)) {
			alarmList.addAll(alarmList1);
		}
		if (!Utils.isEmpty(alarmList2)) {
			alarmList.addAll(alarmList2);
		}

		// 排序取出对应分页的数据
		Map<Integer, List<AlarmDto>> alarmMap = Maps.newHashMap();
		// Splits the merged, sorted list into pages of the requested size, 15 by default, stored
		// by page number starting at 1.
		sortAlarmByDate(alarmList, null, alarmMap, null, pageSize == null ? 15 : pageSize, pagesInDto.getSorts());

		// A null page number, or one beyond the last chunk, returns an empty list. For example,
		// with 35 alarms and a page size of 15, page 4 is empty.
		alarmList = alarmMap.get(pageNo);
		if (Utils.isEmpty(alarmList)) {
			alarmList = Lists.newArrayList();
		}
		page.setList(alarmList);
		page.setTotal(total);
		return page;
	}

	/**
	 * Loads one active alarm by id with its category, device or probe details. An empty id raises
	 * INVALID_VALUE, and an unknown id raises DATA_MISSING, each with a localized message.
	 */
	@Override
	public AlarmDto queryAlarmById(String id) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			log.error("Failed query alarm ,because id are invalid");
			String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		Alarm alarm = alarmDBService.queryAlarmById(id);
		if (alarm == null) {
			log.error("Failed query alarm ,because data does not exist");
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		AlarmDto dto = AssemblerUtils.alarmDtoAssembler.toDto(alarm);
		// If no device has this id, it is tried as a probe id instead, which fills only the IP and
		// name.
		Device device = deviceDBService.queryDeviceById(dto.getDeviceId(), new String[] {});

		MonitorCategory categorie = monitorCategoryDBService.queryMonitorCategoryById(dto.getCategoryId(),
				new String[] {});
		// When the category is missing, its raw id is shown as the name.
		dto.setCategoryName(categorie == null ? dto.getCategoryId() : categorie.getMonitorCategoryName());
		if (device != null) {
			dto.setMacAddr(device.getMacAddr());
			dto.setDeviceIp(device.getIpAddr());
			dto.setDeviceName(device.getSysName());
			dto.setNetworkName(device.getNetworkName());
			dto.setSiteName(device.getSiteName());
		} else {
			Probe probe = probeDBService.queryById(dto.getDeviceId());
			if (null != probe) {
				dto.setDeviceIp(probe.getIp());
				dto.setDeviceName(probe.getProbeName());
			}
		}
		return dto;
	}

	/**
	 * Pages archived alarms with the same network and device scoping as listAlarmByPage, adds a
	 * confirm-way filter, and resolves handler ids to user names. It does not apply the PoE filter
	 * or set the PoE flag.
	 */
	@Override
	public PageOutDto<AlarmHistoryDto> queryHistoricalAlarm(PagesInDto<AlarmPageInDto> pagesInDto, boolean isApp) {
		PageOutDto<AlarmHistoryDto> page = new PageOutDto<>();
		Integer pageNo = pagesInDto.getPageNo();
		if (pageNo == null) {
			pageNo = 1;
		}
		Integer pageSize = pagesInDto.getPageSize();
		// A null size becomes 15 here. The later check at 503 never sees null, so only zero or
		// negative sizes become 10.
		if (pageSize == null) {
			pageSize = 15;
		}
		if (pagesInDto.getEntity() == null) {
			pagesInDto.setEntity(new AlarmPageInDto());
		}

		List<String> level = pagesInDto.getEntity().getLevel();
		String deviceId = pagesInDto.getEntity().getDeviceId();
		String sysName = pagesInDto.getEntity().getSysName();

		Long startTimeLong = pagesInDto.getEntity().getStartTime();
		Date startTime = null;
		if (startTimeLong != null && startTimeLong > 0) {
			startTime = new Date(startTimeLong);
		}
		Long endTimeLong = pagesInDto.getEntity().getEndTime();
		Date endTime = null;
		if (endTimeLong != null && endTimeLong > 0) {
			endTime = new Date(endTimeLong);
		}
		List<Integer> ifIndexes = pagesInDto.getEntity().getIfIndexes();
		Integer confirmWay = pagesInDto.getEntity().getConfirmWay();
		List<String> detailIds = pagesInDto.getEntity().getDetailIds();
		String siteId = pagesInDto.getEntity().getSiteId();
		String networkId = pagesInDto.getEntity().getNetworkId();
		List<String> readNetworkIds = pagesInDto.getEntity().getNetworkIds();
		String message = pagesInDto.getEntity().getMessage();
		String ip = pagesInDto.getEntity().getIp();
		Long duration = pagesInDto.getEntity().getDuration();
		List<String> deviceCategorys = pagesInDto.getEntity().getDeviceCategorys();
		// Zero or negative sizes become 10, and zero or negative page numbers become 1.
		if (pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}
		if (pageNo == null || pageNo <= 0) {
			pageNo = 1;
		}
		List<String> deviceIds = new ArrayList<>();
		// Single-device case: the device's network must be among the user's read rights, or an
		// empty page is returned.
		if (!Utils.isEmpty(deviceId)) {
			Device device = deviceDBService.queryDeviceById(deviceId, new String[] { "networkId" });
			if (null == device || Utils.isEmpty(device.getNetworkId())) {
				return page;
			}
			readNetworkIds = getUserReadAuthority();
			if (Utils.isEmpty(readNetworkIds)) {
				return page;
			} else if (readNetworkIds.indexOf(device.getNetworkId()) < 0) {
				return page;
			}
			deviceIds.add(deviceId);
		} else {
			// Network sources are tried in the same priority as for active alarms, then limited to
			// the user's readable networks.
			List<String> networkIds = new ArrayList<>();
			if (!Utils.isEmpty(networkId)) {
				networkIds.add(networkId);
			} else if (!Utils.isEmpty(siteId)) {
				networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);
			} else if (!Utils.isEmpty(readNetworkIds)) {
				networkIds = readNetworkIds;
			} else if (isApp) {
				networkIds = getUserReadAuthority();
			}
			networkIds = filterReadableNetworkIds(networkIds);
			if (Utils.isEmpty(networkIds)) {
				return page;
			}
			// Collects the matching device ids with the run-type "1" filter and no PoE narrowing.
			deviceIds.addAll(deviceDBService.queryAlarmDeviceIds(ip, sysName, networkIds, deviceCategorys, "1", null));
			if (Utils.isEmpty(deviceIds)) {
				return page;
			}
		}
		String[] fields = new String[] { "deviceId", "ifIndex", "templateId", "level", "levelOrder", "categoryId",
				"message", "duration", "archiveMessage", "handlerId", "confirmWay", "createTime", "updateTime",
				"archiveTime", "sourceAlarmId" };
		// For a single-device query, null is passed in place of the field list.
		if (!Utils.isEmpty(deviceId)) {
			fields = null;
		}
		List<AlarmHistory> alarmHistoryList = alarmHistoryDBService.queryAlarmHistoryBy(deviceIds, detailIds, message,
				level, confirmWay, startTime, endTime, duration, pageNo, pageSize, pagesInDto.getSorts(), ifIndexes,
				fields);
		List<AlarmHistoryDto> alarmHistoryDtoList = new ArrayList<>();
		page.setList(alarmHistoryDtoList);
		// The total is set before the empty check below, so an empty page still reports its count.
		page.setTotal(alarmHistoryDBService.countAlarmHistoryBy(deviceIds, detailIds, message, level, confirmWay,
				startTime, endTime, duration, ifIndexes));

		if (Utils.isEmpty(alarmHistoryList)) {
			return page;
		}

		List<String> userIds = new ArrayList<>();
		deviceIds.clear();
		List<String> categoryIdList = new ArrayList<>();

		for (AlarmHistory alarmHistory : alarmHistoryList) {
			// Handler ids "-1" and "0" are not looked up as users. Through the fallback at 618,
			// such ids are shown unchanged as the archive user name.
			if (!alarmHistory.getHandlerId().equals("-1") && !alarmHistory.getHandlerId().equals("0")) {
				if (userIds.indexOf(alarmHistory.getHandlerId()) < 0) {
					userIds.add(alarmHistory.getHandlerId());
				}
			}
			if (deviceIds.indexOf(alarmHistory.getDeviceId()) < 0) {
				deviceIds.add(alarmHistory.getDeviceId());
			}
			if (categoryIdList.indexOf(alarmHistory.getCategoryId()) < 0) {
				categoryIdList.add(alarmHistory.getCategoryId());
			}
			alarmHistoryDtoList.add(AssemblerUtils.alarmHistoryDtoAssembler.toDto(alarmHistory));
		}

		// One batch query each for devices, categories and users, then every DTO with a known
		// device is filled from the three maps.
		if (!Utils.isEmpty(deviceIds)) {
			Map<String, Device> id2Device = new HashMap<>();

			List<Device> devices = deviceDBService.queryIn(deviceIds,
					new String[] { "_id", "ipAddr", "sysName", "networkId", "networkName", "siteName", "deviceType" });
			// When no device is found, the page is returned with raw history fields and without
			// category or user names.
			if (Utils.isEmpty(devices)) {
				return page;
			}
			for (Device device : devices) {
				id2Device.put(device.getId(), device);
			}

			Map<String, String> categoryId2Name = new HashMap<>();
			List<MonitorCategory> monitorCategories = monitorCategoryDBService
					.queryMonitorCategorysByIds(categoryIdList, new String[] {});
			if (!Utils.isEmpty(monitorCategories)) {
				for (MonitorCategory monitorCategorie : monitorCategories) {
					if (monitorCategorie == null) {
						continue;
					}
					categoryId2Name.put(monitorCategorie.getMonitorCategoryId(),
							monitorCategorie.getMonitorCategoryName());
				}
			}

			Map<String, String> id2UserName = new HashMap<>();
			List<User> userList = userInfoDBService.queryUserInfoParamsByIds(userIds,
					new String[] { "userId", "userName" });
			if (!Utils.isEmpty(userList)) {
				for (User user : userList) {
					id2UserName.put(user.getUserId(), user.getUserName());
				}
			}

			for (AlarmHistoryDto dto : alarmHistoryDtoList) {
				Device device = id2Device.get(dto.getDeviceId());
				if (null == device) {
					continue;
				}
				// The archive user name falls back to the handler id when no matching user was
				// loaded.
				dto.setArchiveUserName(id2UserName.get(dto.getHandlerId()) == null ? dto.getHandlerId()
						: id2UserName.get(dto.getHandlerId()));
				dto.setCategoryName(categoryId2Name.get(dto.getCategoryId()) == null ? dto.getCategoryId()
						: categoryId2Name.get(dto.getCategoryId()));
				dto.setDeviceIp(device.getIpAddr());
				dto.setDeviceName(device.getSysName());
				dto.setNetworkName(device.getNetworkName());
				dto.setSiteName(device.getSiteName());
				dto.setNetworkId(device.getNetworkId());
				dto.setDeviceCategory(device.getDeviceType());
			}
		}
		return page;
	}

	/**
	 * History counterpart of listLinkAlarmByPage. It queries the archived alarms on each end's
	 * ports through queryHistoricalAlarm, merges them, and sorts and pages the result in memory.
	 */
	@Override
	public PageOutDto<AlarmHistoryDto> queryHistoricalLinkAlarm(PagesInDto<AlarmLinkPageInDto> pagesInDto)
			throws Exception {
		long total = 0;
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		PageOutDto<AlarmHistoryDto> page = new PageOutDto<>();
		PagesInDto<AlarmPageInDto> pagesInDto1 = buildSourceAlarmPageInDto(pagesInDto);
		PagesInDto<AlarmPageInDto> pagesInDto2 = buildTargetAlarmPageInDto(pagesInDto);
		// 先统计source设备下所有的告警
		long pagesInDto1Total = alarmHistoryDBService
				.countAlarmHistoryBy(Lists.newArrayList(pagesInDto1.getEntity().getDeviceId()), null, null, null, null,
						null, null, null, null);
		// Sets the page size to the device's unfiltered history count, with every filter passed as
		// null, so one page holds every archived alarm of that device.
		pagesInDto1.setPageSize((int) pagesInDto1Total);

		// 再统计target设备下所有的告警
		long pagesInDto2Total = alarmHistoryDBService
				.countAlarmHistoryBy(Lists.newArrayList(pagesInDto2.getEntity().getDeviceId()), null, null, null, null,
						null, null, null, null);
		pagesInDto2.setPageSize((int) pagesInDto2Total);

		PageOutDto<AlarmHistoryDto> page1 = new PageOutDto<>();
		if (!Utils.isEmpty(pagesInDto1.getEntity().getIfIndexes())) {
			// As with active alarms, an end with no numeric port ids is skipped and contributes
			// nothing.
			page1 = queryHistoricalAlarm(pagesInDto1, false);
		}
		PageOutDto<AlarmHistoryDto> page2 = new PageOutDto<>();
		if (!Utils.isEmpty(pagesInDto2.getEntity().getIfIndexes())) {
			page2 = queryHistoricalAlarm(pagesInDto2, false);
		}
		total = page1.getTotal() + page2.getTotal();
		List<AlarmHistoryDto> alarmList1 = page1.getList();
		List<AlarmHistoryDto> alarmList2 = page2.getList();

		List<AlarmHistoryDto> alarmList = Lists.newArrayList();
		if (!Utils.isEmpty(alarmList1)) {
			alarmList.addAll(alarmList1);
		}
		if (!Utils.isEmpty(alarmList2)) {
			alarmList.addAll(alarmList2);
		}

		// 排序取出对应分页的数据
		Map<Integer, List<AlarmHistoryDto>> alarmMap = Maps.newHashMap();
		// Sorts by the history comparators, which also accept confirmWay and archiveMessage as
		// sort keys, then chunks into pages of 15 by default.
		sortAlarmByDate(null, alarmList, null, alarmMap, pageSize == null ? 15 : pageSize, pagesInDto.getSorts());

		// A null page number, or one past the last chunk, returns an empty list.
		alarmList = alarmMap.get(pageNo);
		if (Utils.isEmpty(alarmList)) {
			alarmList = Lists.newArrayList();
		}
		page.setList(alarmList);
		page.setTotal(total);
		return page;
	}

	/**
	 * Returns the alarms the store reports as historical for the device id held in the entity. An
	 * empty id raises INVALID_VALUE. Page number and size are passed through without defaults, and
	 * a null result becomes an empty list.
	 */
	@Override
	@Deprecated
	public List<Alarm> queryHistoricalAlarmByDeviceId(PagesInDto<String> pagesInDto) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(pagesInDto.getEntity())) {
			log.error("Failed query alarm ,because device id are invalid");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<Alarm> alarms = alarmDBService.queryHistoricalAlarmByDeviceId(pagesInDto.getEntity(), pagesInDto.getPageNo(),
				pagesInDto.getPageSize());
		if (Utils.isEmpty(alarms)) {
			alarms = new ArrayList<>();
		}
		return alarms;
	}

	/**
	 * Archives the given active alarms. Each readable alarm becomes a new history record, handled
	 * by the current user, and the originals are deleted in one batch. The method returns TRUE
	 * whether or not any ids were skipped.
	 */
	@Override
	public Boolean acknowledgeAlarm(List<String> alarmIds) {
		// The visitor access check runs before any alarm is read or changed.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		AlarmHistory alarmHistory = null;
		List<String> alarmsId = new ArrayList<>();
		List<AlarmHistory> alarmHistoryList = new ArrayList<>();
		// Read rights are fetched once and reused for every id in the loop.
		List<String> readNetworkIds = getUserReadAuthority();
		for (String alarmId : alarmIds) {
			Alarm alarm = alarmDBService.queryAlarmById(alarmId);
			// The device is looked up only for alarms that exist; only its network id is loaded.
			Device alarmDevice = alarm == null ? null
					: deviceDBService.queryDeviceById(alarm.getDeviceId(), new String[] { "networkId" });
			// An id is skipped if its alarm is missing, or if its device exists and the user
			// cannot read that device's network. An alarm whose device is not found, such as one
			// raised on a probe, is still acknowledged.
			if (alarm == null || (alarmDevice != null && (Utils.isEmpty(readNetworkIds)
					|| !readNetworkIds.contains(alarmDevice.getNetworkId())))) {
				continue;
			} else {
				alarmHistory = new AlarmHistory();
				// The history record gets a fresh random id. The old alarm id is kept in
				// sourceAlarmId so queryAlarmOrAlarmHistoryById can still find the record by its
				// former id.
				alarmHistory.setId(UUID.randomUUID().toString());
				alarmHistory.setDeviceId(alarm.getDeviceId());
				alarmHistory.setHandlerId(getUserId());
				alarmHistory.setConfirmWay(1);
				alarmHistory.setLevel(alarm.getLevel());
				alarmHistory.setLevelOrder(alarm.getLevelOrder());
				alarmHistory.setEvents(alarm.getEvents());
				alarmHistory.setMessage(alarm.getMessage());
				alarmHistory.setArchiveMessage(
						"The alarm has been acknowledged by administrator(" + getUser().getUserName() + ").");
				alarmHistory.setTemplateId(alarm.getTemplateId());
				alarmHistory.setCategoryId(alarm.getCategoryId());
				alarmHistory.setArchiveTime(new Date());
				alarmHistory.setCreateTime(alarm.getCreateTime());
				alarmHistory.setUpdateTime(new Date());
				alarmHistory.setIfIndex(alarm.getIfIndex());
				alarmHistory.setSourceAlarmId(alarm.getId());
				// The duration runs from the alarm's creation to the archive time. For example, a
				// creation time of 1,000,000 ms and an archive time of 1,330,000 ms give 330,000
				// ms.
				alarmHistory.setDuration(alarmHistory.getArchiveTime().getTime() - alarm.getCreateTime().getTime());
				alarmsId.add(alarmId);
				alarmHistoryList.add(alarmHistory);
			}
		}
		// Both batch calls run after the loop, the delete first, and both run even when every id
		// was skipped and the lists are empty.
		alarmDBService.deleteAlarms(alarmsId);
		alarmHistoryDBService.addAlarmHistories(alarmHistoryList);
		return Boolean.TRUE;
	}

	/**
	 * Returns the top archived alarms for the templates that belong to the named monitor category.
	 */
	@Override
	public List<AlarmHistory> queryHistoricalAlarmTopN(AlarmHistoryTopNInDto inDto) {
		String monitorCategory = inDto.getMonitorCategory();
		Integer topN = inDto.getTopN();
		// A top N of zero or less falls back to 3.
		if (topN <= 0) {
			topN = 3;
		}
		List<String> templateIds = new ArrayList<>();
		// Category names are resolved to template ids. With no category, or no matching templates,
		// an empty id list is passed to the history query.
		if (!Utils.isEmpty(monitorCategory)) {
			MonitorTemplate monitorTemplate = new MonitorTemplate();
			monitorTemplate.setMonitorCategory(monitorCategory);
			// 查询所依赖的templateId
			List<MonitorTemplate> monitorTemplateList = monitorTemplateDBService
					.queryAllByMonitorCategoryName(monitorTemplate);
			if (!Utils.isEmpty(monitorTemplateList)) {
				for (MonitorTemplate template : monitorTemplateList) {
					if (template != null && !Utils.isEmpty(template.getMonitorTemId())) {
						templateIds.add(template.getMonitorTemId());
					}
				}
			}
		}

		return alarmHistoryDBService.queryAlarmHistoryByTemplate(templateIds, topN);
	}

	/**
	 * Delegates to the list overload with all of the user's readable networks, so the read-rights
	 * filter there keeps every one of them.
	 */
	@Override
	@Deprecated
	public Map<String, Long> countAlarmByLevel() {

		List<String> deviceIds = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(readNetworkIds, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		return countAlarmByLevel(readNetworkIds);
	}

	/**
	 * Returns a new empty map.
	 */
	@Override
	@Deprecated
	public Map<String, Long> countAlarmByType() {
		List<String> deviceIds = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(readNetworkIds, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		return out;
	}

	/**
	 * Delegates to countAlarmHistoryByLevel with all of the user's readable networks.
	 */
	@Override
	@Deprecated
	public Map<String, Long> countAlarmHistoryByLevel() {
		List<String> deviceIds = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(readNetworkIds, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		return countAlarmHistoryByLevel(readNetworkIds);
	}

	/**
	 * Returns a new empty map.
	 */
	@Override
	@Deprecated
	public Map<String, Long> countAlarmHistoryByType() {
		List<String> deviceIds = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(readNetworkIds, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		return out;
	}

	/**
	 * Looks up an id first among active alarms and then in history, and returns the result as a
	 * history DTO enriched with the category name, the handler's user name and device or probe
	 * details. An empty id raises INVALID_VALUE.
	 */
	@Override
	public AlarmHistoryDto queryAlarmOrAlarmHistoryById(String id) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		AlarmHistoryDto outDto = new AlarmHistoryDto();
		if (Utils.isEmpty(id)) {
			log.error("Failed query alarm ,because alarm id are invalid");
			String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		// For an active alarm, the DTO is filled field by field, including its events, because an
		// active alarm has no archive data.
		Alarm alarm = alarmDBService.queryAlarmById(id);
		if (alarm != null) {
			outDto.setId(alarm.getId());
			outDto.setCategoryId(alarm.getCategoryId());
			List<EventDto> eventDtos = new ArrayList<>();
			if (!Utils.isEmpty(alarm.getEvents())) {
				EventDto eventDto = null;
				for (Event event : alarm.getEvents()) {
					eventDto = new EventDto();
					eventDto.setId(event.getId());
					eventDto.setLevel(event.getLevel());
					eventDto.setMessage(event.getMessage());
					eventDto.setRepetitions(event.getRepetitions());
					eventDto.setUpdateTimestamp(event.getUpdateTimestamp());
					eventDtos.add(eventDto);
				}
			}
			outDto.setEvents(eventDtos);
			outDto.setCreateTime(alarm.getCreateTime());
			if (alarm.getCreateTime() != null) {
				outDto.setCreateTimestamp(alarm.getCreateTime().getTime());
				// For active alarms, the duration is measured up to now. For example, an alarm
				// created 60,000 ms ago reports 60000.
				outDto.setDuration((new Date().getTime() - alarm.getCreateTime().getTime()));
			}
			Device device = deviceDBService.queryBy(alarm.getDeviceId(), new String[] { "deviceType" });
			if (device != null) {
				// A device with no type shows "NA". If the device is not found, the category stays
				// unset.
				outDto.setDeviceCategory(device.getDeviceType() == null ? "NA" : device.getDeviceType());
			}
			outDto.setDeviceId(alarm.getDeviceId());
			outDto.setLevel(alarm.getLevel());
			outDto.setMessage(alarm.getMessage());
			outDto.setTemplateId(alarm.getTemplateId());
			outDto.setUpdateTime(alarm.getUpdateTime());
			outDto.setUpdateTimestamp(alarm.getUpdateTime().getTime());

		} else {
			// The history record is tried by its own id, then by source alarm id, so the id of an
			// already acknowledged active alarm still resolves to its archived copy.
			AlarmHistory hAlarm = alarmHistoryDBService.queryAlarmHistoryById(id);
			if (hAlarm == null) {
				hAlarm = alarmHistoryDBService.selectAlarmHistoryBySourceAlarmId(id);
			}
			outDto = AssemblerUtils.alarmHistoryDtoAssembler.toDto(hAlarm);
		}

		MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(outDto.getCategoryId(),
				new String[] {});
		if (monitorCategory != null) {
			outDto.setCategoryName(monitorCategory.getMonitorCategoryName());
		} else {
			outDto.setCategoryName(outDto.getCategoryId());
		}

		// The handler name is resolved only when a handler id is present, which happens only on
		// the history path.
		if (!Utils.isEmpty(outDto.getHandlerId())) {
			User user = userInfoDBService.queryUserInfoById(outDto.getHandlerId());
			if (user != null) {
				outDto.setArchiveUserName(user.getUserName());
			}
		}
		// Device details come from the device store, or from the probe store if no device has this
		// id.
		Device device = deviceDBService.queryDeviceById(outDto.getDeviceId(), new String[] {});
		if (device != null) {
			outDto.setDeviceIp(device.getIpAddr());
			outDto.setDeviceName(device.getSysName());
			outDto.setNetworkName(device.getNetworkName());
			outDto.setSiteName(device.getSiteName());
			outDto.setNetworkId(device.getNetworkId());
		} else {
			Probe probe = probeDBService.queryById(outDto.getDeviceId());
			if (null != probe) {
				outDto.setDeviceIp(probe.getIp());
				outDto.setDeviceName(probe.getProbeName());
			}
		}
		return outDto;
	}

	/**
	 * Counts active alarms at the Info, Warning and Critical levels for the devices under the
	 * given sites or networks. Any other type counts across all networks the user can read.
	 * Devices are filtered by category and by run type, which defaults to "1".
	 */
	@Override
	public List<KeyValueOutDto> countAlarm(String type, List<String> ids, List<String> deviceCategorys,
			String deviceRunType) {
		List<KeyValueOutDto> outList = new ArrayList<>();
		if (Utils.isEmpty(deviceRunType)) {
			deviceRunType = "1";
		}
		List<String> deviceIds = new ArrayList<>();
		List<String> networkIds = new ArrayList<>();
		// Site ids are expanded to their networks, and those networks are then limited to the
		// user's read rights.
		if ("site".equalsIgnoreCase(type)) {
			List<Network> networks = networkDBService.queryAllBySiteIds(ids);
			if (!Utils.isEmpty(networks)) {
				for (Network network : networks) {
					networkIds.add(network.getNetworkId());
				}
			}
			networkIds = filterReadableNetworkIds(networkIds);
			if (!Utils.isEmpty(networkIds)) {
				deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds, deviceRunType,
						deviceCategorys, null, null);
			}
		} else if ("network".equalsIgnoreCase(type)) {
			// Network ids are limited directly to the user's read rights. If none remain, the
			// device list stays empty.
			List<String> readableIds = filterReadableNetworkIds(ids);
			if (!Utils.isEmpty(readableIds)) {
				deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(readableIds, deviceRunType,
						deviceCategorys, null, null);
			}
		} else {
			// For any other type, the user's own read rights are the network set, so no further
			// filtering is needed.
			networkIds = getUserReadAuthority();
			deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds, deviceRunType, deviceCategorys,
					null, null);
		}
		// Each level is counted in a separate query. Unlike countAlarmByLevel, no Total entry is
		// added.
		KeyValueOutDto out = new KeyValueOutDto();
		out.setKey("Info");
		out.setValue(alarmDBService.countAlarmByDevices(deviceIds, "Info"));
		outList.add(out);
		out = new KeyValueOutDto();
		out.setKey("Warning");
		out.setValue(alarmDBService.countAlarmByDevices(deviceIds, "Warning"));
		outList.add(out);
		out = new KeyValueOutDto();
		out.setKey("Critical");
		out.setValue(alarmDBService.countAlarmByDevices(deviceIds, "Critical"));
		outList.add(out);

		return outList;
	}

	/**
	 * Sorts whichever list is non-empty in place and splits it into pages stored under page
	 * numbers from 1. Callers pass one list with its map and null for the other pair.
	 */
	private void sortAlarmByDate(List<AlarmDto> alarmList, List<AlarmHistoryDto> alarmHistoryList,
			Map<Integer, List<AlarmDto>> alarmMap, Map<Integer, List<AlarmHistoryDto>> alarmHistoryMap, int pageSize,
			LinkedMap<String, String> linkedMap) {
		if (!Utils.isEmpty(alarmList)) {
			if (null != linkedMap) {
				// Each sort entry re-sorts the whole list, so the last entry in the map sets the
				// primary order. Only the value "DESC" reverses the list; any other value leaves
				// it ascending. Unrecognized keys sort by update timestamp.
				for (Map.Entry<String, String> itemm : linkedMap.entrySet()) {
					if (itemm.getKey().equals("level")) {
						alarmList.sort(AlarmDto.Comparators.sortByLevel);
					} else if (itemm.getKey().equals("duration")) {
						alarmList.sort(AlarmDto.Comparators.sortByDuration);
					} else if (itemm.getKey().equals("message")) {
						alarmList.sort(AlarmDto.Comparators.sortByMessage);
					} else {
						alarmList.sort(AlarmDto.Comparators.sortByUpdateTimestamp);
					}
					if (itemm.getValue().equals("DESC")) {
						Collections.reverse(alarmList);
					}
				}
			} else {
				// With no sort map, rows are ordered newest update first.
				alarmList.sort(AlarmDto.Comparators.sortByUpdateTimestamp);
				Collections.reverse(alarmList);
			}

			// Fills chunks of pageSize rows. For example, 35 rows with a page size of 15 give page
			// 1 with 15 rows, page 2 with 15, and page 3 with 5.
			int num = 0;
			int index = 1;
			List<AlarmDto> alarms = Lists.newArrayList();
			for (AlarmDto d : alarmList) {
				alarms.add(d);
				if (++num >= pageSize) {
					alarmMap.put(index, alarms);
					alarms = Lists.newArrayList();
					index++;
					num = 0;
				}
			}
			// Stores the last partial chunk. When the size divides evenly, this is an empty list:
			// for example, 30 rows at 15 per page leave page 3 empty.
			alarmMap.put(index, alarms);
		}
		// The history version follows the same steps and also accepts confirmWay and
		// archiveMessage as sort keys.
		if (!Utils.isEmpty(alarmHistoryList)) {
			if (null != linkedMap) {
				for (Map.Entry<String, String> itemm : linkedMap.entrySet()) {
					if (itemm.getKey().equals("level")) {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByLevel);
					} else if (itemm.getKey().equals("duration")) {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByDuration);
					} else if (itemm.getKey().equals("message")) {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByMessage);
					} else if (itemm.getKey().equals("confirmWay")) {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByConfirmWay);
					} else if (itemm.getKey().equals("archiveMessage")) {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByArchiveMessage);
					} else {
						alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByUpdateTimestamp);
					}
					if (itemm.getValue().equals("DESC")) {
						Collections.reverse(alarmHistoryList);
					}
				}
			} else {
				alarmHistoryList.sort(AlarmHistoryDto.Comparators.sortByUpdateTimestamp);
				Collections.reverse(alarmHistoryList);
			}

			int num = 0;
			int index = 1;
			List<AlarmHistoryDto> alarms = Lists.newArrayList();
			for (AlarmHistoryDto d : alarmHistoryList) {
				alarms.add(d);
				if (++num >= pageSize) {
					alarmHistoryMap.put(index, alarms);
					alarms = Lists.newArrayList();
					index++;
					num = 0;
				}
			}
			alarmHistoryMap.put(index, alarms);
		}
	}

	/**
	 * Builds a single-device query for the link's source end. It copies the shared filters and
	 * sorts, uses the source device id, and turns the source port ids into interface indexes. No
	 * page number or size is set; the caller sets the size.
	 */
	private PagesInDto<AlarmPageInDto> buildSourceAlarmPageInDto(PagesInDto<AlarmLinkPageInDto> pagesInDto) {
		PagesInDto<AlarmPageInDto> pagesInDto1 = new PagesInDto<>();
		AlarmPageInDto entity = new AlarmPageInDto();
		pagesInDto1.setEntity(entity);
		pagesInDto1.getEntity().setName(pagesInDto.getEntity().getName());
		pagesInDto1.getEntity().setLevel(pagesInDto.getEntity().getLevel());
		pagesInDto1.getEntity().setDuration(pagesInDto.getEntity().getDuration());
		pagesInDto1.getEntity().setStartTime(pagesInDto.getEntity().getStartTime());
		pagesInDto1.getEntity().setEndTime(pagesInDto.getEntity().getEndTime());
		pagesInDto1.getEntity().setType(pagesInDto.getEntity().getType());
		pagesInDto1.getEntity().setMessage(pagesInDto.getEntity().getMessage());
		pagesInDto1.getEntity().setDetailIds(pagesInDto.getEntity().getDetailIds());
		pagesInDto1.getEntity().setDeviceId(pagesInDto.getEntity().getSourceDeviceId());
		List<Integer> portIndexes = Lists.newArrayList();
		List<String> portIds = pagesInDto.getEntity().getSourcePortIds();
		if (!Utils.isEmpty(portIds)) {
			for (String portId : portIds) {
				// The pattern "[0-9]*" also matches an empty string, hence the isEmpty guard. Ids
				// such as "eth1" or "-1" are dropped. A digit string beyond the int range makes
				// parseInt throw NumberFormatException.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(portId);
				boolean flag = isNum.matches();
				if (flag) {
					if (!Utils.isEmpty(portId)) {
						int portInt = Integer.parseInt(portId);
						portIndexes.add(portInt);
					}
				}
			}
		}
		pagesInDto1.getEntity().setIfIndexes(portIndexes);
		// The same LinkedMap object is handed on, not a copy.
		pagesInDto1.setSorts(pagesInDto.getSorts());
		return pagesInDto1;
	}

	/**
	 * Builds the mirror query for the link's target end, using the target device id and target
	 * port ids.
	 */
	private PagesInDto<AlarmPageInDto> buildTargetAlarmPageInDto(PagesInDto<AlarmLinkPageInDto> pagesInDto) {
		PagesInDto<AlarmPageInDto> pagesInDto1 = new PagesInDto<>();
		AlarmPageInDto entity = new AlarmPageInDto();
		pagesInDto1.setEntity(entity);
		pagesInDto1.getEntity().setName(pagesInDto.getEntity().getName());
		pagesInDto1.getEntity().setLevel(pagesInDto.getEntity().getLevel());
		pagesInDto1.getEntity().setDuration(pagesInDto.getEntity().getDuration());
		pagesInDto1.getEntity().setStartTime(pagesInDto.getEntity().getStartTime());
		pagesInDto1.getEntity().setEndTime(pagesInDto.getEntity().getEndTime());
		pagesInDto1.getEntity().setType(pagesInDto.getEntity().getType());
		pagesInDto1.getEntity().setDetailIds(pagesInDto.getEntity().getDetailIds());
		pagesInDto1.getEntity().setMessage(pagesInDto.getEntity().getMessage());
		pagesInDto1.getEntity().setDeviceId(pagesInDto.getEntity().getTargetDeviceId());
		List<Integer> portIndexes = Lists.newArrayList();
		List<String> portIds = pagesInDto.getEntity().getTargetPortIds();
		if (!Utils.isEmpty(portIds)) {
			for (String portId : portIds) {
				// The same digits-only rule applies as for source ports; ids that fail it are
				// dropped.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(portId);
				boolean flag = isNum.matches();
				if (flag) {
					if (!Utils.isEmpty(portId)) {
						int portInt = Integer.parseInt(portId);
						portIndexes.add(portInt);
					}
				}
			}
		}
		pagesInDto1.getEntity().setIfIndexes(portIndexes);
		pagesInDto1.setSorts(pagesInDto.getSorts());
		return pagesInDto1;
	}

	/**
	 * Formats milliseconds as hours, minutes and seconds without capping hours at 24. For example,
	 * 3,723,000 ms gives "1h2min3s" and 90,000,000 ms gives "25h0min0s". Null input returns null.
	 */
	private String formatSysUpTime(Long sysUpTime) {
		String formatSysUpTime = null;
		if (sysUpTime == null) {
			return formatSysUpTime;
		}
		long hours = sysUpTime / (60 * 60 * 1000);
		sysUpTime = sysUpTime % (60 * 60 * 1000);
		long minutes = sysUpTime / (60 * 1000);
		sysUpTime = sysUpTime % (60 * 1000);
		long seconds = sysUpTime / 1000;
		formatSysUpTime = hours + "h" + minutes + "min" + seconds + "s";
		return formatSysUpTime;
	}

	/**
	 * Writes the active alarms matching the input filters as a CSV file to the response, going
	 * through listAlarmByPage as a web caller so the same read rights apply.
	 */
	@Override
	public void exportActionAlarm(AlarmPageInDto input, HttpServletResponse response) throws Exception {
		List<ACtionAlarmExport> alarmList = new ArrayList<>();
		// With no input or no response, an empty CSV is produced.
		if (input == null || response == null) {
			exportUtils.createCsv(alarmList, "Active Alarm Information ", response);
			return;
		}

		PagesInDto<AlarmPageInDto> pDto = new PagesInDto<>();
		pDto.setEntity(input);
		pDto.setPageNo(1);
		// Only the first 10,000 matching alarms are exported; rows beyond that are left out.
		pDto.setPageSize(10000);

		PageOutDto<AlarmDto> alarmDtoList = this.listAlarmByPage(pDto, false);
		if (alarmDtoList == null || Utils.isEmpty(alarmDtoList.getList())) {
			exportUtils.createCsv(alarmList, "Active Alarm Information ", response);
			return;
		}

		for (AlarmDto alarm : alarmDtoList.getList()) {
			ACtionAlarmExport aCtionAlarmExport = new ACtionAlarmExport();
			aCtionAlarmExport.setAlarm_Type(alarm.getCategoryName());
			aCtionAlarmExport.setDevice_Category(alarm.getDeviceCategory());
			// A null duration is exported as an empty string instead of being formatted.
			aCtionAlarmExport.setDuration(alarm.getDuration() == null ? "" : formatSysUpTime(alarm.getDuration()));
			aCtionAlarmExport.setIP(alarm.getDeviceIp());
			aCtionAlarmExport.setLast_Message(alarm.getMessage());
			aCtionAlarmExport.setLast_update(exportUtils.convertDate2String(alarm.getUpdateTime(), null));
			aCtionAlarmExport.setLevel(alarm.getLevel());
			aCtionAlarmExport.setNetwork(alarm.getNetworkName());
			aCtionAlarmExport.setSite(alarm.getSiteName());
			aCtionAlarmExport.setSystem_Name(alarm.getDeviceName());
			aCtionAlarmExport.setTime_Generated(exportUtils.convertDate2String(alarm.getCreateTime(), null));
			alarmList.add(aCtionAlarmExport);
		}
		exportUtils.createCsv(alarmList, "Active Alarm Information ", response);
	}

	/**
	 * Returns one page of the detail records of a single event inside an active or archived alarm,
	 * newest first. The total counts every record of that event.
	 */
	@Override
	public PageOutDto<EventInfo> listAlarmEventInfo(String alarmId, String evntId, Boolean isHistorical, Integer pageNo,
			Integer pageSize) {
		PageOutDto<EventInfo> out = new PageOutDto<>();
		// A missing alarm id or event id gives an empty page with total 0.
		if (Utils.isEmpty(alarmId) || Utils.isEmpty(evntId)) {
			out.setList(new ArrayList<>());
			out.setTotal(0);
		} else {
			// A null isHistorical is treated as false, so the active alarm store is searched.
			isHistorical = isHistorical == null ? false : isHistorical;
			List<EventInfo> eventInfos = new ArrayList<>();
			List<EventInfo> alarmEvents = null;
			if (isHistorical) {
				AlarmHistory alarmHistory = alarmHistoryDBService.queryAlarmHistoryById(alarmId);
				if (alarmHistory != null) {
					for (Event event : alarmHistory.getEvents()) {
						// The first event with a matching id supplies the records. If no event
						// matches, the list stays null and is replaced by an empty one below.
						if (event.getId().equals(evntId)) {
							alarmEvents = event.getInfos() != null ? event.getInfos() : new ArrayList<>();
							break;
						}
					}
				} else {
					alarmEvents = new ArrayList<>();
				}
			} else {
				Alarm alarm = alarmDBService.queryAlarmById(alarmId);
				if (alarm != null) {
					for (Event event : alarm.getEvents()) {
						if (event.getId().equals(evntId)) {
							alarmEvents = event.getInfos() != null ? event.getInfos() : new ArrayList<>();
							break;
						}
					}
				} else {
					alarmEvents = new ArrayList<>();
				}
			}
			if (alarmEvents == null) {
				alarmEvents = new ArrayList<>();
			}
			if (pageSize == null || pageSize <= 0) {
				pageSize = 10;
			}
			if (pageNo != null && pageNo > 0) {
				// The page number is converted to a start offset. For example, page 3 with a page
				// size of 10 starts at index 20 and returns indexes 20 to 29.
				pageNo = (pageNo - 1) * pageSize;
			} else {
				pageNo = 0;
			}
			// Sorts newest first by creation timestamp.
			Collections.sort(alarmEvents, new Comparator<EventInfo>() {
				@Override
				public int compare(EventInfo o1, EventInfo o2) {
					return Long.compare(o2.getCreateTimetamp(), o1.getCreateTimetamp());
				}
			});
			long size = alarmEvents.size();
			// Stops at the page end or the list end. Null entries are skipped on the page but
			// still counted in the total.
			for (int i = pageNo; i < pageNo + pageSize && size > i; i++) {
				if (alarmEvents.get(i) != null) {
					eventInfos.add(alarmEvents.get(i));
				}
			}
			out.setList(eventInfos);
			out.setTotal(alarmEvents.size());
		}
		return out;
	}

	/**
	 * Totals active alarms per level for the run-type "1" devices in the given networks that the
	 * user can read. When the store returns no sum, a new AlarmLevelSum is used, and Total is the
	 * sum of the three levels.
	 */
	@Override
	public Map<String, Long> countAlarmByLevel(List<String> networkIds) {

		List<String> deviceIds = new ArrayList<>();
		List<String> networkIdList = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		// Keeps only the requested network ids that appear in the user's read rights, in their
		// input order.
		for (String networkId : networkIds) {
			if (readNetworkIds.contains(networkId)) {
				networkIdList.add(networkId);
			}
		}
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		AlarmLevelSum alarmLevelSum = alarmDBService.countDeviceAlarmSum(deviceIds);
		if (alarmLevelSum == null) {
			alarmLevelSum = new AlarmLevelSum();
		}
		out.put("Info", alarmLevelSum.getInfoSum());
		out.put("Warning", alarmLevelSum.getWarnungSum());
		out.put("Critical", alarmLevelSum.getCriticalSum());
		// Total is the sum of the three level counts already in the map.
		out.put("Total", out.get("Info") + out.get("Warning") + out.get("Critical"));
		return out;
	}

	/**
	 * Filters the networks and loads their run-type "1" devices, then returns a new empty map.
	 */
	@Override
	public Map<String, Long> countAlarmByType(List<String> networkIds) {
		List<String> deviceIds = new ArrayList<>();
		List<String> networkIdList = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		for (String networkId : networkIds) {
			if (readNetworkIds.contains(networkId)) {
				networkIdList.add(networkId);
			}
		}
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		return out;
	}

	/**
	 * Counts archived alarms at each level for the run-type "1" devices in the readable subset of
	 * the given networks, and adds a Total that sums the three.
	 */
	@Override
	public Map<String, Long> countAlarmHistoryByLevel(List<String> networkIds) {
		List<String> deviceIds = new ArrayList<>();
		List<String> networkIdList = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		for (String networkId : networkIds) {
			if (readNetworkIds.contains(networkId)) {
				networkIdList.add(networkId);
			}
		}
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		out.put("Info", alarmHistoryDBService.countAlarmByLevelAndType("Info", deviceIds));
		out.put("Warning", alarmHistoryDBService.countAlarmByLevelAndType("Warning", deviceIds));
		out.put("Critical", alarmHistoryDBService.countAlarmByLevelAndType("Critical", deviceIds));
		out.put("Total", out.get("Info") + out.get("Warning") + out.get("Critical"));
		return out;
	}

	/**
	 * Intersects the given networks with the user's read rights and loads their run-type "1"
	 * device ids, in the same way as countAlarmByLevel.
	 */
	@Override
	public Map<String, Long> countAlarmHistoryByType(List<String> networkIds) {
		List<String> deviceIds = new ArrayList<>();
		List<String> networkIdList = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		for (String networkId : networkIds) {
			if (readNetworkIds.contains(networkId)) {
				networkIdList.add(networkId);
			}
		}
		List<String> managedDeviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIdList, "1");
		if (!Utils.isEmpty(managedDeviceIds)) {
			deviceIds.addAll(managedDeviceIds);
		}

		Map<String, Long> out = new HashMap<>();
		out.put("Total", out.get("Syslog") + out.get("Trap") + out.get("Monitor") + out.get("Port")
				+ out.get("Modify Configuration") + out.get("sFlow"));
		return out;
	}
}
