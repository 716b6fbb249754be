/*
 * Validates template and category data before it is saved. Each check either returns quietly or
 * throws a ServiceException that carries a localized message and its message key. Most checks look
 * up records through one of the injected database services and compare them with the caller's id
 * and an add-or-edit flag. The message text comes from MessageSource, using the request locale
 * from LocaleContextHolder. The name checks share one rule: no match passes, any match fails on
 * add, and on edit a match passes only when it is the record being edited.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.ConfigurationCategoryDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.service.template.TemplateCommonService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class TemplateCommonServiceImpl implements TemplateCommonService {

    private static final Logger log = LoggerFactory.getLogger(TemplateCommonServiceImpl.class);

    /**
     * Turns message keys such as common.name.repeat into text for the current locale, so the same
     * key gives different wording per request.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;

    @Autowired
    private ConfigurationCategoryDBService configCategoryDBService;

    /**
     * On add, any template that already has the input's monitor name fails the check. On edit, it
     * passes only when exactly one template has that name and that template is the input itself.
     */
    @Override
    public void checkMonitorNameExist(MonitorTemplate input, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        List<MonitorTemplate> list = monitorTemplateDBService.queryAllByMonitorName(input);
        if (Utils.isEmpty(list)) {
            return;
        }
        if (isAdd) {
            log.error("Data exists in db--{}--{}", Utils.getLineInfo(), input);
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        // Checking the size first means that two rows sharing the name fail even when one of them
        // is the record being edited.
        if (list.size() == 1 && list.get(0).getMonitorTemId().equals(input.getMonitorTemId())) {
            return;
        }
        log.error("Data exists in db--{}", Utils.getLineInfo());
        String message = messageSource.getMessage("common.name.repeat", null, locale);
        throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
    }

    /**
     * The lookup returns at most one template for the name. So on edit, the only question is
     * whether that template's config id matches configId.
     */
    @Override
    public void checkConfigTemplateName(String configName, String configId, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        ConfigurationTemplate configTemplate = configTemplateDBService.queryByConfigName(configName);
        if (null == configTemplate) {
            return;
        }
        if (isAdd) {
            log.error("Data exists in db, {}, {},{}", Utils.getLineInfo(), configName, configId);
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        if (!configTemplate.getConfigId().equals(configId)) {
            log.error("Data exists in db, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
    }

    /**
     * When categoryId is given, a category with that id must exist. After that, at least one
     * category must have categoryName. The two lookups are separate, so an id of one category and
     * the name of another still pass together, and a null categoryId skips only the id check.
     */
    @Override
    public void existConfigCategory(String categoryId, String categoryName) {
        System.out.println("--- In existConfigCategory ---");
        if (categoryId != null) {
            ConfigurationCategory configurationCategory = configCategoryDBService.queryConfigurationCategoryById(categoryId);
            if (configurationCategory == null) {
                log.error("ConfigCategory dose not exist. id:{}. {}", categoryId, Utils.getLineInfo());
                Locale locale = LocaleContextHolder.getLocale();
                String message = messageSource.getMessage("config.category.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "config.category.not.exist", null);
            }
        }
        // The name lookup takes a probe object that has only the name set, not a plain string.
        ConfigurationCategory configurationCategory = new ConfigurationCategory();
        configurationCategory.setConfigCategoryName(categoryName);
        List<ConfigurationCategory> configurationCategorys = configCategoryDBService.queryAllByConfigCategoryName(configurationCategory);
        if (Utils.isEmpty(configurationCategorys)) {
            log.error("ConfigCategory dose not exist. name:{}. {}", categoryName, Utils.getLineInfo());
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("config.category.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "config.category.not.exist", null);
        }
    }

    /**
     * Uses the same add-or-edit rule as the monitor check, applied to configuration category
     * names.
     */
    @Override
    public void checkConfigCategoryName(ConfigurationCategory input, boolean isAdd) {
        String categoryName = input.getConfigCategoryName();
        ConfigurationCategory configurationCategory = new ConfigurationCategory();
        configurationCategory.setConfigCategoryName(categoryName);
        List<ConfigurationCategory> configurationCategoryList = configCategoryDBService.queryAllByConfigCategoryName(configurationCategory);
        if (Utils.isEmpty(configurationCategoryList)) {
            return;
        }
        if (isAdd) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("print line num is ----{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        // The add case has already thrown above, so here this condition only needs the
        // single-match, same-id test.
        if (!isAdd && (configurationCategoryList.size() != 1 || !configurationCategoryList.get(0).getConfigCategoryId().equals(input.getConfigCategoryId()))) {
            Locale locale = LocaleContextHolder.getLocale();
            log.error("print line num is ----{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
    }

    /**
     * Gives every category without an id a new random UUID, then rejects blank names, then rejects
     * repeated names or ids in the list. It does not query the database, so it only catches
     * repeats inside this one request.
     */
    @Override
    public void checkDeviceCategoryRepeat(List<DeviceCategory> deviceCategorys) {
        Locale locale = LocaleContextHolder.getLocale();
        List<String> deviceCategoryNames = Lists.newArrayList();
        List<String> deviceCategoryIds = Lists.newArrayList();
        for (DeviceCategory deviceCategory : deviceCategorys) {
            if (deviceCategory.getDeviceCategoryId() != null) {
                deviceCategoryIds.add(deviceCategory.getDeviceCategoryId());
            } else {
                // The new id is written back into the caller's object, so it is still there after
                // this method returns. Elements processed before a later failure also keep their
                // new ids.
                deviceCategory.setDeviceCategoryId(UUID.randomUUID().toString());
                deviceCategoryIds.add(deviceCategory.getDeviceCategoryId());
            }
            if (!Utils.isEmpty(deviceCategory.getDeviceCategory())) {
                deviceCategoryNames.add(deviceCategory.getDeviceCategory());
            } else {
                // Throws on the first blank name, before the duplicate test runs, so the
                // INVALID_VALUE reason here is common.name.empty.
                log.error("Please the device category name. {}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }
        // A distinct count can never be larger than the list size, so this test passes only when
        // both counts equal the size, meaning no name and no id repeats. For example, the names A,
        // B, A give 2 distinct values against a size of 3, so the check fails. Random UUIDs make
        // it very unlikely that generated ids collide, so duplicate ids come from ids the caller
        // supplied.
        if (deviceCategoryNames.stream().distinct().count() >= deviceCategorys.size() && deviceCategoryIds.stream().distinct().count() >= deviceCategorys.size()) {
            return;
        }
        log.error("Data repeats, -{}", Utils.getLineInfo());
        String message = messageSource.getMessage("common.data.duplicated", null, locale);
        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
    }
}
