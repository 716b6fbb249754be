/*
 * Mutable holder for one script variable: an oid, a name, leaf and index flags, a value-type
 * string, the parent's oid and name, a single value and a list of values, their source
 * counterparts, and a list of oids. Callers fill it either with the no-argument constructor plus
 * setters or with the all-fields constructor, then read it back through getters; no field is
 * computed or checked. Equality, hashing and the text form all cover the same twelve fields, so
 * two instances match only when every field matches.
 */
package com.drarano.dview8.coreserver.model.monitor;

import java.util.List;

public class ScriptVariable
{
  private String oid;
  private String name;
  private boolean leafNode;
  private boolean indexNode;
  private String valueType;
  private String parentNodeOid;
  private String parentNodeName;
  /**
   * Nothing here links value to values or srcValue to srcValues; any of the four may be set alone
   * or left null.
   */
  private Object value;
  private List<Object> values;
  private Object srcValue;
  private List<Object> srcValues;
  /**
   * Stored as the caller's own list reference, so later changes to that list show up here and in
   * equals, hashCode and toString.
   */
  private List<String> oids;

  public String getOid()
  {
    return this.oid; }

  public String getName() { return this.name; }

  public boolean isLeafNode() {
    return this.leafNode; }

  public boolean isIndexNode() {
    return this.indexNode; }

  public String getValueType() {
    return this.valueType; }

  public String getParentNodeOid() {
    return this.parentNodeOid; }

  public String getParentNodeName() {
    return this.parentNodeName; }

  public Object getValue() {
    return this.value; }

  public List<Object> getValues() {
    return this.values; }

  public Object getSrcValue() {
    return this.srcValue; }

  /**
   * The accessor pair is named getSrcvalues/setSrcvalues with a lowercase v, so JavaBeans-style
   * tools see the property as srcvalues rather than srcValues; toString uses that label too.
   */
  public List<Object> getSrcvalues() {
    return this.srcValues; }

  public List<String> getOids()
  {
    return this.oids; }

  public void setOid(String oid) {
    this.oid = oid; }

  public void setName(String name) {
    this.name = name; }

  public void setLeafNode(boolean leafNode) {
    this.leafNode = leafNode; }

  public void setIndexNode(boolean indexNode) {
    this.indexNode = indexNode; }

  public void setValueType(String valueType) {
    this.valueType = valueType; }

  public void setParentNodeOid(String parentNodeOid) {
    this.parentNodeOid = parentNodeOid; }

  public void setParentNodeName(String parentNodeName) {
    this.parentNodeName = parentNodeName; }

  public void setValue(Object value) {
    this.value = value; }

  public void setValues(List<Object> values) {
    this.values = values; }

  public void setSrcValue(Object srcValue) {
    this.srcValue = srcValue; }

  public void setSrcvalues(List<Object> srcValues) {
    this.srcValues = srcValues; }

  public void setOids(List<String> oids)
  {
    this.oids = oids;
  }

