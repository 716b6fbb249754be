/*
 * Describes one entry of MonitorTemplateItem's snmpOidList. It holds an OID string, an id and a
 * name, related OIDs, a value type and unit, a list of enumerated values, leaf-node and index
 * flags, and an access string. It is a plain mutable holder that Jackson writes with null fields
 * left out, and it also implements Serializable. Equality and hashing use all ten fields, so two
 * entries with the same OID but a different name or flag are different values.
 */
package com.drarano.dview8.common.model.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Unset properties, including the boxed flags when they are null, are left out of JSON. A flag set
 * to false is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonitorTemplateOID implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 8878786777559099875L;

    /**
     * Kept as a plain string; nothing here checks its format.
     */
    private String oid;
    private String id;

    private String name;

    /**
     * Compared, hashed and printed through RelationalOids' own equals, hashCode and toString.
     */
    private RelationalOids relationalOids;


    private String valueType;
    private String valueUnit;

    /**
     * Stored by reference, like the lists in MonitorTemplateItem. Equals compares it element by
     * element in order, so null and an empty list differ.
     */
    private List<OIDEnumValue> enumValues;

    /**
     * Boxed, as is isIndex, so null, true and false are three distinct values. In hashCode they
     * contribute 43, 1231 and 1237.
     */
    private Boolean isLeafNode;

    private Boolean isIndex;

    /**
     * Free-form string; no set of allowed values is enforced here.
     */
    private String access;


    public String getOid() {
        return oid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RelationalOids getRelationalOids() {
        return relationalOids;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public List<OIDEnumValue> getEnumValues() {
        return enumValues;
    }

    public Boolean getIsLeafNode() {
        return isLeafNode;
    }

    public Boolean getIsIndex() {
        return isIndex;
    }

    public String getAccess() {
        return access;
    }

    public void setOid(final String oid) {
        this.oid = oid;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRelationalOids(final RelationalOids relationalOids) {
        this.relationalOids = relationalOids;
    }

    public void setValueType(final String valueType) {
        this.valueType = valueType;
    }

    public void setValueUnit(final String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public void setEnumValues(final List<OIDEnumValue> enumValues) {
        this.enumValues = enumValues;
    }

    public void setIsLeafNode(final Boolean isLeafNode) {
        this.isLeafNode = isLeafNode;
    }

    public void setIsIndex(final Boolean isIndex) {
        this.isIndex = isIndex;
    }

    public void setAccess(final String access) {
        this.access = access;
    }

    /**
     * Compares the two flags first, then the strings and nested values, stopping at the first
     * mismatch; the last field, access, decides the result directly. It calls
     * other.canEqual(this), so a subclass can refuse equality in both directions.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MonitorTemplateOID)) return false;
        MonitorTemplateOID other = (MonitorTemplateOID) o;
        if (!other.canEqual(this)) return false;
        Object this$isLeafNode = getIsLeafNode(), other$isLeafNode = other.getIsLeafNode();
        if (this$isLeafNode == null ? other$isLeafNode != null : !this$isLeafNode.equals(other$isLeafNode))
            return false;
        Object this$isIndex = getIsIndex(), other$isIndex = other.getIsIndex();
        if (this$isIndex == null ? other$isIndex != null : !this$isIndex.equals(other$isIndex)) return false;
        Object this$oid = getOid(), other$oid = other.getOid();
        if (this$oid == null ? other$oid != null : !this$oid.equals(other$oid)) return false;
        Object this$id = getId(), other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$name = getName(), other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        Object this$relationalOids = getRelationalOids(), other$relationalOids = other.getRelationalOids();
        if (this$relationalOids == null ? other$relationalOids != null : !this$relationalOids.equals(other$relationalOids))
            return false;
        Object this$valueType = getValueType(), other$valueType = other.getValueType();
        if (this$valueType == null ? other$valueType != null : !this$valueType.equals(other$valueType)) return false;
        Object this$valueUnit = getValueUnit(), other$valueUnit = other.getValueUnit();
        if (this$valueUnit == null ? other$valueUnit != null : !this$valueUnit.equals(other$valueUnit)) return false;
        Object this$enumValues = getEnumValues(), other$enumValues = other.getEnumValues();
        if (this$enumValues == null ? other$enumValues != null : !this$enumValues.equals(other$enumValues))
            return false;
        Object this$access = getAccess(), other$access = other.getAccess();
        return this$access == null ? other$access == null : this$access.equals(other$access);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MonitorTemplateOID;
    }

    /**
     * Hashes the same ten fields equals compares, so equal entries always share a hash. Each step
     * multiplies by 59 and adds the field's hash, or 43 for null. For example, isLeafNode true
     * then isIndex null give 1*59+1231=1290, then 1290*59+43=76153.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $isLeafNode = getIsLeafNode();
        result = result * 59 + ($isLeafNode == null ? 43 : $isLeafNode.hashCode());
        Object $isIndex = getIsIndex();
        result = result * 59 + ($isIndex == null ? 43 : $isIndex.hashCode());
        Object $oid = getOid();
        result = result * 59 + ($oid == null ? 43 : $oid.hashCode());
        Object $id = getId();
        result = result * 59 + ($id == null ? 43 : $id.hashCode());
        Object $name = getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        Object $relationalOids = getRelationalOids();
        result = result * 59 + ($relationalOids == null ? 43 : $relationalOids.hashCode());
        Object $valueType = getValueType();
        result = result * 59 + ($valueType == null ? 43 : $valueType.hashCode());
        Object $valueUnit = getValueUnit();
        result = result * 59 + ($valueUnit == null ? 43 : $valueUnit.hashCode());
        Object $enumValues = getEnumValues();
        result = result * 59 + ($enumValues == null ? 43 : $enumValues.hashCode());
        Object $access = getAccess();
        result = result * 59 + ($access == null ? 43 : $access.hashCode());
        return result;
    }

    /**
     * Includes enumValues and relationalOids through their own toString.
     */
    @Override
    public String toString() {
        return "MonitorTemplateOID(oid=" + getOid() + ", id=" + getId() + ", name=" + getName() + ", relationalOids=" + getRelationalOids() + ", valueType=" + getValueType() + ", valueUnit=" + getValueUnit() + ", enumValues=" + getEnumValues() + ", isLeafNode=" + getIsLeafNode() + ", isIndex=" + getIsIndex() + ", access=" + getAccess() + ")";
    }

    /**
     * All fields start null, so a freshly built entry serializes to an empty JSON object.
     */
    public MonitorTemplateOID() {

    }

    /**
     * Stores the ten values in declaration order, unchecked. The enumValues list is kept by
     * reference.
     */
    public MonitorTemplateOID(final String oid, final String id, final String name, final RelationalOids relationalOids, final String valueType, final String valueUnit, final List<OIDEnumValue> enumValues, final Boolean isLeafNode, final Boolean isIndex, final String access) {
        this.oid = oid;
        this.id = id;
        this.name = name;
        this.relationalOids = relationalOids;
        this.valueType = valueType;
        this.valueUnit = valueUnit;
        this.enumValues = enumValues;
        this.isLeafNode = isLeafNode;
        this.isIndex = isIndex;
        this.access = access;
    }


}
