/*
 * Names ten template and category kinds, each with a code equal to its declaration position and a
 * camel-case label. The label list is built once at class initialization, and valueBy turns a
 * label back into its constant.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum TemplateEnum {

    ATTRIBUTE_CATEGORIES(0, "attributeCategories"),
    CONFIG_CATEGORIES(1, "configCategories"),
    MONITOR_CATEGORIES(2, "monitorCategories"),
    DEVICE_CATEGORIES(3, "deviceCategories"),
    VENDORS(4, "vendors"),
    ATTRIBUTE_TEMPLATES(5, "attributeTemplates"),
    CONFIG_TEMPLATES(6, "configTemplates"),
    MONITOR_TEMPLATES(7, "monitorTemplates"),
    PANEL_TEMPLATES(8, "panelTemplates"),
    DEVICE_TEMPLATES(9, "deviceTemplates");

    private Integer code;
    private String value;
    /**
     * Filled by the static block below, so it holds the ten labels in declaration order once the
     * enum has loaded.
     */
    public static List<String> list = new ArrayList<String>();

    static {
        for (TemplateEnum item : TemplateEnum.values()) {
            list.add(item.getValue());
        }
    }

    /**
     * Matching ignores case, so "DEVICETEMPLATES" gives DEVICE_TEMPLATES; there is no lookup by
     * code, and an unknown label returns null.
     */
    public static TemplateEnum valueBy(final String input) {
        for (TemplateEnum item : TemplateEnum.values()) {
            if (item.getValue().equalsIgnoreCase(input)) {
                return item;
            }
        }
        return null;
    }
    
    TemplateEnum(final Integer code, final String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static List<String> getList(){
        return list;
    }
}
