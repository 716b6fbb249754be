/*
 * Checks that converting a configuration category or template to its DTO leaves the entity's item
 * list alone. Each test converts the same entity twice and expects three items in the DTO while
 * the entity still holds its one.
 */
package com.drarano.dview8.common.assembler.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;

class ConfigurationDtoAssemblersTest {

    /**
     * A fresh list on each call, so the two tests never share items.
     */
    private static List<ConfigItem> items() {
        List<ConfigItem> items = new ArrayList<>();
        ConfigItem item = new ConfigItem();
        item.setName("vlanName");
        items.add(item);
        return items;
    }

    /** A built-in category converted twice, then saved, keeps only its own items. */
    @Test
    void categoryToDtoLeavesEntityItems() {
        ConfigurationCategory category = new ConfigurationCategory();
        category.setConfigItems(items());
        ConfigurationCategoryDtoAssembler assembler = new ConfigurationCategoryDtoAssembler();
        // The first result is discarded. The call exists so that if toDto wrote into the entity's
        // own list, the second call would start from the grown list and both counts below would be
        // wrong.
        assembler.toDto(category);
        // Three items in the DTO from an entity holding one; the next line proves none of them
        // landed in the entity.
        assertEquals(3, assembler.toDto(category).getConfigItems().size());
        assertEquals(1, category.getConfigItems().size());
    }

    /** The same for a built-in configuration template. */
    @Test
    void templateToDtoLeavesEntityItems() {
        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigItems(items());
        ConfigurationTemplateDtoAssembler assembler = new ConfigurationTemplateDtoAssembler();
        assembler.toDto(template);
        assertEquals(3, assembler.toDto(template).getConfigItems().size());
        assertEquals(1, template.getConfigItems().size());
    }
}
