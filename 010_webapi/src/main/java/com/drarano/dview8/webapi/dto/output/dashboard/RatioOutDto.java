/*
 * Serializable Lombok data holder pairing a past and a current numeric value with type,
 * description, inflation and unit; all fields are boxed, so each may stay null.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RatioOutDto implements Serializable {
  private static final long serialVersionUID = 1333036922572065605L;

  private String type;
  private String description;
  private Double pastValue;
  private Double nowValue;
  private Double inflation;
  private String unit;
}
