/*
 * Lists units for OID values, from Bit to GB, with a string form used by toString and by
 * case-insensitive lookup.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum OIDUnitTypeEnum {
	Bit("Bit"),
	Byte("Byte"),
	KB("KB"),
	MB("MB"),
	GB("GB");
	
	private String value;
	/**
	 * Public and mutable, holding each unit string once in declaration order.
	 */
	public static List<String> list = new ArrayList<>();

	static {
		for(OIDUnitTypeEnum item : OIDUnitTypeEnum.values()){
			list.add(item.getValue());
		}
	}

	OIDUnitTypeEnum(String value){
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public String toString(){
		return this.value;
	}

	/**
	 * valueBy("kb") gives KB; unknown text or null gives null.
	 */
	public static OIDUnitTypeEnum valueBy(String input){
		for(OIDUnitTypeEnum item : OIDUnitTypeEnum.values()){
			if(item.getValue().equalsIgnoreCase(input)){
				return item;
			}
		}
		return null;
	}

	public static List<String> getList() {
		return list;
	}
}
