package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between configuration category entities and their DTOs. The DTO returned by toDto
 * shares the entity's config items, except that a built-in category's DTO holds its own copy of
 * the item list.
 */
public class ConfigurationCategoryDtoAssembler
        extends DViewDtoAssembler<ConfigurationCategoryDTO, ConfigurationCategory> {

    @Override
    public ConfigurationCategoryDTO toDto(ConfigurationCategory configurationCategory) {
        ConfigurationCategoryDTO dto = new ConfigurationCategoryDTO();
        dto.setConfigCategoryId(configurationCategory.getConfigCategoryId());
        dto.setConfigCategoryName(configurationCategory.getConfigCategoryName());
        dto.setCreateTime(configurationCategory.getCreateTime());
        dto.setQuickConfigured(configurationCategory.getQuickConfigured());
        dto.setIsBuiltIn(configurationCategory.getIsBuiltIn());
        dto.setIsModifiable(configurationCategory.getIsModifiable());
        // The epoch-millisecond timestamp is set only when the time exists; a null time leaves the
        // timestamp field unset.
        if (configurationCategory.getCreateTime() != null) {
            dto.setCreateTimeTimestamp(configurationCategory.getCreateTime().getTime());
        }
        dto.setDescription(configurationCategory.getDescription());
        dto.setUpdateTime(configurationCategory.getUpdateTime());
        if (configurationCategory.getUpdateTime() != null) {
            dto.setUpdateTimeTimestamp(configurationCategory.getUpdateTime().getTime());
        }
        dto.setConfigItems(configurationCategory.getConfigItems());
        dto.setTraits(configurationCategory.getTraits());
        dto.setCategoryNote(configurationCategory.getCategoryNote());

        // A missing version is reported as 1, so callers never see a null version on the DTO.
        if (configurationCategory.getVersion() != null) {
            dto.setVersion(configurationCategory.getVersion());
        } else {
            dto.setVersion(1);
        }
        dto.setProfileFunctions(configurationCategory.getProfileFunctions());
        // This must run after the config items are copied, because it works on that list.
        tranformBuiltCategory(dto);
        return dto;
    }

    /**
     * Unless isBuiltIn is exactly FALSE (null counts as built-in), every item is parented under id
     * "1", and a row item and a col item are appended to a copy of the list, so the entity's own
     * list is left without them.
     */
    private void tranformBuiltCategory(ConfigurationCategoryDTO dto) {
        if (Boolean.FALSE.equals(dto.getIsBuiltIn())) {
            return;
        }
        // An empty or null item list gets no row or col items.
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
        // This overwrites the index of "1" set a few lines above, so the row ends with index "0".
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
     * Version, traits, category note, profile functions and the timestamp fields are not carried
     * back to the entity.
     */
    @Override
    public ConfigurationCategory toModel(ConfigurationCategoryDTO dto) {
        ConfigurationCategory configurationCategory = new ConfigurationCategory();
        configurationCategory.setConfigCategoryId(dto.getConfigCategoryId());
        configurationCategory.setConfigCategoryName(dto.getConfigCategoryName());
        configurationCategory.setCreateTime(dto.getCreateTime());
        configurationCategory.setDescription(dto.getDescription());
        configurationCategory.setUpdateTime(dto.getUpdateTime());
        configurationCategory.setQuickConfigured(dto.getQuickConfigured());
        configurationCategory.setIsBuiltIn(dto.getIsBuiltIn());
        configurationCategory.setIsModifiable(dto.getIsModifiable());
        configurationCategory.setQuickConfigured(dto.getQuickConfigured());
        configurationCategory.setConfigItems(dto.getConfigItems());
        return configurationCategory;
    }
}
