/*
 * Manages rack groups, the racks inside them and the rack items that place a device, optionally
 * one stack member of it, at an index in a rack. Data is read and written through the rack, rack
 * group and device DB services. Each write operation first calls Utils.checkVisitorCanAccess with
 * the user id and the configured access mode. It then validates its input, throwing
 * ServiceException with a message resolved for the request locale, and persists only after every
 * check has passed. Several read operations use the user's readable network ids from the inherited
 * authority service to filter devices or mark them hidden. Panel views for placed devices come
 * from the switch monitor service; when a device returns two or more views, the rack item's stack
 * id picks the one to show.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.assembler.device.RackDtoAssembler;
import com.drarano.dview8.common.assembler.device.RackGroupDtoAssembler;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.dto.device.RackGroupDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.device.RackGroupDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceIndto;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.RackGroupNameInDto;
import com.drarano.dview8.webapi.dto.input.device.RackMoveIndexInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackOutDto;
import com.drarano.dview8.webapi.dto.output.rack.DeviceInfo;
import com.drarano.dview8.webapi.dto.output.rack.DeviceRackInfo;
import com.drarano.dview8.webapi.service.device.RackService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Spring bean whose only fields are injected collaborators and the logger, so nothing per request
 * is kept between calls; the current user comes from the inherited getUserId and
 * getUserReadAuthority.
 */
@Service
public class RackServiceImpl extends AbstractAuthorityService implements RackService {

	private static final Logger log = LoggerFactory.getLogger(RackServiceImpl.class);

	/**
	 * Turns each message key thrown in a ServiceException into text for the locale taken from
	 * LocaleContextHolder.
	 */
	@Autowired
	private MessageSource messageSource;

	@Autowired
	private RackGroupDBService rackGroupDBService;

	@Autowired
	private RackDBService rackDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	/**
	 * Returns panel views of placed devices as RackItemOutDto lists; a list of two or more entries
	 * is handled as a multi-box device whose entries carry stack ids.
	 */
	@Autowired
	private SwitchMonitorV2Service monitorService;

	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;

	@Autowired
	private PanelTemplateDBService panelTemplateDBService;

	/**
	 * Its access mode is passed with the user id to Utils.checkVisitorCanAccess at the start of
	 * every write method.
	 */
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * Converts the DTO to a model and stamps create and update time with one shared Date. It
	 * assigns a UUID when no id came in, checks the name, then inserts the group.
	 */
	@Override
	public Boolean createRackGroup(RackGroupDto dto) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		RackGroupDtoAssembler assembler = new RackGroupDtoAssembler();
		RackGroup rackGroup = assembler.toModel(dto);
		Date now = new Date();
		rackGroup.setCreateTime(now);
		rackGroup.setUpdateTime(now);

		// The id is filled in before checkRackGroup, so the duplicate-name query gets the id that
		// will be stored.
		if (Utils.isEmpty(rackGroup.getId()))
			rackGroup.setId(Utils.getUUID());

		checkRackGroup(rackGroup);

