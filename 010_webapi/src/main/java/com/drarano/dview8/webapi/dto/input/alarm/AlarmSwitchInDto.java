/*
 * Carries a device ID, an ID, a type and an open flag on top of DViewDto, with Lombok accessors
 * and constructors.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmSwitchInDto extends DViewDto {

	private static final long serialVersionUID = 1L;

	/**
	 * 设备ID
	 */
	private String deviceId;
	
	private String id;
	
	private String type;
	
	/**
	 * Boxed Boolean, so it stays null when no value is set.
	 */
	private Boolean isOpen;
	
}
