/*
 * Manages device categories for the web API: batch create and update, batch delete, lookup by id
 * or name, and full or paged listing, with most results wrapped by Utils.success. Each write first
 * runs the visitor access check with the current user id and the configured access mode. It then
 * validates the whole batch before the single batch write, so an invalid element stops the call
 * before anything is stored. Creation fills missing ids and stamps both timestamps, while update
 * keeps the stored creation time. Rule breaks are raised as ServiceException carrying a localized
 * MessageSource text and its message key.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.DeviceCategoryDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceCategorys;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.DeviceCategoryService;
import com.drarano.dview8.webapi.service.template.TemplateCommonService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;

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
public class DeviceCategoryServiceImpl extends AbstractAuthorityService implements DeviceCategoryService {

    private static final Logger log = LoggerFactory.getLogger(DeviceCategoryServiceImpl.class);

    @Autowired
    private TemplateCommonService templateCommonService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DeviceTypeDBService deviceTypeDBService;

    /**
     * Supplies the access mode that Utils.checkVisitorCanAccess weighs against the current user id
     * at the start of add, update and remove.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;


    @Override
    public Result<DeviceCategorys> addDeviceCategorys(List<DeviceCategory> inputs) throws Exception {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        List<DeviceCategoryDTO> deviceCategoryDTOS = Lists.newArrayList();

        // Checks for repeats within the submitted batch itself, before any per-element database
        // lookup.
        templateCommonService.checkDeviceCategoryRepeat(inputs);

        // Mutates each input by filling its id and timestamps, and appends one DTO per input to
        // deviceCategoryDTOS, so the response carries the generated ids.
        checkAddDeviceCategoryAttrs(inputs, deviceCategoryDTOS);
        // Runs only after every element has passed validation; any exception above skips this
        // write entirely.
        deviceCategoryDBService.createDeviceCategorys(inputs);

        DeviceCategorys deviceCategorys = new DeviceCategorys();
        deviceCategorys.setDeviceCategories(deviceCategoryDTOS);

        return Utils.success(deviceCategorys);
    }

    /**
     * Validates and prepares each category for creation in input order, stopping at the first
     * failing element. A caller-supplied id must not already exist in the database. Ids are
     * generated only after the name check, so that check still sees a new category without an id.
     */
    private void checkAddDeviceCategoryAttrs(List<DeviceCategory> inputs, List<DeviceCategoryDTO> deviceCategoryDTOS) throws Exception {
        DeviceCategory deviceCategory;
        DeviceCategoryDTO deviceCategoryDTO;
        Locale locale = LocaleContextHolder.getLocale();
        for (DeviceCategory input : inputs) {
            if (input.getDeviceCategoryId() != null) {
                deviceCategory = deviceCategoryDBService.queryDeviceCategoryById(input.getDeviceCategoryId());
                if (deviceCategory != null) {
                    log.error("Data existed in db ---{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                }
            }
            checkDeviceCategoryName(input);
            if (input.getDeviceCategoryId() == null) {
                // Only inputs without an id get a fresh UUID; a supplied id is kept as is once it
                // is known to be unused.
                input.setDeviceCategoryId(Utils.getUUID());
            }
            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());

            // Converted after the id and timestamps are set so the DTO reflects the values that
            // will be stored.
            deviceCategoryDTO = AssemblerUtils.getDeviceCategoryDtoAssembler().toDto(input);
            deviceCategoryDTOS.add(deviceCategoryDTO);
        }
    }

    /**
     * Looks up stored categories with the same name through a probe object that carries only the
     * name. No match means the name is free. A match raises data-exists when the input has no id
     * yet, and name-repeat otherwise.
     */
    private void checkDeviceCategoryName(DeviceCategory input) {
        Locale locale = LocaleContextHolder.getLocale();
        DeviceCategory deviceCategory = new DeviceCategory();
        deviceCategory.setDeviceCategory(input.getDeviceCategory());
        // An empty or null result is treated the same and lets the input through.
        List<DeviceCategory> deviceCategoryList = deviceCategoryDBService.queryAllByDeviceCategory(deviceCategory);
        if (Utils.isEmpty(deviceCategoryList)) {
            return;
        }
        if (Utils.isEmpty(input.getDeviceCategoryId())) {
            String message = messageSource.getMessage("common.data.exists", null, locale);

            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
        }
        if (!Utils.isEmpty(deviceCategoryList)) {
            log.error("Category name is repeat");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.repeat", null);
        }
        //查出来的全量数据
        for (DeviceCategory deviceCate : deviceCategoryList) {
            if (input.getDeviceCategoryId().equals(deviceCate.getDeviceCategoryId())) {
                continue;
            }
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

    }

    //status为add时是新增，为update时是更新
    private void checkDeviceCategoryAttrs(DeviceCategory input, String status) throws Exception {
        // Validates one category and sets its timestamps according to status. The name and id must
        // be non-empty. For ADD the id must be unused and both times are set to now. For UPDATE
        // the record must exist, its stored creation time is copied over and only the update time
        // is refreshed. Status matching is exact and case-sensitive, so any other value skips both
        // branches and leaves the timestamps untouched before the name check.
        DeviceCategory deviceCategory;
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error("Device category is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        if (Utils.isEmpty(input.getDeviceCategory())) {
            log.error("Device category name is empty, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }

        if (Utils.isEmpty(input.getDeviceCategoryId())) {
            log.error("Device category id is empty, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);

            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        // Fetched once and reused by both the ADD and UPDATE branches.
        deviceCategory = deviceCategoryDBService.queryDeviceCategoryById(input.getDeviceCategoryId());

        if ("ADD".equals(status)) {
            if (deviceCategory != null) {
                log.error("Data existed in db ---{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);

                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }

            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());
        }
        if ("UPDATE".equals(status)) {
            if (deviceCategory == null) {
                log.error("Data not exists in db.--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }

            input.setCreateTime(deviceCategory.getCreateTime());
            input.setUpdateTime(new Date());
        }
        checkElementAttr(input, status);
    }

    /**
     * Queries with the full category object, id included, as the probe. Under ADD any result is a
     * name conflict. Under UPDATE the check passes only when the first returned row has the
     * input's own id: updating id x returns a row with id x and passes, while a first row with id
     * y fails with name-repeat.
     */
    private void checkElementAttr(DeviceCategory deviceCategory, String status) {
        Locale locale = LocaleContextHolder.getLocale();
        List<DeviceCategory> deviceCategoryList = deviceCategoryDBService.queryAllByDeviceCategory(deviceCategory);
        if (Utils.isEmpty(deviceCategoryList)) {
            return;
        }
        if ("ADD".equals(status)) {
            String message = messageSource.getMessage("common.name.repeat", null, locale);

            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        if (!Utils.isEmpty(deviceCategoryList)) {
            if (!deviceCategory.getDeviceCategoryId().equals(deviceCategoryList.get(0).getDeviceCategoryId())) {
                log.error("Category name is repeat,{}",Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.repeat", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
            }
        }
    }

    /**
     * Validates every element in UPDATE mode and collects its DTO before calling
     * modifyDeviceCategorys once for the whole list. The first invalid element throws and nothing
     * is modified.
     */
    @Override
    public Result<DeviceCategorys> updateDeviceCategorys(List<DeviceCategory> inputs) throws Exception {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        List<DeviceCategoryDTO> deviceCategoryDTOS = Lists.newArrayList();

        templateCommonService.checkDeviceCategoryRepeat(inputs);

        for (DeviceCategory input : inputs) {
            checkDeviceCategoryAttrs(input, "UPDATE");

            DeviceCategoryDTO deviceCategoryDTO = AssemblerUtils.deviceCategoryDtoAssembler.toDto(input);
            deviceCategoryDTOS.add(deviceCategoryDTO);
        }

        deviceCategoryDBService.modifyDeviceCategorys(inputs);

        DeviceCategorys deviceCategorys = new DeviceCategorys();
        deviceCategorys.setDeviceCategories(deviceCategoryDTOS);

        return Utils.success(deviceCategorys);
    }

    @Override
    public Result<Void> removeDeviceCategory(List<String> ids) {
        Utils.checkVisitorCanAccess(super.getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(ids)) {
            log.error("Please input the device category  id,{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        List<String> dataMissIds = Lists.newArrayList();
        for (String id : ids) {
            DeviceCategory deviceCategory = deviceCategoryDBService.queryDeviceCategoryById(id);
            if (deviceCategory == null) {
                dataMissIds.add(id);
                continue;
            }

            List<DeviceType> deviceTypeList = deviceTypeDBService.queryByDeviceCategoryId(deviceCategory.getDeviceCategoryId());
            if (!Utils.isEmpty(deviceTypeList)) {
                // The message argument names the blocking types. Two types named A and B give
                // "device type A,B" once the trailing comma is trimmed; a single type named A
                // gives "device type A".
                String[] messageArgs = new String[1];
                String typeNames = "device type ";
                if (deviceTypeList.size() > 1) {
                    for (DeviceType deviceType : deviceTypeList) {
                        typeNames = typeNames + deviceType.getName() + ",";
                    }
                    messageArgs[0] = typeNames.substring(0, typeNames.length() - 1);
                } else {
                    messageArgs[0] = typeNames + deviceTypeList.get(0).getName();
                }

                log.error("Operation failed, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("template.delete.invalid", messageArgs, locale);

                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(messageArgs));
            }
        }

        // Removes the missing ids from the caller's own list, so the list the caller passed in is
        // changed.
        ids.removeAll(dataMissIds);
        // Reached only when no found category is referenced. If every id was missing, an empty
        // list is passed.
        deviceCategoryDBService.removeDeviceCategorys(ids);
        return Utils.success(null);
    }

    @Override
    public Result<DeviceCategoryDTO>showDeviceCategory(String id) {
        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(id)) {
            log.error("Please input the device category  id,{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        DeviceCategory deviceCategory = deviceCategoryDBService.queryDeviceCategoryById(id);
        if (deviceCategory == null) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);

            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        DeviceCategoryDTO deviceCategoryDTO = AssemblerUtils.getDeviceCategoryDtoAssembler().toDto(deviceCategory);

        return Utils.success(deviceCategoryDTO);
    }

    @Override
    public Result<DeviceCategorys> listDeviceCategorys() {
        List<DeviceCategory> deviceCategoryList = deviceCategoryDBService.queryAll();

        if (Utils.isEmpty(deviceCategoryList)) {
            deviceCategoryList = Lists.newArrayList();
        }

        List<DeviceCategoryDTO> deviceCategoryDTOS = Lists.newArrayList();
        for (DeviceCategory deviceCategory : deviceCategoryList) {
            DeviceCategoryDTO deviceCategoryDTO = AssemblerUtils.getDeviceCategoryDtoAssembler().toDto(deviceCategory);

            deviceCategoryDTOS.add(deviceCategoryDTO);
        }

        DeviceCategorys deviceCategorys = new DeviceCategorys();
        deviceCategorys.setDeviceCategories(deviceCategoryDTOS);

        return Utils.success(deviceCategorys);
    }


    @Override
    public Result<Map<String, Object>> listDeviceCategorysByPage(PageUtils<DeviceCategory> pageUtils) {
        List<DeviceCategory> deviceCategoryList = deviceCategoryDBService.queryDeviceCategorys(pageUtils.getEntity(),
                pageUtils.getPageSize(), pageUtils.getPageNo(), pageUtils.getSorts());
        Long total = deviceCategoryDBService.queryCount(pageUtils.getEntity());
        if (Utils.isEmpty(deviceCategoryList)) {
            deviceCategoryList = Lists.newArrayList();
        }
        Map<String, Object> objectMap = new HashMap<>();
        if(total == null) {
            total = 0L;
        }
        List<DeviceCategoryDTO> deviceCategoryDTOS = Lists.newArrayList();
        for (DeviceCategory deviceCate : deviceCategoryList) {
            DeviceCategoryDTO categoryDTO = AssemblerUtils.getDeviceCategoryDtoAssembler().toDto(deviceCate);
            deviceCategoryDTOS.add(categoryDTO);
        }

        objectMap.put("deviceCategorys", deviceCategoryDTOS);
        objectMap.put("total", total);

        return Utils.success(objectMap);
    }

    @Override
    public DeviceCategory queryByName(String name) {
        return deviceCategoryDBService.queryByName(name);
    }
}
