/*
 * Lists the device categories, each paired with a display string that getValue returns, for
 * example FIRE_WALL gives "Firewall".
 */
package com.drarano.dview8.common.model.device;

/**
 * 设备种类
 *
 */
public enum DeviceCategoryEnum {
	
	SWICCH("Switch"),ROUTER("Router"),AP("Ap"),SERVER("Server"),FIRE_WALL("Firewall"),GATE_WAY("GateWay"),OTHER("Other");
	
	private String value;
	
	private DeviceCategoryEnum(String value){
		this.value = value;
	}
	
	public String getValue(){
		return this.value;
	}
	
}
