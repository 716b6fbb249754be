package com.drarano.dview8.common.enums;

/**
 * Device categories as stored in a device's deviceType, plus the sFlow group shown on the
 * dashboard.
 */
public enum DeviceCategoryEnum {

	Switch("Switch"),

	Wireless("Wireless"),

	Host("Host"),

	/**
	 * The value is "sFlow", so it differs from name(). Compare using getValue().
	 */
	SFlow("sFlow"),

	Other("Other");

	private String value;

	DeviceCategoryEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
