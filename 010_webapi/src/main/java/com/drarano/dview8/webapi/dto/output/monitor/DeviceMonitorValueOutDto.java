/*
 * Holds one monitor reading as a boxed value, time and unit string, with Lombok generating
 * toString, field-by-field equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The generated all-args constructor takes value, time, unitValue in field declaration order, so
 * reordering the fields changes its signature.
 */
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class DeviceMonitorValueOutDto {

	public Double getValue() {
		return this.value;
	}

	public Long getTime() {
		return this.time;
	}

	public String getUnitValue() {
		return this.unitValue;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setUnitValue(String unitValue) {
		this.unitValue = unitValue;
	}

	
	/**
	 * Fields are boxed, so each may be null after the no-args constructor.
	 */
	private Double value;
	
	private Long time;
	
	private String unitValue;

}
