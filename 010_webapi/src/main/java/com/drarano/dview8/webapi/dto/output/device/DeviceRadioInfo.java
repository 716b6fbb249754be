/*
 * Holds one radio's output settings: an open flag, band, MAC, channel, protocol and type, with
 * Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class DeviceRadioInfo {
	/**
	 * 是否开通Radio
	 */
	private Boolean isOpen;

	/**
	 * RadioBand
	 */
	private String radioBand;

	/**
	 * RadioMac
	 */
	private String radioMac;

	/**
	 * Radio信道
	 */
	private Long channel;

	/**
	 * Radio协议
	 */
	private String protocol;

	/**
	 * Radio类型
	 */
	private String type;

}
