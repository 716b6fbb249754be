/*
 * Serializable input carrying a report name and creation time; Lombok generates the other members,
 * while the hand-written date accessors copy the Date.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class FlowReportInDto implements Serializable {

  private static final long serialVersionUID = 1L;
  private String reportName;
  private Date createTime;

  public Date getCreateTime() {

    if (createTime == null) {
      return null;
    }

    return (Date) createTime.clone();
  }

  /**
   * Cloning on the way in and out stops callers from changing the stored Date afterwards; null is
   * stored and returned as null.
   */
  public void setCreateTime(Date createTime) {

    if (createTime == null) {
      this.createTime = null;
    } else {
      this.createTime = (Date) createTime.clone();
    }
  }
}
