/*
 * MongoDB-mapped record keyed by dscpId. It holds a name, a code point in three forms (binary
 * text, decimal text and a Long), an ipPrecedence string and a creation time. The class declares
 * no constructor, so only the implicit no-argument one exists, and fields are filled through
 * setters. equals, hashCode and toString each cover all seven fields.
 */
package com.drarano.dview8.common.model.sflow;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "sFlow_mapping_DSCP")
public class DiffServiceCodepoint implements Serializable {

    @Transient
    private static final long serialVersionUID = -2202134180287580958L;

    /**
     * dscpId becomes the MongoDB _id, so it must be unique within the collection.
     */
    @Id
    private String dscpId;
    private String dscpName;
    /**
     * codePointBinary, codePointDecimal and codePointDecimalAlias are independent fields. Setting
     * one never updates the others, and equals compares each separately. For example, records with
     * decimal "10" and alias 10L versus alias null are unequal.
     */
    private String codePointBinary;
    private String codePointDecimal;
    /**
     * A Long wrapper, so it may be null. Long.equals matches only another Long with the same
     * value.
     */
    private Long codePointDecimalAlias;
    private String ipPrecedence;
    /**
     * createTime is part of equality and hashing. Because Date is mutable and returned by
     * reference, changing it through the getter alters both.
     */
    private Date createTime;

    public String getDscpId() {
        return dscpId;
    }

    public String getDscpName() {
        return dscpName;
    }

    public String getCodePointBinary() {
        return codePointBinary;
    }

    public String getCodePointDecimal() {
        return codePointDecimal;
    }

    public Long getCodePointDecimalAlias() {
        return codePointDecimalAlias;
    }

    public String getIpPrecedence() {
        return ipPrecedence;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setDscpId(final String dscpId) {
        this.dscpId = dscpId;
    }

    public void setDscpName(final String dscpName) {
        this.dscpName = dscpName;
    }

    public void setCodePointBinary(final String codePointBinary) {
        this.codePointBinary = codePointBinary;
    }

    public void setCodePointDecimal(final String codePointDecimal) {
        this.codePointDecimal = codePointDecimal;
    }

    public void setCodePointDecimalAlias(final Long codePointDecimalAlias) {
        this.codePointDecimalAlias = codePointDecimalAlias;
    }

    public void setIpPrecedence(final String ipPrecedence) {
        this.ipPrecedence = ipPrecedence;
    }

    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Compares codePointDecimalAlias first, then the five Strings, then createTime, returning
     * false at the first mismatch. A null field equals only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DiffServiceCodepoint)) return false;
        final DiffServiceCodepoint other = (DiffServiceCodepoint) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$codePointDecimalAlias = this.getCodePointDecimalAlias();
        final Object other$codePointDecimalAlias = other.getCodePointDecimalAlias();
        if (this$codePointDecimalAlias == null ? other$codePointDecimalAlias != null : !this$codePointDecimalAlias.equals(other$codePointDecimalAlias))
            return false;
        final Object this$dscpId = this.getDscpId();
        final Object other$dscpId = other.getDscpId();
        if (this$dscpId == null ? other$dscpId != null : !this$dscpId.equals(other$dscpId)) return false;
        final Object this$dscpName = this.getDscpName();
        final Object other$dscpName = other.getDscpName();
        if (this$dscpName == null ? other$dscpName != null : !this$dscpName.equals(other$dscpName)) return false;
        final Object this$codePointBinary = this.getCodePointBinary();
        final Object other$codePointBinary = other.getCodePointBinary();
        if (this$codePointBinary == null ? other$codePointBinary != null : !this$codePointBinary.equals(other$codePointBinary))
            return false;
        final Object this$codePointDecimal = this.getCodePointDecimal();
        final Object other$codePointDecimal = other.getCodePointDecimal();
        if (this$codePointDecimal == null ? other$codePointDecimal != null : !this$codePointDecimal.equals(other$codePointDecimal))
            return false;
        final Object this$ipPrecedence = this.getIpPrecedence();
        final Object other$ipPrecedence = other.getIpPrecedence();
        if (this$ipPrecedence == null ? other$ipPrecedence != null : !this$ipPrecedence.equals(other$ipPrecedence))
            return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        return this$createTime == null ? other$createTime == null : this$createTime.equals(other$createTime);
    }

    /**
     * Lets a subclass that overrides canEqual refuse equality with a base instance, keeping equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DiffServiceCodepoint;
    }

    /**
     * Mixes the same seven fields as equals, multiplying by 59 and adding 43 for nulls.
     * Long.hashCode is value XOR (value >>> 32), which for small non-negative values is the value
     * itself. An alias of 10 therefore makes the first step 1*59+10=69.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $codePointDecimalAlias = this.getCodePointDecimalAlias();
        result = result * PRIME + ($codePointDecimalAlias == null ? 43 : $codePointDecimalAlias.hashCode());
        final Object $dscpId = this.getDscpId();
        result = result * PRIME + ($dscpId == null ? 43 : $dscpId.hashCode());
        final Object $dscpName = this.getDscpName();
        result = result * PRIME + ($dscpName == null ? 43 : $dscpName.hashCode());
        final Object $codePointBinary = this.getCodePointBinary();
        result = result * PRIME + ($codePointBinary == null ? 43 : $codePointBinary.hashCode());
        final Object $codePointDecimal = this.getCodePointDecimal();
        result = result * PRIME + ($codePointDecimal == null ? 43 : $codePointDecimal.hashCode());
        final Object $ipPrecedence = this.getIpPrecedence();
        result = result * PRIME + ($ipPrecedence == null ? 43 : $ipPrecedence.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        return result;
    }

    /**
     * Prints all seven fields in declaration order, with nulls shown as "null" and createTime in
     * the JVM's default time zone.
     */
    public String toString() {
        return "DiffServiceCodepoint(dscpId=" + this.getDscpId() + ", dscpName=" + this.getDscpName() + ", codePointBinary=" + this.getCodePointBinary() + ", codePointDecimal=" + this.getCodePointDecimal() + ", codePointDecimalAlias=" + this.getCodePointDecimalAlias() + ", ipPrecedence=" + this.getIpPrecedence() + ", createTime=" + this.getCreateTime() + ")";
    }
}
