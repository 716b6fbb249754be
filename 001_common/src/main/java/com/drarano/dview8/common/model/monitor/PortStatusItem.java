/*
 * Status, time and cause entry held in the list inside PortStatusPro; its all-args constructor
 * takes them in that order.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PortStatusItem {
	private String status;
	private Date createTime;
	private String cause;
}
