/*
 * Serializable Lombok data holder with accessors and both constructors, carrying a list of
 * VariableBind, string-keyed lists of VariableBind, an error code, a message and a PDU string.
 */
package com.drarano.dview8.common.model.mib;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SnmpReturn implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<VariableBind> resultObject;
	private Map<String, List<VariableBind>> resultHash;
	/**
	 * A boxed Integer, so it is null until set, and unboxing it without a check would throw
	 * NullPointerException.
	 */
	private Integer snmpErrorCode;
	private String message;
	private String resultPdu;
}
