/*
 * Serializable wrapper that carries a list of LogItem syslog entries; Lombok generates accessors,
 * equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyslogItems implements Serializable{
	private static final long serialVersionUID = 1;
	
	private List<LogItem> syslogItems;	
	
}
