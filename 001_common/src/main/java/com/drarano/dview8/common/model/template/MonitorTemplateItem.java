/*
 * Bundles the collection settings of a monitoring template: a value unit, lists of SNMP OID, URL
 * and WMI entries, an OID expression, and two script strings for merging and displaying data. It
 * is embedded in MonitorTemplateInstance and also implements Serializable. Jackson's NON_NULL
 * setting drops null fields from its JSON form. Equality and hashing cover all seven fields and
 * reach into the list elements through their own equals and hashCode.
 */
package com.drarano.dview8.common.model.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson leaves out any property whose value is null when writing JSON, but still writes empty
 * lists and empty strings. A null list and an empty list therefore produce different output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonitorTemplateItem implements Serializable {
    /**
     * Java serialization stays compatible only while this value is unchanged. The lists passed in
     * and their elements must also be serializable at runtime, or writeObject fails.
     */
    private static final long serialVersionUID = 398300667372396371L;
    private String valueUnit;
    /**
     * The setter and constructor store the reference they are given, without copying. A caller
     * that later changes its list changes this item and its hash code as well.
     */
    private List<MonitorTemplateOID> snmpOidList;
    private List<MonitorTemplateUrl> urlList;
    private List<MonitorTemplateWmi> wmiList;
    private String oidExpression;
    private String dataMergeScript;
    private String dataDisplayScript;

    public String getValueUnit() {
        return valueUnit;
    }

    public List<MonitorTemplateOID> getSnmpOidList() {
        return snmpOidList;
    }

    public List<MonitorTemplateUrl> getUrlList() {
        return urlList;
    }

    public List<MonitorTemplateWmi> getWmiList() {
        return wmiList;
    }

    public String getOidExpression() {
        return oidExpression;
    }

    public String getDataMergeScript() {
        return dataMergeScript;
    }

    public String getDataDisplayScript() {
        return dataDisplayScript;
    }

    public void setValueUnit(final String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public void setSnmpOidList(final List<MonitorTemplateOID> snmpOidList) {
        this.snmpOidList = snmpOidList;
    }

    public void setUrlList(final List<MonitorTemplateUrl> urlList) {
        this.urlList = urlList;
    }

    public void setWmiList(final List<MonitorTemplateWmi> wmiList) {
        this.wmiList = wmiList;
    }

    public void setOidExpression(final String oidExpression) {
        this.oidExpression = oidExpression;
    }

    public void setDataMergeScript(final String dataMergeScript) {
        this.dataMergeScript = dataMergeScript;
    }

    public void setDataDisplayScript(final String dataDisplayScript) {
        this.dataDisplayScript = dataDisplayScript;
    }

    /**
     * List fields are compared with List.equals, which is element-by-element and order-sensitive.
     * The same OIDs in another order make two items unequal, and a null list never equals an empty
     * one.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MonitorTemplateItem)) return false;
        MonitorTemplateItem other = (MonitorTemplateItem) o;
        if (!other.canEqual(this)) return false;
        Object this$valueUnit = getValueUnit(), other$valueUnit = other.getValueUnit();
        if (this$valueUnit == null ? other$valueUnit != null : !this$valueUnit.equals(other$valueUnit)) return false;
        Object this$snmpOidList = getSnmpOidList(), other$snmpOidList = other.getSnmpOidList();
        if (this$snmpOidList == null ? other$snmpOidList != null : !this$snmpOidList.equals(other$snmpOidList))
            return false;
        Object this$urlList = getUrlList(), other$urlList = other.getUrlList();
        if (this$urlList == null ? other$urlList != null : !this$urlList.equals(other$urlList)) return false;
        Object this$wmiList = getWmiList(), other$wmiList = other.getWmiList();
        if (this$wmiList == null ? other$wmiList != null : !this$wmiList.equals(other$wmiList)) return false;
        Object this$oidExpression = getOidExpression(), other$oidExpression = other.getOidExpression();
        if (this$oidExpression == null ? other$oidExpression != null : !this$oidExpression.equals(other$oidExpression))
            return false;
        Object this$dataMergeScript = getDataMergeScript(), other$dataMergeScript = other.getDataMergeScript();
        if (this$dataMergeScript == null ? other$dataMergeScript != null : !this$dataMergeScript.equals(other$dataMergeScript))
            return false;
        Object this$dataDisplayScript = getDataDisplayScript(), other$dataDisplayScript = other.getDataDisplayScript();
        return this$dataDisplayScript == null ? other$dataDisplayScript == null : this$dataDisplayScript.equals(other$dataDisplayScript);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MonitorTemplateItem;
    }

    /**
     * Uses the same fields and the same 59-and-43 scheme as equals. Null and empty lists hash
     * differently: an empty list contributes List.hashCode() of 1, and a null list contributes 43.
     * Element order changes the result here too.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $valueUnit = getValueUnit();
        result = result * 59 + ($valueUnit == null ? 43 : $valueUnit.hashCode());
        Object $snmpOidList = getSnmpOidList();
        result = result * 59 + ($snmpOidList == null ? 43 : $snmpOidList.hashCode());
        Object $urlList = getUrlList();
        result = result * 59 + ($urlList == null ? 43 : $urlList.hashCode());
        Object $wmiList = getWmiList();
        result = result * 59 + ($wmiList == null ? 43 : $wmiList.hashCode());
        Object $oidExpression = getOidExpression();
        result = result * 59 + ($oidExpression == null ? 43 : $oidExpression.hashCode());
        Object $dataMergeScript = getDataMergeScript();
        result = result * 59 + ($dataMergeScript == null ? 43 : $dataMergeScript.hashCode());
        Object $dataDisplayScript = getDataDisplayScript();
        result = result * 59 + ($dataDisplayScript == null ? 43 : $dataDisplayScript.hashCode());
        return result;
    }

    public String toString() {
        return "MonitorTemplateItem(valueUnit=" + getValueUnit() + ", snmpOidList=" + getSnmpOidList() + ", urlList=" + getUrlList() + ", wmiList=" + getWmiList() + ", oidExpression=" + getOidExpression() + ", dataMergeScript=" + getDataMergeScript() + ", dataDisplayScript=" + getDataDisplayScript() + ")";
    }

    /**
     * Leaves all seven fields null, so under NON_NULL its JSON form is an empty object.
     */
    public MonitorTemplateItem() {

    }

    /**
     * Takes the three lists by reference, as the setters do.
     */
    public MonitorTemplateItem(final String valueUnit, final List<MonitorTemplateOID> snmpOidList, final List<MonitorTemplateUrl> urlList, final List<MonitorTemplateWmi> wmiList, final String oidExpression, final String dataMergeScript, final String dataDisplayScript) {
        this.valueUnit = valueUnit;
        this.snmpOidList = snmpOidList;
        this.urlList = urlList;
        this.wmiList = wmiList;
        this.oidExpression = oidExpression;
        this.dataMergeScript = dataMergeScript;
        this.dataDisplayScript = dataDisplayScript;
    }
}
