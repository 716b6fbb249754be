/*
 * Holds the outcome of one maintenance check: a status, the ping type, and lists of ping lines,
 * SNMP results or trace-route hops.
 */
package com.drarano.dview8.common.model.maintenance;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * With NON_NULL, Jackson omits any field left null, so only the filled lists appear in the JSON.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PingResult implements Serializable {

	 @Transient
    private static final long serialVersionUID = 1L;
	
	private String status;
    //Ping类型
	private String pingType;
    //Ping结果
	private List<String> pingResult;
    //SNMP结果
	private List<SnmpResult> snmpResult;
    //Trace Route
	private List<TraceRouteResult> traceRoute;

}
