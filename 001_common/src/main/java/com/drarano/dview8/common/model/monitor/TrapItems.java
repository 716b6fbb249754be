/*
 * Serializable wrapper that holds a list of LogItem trap entries, shaped like SyslogItems; Lombok
 * supplies its accessors and constructors.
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
public class TrapItems implements Serializable{
	private static final long serialVersionUID = 1;
	
	private List<LogItem> trapItem;	
}
