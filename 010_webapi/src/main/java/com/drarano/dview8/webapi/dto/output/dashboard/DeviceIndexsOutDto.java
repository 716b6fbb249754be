/*
 * Serializable bundle of per-type device metrics; Lombok's all-args constructor takes fields in
 * declared order, so reordering these same-typed Longs silently changes which argument fills which
 * field.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceIndexsOutDto implements Serializable {

	private static final long serialVersionUID = 2966055695773047253L;

	private String type;
	private Long devicesNum;
  private Long alarms;
	private Long clientCount;
	private Long apCount;
	private Long wirelessCount;
	private Long poePDs;
}
