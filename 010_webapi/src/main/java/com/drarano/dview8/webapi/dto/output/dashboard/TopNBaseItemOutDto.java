/*
 * Serializable Lombok data holder for one ranked item, with device identity, JSON text fields, a
 * nested RatioOutDto and string total/used/free figures.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopNBaseItemOutDto implements Serializable {
  private static final long serialVersionUID = 2966055695773047253L;

  /**
   * These defaults of 1, 0.0 and "0" only survive the no-args constructor; the all-args
   * constructor overwrites them with whatever is passed, null included.
   */
  private Integer rankingId = 1;

  /**
   * 数值
   */
  private Double value = 0D;

  /**
   * 次数
   */
  private String count = "0";

  private String deviceId;
  private String deviceName;
  private String deviceIP;

  /**
   * 原始信息 Json
   */
  private String orgInfo;

  /**
   * 扩展信息 Json
   */
  private String extInfo;
  private RatioOutDto ratio;

  private Long currentTimestamp;

  private String total;
  private String used;
  private String free;

}
