/*
 * Serializable holder for formatted device data: each string key maps to a list of rows, and each
 * row is a map of string-keyed values.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceDataReturn implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Map<String, List<Map<String, Object>>> formatData;
	
}
