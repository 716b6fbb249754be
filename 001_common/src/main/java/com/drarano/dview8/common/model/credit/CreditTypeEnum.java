/*
 * Gives each credit type constant a fixed string label, read back through getValue.
 */
package com.drarano.dview8.common.model.credit;

public enum CreditTypeEnum {
  CLI("cli"),
  SNMP_V1_V2("snmpv1/2"),
  SNMP_V3("snmpv3");

  private String value;

  private CreditTypeEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
