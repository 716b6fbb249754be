/*
 * Serves device group management for the web API: listing groups, creating them, renaming and
 * adding devices, deleting them, paging through a group's devices and detaching devices. Each
 * group is bound to one scope given by its level ("organization", "site" or "network") and its
 * levelId. Visibility follows the caller's role level from the inherited authority service: 2 or
 * below sees organization groups of its own org, 3 or below sees site groups in its site list, and
 * 4 or below sees network groups in its readable network list. Writes first pass the visitor check
 * against the configured access mode, and storage goes through the group and device database
 * services.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.DeviceGroup;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.monitor.DeviceGroupInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.BaseDeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceGroupOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceInfoByGroupDto;
import com.drarano.dview8.webapi.service.monitor.DeviceGroupService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DeviceGroupServiceImpl extends AbstractAuthorityService implements DeviceGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeviceGroupServiceImpl.class);
    @Autowired
    private DeviceGroupDBService deviceGroupDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private DevicePersistence devicePersistence;

    /**
     * Returns every group the caller may see, with full details including device ids. No paging is
     * applied, and total is the count after filtering, not the number of stored groups.
     */
    @Override
    public PageOutDto<DeviceGroupOutDto> queryDeviceGroup() throws Exception {

        PageOutDto<DeviceGroupOutDto> rs = new PageOutDto<DeviceGroupOutDto>();
        List<DeviceGroupOutDto> deviceGroupOutDtos = new ArrayList<DeviceGroupOutDto>();
        // The caller's role level and scope lists are read once up front and reused for every
        // group in the loop.
        Integer roleLevel = getRoleLevel();
        String orgId = getOrgId();
        List<String> siteIds = getUserOrgSiteAuthority();
        List<String> networkIds = getUserReadAuthority();

        // All four arguments are null, so every stored group is loaded with all its fields and the
        // filtering happens in memory below.
        List<DeviceGroup> dGroups = deviceGroupDBService.queryDeviceGroups(null, null, null, null);
        // With no groups the result is returned without its list or total being set.
        if (Utils.isEmpty(dGroups)) {
            return rs;
        }
        for (DeviceGroup deviceGroup : dGroups) {

            DeviceGroupOutDto deviceGroupOutDto = new DeviceGroupOutDto();
            deviceGroupOutDto.setId(deviceGroup.getId());
            deviceGroupOutDto.setCreateDateTime(deviceGroup.getCreateTime());
            deviceGroupOutDto.setDescription(deviceGroup.getDescription());
            deviceGroupOutDto.setName(deviceGroup.getName());
            deviceGroupOutDto.setUpdateTime(deviceGroup.getUpdateTime());
            deviceGroupOutDto.setDeviceIds(deviceGroup.getDeviceIds());
            deviceGroupOutDto.setLevel(deviceGroup.getLevel());
            deviceGroupOutDto.setLevelId(deviceGroup.getLevelId());

            // The three checks match different level values, so a group is added at most once. A
            // group whose level is none of the three, or whose scope the caller lacks, is dropped.
            // Example: role level 3 sees a site group listed in siteIds and a network group listed
            // in networkIds, but not an organization group, even of its own org.
            if (roleLevel <= 2
                    && deviceGroup.getLevel().equalsIgnoreCase("organization")
                    && orgId.equalsIgnoreCase(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

            if (roleLevel <= 3
                    && deviceGroup.getLevel().equalsIgnoreCase("site")
                    && siteIds.contains(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

            if (roleLevel <= 4
                    && deviceGroup.getLevel().equalsIgnoreCase("network")
                    && networkIds.contains(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

        }

        rs.setList(deviceGroupOutDtos);
        rs.setTotal(deviceGroupOutDtos.size());

        return rs;
    }

    /**
     * Renames a group, replaces its description and adds devices to it, while level and levelId
     * stay as stored. Missing input, a blank id, an unknown group or a group outside the caller's
     * scope all end silently without an error.
     */
    @Override
    public void modifyDeviceGroup(DeviceGroupInDto input) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (input == null || Utils.isEmpty(input.getId())) {
            return;
        }

        DeviceGroup deviceGroup = deviceGroupDBService.queryDeviceGroupById(input.getId());
        if (deviceGroup == null || !canAccessGroup(deviceGroup)) {
            return;
        }

        // The duplicate-name check runs only when the name changes, so saving a group under its
        // own name is allowed. A clash with another group raises DATA_EXISTS with the localized
        // common.name.repeat message.
        if (!deviceGroup.getName().equals(input.getName())
                && deviceGroupDBService.findDeviceGroup(input.getName()) != null) {
            log.error("modifyDeviceGroup name repeat, -{}", Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat",
                    null);
        }

        // 没有设备id则新增设备id
        if (null == deviceGroup.getDeviceIds()) {
            deviceGroup.setDeviceIds(new ArrayList<>());
        }

        // The stored id list is edited in place and then written back as the group's full
        // membership.
        List<String> deviceIds = deviceGroup.getDeviceIds();
        // 去除传过来的重复id
        if (!Utils.isEmpty(deviceIds)) {
            // Example: stored [a, b, c] and input [b, d] give [a, c] here and [a, c, b, d] after
            // the addAll, so ids already present are moved to the end rather than doubled.
            deviceIds.removeAll(input.getDeviceIds());
        }
        deviceIds.addAll(input.getDeviceIds());
        deviceGroupDBService.updateDeviceGroup(input.getId(), input.getName(), input.getDescription(), deviceIds);
    }

    /**
     * Creates a group bound to the given level and levelId, owned by the logged-in user when a
     * principal is present, and with no device ids set here. Name, level and levelId must be
     * non-null, otherwise INVALID_VALUE with common.param.empty is thrown; the description may be
     * null.
     */
    @Override
    public void createDeviceGroup(DeviceGroupInDto input) throws Exception {

        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (input == null || input.getName() == null || input.getLevel() == null || input.getLevelId() == null) {
            log.error("createDeviceGroup input is null, -{}", Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty",
                    null);
        }

        // A group already found under the same name blocks creation with DATA_EXISTS, the same
        // check modifyDeviceGroup applies on rename.
        if (deviceGroupDBService.findDeviceGroup(input.getName()) != null) {
            log.error("createDeviceGroup name repeat, -{}", Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat",
                    null);
        }
        DeviceGroup deviceGroup = new DeviceGroup();

        // The Shiro principal is cast to LoginUser, and when it is null the group is stored
        // without a user id.
        LoginUser userObject = (LoginUser) SecurityUtils.getSubject().getPrincipal();
        if (userObject != null) {
            deviceGroup.setUserId(userObject.getUserId());
        }

        deviceGroup.setName(input.getName());
        deviceGroup.setDescription(input.getDescription());
        deviceGroup.setLevel(input.getLevel());
        deviceGroup.setLevelId(input.getLevelId());
        deviceGroupDBService.createDeviceGroup(deviceGroup);

    }

    /**
     * Deletes a group by id after the same scope check modifyDeviceGroup uses. A blank id, an
     * unknown group or one outside the caller's scope is ignored without an error.
     */
    @Override
    public void removeDeviceGroup(String input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (Utils.isEmpty(input)) {
            return;
        }
        DeviceGroup deviceGroup = deviceGroupDBService.queryDeviceGroupById(input);
        if (deviceGroup == null || !canAccessGroup(deviceGroup)) {
            return;
        }
        deviceGroupDBService.removeDeviceGroupById(input);

    }

    /**
     * Decides whether the caller may change a group, using the same role-level and scope rules as
     * the listing filters. Organization needs role level 2 or below and a matching org id, site
     * needs 3 or below and the site in the caller's site list, and network needs 4 or below and
     * the network in the readable list. Level is compared case-insensitively, any other level
     * including null gives false, and only the list for the group's own level is fetched.
     */
    private boolean canAccessGroup(DeviceGroup deviceGroup) throws Exception {
        Integer roleLevel = getRoleLevel();
        String level = deviceGroup.getLevel();
        String levelId = deviceGroup.getLevelId();
        if ("organization".equalsIgnoreCase(level)) {
            return roleLevel <= 2 && getOrgId().equalsIgnoreCase(levelId);
        }
        if ("site".equalsIgnoreCase(level)) {
            return roleLevel <= 3 && getUserOrgSiteAuthority().contains(levelId);
        }
        if ("network".equalsIgnoreCase(level)) {
            return roleLevel <= 4 && getUserReadAuthority().contains(levelId);
        }
        return false;
    }

    /**
     * Pages through the devices of one group, narrowed by whichever optional fields are set on the
     * request entity. The entity's id is the group id and is required, otherwise INVALID_VALUE is
     * thrown.
     */
    @Override
    public PageOutDto<DeviceInfoByGroupDto> queryGroupDevice(PagesInDto<DeviceInfoByGroupDto> input) throws Exception {
        PageOutDto<DeviceInfoByGroupDto> rs = new PageOutDto<>();
        if (input == null || input.getEntity() == null || Utils.isEmpty(input.getEntity().getId())) {
            log.error("queryGroupDevice input is null, -{}", Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty",
                    null);
        }

        DeviceInfoByGroupDto dto = input.getEntity();
        String groupId = dto.getId();

        DeviceGroup deviceGroup = deviceGroupDBService.queryDeviceGroupById(groupId);
        // A missing group, or one with no devices, yields an empty result rather than an error.
        if (deviceGroup == null || Utils.isEmpty(deviceGroup.getDeviceIds())) {
            return rs;
        }
        List<String> deviceIds = deviceGroup.getDeviceIds();
        // keep only the group's devices that lie in networks the user may read
        List<String> networkIds = getUserReadAuthority();
        deviceIds = Utils.getListSameItem(deviceDBService.queryByNetworkIdsAndRunType(networkIds,
                "1"), deviceIds);
        // When no group device lies in a readable network, the search is skipped and an empty
        // result is returned.
        if (Utils.isEmpty(deviceIds)) {
            return rs;
        }

        // Only non-empty filters go into the map, so an absent field does not narrow the search.
        // The same map feeds both the page query and the count query, which keeps total consistent
        // with the filters.
        Map<String, Object> serachMap = new HashMap<String, Object>();
        serachMap.put("devicesIds", deviceIds);
        if (!Utils.isEmpty(dto.getDeviceType())) {
            serachMap.put("deviceType", dto.getDeviceType());
        }
        if (!Utils.isEmpty(dto.getIpAddr())) {
            serachMap.put("ipAddr", dto.getIpAddr());
        }
        if (!Utils.isEmpty(dto.getMacAddr())) {
            serachMap.put("macAddr", dto.getMacAddr());
        }
        if (!Utils.isEmpty(dto.getModuleType())) {
            serachMap.put("moduleType", dto.getModuleType());
        }
        if (!Utils.isEmpty(dto.getNetworkName())) {
            serachMap.put("networkName", dto.getNetworkName());
        }
        if (!Utils.isEmpty(dto.getStatus())) {
            serachMap.put("status", dto.getStatus());
        }
        if (!Utils.isEmpty(dto.getSysName())) {
            serachMap.put("sysName", dto.getSysName());
        }

        if (!Utils.isEmpty(dto.getSiteName())) {
            serachMap.put("siteName", dto.getSiteName());
        }

        // Paging defaults to page 1 with 10 rows when the request leaves either value null.
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        if (pageNo == null) {
            pageNo = 1;
        }

        if (pageSize == null) {
            pageSize = 10;
        }

        @SuppressWarnings("unchecked")
        LinkedMap<String, String> sorts = input.getSorts();
        // Without requested sorts, the most recently updated devices come first.
        if (Utils.isEmpty(sorts)) {
            sorts = new LinkedMap<>();
            sorts.put("updateTime",
                    "DESC");
        }
        List<Device> devices = devicePersistence.selectDevicesByMap(pageNo, pageSize, sorts, serachMap);
        List<DeviceInfoByGroupDto> deviceInfoOutDtos = new ArrayList<DeviceInfoByGroupDto>();
        for (Device device : devices) {
            // Null entries from the query are skipped, so the list can be shorter than the page
            // size.
            if (device == null) {
                continue;
            }
            DeviceInfoByGroupDto deviceInfoOutDto = new DeviceInfoByGroupDto();

            deviceInfoOutDto.setId(device.getId());
            deviceInfoOutDto.setIpAddr(device.getIpAddr());
            deviceInfoOutDto.setMacAddr(device.getMacAddr());
            deviceInfoOutDto.setModuleType(device.getModuleType());
            deviceInfoOutDto.setNetworkName(device.getNetworkName());
            deviceInfoOutDto.setDeviceType(device.getDeviceType());
            deviceInfoOutDto.setSiteName(device.getSiteName());

            // A device with no status is shown as NA; otherwise the enum maps the stored status to
            // its display string.
            deviceInfoOutDto.setStatus(device.getStatus() == null ? "NA"
                    : DeviceStatusEnum.getValueString(device.getStatus()));
            deviceInfoOutDto.setSysName(device.getSysName());
            deviceInfoOutDtos.add(deviceInfoOutDto);
        }

        rs.setList(deviceInfoOutDtos);
        // Total counts every matching device across all pages, while the list holds only the
        // current page. For example, 23 matches with page size 10 give a total of 23 and 10 rows
        // on page 1.
        rs.setTotal(deviceDBService.countDevicesByMap(serachMap));

        return rs;
    }

    /**
     * Detaches the given devices from a group through the database service. A null input or group
     * id throws INVALID_VALUE, and the device id list is passed on as is.
     */
    @Override
    public void removeDevice(DeviceGroupInDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (input == null || input.getId() == null) {
            log.error("removeDevice input is null, -{}", Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty",
                    null);
        }

        deviceGroupDBService.removeDevice(input.getId(), input.getDeviceIds());

    }

    /**
     * Lighter form of queryDeviceGroup that returns only the id and name of each visible group.
     */
    @Override
    public PageOutDto<BaseDeviceGroupOutDto> queryBaseDeviceGroups() throws Exception {

        PageOutDto<BaseDeviceGroupOutDto> rs = new PageOutDto<BaseDeviceGroupOutDto>();
        List<BaseDeviceGroupOutDto> deviceGroupOutDtos = new ArrayList<BaseDeviceGroupOutDto>();

        // Only these four fields are loaded: id and name for the output, and level and levelId for
        // the scope filter below, so dropping either of the last two would break the filter.
        List<String> fileds = new ArrayList<>();
        fileds.add("id");
        fileds.add("name");
        fileds.add("level");
        fileds.add("levelId");

        List<DeviceGroup> dGroups = deviceGroupDBService.queryDeviceGroups(null, null, null,
                fileds);
        if (Utils.isEmpty(dGroups)) {
            return rs;
        }

        // Authority is read only after groups are found, which spares those lookups when none
        // exist.
        Integer roleLevel = getRoleLevel();
        String orgId = getOrgId();
        List<String> siteIds = getUserOrgSiteAuthority();
        List<String> networkIds = getUserReadAuthority();

        for (DeviceGroup deviceGroup : dGroups) {

            BaseDeviceGroupOutDto deviceGroupOutDto = new BaseDeviceGroupOutDto();
            deviceGroupOutDto.setId(deviceGroup.getId());
            deviceGroupOutDto.setName(deviceGroup.getName());

            // These are the same scope rules as in queryDeviceGroup, so keep the two in step when
            // changing either.
            if (roleLevel <= 2
                    && deviceGroup.getLevel().equalsIgnoreCase("organization")
                    && orgId.equalsIgnoreCase(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

            if (roleLevel <= 3
                    && deviceGroup.getLevel().equalsIgnoreCase("site")
                    && siteIds.contains(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

            if (roleLevel <= 4
                    && deviceGroup.getLevel().equalsIgnoreCase("network")
                    && networkIds.contains(deviceGroup.getLevelId())) {
                deviceGroupOutDtos.add(deviceGroupOutDto);
            }

        }

        rs.setList(deviceGroupOutDtos);
        rs.setTotal(deviceGroupOutDtos.size());

        return rs;

    }

}
