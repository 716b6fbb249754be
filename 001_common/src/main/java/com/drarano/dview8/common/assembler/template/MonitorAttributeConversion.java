/*
 * Converts attribute categories and attribute templates into monitor categories and monitor
 * templates. Each public method returns null for null input and otherwise builds a new object,
 * using buildSnmpOidList to turn the attributes into OID entries. For a category that list becomes
 * its default values; for a template it goes into a new monitor item. Fields with no attribute
 * counterpart get fixed values.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MonitorAttributeConversion {

    /**
     * The attribute category's id and name become the monitor category id and name, while data
     * merge is set off, isUnchanged on and the value unit to "-".
     */
    public MonitorCategory toMonitorCategory(AttributeCategory attributeCategory) {
        if (attributeCategory == null) {
            return null;
        }
        MonitorCategory monitorCategory = new MonitorCategory();
        monitorCategory.setCreateTime(attributeCategory.getCreateTime());
        monitorCategory.setUpdateTime(attributeCategory.getUpdateTime());
        monitorCategory.setDescription(attributeCategory.getDescription());
        monitorCategory.setIsBuiltIn(attributeCategory.getIsBuiltIn());
        monitorCategory.setIsSupportDataMerge(false);
        monitorCategory.setMonitorCategoryId(attributeCategory.getId());
        monitorCategory.setMonitorCategoryName(attributeCategory.getName());
        monitorCategory.setIsUnchanged(true);
        monitorCategory.setValueUnit("-");
        // A null or empty attribute list still gives an empty, non-null list of default values.
        List<MonitorTemplateOID> snmpOidList = buildSnmpOidList(attributeCategory.getAttributes());
        monitorCategory.setDefaultValues(snmpOidList);
        return monitorCategory;
    }

    public MonitorTemplate toMonitorTemplate(AttributeTemplate attributeTemplate) {
        if (attributeTemplate == null) {
            return null;
        }
        MonitorTemplate mTemplate = new MonitorTemplate();
        mTemplate.setMonitorTemId(attributeTemplate.getId());
        mTemplate.setMonitorName(attributeTemplate.getName());
        mTemplate.setVendorId(attributeTemplate.getVendorTemId());
        // The vendor name starts as the vendor template id itself; the check below replaces it
        // with "Other" only for that one fixed id.
        mTemplate.setVendorName(attributeTemplate.getVendorTemId());
        if (attributeTemplate.getVendorTemId().equals("870cf99a-f471-4f39-868e-1dd56d99d668")) {
            mTemplate.setVendorName("Other");
        }
        mTemplate.setMonitorCategoryId(attributeTemplate.getAttributeCategoryId());
        // Both the category id and the category field get the attribute category id.
        mTemplate.setMonitorCategory(attributeTemplate.getAttributeCategoryId());
        mTemplate.setDescription(attributeTemplate.getDescription());
        // The interval is always 5 * 60 = 300, whatever the attribute template holds.
        mTemplate.setMonitorInterval(5 * 60);
        mTemplate.setIsBuiltIn(attributeTemplate.getIsBuiltIn());
        mTemplate.setDeviceTemplateId(attributeTemplate.getDeviceTemplateId());
        mTemplate.setCreateTime(attributeTemplate.getCreateTime());
        mTemplate.setUpdateTime(attributeTemplate.getUpdateTime());
        // Each template gets exactly one new monitor item, whose OID list is built from the
        // template's attributes.
        MonitorTemplateItem item = new MonitorTemplateItem();
        mTemplate.setMonitorItem(item);
        List<MonitorTemplateOID> snmpOidList = buildSnmpOidList(attributeTemplate.getAttributes());
        item.setSnmpOidList(snmpOidList);

        return mTemplate;
    }

    /**
     * Builds one entry per attribute, in list order, copying name, oid, value type, unit, enum
     * values and leaf-node flag; access is always "R" and isIndex always false.
     */
    private List<MonitorTemplateOID> buildSnmpOidList(List<BasicAttribute> attributes) {
        List<MonitorTemplateOID> snmpOidList = new ArrayList<>();
        if (!Utils.isEmpty(attributes)) {
            for (BasicAttribute attribute : attributes) {
                MonitorTemplateOID oidItem = new MonitorTemplateOID();
                oidItem.setAccess("R");
                oidItem.setEnumValues(attribute.getEnumValues());
                oidItem.setIsIndex(false);
                oidItem.setName(attribute.getName());
                oidItem.setOid(attribute.getOid());
                oidItem.setValueType(attribute.getValueType());
                oidItem.setValueUnit(attribute.getUnit());
                oidItem.setIsLeafNode(attribute.getIsLeafNode());
                snmpOidList.add(oidItem);
            }
        }
        return snmpOidList;
    }
}
