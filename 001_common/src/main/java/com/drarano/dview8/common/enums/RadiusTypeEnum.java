package com.drarano.dview8.common.enums;

/**
 * Role of a RADIUS server entry (BaseRadius.type).
 */
public enum RadiusTypeEnum {

	/**
	 * The constant is lower-case, so name() and getValue() both give "primary".
	 */
	primary("primary");

	private String value;

	RadiusTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
