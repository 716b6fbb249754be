/*
 * Bundles attribute templates with the devices they apply to, so both lists travel in one object.
 * Lombok @Data adds accessors, equals, hashCode and toString.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.template.AttributeTemplate;

import java.util.List;

import lombok.Data;

@Data
public class AttributeCommands {
    List<AttributeTemplate> attributeTemplates;
    List<BasicDevice> devices;

    public AttributeCommands() {
    }

    public AttributeCommands(List<AttributeTemplate> attributeTemplates, List<BasicDevice> devices) {
        this.attributeTemplates = attributeTemplates;
        this.devices = devices;
    }

}
