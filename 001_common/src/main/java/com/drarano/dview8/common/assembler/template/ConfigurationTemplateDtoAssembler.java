package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between configuration template entities and their DTOs. The config items are shared by
 * reference, but the built-in layout added by toDto goes to a copy of the list only.
 */
public class ConfigurationTemplateDtoAssembler extends DViewDtoAssembler<ConfigurationTemplateDTO, ConfigurationTemplate> {

    @Override
    public ConfigurationTemplateDTO toDto(ConfigurationTemplate configurationTemplate) {
        ConfigurationTemplateDTO dto = new ConfigurationTemplateDTO();
        dto.setConfigCategoryId(configurationTemplate.getConfigCategoryId());
        dto.setConfigCategory(configurationTemplate.getConfigCategory());
        dto.setConfigId(configurationTemplate.getConfigId());
        dto.setConfigName(configurationTemplate.getConfigName());
        dto.setDescription(configurationTemplate.getDescription());
        dto.setIsBuiltIn(configurationTemplate.getIsBuiltIn());
        dto.setQuickConfigured(configurationTemplate.getQuickConfigured());
        dto.setVendorId(configurationTemplate.getVendorId());
        dto.setVendorName(configurationTemplate.getVendorName());
        dto.setCliCommand(configurationTemplate.getCliCommand());
        dto.setConfigItems(configurationTemplate.getConfigItems());
        dto.setProfiles(configurationTemplate.getProfiles());
        dto.setMethod(configurationTemplate.getMethod());
        dto.setTraitProfile(configurationTemplate.getTraitProfile());
        dto.setProfileViews(configurationTemplate.getProfileViews());

        // A null version becomes 1 on the DTO. toModel copies the version back as given, so after
        // a round trip the entity holds 1 where it had null.
        if (configurationTemplate.getVersion() != null) {
            dto.setVersion(configurationTemplate.getVersion());
        } else {
            dto.setVersion(1);
        }
        dto.setCreateTime(configurationTemplate.getCreateTime());
        // Timestamps are epoch milliseconds and are only set when the matching time is non-null.
        if (configurationTemplate.getCreateTime() != null) {
            dto.setCreateTimeTimestamp(configurationTemplate.getCreateTime().getTime());
        }
        dto.setUpdateTime(configurationTemplate.getUpdateTime());
        if (configurationTemplate.getUpdateTime() != null) {
            dto.setUpdateTimeTimestamp(configurationTemplate.getUpdateTime().getTime());
        }
        // This runs last. The layout items go to a copy of the list, while the pid change is made
        // on the entity's own items.
        tranformBuiltTemplate(dto);
        return dto;
    }

    /**
     * Here null isBuiltIn counts as built-in; only an explicit FALSE skips the change. Every
     * existing item gets pid "1", then a row item and a col item, both with id "1", are appended
     * to a copy of the list, so the entity's own list is left without them.
     */
    private void tranformBuiltTemplate(ConfigurationTemplateDTO dto) {
        if (Boolean.FALSE.equals(dto.getIsBuiltIn())) {
            return;
        }
        // If there are no items, none are re-parented and no layout items are added.
        if (Utils.isEmpty(dto.getConfigItems())) {
            return;
        }
        List<ConfigItem> configItems = new ArrayList<>(dto.getConfigItems());
        for (ConfigItem configItem : configItems) {
            configItem.setPid("1");
        }
        ConfigItem rowItem = new ConfigItem();
        rowItem.setId("1");
        rowItem.setIndex("1");
        rowItem.setName("Row");
        rowItem.setComponentType("row");
        // The last call wins, so the row item keeps index "0", not the "1" set earlier.
        rowItem.setIndex("0");
        configItems.add(rowItem);
        ConfigItem colItem = new ConfigItem();
        colItem.setId("1");
        colItem.setPid("1");
        colItem.setIndex("0");
        colItem.setName("Col 1");
        colItem.setComponentType("col");
        colItem.setIndex("0");
        configItems.add(colItem);
        dto.setConfigItems(configItems);
    }

    /**
     * The timestamp fields are derived from the times and are not copied back to the entity.
     */
    @Override
    public ConfigurationTemplate toModel(ConfigurationTemplateDTO dto) {
        ConfigurationTemplate configurationTemplate = new ConfigurationTemplate();
        configurationTemplate.setConfigCategory(dto.getConfigCategory());
        configurationTemplate.setConfigCategoryId(dto.getConfigCategoryId());
        configurationTemplate.setConfigId(dto.getConfigId());
        configurationTemplate.setConfigName(dto.getConfigName());
        configurationTemplate.setDescription(dto.getDescription());
        configurationTemplate.setIsBuiltIn(dto.getIsBuiltIn());
        configurationTemplate.setQuickConfigured(dto.getQuickConfigured());
        configurationTemplate.setVendorId(dto.getVendorId());
        configurationTemplate.setVendorName(dto.getVendorName());
        configurationTemplate.setCliCommand(dto.getCliCommand());
        configurationTemplate.setConfigItems(dto.getConfigItems());
        configurationTemplate.setProfiles(dto.getProfiles());
        configurationTemplate.setMethod(dto.getMethod());
        configurationTemplate.setCreateTime(dto.getCreateTime());
        configurationTemplate.setUpdateTime(dto.getUpdateTime());
        configurationTemplate.setTraitProfile(dto.getTraitProfile());
        configurationTemplate.setVersion(dto.getVersion());
        configurationTemplate.setProfileViews(dto.getProfileViews());
        return configurationTemplate;
    }
}
