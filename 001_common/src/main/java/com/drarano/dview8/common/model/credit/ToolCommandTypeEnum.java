/*
 * Gives each tool command kind (SSH, Telnet or ping) a lowercase string label, read back through
 * getValue.
 */
package com.drarano.dview8.common.model.credit;

public enum ToolCommandTypeEnum {
  SSH("ssh"),
  TELNET("telnet"),
  PING("ping");

  private String value;

  private ToolCommandTypeEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
