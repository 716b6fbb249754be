package com.drarano.dview8.common.enums;

/**
 * Access of a MIB node: the hyphenated MIB forms and the short code "N".
 */
public enum OIDAccessTypeEnum {

	/**
	 * These values are hyphenated, so name() never matches them. Use getValue().
	 */
	READ_ONLY("read-only"),

	NOT_ACCESSIBLE("not-accessible"),

	N("N");

	private String value;

	OIDAccessTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
