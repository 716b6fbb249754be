/*
 * Holds a vendor template's id, name, OID, timestamps and flags as a data object, with Lombok
 * accessors, constructors and equality that includes the DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VendorTemplateDTO extends DViewDto {
  @Transient
  private static final long serialVersionUID = 1L;
  /**
   * The all-args constructor takes fields in this order, so reordering them changes its signature.
   */
  private String vendorTemId;
  private String vendorName;
  private String oid;
  /**
   * Each Date and its Long timestamp counterpart are set independently, and nothing here keeps
   * them in agreement.
   */
  private Date createTime;
  private Long createTimeTimestamp;
  private Date updateTime;
  private Long updateTimeTimestamp;
  private Boolean isBuiltIn;
  private Boolean isModifiable;
}
