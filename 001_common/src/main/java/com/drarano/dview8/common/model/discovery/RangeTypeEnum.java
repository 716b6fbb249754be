package com.drarano.dview8.common.model.discovery;

/**
 * IP:手动添加,选择IP协议. IP_RANGE:IP范围,选择一个IP段. SUBNET:用户在子网列表中选择子网. CSV:自定义导入文件.
 */
public enum RangeTypeEnum {

	// Options of Discover Range

	IP("ip"), IP_RANGE("ipRange"), SUBNET("subnet"), CSV("file");

	/**
	 * Each constant carries its lowercase wire value; CSV maps to "file", not "csv".
	 */
	RangeTypeEnum(String value) {
		this.value = value;
	}

	private String value;

	public String getValue() {
		return value;
	}

}
