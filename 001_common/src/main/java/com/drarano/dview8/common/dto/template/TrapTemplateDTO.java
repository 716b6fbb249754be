/*
 * Holds a trap template's identity, SNMP settings, timestamps, flags, rules and binding variables
 * as a data object. Lombok supplies accessors, a no-arg constructor and an all-fields constructor
 * in declaration order, plus equality that also compares the DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.model.template.EventThreshold;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapTemplateDTO extends DViewDto {
  @Transient
  private static final long serialVersionUID = 1L;
  private String id;
  private String name;
  private String description;
  /**
   * These boxed Boolean fields may be null, and Lombok names their accessors getIsOpen/setIsOpen,
   * not isOpen.
   */
  private Boolean isOpen;
  private String snmpTrapVersion;
  private String genericType;
  private String trapOid;
  private String oidDescription;
  private Date createTime;
  private Long createTimeTimestamp;
  private Date updateTime;
  private Long updateTimeTimestamp;
  private Boolean isBuiltIn;
  private Boolean isModifiable;
  /**
   * Lombok's getter and setter pass the list reference through, so callers share and can change
   * the same list.
   */
  private List<EventThreshold> trapRules;
  private List<BindingVariable> trapBindingVariables;
}
