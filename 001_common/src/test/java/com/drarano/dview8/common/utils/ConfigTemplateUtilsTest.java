/*
 * Checks that ConfigTemplateUtils.enhanceConfigTemplate rewrites item values in place according to
 * their valueType. A bare twelve-digit MAC gains colons, and an IPv6 address comes back as given.
 */
package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;

class ConfigTemplateUtilsTest {

    /**
     * The name mirrors the valueType so that each item is easy to tell apart.
     */
    private static ConfigItem item(String valueType, String value) {
        ConfigItem item = new ConfigItem();
        item.setName(valueType);
        item.setValueType(valueType);
        item.setValue(value);
        return item;
    }

    /** Single-node MAC and IPv6 values, as they are sent to the device. */
    @Test
    void singleNodeMacAndIpv6Values() {
        ConfigurationTemplate template = new ConfigurationTemplate();
        template.setConfigId("cfg");
        template.setConfigCategoryId("SNMPSettings");
        List<ConfigItem> items = new ArrayList<>();
        items.add(item("MacAddress", "001122aabbcc"));
        items.add(item("Ipv6Address", "2001:db8::1"));
        template.setConfigItems(items);
        ConfigTemplateUtils.enhanceConfigTemplate(template);
        // items is the same list set on the template, so the check sees the in-place rewrite:
        // "001122aabbcc" splits into the pairs 00,11,22,aa,bb,cc, and the lower case is kept.
        assertEquals("00:11:22:aa:bb:cc", items.get(0).getValue());
        assertEquals("2001:db8::1", items.get(1).getValue());
    }
}
