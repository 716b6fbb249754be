/*
 * Maps device states between display names and ints from -2 to 1 in both directions.
 */
package com.drarano.dview8.common.enums;

public enum DeviceStatusEnum {
	
	UNMANAGED("Unmanaged", -2),
	
	OFFLINE("Offline", -1),

	UNKNOWN("Unknown", 0),
	
	ONLINE("Online", 1);
	
	private String code;
	private int value;
	
	DeviceStatusEnum(String code, int value){
		this.code = code;
		this.value = value;
	} 
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * Compares the unboxed Integer with each constant's int: 1 gives "Online" and null gives
	 * "N/A"; any value other than -1, 0 or 1, including -2, also gives "N/A".
	 */
	public static String getValueString(Integer value){
		
		String deviceStatus = "N/A";
		if(value ==null){
			return deviceStatus;
		}
		
		if(value == OFFLINE.getValue()){
			deviceStatus = OFFLINE.getCode();
		} else if(value == UNKNOWN.getValue()){
			deviceStatus = UNKNOWN.getCode();
		} else if(value== ONLINE.getValue()){
			deviceStatus = ONLINE.getCode();
		}
		
		return deviceStatus;
	}
	
	/**
	 * Matches names ignoring case, so "online" gives 1; "Unmanaged", an unknown name or null gives
	 * null.
	 */
	public static Integer getValueInt(String value){
		
		Integer deviceStatus = null;
		if(OFFLINE.getCode().equalsIgnoreCase(value)){
			deviceStatus = OFFLINE.getValue();
		} else if(UNKNOWN.getCode().equalsIgnoreCase(value)){
			deviceStatus = UNKNOWN.getValue();
		} else if(ONLINE.getCode().equalsIgnoreCase(value)){
			deviceStatus = ONLINE.getValue();
		}
		
		return deviceStatus;
	}
}
