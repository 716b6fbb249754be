/*
 * Serializable wrapper that carries a list of device attribute values as one object; the no-args
 * constructor leaves the list null.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceAttributeValues implements Serializable {
	private static final long serialVersionUID = 9143400671525715013L;
	
	private List<DeviceAttributeValue> deviceAttributeValues;
}
