/*
 * Serializable Lombok holder for one binding: an OID, its syntax and value text, plus translated
 * forms of both.
 */
package com.drarano.dview8.common.model.mib;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class VariableBind implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * This hand-written constructor sits beside Lombok's five-argument and no-argument
	 * constructors, and it leaves translateOid and translateValue null.
	 */
	public VariableBind(String oid ,String syntax ,String valueStr){
		this.oid = oid ;
		this.syntax = syntax;
		this.valueStr = valueStr;
	}
	private String oid ;
	private String syntax ;
	private String valueStr ;
	private String translateOid;
	private String translateValue;
}