  /**
   * Checks run cheapest first: identity, then type, then canEqual, then the two booleans, and only
   * then the object fields, returning false at the first mismatch.
   */
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof ScriptVariable)) return false;
    ScriptVariable other = (ScriptVariable)o;
    // Asks the other object too, so a subclass that overrides canEqual can refuse to equal a plain
    // ScriptVariable and equals stays symmetric.
    if (!other.canEqual(this)) return false;
    if (isLeafNode() != other.isLeafNode()) return false;
    if (isIndexNode() != other.isIndexNode()) return false;
    // Each object field is compared null-safely: two nulls count as equal, null against non-null
    // does not; the lists use List.equals, which compares elements in order.
    Object this$oid = getOid(); Object other$oid = other.getOid(); if ((this$oid == null) ? other$oid != null : !this$oid.equals(other$oid)) return false; Object this$name = getName(); Object other$name = other.getName(); if ((this$name == null) ? other$name != null : !this$name.equals(other$name)) return false; Object this$valueType = getValueType(); Object other$valueType = other.getValueType(); if ((this$valueType == null) ? other$valueType != null : !this$valueType.equals(other$valueType)) return false; Object this$parentNodeOid = getParentNodeOid(); Object other$parentNodeOid = other.getParentNodeOid(); if ((this$parentNodeOid == null) ? other$parentNodeOid != null : !this$parentNodeOid.equals(other$parentNodeOid)) return false; Object this$parentNodeName = getParentNodeName(); Object other$parentNodeName = other.getParentNodeName(); if ((this$parentNodeName == null) ? other$parentNodeName != null : !this$parentNodeName.equals(other$parentNodeName)) return false; Object this$value = getValue(); Object other$value = other.getValue(); if ((this$value == null) ? other$value != null : !this$value.equals(other$value)) return false; Object this$values = getValues(); Object other$values = other.getValues(); if ((this$values == null) ? other$values != null : !this$values.equals(other$values)) return false; Object this$srcValue = getSrcValue(); Object other$srcValue = other.getSrcValue(); if ((this$srcValue == null) ? other$srcValue != null : !this$srcValue.equals(other$srcValue)) return false; Object this$srcvalues = getSrcvalues(); Object other$srcvalues = other.getSrcvalues(); if ((this$srcvalues == null) ? other$srcvalues != null : !this$srcvalues.equals(other$srcvalues)) return false;
    Object this$oids = getOids(); Object other$oids = other.getOids(); return !((this$oids == null) ? other$oids != null : !this$oids.equals(other$oids));
  }

  /**
   * Subclasses that add state should override this to accept only their own type.
   */
  protected boolean canEqual(Object other) { return other instanceof ScriptVariable; }

  /**
   * Mixes the fields in the same order equals checks them, so equal objects always get equal
   * hashes. For example, with both flags false and every object field null, the result goes
   * 1*59+97=156, then 156*59+97=9301, then 9301*59+43=548802, and so on; int overflow simply
   * wraps.
   */
  public int hashCode()
  {
    int PRIME = 59;
    int result = 1;
    // Booleans map to two fixed constants, 79 for true and 97 for false, rather than 1 and 0.
    result = result * 59 + (isLeafNode() ? 79 : 97);
    result = result * 59 + (isIndexNode() ? 79 : 97);
    Object $oid = getOid(); result = result * 59 + (($oid == null) ? 43 : $oid.hashCode()); 
    Object $name = getName(); 
    result = result * 59 + (($name == null) ? 43 : $name.hashCode()); 
    Object $valueType = getValueType(); 
    result = result * 59 + (($valueType == null) ? 43 : $valueType.hashCode()); 
    Object $parentNodeOid = getParentNodeOid(); 
    result = result * 59 + (($parentNodeOid == null) ? 43 : $parentNodeOid.hashCode()); 
    Object $parentNodeName = getParentNodeName(); 
    result = result * 59 + (($parentNodeName == null) ? 43 : $parentNodeName.hashCode()); 
    Object $value = getValue(); 
    result = result * 59 + (($value == null) ? 43 : $value.hashCode()); 
    Object $values = getValues(); 
    result = result * 59 + (($values == null) ? 43 : $values.hashCode()); 
    Object $srcValue = getSrcValue(); 
    result = result * 59 + (($srcValue == null) ? 43 : $srcValue.hashCode()); 
    Object $srcvalues = getSrcvalues(); 
    result = result * 59 + (($srcvalues == null) ? 43 : $srcvalues.hashCode()); 
    Object $oids = getOids(); return result * 59 + (($oids == null) ? 43 : $oids.hashCode()); } 
  /**
   * Builds the text by string concatenation, so null fields print as "null" and lists print their
   * elements through their own toString.
   */
  public String toString() { return "ScriptVariable(oid=" + getOid() + ", name=" + getName() + ", leafNode=" + isLeafNode() + ", indexNode=" + isIndexNode() + ", valueType=" + getValueType() + ", parentNodeOid=" + getParentNodeOid() + ", parentNodeName=" + getParentNodeName() + ", value=" + getValue() + ", values=" + getValues() + ", srcValue=" + getSrcValue() + ", srcvalues=" + getSrcvalues() + ", oids=" + getOids() + ")";
  }

  /**
   * Leaves every reference field null and both flags false until setters are called.
   */
  public ScriptVariable() {
  }
  /**
   * Assigns each argument directly, so the three lists are shared with the caller, not copied.
   */
  public ScriptVariable(String oid, String name, boolean leafNode, boolean indexNode, String valueType, String parentNodeOid, String parentNodeName, Object value, List<Object> values, Object srcValue, List<Object> srcValues, List<String> oids) {
    this.oid = oid;
    this.name = name;
    this.leafNode = leafNode;
    this.indexNode = indexNode;
    this.valueType = valueType;
    this.parentNodeOid = parentNodeOid;
    this.parentNodeName = parentNodeName;
    this.value = value;
    this.values = values;
    this.srcValue = srcValue;
    this.srcValues = srcValues;
    this.oids = oids;
  }
}
