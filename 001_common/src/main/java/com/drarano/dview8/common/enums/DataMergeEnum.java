package com.drarano.dview8.common.enums;

/**
 * Roll-up steps of the statistics data: each one merges a tier into the next coarser one. The code
 * keys the merge log, the value names the merge task.
 */
public enum DataMergeEnum {

	/**
	 * The code keys the merge log, so changing a code stops it from matching existing log entries.
	 */
	Hour_To_Day(1, "Hour_To_Day"),

	Day_To_Week(2, "Day_To_Week"),

	Week_To_Month(3, "Week_To_Month"),

	Month_To_Quarter(4, "Month_To_Quarter"),

	/**
	 * Code 5 covers port traffic on its own, outside the chain of codes 1 to 4.
	 */
	Hour_To_Day_PortTraffic(5, "Hour_To_Day_PortTraffic");

	private int code;
	private String value;

	DataMergeEnum(int code, String value) {
		this.code = code;
		this.value = value;
	}

	public int getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
