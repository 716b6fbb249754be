/*
 * Holds a monitoring category's polling interval and on/off switch. Its boxed fields may be null.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeneralMonitorSetting {
	private String categoryId;
	private Integer interval;
	private Boolean isOpen;
}
