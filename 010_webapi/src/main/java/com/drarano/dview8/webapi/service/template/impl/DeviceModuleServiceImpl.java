/*
 * Provides create, update, delete, count and paged listing of device modules, with add, delete and
 * modify gated by the visitor access check. Add rejects a name already present and stamps a new
 * UUID with creation and update times, both as Date and as epoch milliseconds. Modify keeps the
 * stored creation values and refreshes only the update values. Paged listing converts modules to
 * DTOs, then fills each DTO's device type name from one batch lookup of device types by id.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.DeviceModelDto;
import com.drarano.dview8.common.model.template.DeviceModule;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceModuleDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.DeviceModuleService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DeviceModuleServiceImpl extends AbstractAuthorityService implements DeviceModuleService {

    private static final Logger log = LoggerFactory.getLogger(DeviceModuleServiceImpl.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceModuleDBService deviceModuleDBService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public DeviceModule add(DeviceModule deviceModule) {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        if (deviceModule == null) {
            return null;
        }
        Locale locale = LocaleContextHolder.getLocale();
        String name = deviceModule.getName();
        DeviceModule dumpDeviceModule = deviceModuleDBService.selectByName(name);
        if (dumpDeviceModule != null) {
            log.error("Add device module failed, because the name is duplicated.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);

            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        deviceModule.setId(Utils.getUUID());
        // One Date instance feeds all four time fields, so the creation and update values are
        // identical on a new module.
        Date now = new Date();
        deviceModule.setCreateTime(now);
        deviceModule.setCreateTimestamp(now.getTime());
        deviceModule.setUpdateTime(now);
        deviceModule.setUpdateTimestamp(now.getTime());
        return deviceModuleDBService.insert(deviceModule);
    }

    @Override
    public int removeByIds(List<String> ids) {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        if (Utils.isEmpty(ids)) {
            return 0;
        }
        return deviceModuleDBService.deleteByIds(ids);
    }

    @Override
    public DeviceModule modifyById(DeviceModule deviceModule) {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        if ((deviceModule == null) || (Utils.isEmpty(deviceModule.getId()))) {
            return null;
        }
        DeviceModule dumpDeviceModule = deviceModuleDBService.selectById(deviceModule.getId());
        if (dumpDeviceModule == null) {
            return null;
        }
        // modify the updateTime
        Date now = new Date();
        deviceModule.setUpdateTime(now);
        deviceModule.setUpdateTimestamp(now.getTime());
        // modify the createTime
        deviceModule.setCreateTime(dumpDeviceModule.getCreateTime());
        deviceModule.setCreateTimestamp(dumpDeviceModule.getCreateTimestamp());

        // The stored creation time and timestamp overwrite whatever the caller sent, so only the
        // database copy of these values survives an update.
        return deviceModuleDBService.updateById(deviceModule);
    }

    @Override
    public List<DeviceModelDto> queryByPage(Integer pageNo, Integer pageSize, Map<String, String> sorts, DeviceModule deviceModule) {
        List<DeviceModelDto> outList = new ArrayList<>();
        List<DeviceModule> deviceModuleList = deviceModuleDBService.selectByPage(pageNo, pageSize, sorts, deviceModule);
        ///deviceTypeName 取deviceTypeId
        List<String> deviceTypeIds = new ArrayList<>();
        if (!Utils.isEmpty(deviceModuleList)) {
            for (DeviceModule dm : deviceModuleList) {
                deviceTypeIds.add(dm.getDeviceTypeId());
                outList.add(AssemblerUtils.getDeviceModelDtoAssembler().toDto(dm));
            }
        }
        if (!Utils.isEmpty(deviceTypeIds)) {
            List<DeviceType> devicetypeList = deviceTypeDBService.selectByIds(deviceTypeIds);
            Map<String, String> map = new HashMap<>();
            if (!Utils.isEmpty(devicetypeList)) {
                for (DeviceType deviceType : devicetypeList) {
                    // Maps type id to name. If two types share an id, the later one in the list
                    // wins.
                    map.put(deviceType.getId(), deviceType.getName());
                }
            }
            //add deviceTypeName for outlist
            if (map != null) {
                for (DeviceModelDto out : outList) {
                    out.setDeviceTypeName(map.get(out.getDeviceTypeId()));
                }
            }
        }
        return outList;
    }


    @Override
    public long count(DeviceModule deviceModule) {
        return deviceModuleDBService.count(deviceModule);
    }

    @Override
    public List<DeviceModule> queryAll() {
        return deviceModuleDBService.queryAll();
    }
}
