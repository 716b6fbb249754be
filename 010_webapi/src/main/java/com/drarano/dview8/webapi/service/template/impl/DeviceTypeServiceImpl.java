/*
 * Manages device types for the web API: write operations first check visitor access, then validate
 * input, resolve the owning category and stamp times before handing the record to
 * DeviceTypeDBService. add and modifyById resolve the category the same way: a category name that
 * matches a stored category overrides the supplied id, and any resulting id must point to an
 * existing category whose name is then written back. removeByIds refuses the whole deletion while
 * device templates still refer to any of the types. queryByPage attaches category names to a page
 * of types through one batched category lookup.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.DeviceTypeDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.DeviceTypeService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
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
public class DeviceTypeServiceImpl extends AbstractAuthorityService implements DeviceTypeService {

    private static final Logger log = LoggerFactory.getLogger(DeviceTypeServiceImpl.class);
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Override
    public DeviceType add(DeviceType deviceType) {
        // The access check runs before the null test, so even a null argument is subject to it.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (deviceType == null) {
            return null;
        }
        Locale locale = LocaleContextHolder.getLocale();
        String name = deviceType.getName();
        // Names must be unique across device types; any stored type with the same name rejects the
        // add with the localized "common.name.repeat" message.
        DeviceType dumpDeviceType = deviceTypeDBService.selectByName(name);
        if (dumpDeviceType != null) {
            log.error("Add device type failed, because the name is duplication");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        // A category name that matches a stored category replaces whatever id was supplied; an
        // unknown name leaves the supplied id untouched.
        String deviceCategory = deviceType.getDeviceCategory();
        if (!Utils.isEmpty(deviceCategory)) {
            DeviceCategory cate = deviceCategoryDBService.queryByName(deviceCategory);
            if (cate != null) {
                deviceType.setDeviceCategoryId(cate.getDeviceCategoryId());
            }
        }
        // Whenever an id is present, it must exist, and the stored category's name replaces the
        // supplied one so name and id agree. Example: name "Sensor" is unknown and id "c1" is
        // stored with the name "Meter", so the type is saved with "Meter". With no id at all, the
        // name is stored as given.
        if (!Utils.isEmpty(deviceType.getDeviceCategoryId())) {
            String deviceCategoryId = deviceType.getDeviceCategoryId();
            DeviceCategory category = deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
            if (category == null) {
                log.error("Add device type failed, because the deviceCategory dose not exist.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("device.category.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.category.not.exist", null);
            }
            deviceCategory = category.getDeviceCategory();
        }
        deviceType.setDeviceCategory(deviceCategory);
        // An id is generated only when none was supplied, so callers may choose their own ids.
        if (Utils.isEmpty(deviceType.getId())) {
            deviceType.setId(Utils.getUUID());
        }
        if (deviceType.getIsBuiltIn() == null) {
            deviceType.setIsBuiltIn(false);
        }
        // One Date instance feeds all four fields, so the create and update values are identical
        // on insert.
        Date now = new Date();
        deviceType.setCreateTime(now);
        deviceType.setCreateTimestamp(now.getTime());
        deviceType.setUpdateTime(now);
        deviceType.setUpdateTimestamp(now.getTime());
        return deviceTypeDBService.insert(deviceType);
    }

    @Override
    public List<DeviceType> adds(List<DeviceType> deviceTypes) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Null or empty input returns null rather than an empty list. The batch path skips the
        // name check, category resolution, id generation and timestamps that add applies, and
        // stores the list as given.
        if (Utils.isEmpty(deviceTypes)) {
            return null;
        }
        return deviceTypeDBService.batchInsert(deviceTypes);
    }

    @Override
    public DeviceType queryById(String id) {
        // An empty id returns null without touching the database.
        if (Utils.isEmpty(id)) {
            return null;
        }
        return deviceTypeDBService.selectById(id);
    }

    @Override
    public int removeByIds(List<String> ids) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(ids)) {
            return 0;
        }
        // Every id is checked before anything is deleted, and the first type that still has
        // templates aborts the whole call, so a partly deleted batch cannot occur here.
        for (String id : ids) {

            List<DeviceTemplate> deviceTemplateList = deviceTemplateDBService.queryByDeviceTypeId(id);
            if (!Utils.isEmpty(deviceTemplateList)) {
                // Builds the single message argument. For models A and B the loop yields "device
                // template A,B," and the trailing comma is cut off, giving "device template A,B";
                // a single model gives "device template A".
                String[] str = new String[1];
                String s = "device template ";
                if (deviceTemplateList.size() > 1) {

                    for (DeviceTemplate d : deviceTemplateList) {
                        s = s + (d.getModelName()) + ",";
                    }

                    str[0] = s.substring(0, s.length() - 1);

                } else {
                    str[0] = s + deviceTemplateList.get(0).getModelName();
                }

                log.error("operation  failed, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("template.delete.invalid", str, locale);
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
            }
        }

        // Returns the number reported by deleteByIds.
        return deviceTypeDBService.deleteByIds(ids);
    }

    @Override
    public DeviceType modifyById(DeviceType deviceType) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (deviceType == null) {
            return null;
        }
        String id = deviceType.getId();
        // When no stored type has this id, the input comes back unchanged and nothing is written,
        // which looks the same to a caller as a successful update.
        DeviceType dumpType = deviceTypeDBService.selectById(id);
        if (dumpType == null) {
            return deviceType;
        }
        String name = deviceType.getName();
        DeviceType dumpDeviceType = deviceTypeDBService.selectByName(name);
        // A duplicate name is accepted only if it belongs to the record being modified, so saving
        // a type under its own name passes.
        if (dumpDeviceType != null && !dumpDeviceType.getId().equals(deviceType.getId())) {
            log.error("Add device type failed, because the name is duplication");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        // Category resolution mirrors add: a matching name sets the id, and the id must exist,
        // supplying the stored category name.
        String deviceCategory = deviceType.getDeviceCategory();
        if (!Utils.isEmpty(deviceCategory)) {
            DeviceCategory cate = deviceCategoryDBService.queryByName(deviceCategory);
            if (cate != null) {
                deviceType.setDeviceCategoryId(cate.getDeviceCategoryId());
            }
        }
        if (!Utils.isEmpty(deviceType.getDeviceCategoryId())) {
            String deviceCategoryId = deviceType.getDeviceCategoryId();
            DeviceCategory category = deviceCategoryDBService.queryDeviceCategoryById(deviceCategoryId);
            if (category == null) {
                log.error("Add device type failed, because the deviceCategory dose not exist");
                String message = messageSource.getMessage("device.category.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.category.not.exist", null);
            }
            deviceCategory = category.getDeviceCategory();
        }
        deviceType.setDeviceCategory(deviceCategory);
        Date now = new Date();
        deviceType.setUpdateTime(now);
        deviceType.setUpdateTimestamp(now.getTime());
        // Creation fields are copied from the stored record, so client-supplied creation values
        // are ignored, while the update fields get the current time.
        deviceType.setCreateTime(dumpType.getCreateTime());
        deviceType.setCreateTimestamp(dumpType.getCreateTimestamp());
        return deviceTypeDBService.updateById(deviceType);
    }

    @Override
    public List<DeviceType> queryByIds(List<String> ids) {
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return deviceTypeDBService.selectByIds(ids);
    }

    @Override
    public DeviceType queryByName(String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        return deviceTypeDBService.selectByName(name);
    }

    @Override
    public List<DeviceTypeDTO> queryByPage(Integer pageNo, Integer pageSize, Map<String, String> sorts, DeviceType deviceType) {
        // Unlike the write methods, the read methods perform no access check. An empty page yields
        // an empty list, never null.
        List<DeviceTypeDTO> deviceTypes = new ArrayList<>();
        List<DeviceType> deviceTypeList = deviceTypeDBService.selectByPage(pageNo, pageSize, sorts, deviceType);
        DeviceTypeDTO dto = null;
        if (!Utils.isEmpty(deviceTypeList)) {
            // Collects distinct category ids with a list contains check (a null id can be among
            // them) so the categories are fetched in one query instead of one per type.
            List<String> deviceCategoryIds = Lists.newArrayList();
            for (DeviceType dt : deviceTypeList) {
                if (dt == null) {
                    continue;
                }
                String deviceCategoryId = dt.getDeviceCategoryId();
                if (!deviceCategoryIds.contains(deviceCategoryId)) {
                    deviceCategoryIds.add(deviceCategoryId);
                }
            }
            List<DeviceCategory> deviceCategories = deviceCategoryDBService.queryByIds(deviceCategoryIds);
            // A null result is swapped for an empty list so building the lookup map cannot fail.
            if (Utils.isEmpty(deviceCategories)) {
                deviceCategories = Lists.newArrayList();
            }
            Map<String, DeviceCategory> deviceCategoryId2DeviceCategory = Maps.newHashMap();
            for (DeviceCategory deviceCategory : deviceCategories) {
                deviceCategoryId2DeviceCategory.put(deviceCategory.getDeviceCategoryId(), deviceCategory);
            }
            for (DeviceType dt : deviceTypeList) {
                // Each type is converted by the assembler; null DTOs are dropped, and a type whose
                // category is not found keeps an unset category name.
                dto = AssemblerUtils.getDeviceTypeDtoAssembler().toDto(dt);
                if (dto == null) {
                    continue;
                }

                String deviceCategoryId = dto.getDeviceCategoryId();
                DeviceCategory cate = deviceCategoryId2DeviceCategory.get(deviceCategoryId);
                if (cate != null) {
                    dto.setDeviceCategoryName(cate.getDeviceCategory());
                }
                deviceTypes.add(dto);
            }
        }
        return deviceTypes;
    }

    @Override
    public long count(DeviceType deviceType) {
        // The remaining queries pass their arguments straight to the database service without
        // validation; queryByCategorys forwards the list even when it is null or empty.
        return deviceTypeDBService.count(deviceType);
    }

    @Override
    public List<DeviceType> queryAll() {
        return deviceTypeDBService.selectAll();
    }

    @Override
    public List<DeviceType> queryAllOrderByName(boolean isAsc) {
        return deviceTypeDBService.queryAllOrderByName(isAsc);
    }

    @Override
    public List<DeviceType> queryByCategorys(List<String> categoryIds) {
        return deviceTypeDBService.queryByDeviceCategoryIds(categoryIds);
    }
}