		rackGroupDBService.add(rackGroup);
		return true;
	}

	/**
	 * Runs a name-like search with the caller's sort map and returns a non-null list; unlike the
	 * write methods it does not call checkVisitorCanAccess.
	 */
	@Override
	public List<RackGroup> queryRackGroupsByName(RackGroupNameInDto inDto) {
		String name = inDto.getName();
		Map<String, String> sorts = inDto.getSorts();

		List<RackGroup> rackGroups = null;
		rackGroups = rackGroupDBService.likeByName(name, sorts);

		// 若查出的数据为空，则返回空集合
		if (Utils.isEmpty(rackGroups)) {
			rackGroups = new ArrayList<>();
		}

		return rackGroups;
	}

	/**
	 * Updates an existing group's name, description and update time, and its matrix size when one
	 * is supplied. Name and description are always overwritten, so a null name fails
	 * checkRackGroup and a null description clears the stored one. A null matrix size keeps the
	 * stored value.
	 */
	@Override
	public Boolean renameRackGroup(RackGroupDto dto) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		String id = dto.getId();
		String newName = dto.getName();
		Locale locale = LocaleContextHolder.getLocale();
		// An empty id is rejected before any lookup; a group that cannot be found raises
		// common.data.not.exist.
		if (Utils.isEmpty(id)) {
			log.error("Rack group id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}

		RackGroup rackGroup = rackGroupDBService.queryById(id);
		if (rackGroup == null) {
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}

		if (dto.getMatrixSize() != null)
			rackGroup.setMatrixSize(dto.getMatrixSize());
		rackGroup.setName(newName);
		rackGroup.setDescription(dto.getDescription());
		rackGroup.setUpdateTime(new Date());

		checkRackGroup(rackGroup);

		rackGroupDBService.update(rackGroup);

		return true;
	}

	/**
	 * Deletes a group with all of its racks, but only if every device placed in those racks lies
	 * in a network the user can read. All racks are checked before anything is deleted, so one
	 * unreadable device aborts the whole removal with UNAUTHORIZED.
	 */
	@Override
	public Boolean removeRackGroupById(String id) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			log.error("Rack group id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		// Device ids in the user's readable networks; each membership test uses indexOf, which is
		// a linear scan of this list.
		List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserReadAuthority());
		List<String> rackIds = new ArrayList<String>();
		List<Rack> racks = rackDBService.queryByGroupId(id);
		for (Rack rack : racks) {
			rackIds.add(rack.getId());
			if (Utils.isEmpty(rack.getItems()))
				continue;
			for (RackItem rackItem : rack.getItems()) {
				if (deviceIds.indexOf(rackItem.getDeviceId()) < 0) {
					log.error("Current user do not have permission to write to rack part device");
					final String message = messageSource.getMessage("common.device.not.authority", null, locale);
					throw new ServiceException(ErrorTag.UNAUTHORIZED, message, "common.device.not.authority", null);
				}
			}
		}
		// The racks collected above are removed first and the group row after them.
		rackDBService.deleteByIds(rackIds);
		rackGroupDBService.removeById(id);
		return true;
	}

	/**
	 * checkRack runs before the id is assigned, so the name query receives the caller's id or
	 * none. The method then confirms the target group exists, stamps equal create and update times
	 * and returns whatever rackDBService.add returns.
	 */
	@Override
	public Rack createRack(Rack rack) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		checkRack(rack);

		if (Utils.isEmpty(rack.getId())) {
			rack.setId(Utils.getUUID());
		}
		String groupId = rack.getGroupId();
		RackGroup rackGroup = rackGroupDBService.queryById(groupId);

		Locale locale = LocaleContextHolder.getLocale();
		// A rack pointing at a group that does not exist is refused with DATA_MISSING.
		if (rackGroup == null) {
			log.error("Rack group is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("rack.group.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "rack.group.data.not.exist",
					null);
		}
		Date now = new Date();
		rack.setCreateTime(now);
		rack.setUpdateTime(now);
		return rackDBService.add(rack);
	}

	@Override
	public Rack queryRackById(String id) {
		// Read-only lookup without access-mode check: an empty id gives INVALID_VALUE and an
		// unknown id gives DATA_MISSING, so callers never get null back.
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			log.error("Rack id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}

		Rack rack = rackDBService.queryById(id);
		if (rack == null) {
			log.error("Rack is not exist");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}

		return rack;
	}

	/**
	 * Lists devices that are in readable requested networks and have run type "1", are not placed
	 * in any rack, and whose device template names an existing panel template. It returns one map
	 * per device with the panel's name and height and basic device fields, and only the list of
	 * the page object is set.
	 */
	@Override
	public PageOutDto<Map<String, Object>> queryDevicesByNetIdsAndRackGroupId(RackDeviceIndto dto) throws Exception {
		PageOutDto<Map<String, Object>> rs = new PageOutDto<>();
		// Keeps only the requested networks the user can read; if none remain, an empty list is
		// returned before any device query runs.
		List<String> networkIds = getReadableNetworkIds(dto.getNetworkIds());
		if (Utils.isEmpty(networkIds)) {
			rs.setList(new ArrayList<>());
			return rs;
		}
		// 取出输入网络的设备
		List<String> deviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds, "1");
		// 取出已挂载的设备
		List<String> rackDeviceIds = new ArrayList<>();
		// Every rack in the database is scanned, not just one group, so a device placed anywhere
		// is excluded.
		List<Rack> rackList = rackDBService.queryAll();
		for (Rack rack : rackList) {
			if (Utils.isEmpty(rack.getItems()))
				continue;
			for (RackItem rackItem : rack.getItems()) {
				rackDeviceIds.add(rackItem.getDeviceId());
			}
		}
		// 从总设备中剔除已经挂载的设备
		deviceIds.removeAll(rackDeviceIds);

		// 查询对应设备详情
		List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
		List<Map<String, Object>> mapList = new ArrayList<>();
		Map<String, Object> map = null;
		if (!Utils.isEmpty(devices)) {
			// Templates are loaded once per distinct id; a device whose template is missing or has
			// no panel template id is skipped.
			Map<String, DeviceTemplate> deviceTemplateId2DeviceTemplate = getDeviceTemplateId2DeviceTemplate(devices);
			for (Device device : devices) {
				String deviceTemplateId = device.getDeviceTemId();
				DeviceTemplate deviceTemplate = deviceTemplateId2DeviceTemplate.get(deviceTemplateId);
				// 只保留设备模板带有面板模板的设备
				if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
					// 已存在料框无需再添加
					if (rackDeviceIds.contains(device.getId())) {
						continue;
					}

					// 查询指定设备的高度
					PanelTemplate panelTemplate = panelTemplateDBService
							.queryPanelTemplateById(deviceTemplate.getPanelTemplateId());

					// A panel template id that resolves to nothing also drops the device, since
					// its height cannot be reported.
					if (panelTemplate == null) {
						continue;
					}

					// These keys make up the response map for each device; devcieName carries the
					// device sysName.
					map = new HashMap<>();
					map.put("panelName", panelTemplate.getPanelName());
					map.put("panelHeight", panelTemplate.getHeight());
					map.put("deviceId", device.getId());
					map.put("macAddr", device.getMacAddr());
					map.put("devcieName", device.getSysName());
					map.put("ipAddr", device.getIpAddr());
					map.put("deviceRunType", device.getDeviceRunType());
					map.put("deviceType", device.getDeviceType());

					mapList.add(map);

				}
			}
		}
		rs.setList(mapList);

		return rs;
	}

	/**
	 * Paged form of the search for placeable devices. It builds a Device probe from the query
	 * fields with run type fixed to "1" and removes every placed device id from the
	 * readable-network device ids. It then asks the DB for one page and, separately, for the
	 * count, using the same id list and probe so that list and total agree.
	 */
	@Override
	public PageOutDto<Device> queryDevciesCanPlaced2Rack(RackDeviceIndto qryParams, Integer pageNo, Integer pageSize,
			LinkedMap<String, String> sorts) {
		PageOutDto<Device> rs = new PageOutDto<>();
		List<String> networkIds = getReadableNetworkIds(qryParams.getNetworkIds());
		String sysName = qryParams.getSysName();
		String deviceType = qryParams.getDeviceType();
		String deviceSecondaryType = qryParams.getDeviceSecondaryType();
		String ipAddr = qryParams.getIpAddr();
		String macAddr = qryParams.getMacAddr();
		String moduleType = qryParams.getModuleType();
		String networkName = qryParams.getNetworkName();
		String siteName = qryParams.getSiteName();

		List<String> rackDeviceIds = rackDBService.queryAllDeviceIds();
		// No readable networks, or no devices in them, gives an empty page with total 0 before the
		// page query runs.
		List<String> deviceIds = Utils.isEmpty(networkIds) ? new ArrayList<>()
				: deviceDBService.queryByNetworkIds(networkIds);
		if (Utils.isEmpty(deviceIds)) {
			rs.setList(new ArrayList<>());
			rs.setTotal(0l);
			return rs;
		}
		// removeAll changes the list returned by queryByNetworkIds in place; this reduced list
		// feeds both the page query and the count.
		if (!Utils.isEmpty(rackDeviceIds))
			deviceIds.removeAll(rackDeviceIds);

		Device device = new Device();
		device.setSysName(sysName);
		device.setDeviceType(deviceType);
		device.setDeviceSecondaryType(deviceSecondaryType);
		device.setIpAddr(ipAddr);
		device.setMacAddr(macAddr);
		device.setModuleType(moduleType);
		device.setDeviceRunType("1");
		device.setNetworkName(networkName);
		device.setSiteName(siteName);

		// Default order when the caller gives none is ipAddr ascending; a new map is created
		// rather than filling the caller's.
		if (Utils.isEmpty(sorts)) {
			sorts = new LinkedMap<>();
			sorts.put("ipAddr", "ASC");
		}
		List<Device> devices = deviceDBService.queryDevciesCanPlaced2Rack(deviceIds, device, pageNo, pageSize, sorts);
		if (!Utils.isEmpty(devices)) {
			for (Device item : devices) {
				// A blank sysName is shown as N/A on the returned page objects only.
				if (item != null && Utils.isEmpty(item.getSysName()))
					item.setSysName("N/A");
			}
		}

		long total = deviceDBService.queryCountCanPlaced2Rack(deviceIds, device);
		rs.setList(devices);
		rs.setTotal(total);
		return rs;
	}

	/**
	 * 从入参的网络中保留当前用户有读权限的网络
	 */
	private List<String> getReadableNetworkIds(List<String> networkIds) {
		// Keeps the order and any duplicates of the requested ids and drops blank ones. Example:
		// requested [a, b, a, ""] with readable [a, c] gives [a, a]. An empty request or no
		// readable networks gives a new empty list.
		List<String> netIds = new ArrayList<>();
		List<String> readNetworkIds = getUserReadAuthority();
		if (Utils.isEmpty(networkIds) || Utils.isEmpty(readNetworkIds))
			return netIds;
		for (String netId : networkIds) {
			if (!Utils.isEmpty(netId) && readNetworkIds.contains(netId)) {
				netIds.add(netId);
			}
		}
		return netIds;
	}

	/**
	 * 根据设备查询出设备对应的设备模板ID<->设备模板BO映射
	 */
	private Map<String, DeviceTemplate> getDeviceTemplateId2DeviceTemplate(List<Device> devices) {
		// Because of the containsKey check each template id is queried once, however many devices
		// share it. An id the DB cannot resolve is stored with a null value, which the caller
		// treats the same as a template without a panel.
		Map<String, DeviceTemplate> deviceTemplateId2DeviceTemplate = new HashMap<>();
		if (Utils.isEmpty(devices))
			return deviceTemplateId2DeviceTemplate;
		DeviceTemplate deviceTemplate = null;

		for (Device device : devices) {
			if (device == null || Utils.isEmpty(device.getDeviceTemId()))
				continue;
			String deviceTemplateId = device.getDeviceTemId();
			if (deviceTemplateId2DeviceTemplate.containsKey(deviceTemplateId))
				continue;

			deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId);

			deviceTemplateId2DeviceTemplate.put(deviceTemplateId, deviceTemplate);
		}

		return deviceTemplateId2DeviceTemplate;
	}

	/**
	 * Builds one RackOutDto per rack of the group, in the order the DB returns them, each filled
	 * with views from the monitor's panel view of the placed device. Devices outside the user's
	 * readable networks are still returned but flagged hidden. An unknown group yields an empty
	 * list rather than an error.
	 */
	@Override
	public List<RackOutDto> queryRacksByRackGroupId(String rackGroupId) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(rackGroupId)) {
			log.error("Rack group id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		List<RackOutDto> rs = new ArrayList<RackOutDto>();
		List<Rack> racks = rackDBService.queryByGroupId(rackGroupId);
		if (Utils.isEmpty(racks))
			return rs;
		List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserReadAuthority());

		// 根据组装顺序，存在两个设备ID相同的重复调用接口
		Map<String, List<RackItemOutDto>> deviceId2RackItemOutDtos = new HashMap<String, List<RackItemOutDto>>();
		RackOutDto rackOutDto = null;
		for (Rack rack : racks) {
			rackOutDto = new RackOutDto();
			List<RackItemOutDto> itemOutDtos = new ArrayList<RackItemOutDto>();
			rackOutDto.setId(rack.getId());
			rackOutDto.setDescription(rack.getDescription());
			rackOutDto.setGroupId(rack.getGroupId());
			rackOutDto.setHeight(rack.getHeight());
			rackOutDto.setName(rack.getName());
			rackOutDto.setType(rack.getType());
			rackOutDto.setIndex(rack.getIndex());
			rackOutDto.setItems(itemOutDtos);
			// The DTO is added to the result before its items exist; itemOutDtos is filled in
			// place afterwards, so the later setItems call only sets the same list again.
			rs.add(rackOutDto);
			List<RackItem> items = rack.getItems();

			// 料框设备为空
			if (Utils.isEmpty(items))
				continue;

			for (RackItem item : items) {
				String deviceId = item.getDeviceId();
				List<RackItemOutDto> outDtoList = null;

				if (deviceId2RackItemOutDtos.containsKey(deviceId)) {
					outDtoList = deviceId2RackItemOutDtos.get(deviceId);
				}
				else {
					outDtoList = monitorService.showDevicePanelView(deviceId);
					deviceId2RackItemOutDtos.put(deviceId, outDtoList);
				}

				if (Utils.isEmpty(outDtoList))
					continue;
				// 多盒设备，需要根据料框的信息进行判断
				if (outDtoList.size() >= 2) {
					// For multi-box devices the rack item's stackId selects one box: the first
					// view whose stackId equals it gets the item's index and is added, and the
					// loop stops. Example: views with stackIds 1, 2 and 3 and an item stackId of 2
					// add only the second view.
					Integer stackId = item.getStackId();
					// 多盒料框设备，但数据中没有stackId信息
					if (stackId == null)
						continue;

					for (RackItemOutDto rackItemOutDto : outDtoList) {
						// 权限验证，无权限的设备，进行隐藏操作
						if (deviceIds.indexOf(deviceId) < 0) {
							rackItemOutDto.setIsHidden(true);
						}
						if (rackItemOutDto == null || rackItemOutDto.getStackId() == null)
							continue;
						Integer currentStackId = rackItemOutDto.getStackId();
						if (currentStackId.intValue() == stackId.intValue()) {
							rackItemOutDto.setIndex(item.getIndex());
							rackItemOutDto.setStackId(currentStackId);
							itemOutDtos.add(rackItemOutDto);
							break;
						}
					}
				}
				else {
					// Single-box device: each view takes its index and height from the rack item;
					// the multi-box branch above sets index but not height.
					for (RackItemOutDto rackItemOutDto : outDtoList) {
						// 权限验证，无权限的设备，进行隐藏操作
						if (deviceIds.indexOf(deviceId) < 0) {
							rackItemOutDto.setIsHidden(true);
						}
						rackItemOutDto.setIndex(item.getIndex());
						rackItemOutDto.setHeight(item.getHeight());
						itemOutDtos.add(rackItemOutDto);
					}
				}
				// 存入料框信息
				rackOutDto.setItems(itemOutDtos);

			}
		}

		return rs;
	}

	/**
	 * Confirms the group exists, collects the distinct device ids placed in its racks and fetches
	 * all their panel views in one batch call. It then builds one RackOutDto per rack, including
	 * position and orientation. A device is hidden when the user has no read authority or no
	 * networks were passed; otherwise it is hidden when it is outside the readable networks or
	 * outside the requested ones.
	 */
	@Override
	public List<RackOutDto> queryByRackGroupIdV2(String rackGroupId, List<String> networkIds) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(rackGroupId)) {
			log.error("Rack group id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}

		RackGroup rackGroup = rackGroupDBService.queryById(rackGroupId);
		if (rackGroup == null) {
			log.error("Rack group is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}

		List<RackOutDto> rs = new ArrayList<RackOutDto>();
		List<Rack> racks = rackDBService.queryByGroupId(rackGroupId);
		if (Utils.isEmpty(racks))
			return rs;

		RackOutDto rackOutDto = null;

		// 收集料框内的设备ID
		List<String> deviceIdDBs = Lists.newArrayList();
		for (Rack rack : racks) {
			List<RackItem> items = rack.getItems();
			// 料框设备为空
			if (Utils.isEmpty(items))
				continue;

			for (RackItem item : items) {
				String deviceId = item.getDeviceId();
				// A list-based de-duplication keeps first-seen order, so the batch call receives
				// each device id once.
				if (!deviceIdDBs.contains(deviceId))
					deviceIdDBs.add(deviceId);
			}
		}

		// Maps a device id to its box views; a device missing from this map contributes no items
		// to its rack.
		Map<String, List<RackItemOutDto>> deviceId2RackItemOutDtos = monitorService.showDevicePanelViewV2(deviceIdDBs);

		// 权限为空或入参网络为空，所有设备均隐藏
		if (Utils.isEmpty(getUserReadAuthority()) || Utils.isEmpty(networkIds)) {
			// In this branch every view that is added is flagged hidden, and view ids stay as the
			// monitor returned them.
			for (Rack rack : racks) {
				rackOutDto = new RackOutDto();
				List<RackItemOutDto> itemOutDtos = new ArrayList<RackItemOutDto>();
				rackOutDto.setId(rack.getId());
				rackOutDto.setDescription(rack.getDescription());
				rackOutDto.setGroupId(rack.getGroupId());
				rackOutDto.setHeight(rack.getHeight());
				rackOutDto.setName(rack.getName());
				rackOutDto.setType(rack.getType());
				rackOutDto.setIndex(rack.getIndex());
				rackOutDto.setItems(itemOutDtos);
				rackOutDto.setPosition(rack.getPosition());
				rackOutDto.setOrientation(rack.getOrientation());

				rs.add(rackOutDto);
				List<RackItem> items = rack.getItems();

				// 料框设备为空
				if (Utils.isEmpty(items))
					continue;

				for (RackItem item : items) {
					String deviceId = item.getDeviceId();
					List<RackItemOutDto> outDtoList = Lists.newArrayList();

					if (deviceId2RackItemOutDtos.containsKey(deviceId)) {
						outDtoList = deviceId2RackItemOutDtos.get(deviceId);
					}

					if (Utils.isEmpty(outDtoList))
						continue;
					// 多盒设备，需要根据料框的信息进行判断
					if (outDtoList.size() < 2) {
						// Fewer than two views: every view is hidden and takes its index and
						// height from the rack item.
						for (RackItemOutDto rackItemOutDto : outDtoList) {
							rackItemOutDto.setIsHidden(true);
							rackItemOutDto.setIndex(item.getIndex());
							rackItemOutDto.setHeight(item.getHeight());
							itemOutDtos.add(rackItemOutDto);
						}		
					}
					else {
						Integer stackId = item.getStackId();
						// 多盒料框设备，但数据中没有stackId信息
						if (stackId == null)
							continue;
						for (RackItemOutDto rackItemOutDto : outDtoList) {
							if (rackItemOutDto == null || rackItemOutDto.getStackId() == null)
								continue;

							// 权限验证，无权限的设备，进行隐藏操作；	高亮状态以中框设备为基准，所有框都为隐藏；
							rackItemOutDto.setIsHidden(true);
							Integer currentStackId = rackItemOutDto.getStackId();
							if (currentStackId.intValue() == stackId.intValue()) {
								rackItemOutDto.setIndex(item.getIndex());
								rackItemOutDto.setStackId(currentStackId);
								itemOutDtos.add(rackItemOutDto);
								break;
							}
						}
					}
					// 存入料框信息
					rackOutDto.setItems(itemOutDtos);

				}
			}
			return rs;
		}

		// Two device-id lists, one for readable networks and one for requested networks. A device
		// stays visible only when it is in both, so a requested network the user cannot read still
		// hides its devices.
		List<String> deviceIds = deviceDBService.queryByNetworkIds(getUserReadAuthority());
		// 输入网络对应的设备
		List<String> selectNetDevIds = deviceDBService.queryByNetworkIds(networkIds);
		for (Rack rack : racks) {
			rackOutDto = new RackOutDto();
			List<RackItemOutDto> itemOutDtos = new ArrayList<RackItemOutDto>();
			rackOutDto.setId(rack.getId());
			rackOutDto.setDescription(rack.getDescription());
			rackOutDto.setGroupId(rack.getGroupId());
			rackOutDto.setHeight(rack.getHeight());
			rackOutDto.setName(rack.getName());
			rackOutDto.setType(rack.getType());
			rackOutDto.setIndex(rack.getIndex());
			rackOutDto.setItems(itemOutDtos);
			rackOutDto.setPosition(rack.getPosition());
			rackOutDto.setOrientation(rack.getOrientation());

			rs.add(rackOutDto);
			List<RackItem> items = rack.getItems();

			// 料框设备为空
			if (Utils.isEmpty(items))
				continue;

			for (RackItem item : items) {
				String deviceId = item.getDeviceId();
				List<RackItemOutDto> outDtoList = Lists.newArrayList();

				if (deviceId2RackItemOutDtos.containsKey(deviceId)) {
					outDtoList = deviceId2RackItemOutDtos.get(deviceId);
				}
				if (Utils.isEmpty(outDtoList))
					continue;
				// 多盒设备，需要根据料框的信息进行判断
				if (outDtoList.size() >= 2) {
					Integer stackId = item.getStackId();
					// 多盒料框设备，但数据中没有stackId信息
					if (stackId == null)
						continue;

					// Every examined view with a stack id gets its hidden flag and an id of the
					// form deviceId-boxId, including views passed over before the match; for
					// example device d with boxId 2 gets id d-2.
					for (RackItemOutDto rackItemOutDto : outDtoList) {
						if (rackItemOutDto == null || rackItemOutDto.getStackId() == null)
							continue;

						// 设备无权限或不在输入网络内，进行隐藏操作
						if (deviceIds.indexOf(deviceId) < 0 || selectNetDevIds.indexOf(deviceId) < 0) {
							rackItemOutDto.setIsHidden(true);
						}

						// id: (高亮状态使用)
						rackItemOutDto.setId(item.getDeviceId() + "-" + rackItemOutDto.getBoxId());

						Integer currentStackId = rackItemOutDto.getStackId();
						if (currentStackId.intValue() == stackId.intValue()) {
							rackItemOutDto.setIndex(item.getIndex());
							itemOutDtos.add(rackItemOutDto);
							break;
						}
					}
				}
				else {
					for (RackItemOutDto rackItemOutDto : outDtoList) {
						// 权限验证，无权限的设备，进行隐藏操作
						if (deviceIds.indexOf(deviceId) < 0 || selectNetDevIds.indexOf(deviceId) < 0) {
							rackItemOutDto.setIsHidden(true);
						}

						// Single-box views get the bare device id, which sets them apart from the
						// deviceId-boxId ids of multi-box views.
						rackItemOutDto.setId(item.getDeviceId());
						rackItemOutDto.setIndex(item.getIndex());
						rackItemOutDto.setHeight(item.getHeight());
						itemOutDtos.add(rackItemOutDto);

					}
				}
				// 存入料框信息
				rackOutDto.setItems(itemOutDtos);

			}
		}

		return rs;
	}

	/**
	 * Partial update of one rack. The DTO is assembled into a new Rack, the stored row must exist,
	 * the stored create time is carried over and the update time set to now. The result is checked
	 * with checkRack and written with rackDBService.modify.
	 */
	@Override
	public Boolean updateRack(RackDto rackDto) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();

		RackDtoAssembler assembler = new RackDtoAssembler();
		Rack newRack = assembler.toModel(rackDto);

		if (Utils.isEmpty(newRack.getId())) {
			log.error("Rack group id is empty.--{}", Utils.getLineInfo());
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		// 检查id对应的实体是否存在
		Rack rack = rackDBService.queryById(newRack.getId());
		if (rack == null) {
			log.error("Rack is not exist.");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		// Copying the stored create time means an update does not change it.
		newRack.setCreateTime(rack.getCreateTime());
		newRack.setUpdateTime(new Date());
		// Fields the request leaves out keep their stored values, so those are what is checked.
		newRack.setGroupId(newRack.getGroupId() == null ? rack.getGroupId() : newRack.getGroupId());
		newRack.setName(newRack.getName() == null ? rack.getName() : newRack.getName());
		newRack.setHeight(newRack.getHeight() == null ? rack.getHeight() : newRack.getHeight());

		// Unlike createRack, the rack already has its id here, so the name query receives it
		// together with group id and name.
		checkRack(newRack);

		rackDBService.modify(newRack);

		return true;
	}

	/**
	 * Deletes one rack after checking that the user can read every device it holds. It then
	 * removes those same devices from every other rack that still lists them. Example: rack A
	 * holds d1 and rack B holds d1 and d2; deleting A leaves B holding only d2.
	 */
	@Override
	public Boolean deleteRackById(String id) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(id)) {
			// id为空
			log.error("Rack id is empty.");
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}

		List<String> deviceIds = new ArrayList<>();
		Rack rack = rackDBService.queryById(id);
		if (rack == null) {
			// id对应的实体不存在
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		// 进行设备权限验证，无权限的设备不允许删除
		List<String> userDeviceIds = deviceDBService.queryByNetworkIds(getUserReadAuthority());

		if (rack != null && !Utils.isEmpty(rack.getItems())) {
			for (RackItem rackItem : rack.getItems()) {
				if (userDeviceIds.indexOf(rackItem.getDeviceId()) < 0) {
					log.error("Current user do not have permission to write to rack part device");
					final String message = messageSource.getMessage("common.device.not.authority", null, locale);
					throw new ServiceException(ErrorTag.UNAUTHORIZED, message, "common.device.not.authority",
							null);
				}
				deviceIds.add(rackItem.getDeviceId());
			}
		}

		// The rack row is deleted before looking up other racks that hold its devices; those racks
		// are rewritten with one batchModify only when any are found.
		rackDBService.deleteById(id);
		List<Rack> racks = rackDBService.queryByDeviceIds(deviceIds);
		if (!Utils.isEmpty(racks)) {
			for (Rack r : racks) {
				if (r != null && !Utils.isEmpty(r.getItems())) {
					List<RackItem> rackItems = new ArrayList<>();
					for (RackItem rackItem : r.getItems()) {
						if (!deviceIds.contains(rackItem.getDeviceId()))
							rackItems.add(rackItem);
					}
					r.setItems(rackItems);
				}
			}

			rackDBService.batchModify(racks);
		}
		return true;
	}

	/**
	 * Batch update of rack attributes. Every DTO is processed and failures only set flags. The
	 * flags are then checked in a fixed order: missing id, unknown rack, empty stored group id,
	 * empty stored name, duplicate name. The first one set throws, and only when all pass are the
	 * updated racks written in one batchModify.
	 */
	@Override
	public Boolean updateRackInformation(List<RackDto> dtos) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		List<String> rackIdList = Lists.newArrayList();
		List<Rack> rackList = Lists.newArrayList();
		Map<String, Rack> rackId2Rack = Maps.newHashMap();
		boolean idExit = true, idEmpty = false, nameEmpty = false, nameRepeat = false, entityExit = true;

		for (RackDto dto : dtos) {
			String id = dto.getId();
			if (Utils.isEmpty(id)) {
				// id为空
				idExit = false;
				continue;
			}
			rackIdList.add(id);
		}
		// One query fetches all non-empty ids; a DTO whose id matches no returned rack later sets
		// entityExit to false.
		List<Rack> racks = rackDBService.queryByIds(rackIdList);
		if (Utils.isEmpty(racks))
			racks = Lists.newArrayList();
		for (Rack rack : racks) {
			rackId2Rack.put(rack.getId(), rack);
		}
		for (RackDto dto : dtos) {
			String rackId = dto.getId();
			Rack rack = rackId2Rack.get(rackId);
			if (rack == null) {
				entityExit = false;
				continue;
			}
			// These checks read the stored rack, not the DTO, so they reject racks already saved
			// without a group id or name.
			if (Utils.isEmpty(rack.getGroupId())) {
				// 料框组id为空
				idEmpty = true;
				continue;
			}
			if (Utils.isEmpty(rack.getName())) {
				// 料框名称为空
				nameEmpty = true;
				continue;
			}

			// 未传高度时清空料框内设备
			if (dto.getHeight() == null) {
				rack.setItems(null);
			}

			rack.setUpdateTime(new Date());
			// 更新的值均允许为空
			rack.setDescription(dto.getDescription());
			// Name, height, type and description are overwritten even when the DTO leaves them
			// null.
			rack.setName(dto.getName());
			rack.setHeight(dto.getHeight());
			rack.setType(dto.getType());
			// Position is replaced only when the DTO gives both x and y; orientation only when it
			// lies strictly between 0 and 5.
			if (dto.getPosition() != null && dto.getPosition().getX() != null && dto.getPosition().getY() != null) {
				rack.setPosition(dto.getPosition());
			}
			if (dto.getOrientation() != null && dto.getOrientation() < 5 && dto.getOrientation() > 0) {
				rack.setOrientation(dto.getOrientation());
			}
			Integer height = rack.getHeight();
			// 料框名字不能重复
			List<Rack> rackDBList = rackDBService.isNameExist(rack.getId(), rack.getGroupId(), rack.getName());
			if (!Utils.isEmpty(rackDBList) && height != null) {
				for (Rack rackTmp : rackDBList) {
					Integer heightDB = rackTmp.getHeight();
					if (heightDB == null)
						continue;
					// 排除料框自身
					if (!rackId.equals(rackTmp.getId())) {
						nameRepeat = true;
						continue;
					}
				}
			}
			rackList.add(rack);

		}

		// Checked after the loop, so when several problems occur only the first in this order is
		// reported.
		if (!idExit) {
			// id为空
			log.error("Rack group id is empty.");
			final String message = messageSource.getMessage("common.invalid.id", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.invalid.id", null);
		}
		if (!entityExit) {
			// id对应的实体不存在
			log.error("Rack is not exist.");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		if (idEmpty) {
			// 料框组id为空
			log.error("Rack group id is empty");
			final String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		if (nameEmpty) {
			// 料框名称为空
			log.error("Rack name id is empty");
			final String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty",
					null);
		}
		if (nameRepeat) {
			// 名字重复
			log.error("Rack name id is repeat");
			final String message = messageSource.getMessage("common.name.repeat", null,
					locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat",
					null);
		}
		rackDBService.batchModify(rackList);

		return true;
	}

	/**
	 * Places devices into racks from a batch of inputs, each giving rack, device, optional stack
	 * id, index and height. The rack must exist and must not already hold the same device with a
	 * matching stack id, or any item at the same index. A new item with a fresh UUID is appended,
	 * and all affected racks are saved together only if no input failed.
	 */
	@Override
	public Boolean addDevicetoRack(List<RackDeviceInfoInDto> inputs) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// An empty input list is refused with common.param.empty before any query.
		if (Utils.isEmpty(inputs)) {
			// 参数为空
			log.error("The parameter is empty");
			final String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty",
					null);
		}

		List<String> rackIds = Lists.newArrayList();

		for (RackDeviceInfoInDto rackDeviceInfoInDto : inputs) {
			String rackId = rackDeviceInfoInDto.getRackId();
			rackIds.add(rackId);
		}
		List<Rack> rackList = rackDBService.queryByIds(rackIds);
		Map<String, Rack> rackId2Rack = Maps.newHashMap();
		for (Rack rack : rackList) {
			rackId2Rack.put(rack.getId(), rack);
		}
		List<Rack> racks = Lists.newArrayList();

		for (RackDeviceInfoInDto rackDeviceInfoInDto : inputs) {
			Rack rack = rackId2Rack.get(rackDeviceInfoInDto.getRackId());
			if (rack == null) {
				// 料框不存在
				log.error("Rack is not exist");
				final String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
			}

			// Inputs naming the same rack share one Rack object from rackId2Rack, so a later input
			// is checked against items added earlier in this call.
			List<RackItem> rackItemList = rack.getItems();
			if (!Utils.isEmpty(rackItemList)) {
				for (RackItem rackItem : rackItemList) {
					if (rackItem.getStackId() == null && rackDeviceInfoInDto.getStackId() == null
							&& rackItem.getDeviceId().equals(rackDeviceInfoInDto.getDeviceId())) {
						// 料框里面的设备存在,非多盒料框
						log.error("device exists in db");
						final String message = messageSource.getMessage("common.data.exists", null, locale);
						throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
					}
					else if (rackItem.getStackId() != null && rackDeviceInfoInDto.getStackId() != null
							&& rackItem.getStackId() == rackDeviceInfoInDto.getStackId()
							&& rackItem.getDeviceId().equals(rackDeviceInfoInDto.getDeviceId())) {
						// 料框里面的设备存在,多盒料框
						log.error("device exists in db");
						final String message = messageSource.getMessage("common.data.exists", null, locale);
						throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
					}

					if (rackItem.getIndex() == rackDeviceInfoInDto.getIndex()) {
						// 料框里面的此位置已存在设备
						log.error("index exists in db");
						final String message = messageSource.getMessage("common.data.exists", null, locale);
						throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
					}
				}
			}
			else {
				// A rack without items gets a new list, and its create time is set to now.
				rackItemList = new ArrayList<RackItem>();
				rack.setCreateTime(new Date());
			}

			RackItem rackItem = new RackItem();
			rackItem.setId(Utils.getUUID());
			rackItem.setStackId(rackDeviceInfoInDto.getStackId());
			rackItem.setDeviceId(rackDeviceInfoInDto.getDeviceId());
			rackItem.setHeight(rackDeviceInfoInDto.getHeight());
			rackItem.setIndex(rackDeviceInfoInDto.getIndex());
			rackItemList.add(rackItem);

			rack.setItems(rackItemList);
			rack.setUpdateTime(new Date());
			racks.add(rack);
		}
		if (!Utils.isEmpty(racks)) {
			rackDBService.batchModify(racks);
		}

		return true;
	}

	/**
	 * Removes every item of the device, matched case-insensitively, from all racks of the group.
	 * Each rack that had items is saved, whether or not it changed. A group with no racks raises
	 * common.data.not.exist.
	 */
	@Override
	public Boolean removeDeviceForRack(String deviceId, String groupId) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		List<Rack> rackList = rackDBService.queryByGroupId(groupId);
		if (Utils.isEmpty(rackList)) {
			// 料框组不存在
			log.error("Rack group not exist");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}

		List<Rack> racks = new ArrayList<Rack>();
		List<RackItem> items = null;
		for (Rack rack : rackList) {
			if (!Utils.isEmpty(rack.getItems())) {
				items = new ArrayList<RackItem>();
				for (RackItem rackItem : rack.getItems()) {
					if (!deviceId.equalsIgnoreCase(rackItem.getDeviceId())) {
						items.add(rackItem);
					}
				}
				rack.setItems(items);
				racks.add(rack);
			}
		}
		rackDBService.batchModify(racks);

		return true;
	}

	/**
	 * Requires a non-empty name, then asks the DB whether the name is already taken, passing the
	 * group id with it; either failure throws before the caller writes.
	 */
	private void checkRackGroup(RackGroup rackGroup) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(rackGroup.getName())) {
			// 料框组名称为空
			log.error("Rack group name is empty");
			final String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty",
					null);
		}
		// 料框组名字不能重复
		if (rackGroupDBService.isNameExist(rackGroup.getId(), rackGroup.getName())) {
			// 名字重复
			log.error("Rack group name id is repeat");
			final String message = messageSource.getMessage("common.name.repeat", null,
					locale);
			throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat",
					null);
		}
	}

	/**
	 * 检验料框的名称及其他信息是否合法
	 */
	private void checkRack(Rack rack) {
		// Group id and name must be non-empty; each failure throws its own message key.
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(rack.getGroupId())) {
			// 料框组id为空
			log.error("Rack group id is empty");
			final String message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
		}
		if (Utils.isEmpty(rack.getName())) {
			// 料框名称为空
			log.error("Rack name id is empty");
			final String message = messageSource.getMessage("common.name.empty", null, locale);
			throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty",
					null);
		}
		// Any rack returned by isNameExist that has a height raises common.name.repeat, but only
		// when this rack has a height too. Example: a new rack of height 42 and an existing
		// same-name rack with null height passes; with both heights set it fails.
		Integer height = rack.getHeight();

		// 料框名字不能重复
		List<Rack> rackDBList = rackDBService.isNameExist(rack.getId(), rack.getGroupId(), rack.getName());
		if (!Utils.isEmpty(rackDBList) && height != null) {
			for (Rack rackTmp : rackDBList) {
				Integer heightDB = rackTmp.getHeight();
				if (heightDB == null)
					continue;
				// 名字重复
				log.error("Rack name id is repeat");
				final String message = messageSource.getMessage("common.name.repeat", null, locale);
				throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
			}
		}
	}

	@Override
	public Boolean moveDeviceForRack(RackDeviceInfoInDto input) {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		Locale locale = LocaleContextHolder.getLocale();
		// Moves one placed device within a group. Its item is found in a rack of the group,
		// matching the device id case-insensitively and the stack id (both null or both set), and
		// removed in memory. A new item is then appended to the target rack at the input index. A
		// device that is not found, or a target rack outside the group, raises
		// common.data.not.exist and nothing is saved.
		List<Rack> rackList = rackDBService.queryByGroupId(input.getGroupId());
		if (Utils.isEmpty(rackList)) {
			// 料框组不存在
			log.error("Rack group not exist");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}

		boolean isAdopt = false;
		List<Rack> racks = new ArrayList<Rack>();
		Rack moverack = null;
		for (Rack rack : rackList) {
			if (Utils.isEmpty(rack.getItems())) {
				continue;
			}

			for (RackItem rackItem : rack.getItems()) {
				// 设备是否存在于数据库中，如果不是同一个框不管是不是多盒 直接移动
				if (input.getDeviceId().equalsIgnoreCase(rackItem.getDeviceId())) {
					if (input.getStackId() == null && rackItem.getStackId() == null) {
						rack.getItems().remove(rackItem);
						isAdopt = true;
						moverack = rack;
						break;
					}
					else if (input.getStackId() != null && rackItem.getStackId() != null
							&& input.getStackId() == rackItem.getStackId()) {
						rack.getItems().remove(rackItem);
						isAdopt = true;
						moverack = rack;
						break;
					}
				}
			}
		}

		if (isAdopt) {
			for (Rack rack : rackList) {
				if (!input.getRackId().equals(rack.getId())) {
					continue;
				}

				// When source and target are the same rack the old item is already gone, so moving
				// a device to its current index passes the occupied-index check.
				List<RackItem> rackItemList = rack.getItems();
				if (!Utils.isEmpty(rackItemList)) {
					for (RackItem rackItem : rackItemList) {
						if (input.getIndex() == rackItem.getIndex()) {
							// 料框里面的此位置已存在设备
							log.error("index exists in db");
							final String message = messageSource.getMessage("common.data.exists", null, locale);
							throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
						}
					}
				}
				else {
					// An empty target rack gets a new item list, and its create time is set to
					// now.
					rackItemList = new ArrayList<RackItem>();
					rack.setCreateTime(new Date());
				}

				RackItem rackItem = new RackItem();
				rackItem.setId(Utils.getUUID());
				rackItem.setStackId(input.getStackId());
				rackItem.setDeviceId(input.getDeviceId());
				rackItem.setHeight(input.getHeight());
				rackItem.setIndex(input.getIndex());
				rackItemList.add(rackItem);

				rack.setItems(rackItemList);
				rack.setUpdateTime(new Date());

				// Source and target are saved in one batchModify, or just one rack when they are
				// the same.
				if (moverack.getId().equals(rack.getId())) {
					racks.add(rack);
				}
				else {
					racks.add(rack);
					racks.add(moverack);
				}

			}

			if (Utils.isEmpty(racks)) {
				final String message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist",
						null);
			}
			if (!Utils.isEmpty(racks)) {
				rackDBService.batchModify(racks);
			}
		}
		else {
			log.error("Rack device not exist");
			final String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist",
					null);
		}

		return true;
	}

	// 获取所有料框内的设备信息（设备id、所在料框id\名字、所在料格）
	@Override
	public List<DeviceInfo> queryRackDevicesInfo() {

		// Collects the placements of readable devices with run type "1". The first item of a
		// device creates a DeviceInfo with that rack's group id, and later items of the same
		// device add further DeviceRackInfo entries. Device fields then come from one bulk query,
		// and group names are resolved with a cache that lasts for this call. Example: d1 in racks
		// R1 and R2 yields one DeviceInfo with two rack entries and R1's group id.
		List<DeviceInfo> outList = new ArrayList<DeviceInfo>();
		DeviceInfo out = null;
		List<String> readNetworkIds = getUserReadAuthority();
		List<String> deviceIds = deviceDBService.queryByNetworkIdsAndRunType(readNetworkIds, "1");
		List<String> rackDeviceIds = new ArrayList<>();
		List<DeviceRackInfo> deviceRackInfoList = null;
		DeviceRackInfo deviceRackInfo = null;
		List<Rack> rackList = rackDBService.queryAll();
		if (Utils.isEmpty(rackList))
			return outList;
		for (Rack rack : rackList) {
			if (Utils.isEmpty(rack.getItems()))
				continue;
			for (RackItem rackItem : rack.getItems()) {
				if (!deviceIds.contains(rackItem.getDeviceId())) {
					continue;
				}
				// outList is searched linearly for the device's entry; its group id stays that of
				// the first rack seen, even if later racks lie in another group.
				if (rackDeviceIds.contains(rackItem.getDeviceId())) {
					for (DeviceInfo deviceInfo : outList) {
						if (deviceInfo.getDeviceId().equals(rackItem.getDeviceId())) {
							deviceRackInfo = new DeviceRackInfo();
							deviceRackInfo.setRackId(rack.getId());
							deviceRackInfo.setRackName(rack.getName());
							deviceRackInfo.setIndex(rackItem.getIndex());
							deviceRackInfo.setStackId(rackItem.getStackId());
							deviceInfo.getRackInfo().add(deviceRackInfo);
						}
					}
				} else {
					rackDeviceIds.add(rackItem.getDeviceId());
					out = new DeviceInfo();
					out.setDeviceId(rackItem.getDeviceId());
					out.setGroupId(rack.getGroupId());
					deviceRackInfoList = new ArrayList<>();
					deviceRackInfo = new DeviceRackInfo();
					deviceRackInfo.setRackId(rack.getId());
					deviceRackInfo.setRackName(rack.getName());
					deviceRackInfo.setIndex(rackItem.getIndex());
					deviceRackInfo.setStackId(rackItem.getStackId());
					deviceRackInfoList.add(deviceRackInfo);
					out.setRackInfo(deviceRackInfoList);
					outList.add(out);
				}
			}
		}

		// 填充设备其他信息（ip、设备型号、状态）
		if (!Utils.isEmpty(rackDeviceIds) && !Utils.isEmpty(outList)) {
			List<Device> deviceList = deviceDBService.queryDeviceInIds(rackDeviceIds);
			if (!Utils.isEmpty(deviceList)) {
				for (DeviceInfo deviceInfo : outList) {
					for (Device device : deviceList) {
						if (deviceInfo.getDeviceId().equals(device.getId())) {
							deviceInfo.setIpAddr(device.getIpAddr());
							deviceInfo.setModuleType(device.getModuleType());
							// The numeric status is turned into its display string by
							// DeviceStatusEnum.getValueString.
							deviceInfo.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
							deviceInfo.setSysName(device.getSysName());
						}
					}
				}
			}
		}

		String groupName = "N/A"; // 默认料框组名称
		Map<String, String> groupId2Name = new HashMap<>();
		for (DeviceInfo deviceInfo : outList) {
			groupName = "N/A";
			String groupId = deviceInfo.getGroupId();
			if (Utils.isEmpty(groupId)) {
				deviceInfo.setGroupName(groupName);
				continue;
			}
			groupName = groupId2Name.get(groupId);
			if (Utils.isEmpty(groupName)) {
				// A found group's name, or N/A when blank, is cached per group id, so later
				// devices of that group skip the query.
				RackGroup rackGroup = rackGroupDBService.queryById(groupId);
				if (rackGroup != null) {
					groupName = Utils.isEmpty(rackGroup.getName()) ? "N/A" : rackGroup.getName();
				}
				groupId2Name.put(groupId, groupName);
			}
			deviceInfo.setGroupName(groupName);
		}

		return outList;
	}

	@Override
	public Boolean moveRack(List<RackMoveIndexInDto> inputs) {
		// Sets each listed rack's index from the inputs: null inputs are skipped, a repeated rack
		// id keeps its last index, and ids that queryByIds does not return are ignored. Empty
		// input returns FALSE without writing.
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		if (Utils.isEmpty(inputs))
			return Boolean.FALSE;
		List<String> rackIds = new ArrayList<>();
		Map<String, Integer> map = new HashMap<>();
		for (RackMoveIndexInDto rackMove : inputs) {
			if (rackMove == null)
				continue;
			rackIds.add(rackMove.getRackId());
			map.put(rackMove.getRackId(), rackMove.getIndex());
		}
		List<Rack> racks = rackDBService.queryByIds(rackIds);
		for (Rack rack : racks) {
			rack.setIndex(map.get(rack.getId()));
		}
		rackDBService.batchModify(racks);
		return Boolean.TRUE;
	}

	@Override
	public PageOutDto<DeviceInfo> searchDevicesInRacks(Integer pageNo, Integer pageSize, Map<String, String> sorts,
			Device device, List<String> networkIds) {
		// Paged search over placed devices in requested networks the user can read, filtered by
		// the probe device's fields. Each hit lists the racks holding it, with group id and name
		// (N/A until a group is found), and per rack the index and stack id of its first matching
		// item.
		PageOutDto<DeviceInfo> rs = new PageOutDto<>();
		List<DeviceInfo> deviceInfos = new ArrayList<>();
		rs.setList(deviceInfos);
		rs.setTotal(0l);
		// Empty list and total 0 are set up front, so each early return gives an empty page.
		if (Utils.isEmpty(networkIds) || Utils.isEmpty(getUserReadAuthority())) {
			return rs;
		}
		// 从入参的网络和 有权限的网络中 进行设备的查询
		List<String> netIds = new ArrayList<>();
		for (String netId : networkIds) {
			if (!Utils.isEmpty(netId) && getUserReadAuthority().contains(netId)) {
				netIds.add(netId);
			}
		}
		if (Utils.isEmpty(netIds))
			return rs;
		List<String> deviceIds = deviceDBService.queryByNetworkIds(netIds);

		List<String> rackDeviceIds = rackDBService.queryAllDeviceIds();
		if (Utils.isEmpty(deviceIds) || Utils.isEmpty(rackDeviceIds))
			return rs;

		// Keeps only placed devices inside the allowed networks; this list is the deviceIds
		// criterion for both the page and the count.
		rackDeviceIds.retainAll(deviceIds);
		Map<String, RackGroup> id2RackGroup = new HashMap<>();
		Map<String, Object> serach = new HashMap<>();
		serach.put("deviceIds", rackDeviceIds);
		// status is put even when null, while the text filters below are added only when
		// non-empty.
		serach.put("status", device.getStatus());

		// 设备的sysname，ip地址，macAddr，move_Type,networkname,siteName,device_Type
		if (!Utils.isEmpty(device.getIpAddr()))
			serach.put("ip", device.getIpAddr());
		if (!Utils.isEmpty(device.getMacAddr()))
			serach.put("macAddr", device.getMacAddr());
		if (!Utils.isEmpty(device.getSysName()))
			serach.put("sysName", device.getSysName());
		if (!Utils.isEmpty(device.getModuleType()))
			serach.put("moduleType", device.getModuleType());
		// 设备类型
		if (!Utils.isEmpty(device.getDeviceType()))
			serach.put("deviceType", device.getDeviceType());
		if (!Utils.isEmpty(device.getSiteName()))
			serach.put("siteName", device.getSiteName());
		if (!Utils.isEmpty(device.getNetworkName()))
			serach.put("networkName", device.getNetworkName());

		List<Device> devices = deviceDBService.pageDevicesByMap(pageNo, pageSize, sorts, serach);
		for (Device item : devices) {
			if (device == null)
				continue;
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setIpAddr(item.getIpAddr());
			deviceInfo.setModuleType(item.getModuleType());
			deviceInfo.setDeviceType(item.getDeviceType());
			deviceInfo.setStatus(DeviceStatusEnum.getValueString(item.getStatus()));
			deviceInfo.setSysName(item.getSysName());
			deviceInfo.setDeviceId(item.getId());
			deviceInfo.setGroupId("N/A");
			deviceInfo.setGroupName("N/A");
			deviceInfo.setRackInfo(new ArrayList<DeviceRackInfo>());
			deviceInfos.add(deviceInfo);

			List<Rack> racks = rackDBService.queryByDeviceId(item.getId());
			if (Utils.isEmpty(racks))
				continue;
			RackGroup rackGroup = null;
			for (Rack rack : racks) {
				if (rack == null)
					continue;
				DeviceRackInfo deviceRackInfo = new DeviceRackInfo();
				deviceRackInfo.setRackId(rack.getId());
				deviceRackInfo.setRackName(rack.getName());
				deviceInfo.getRackInfo().add(deviceRackInfo);
				String groupId = rack.getGroupId();
				// Groups are cached per id for the whole call; a group that cannot be found is not
				// cached and is looked up again for the next rack that names it.
				if (id2RackGroup.get(groupId) != null) {
					rackGroup = id2RackGroup.get(groupId);
				}
				else {
					rackGroup = rackGroupDBService.queryById(groupId);
					if (rackGroup != null) {
						id2RackGroup.put(groupId, rackGroup);
					}
				}
				if (rackGroup != null) {
					if (!Utils.isEmpty(rackGroup.getId())) {
						deviceInfo.setGroupId(rackGroup.getId());
						deviceRackInfo.setGroupId(rackGroup.getId());
					}
					if (!Utils.isEmpty(rackGroup.getName())) {
						deviceInfo.setGroupName(rackGroup.getName());
						deviceRackInfo.setGroupName(rackGroup.getName());
					}
				}

				// 设置料格
				List<RackItem> rackItems = rack.getItems();
				if (Utils.isEmpty(rackItems))
					continue;
				for (RackItem rackItem : rackItems) {
					if (rackItem == null)
						continue;
					// Device ids are compared case-insensitively here, and only the first matching
					// item in the rack supplies index and stack id.
					if (item.getId().equalsIgnoreCase(rackItem.getDeviceId())) {
						deviceRackInfo.setIndex(rackItem.getIndex());
						deviceRackInfo.setStackId(rackItem.getStackId());
						break;
					}
				}
			}
		}
		// The count uses the same criteria map as the page query, and a null count is reported as
		// 0.
		Long total = deviceDBService.pageCount(serach);
		rs.setTotal(total == null ? 0 : total);

		return rs;
	}
}
