/*
 * Serializable holder for a list of Interfaces, with Lombok-generated accessors and constructors.
 * The list is null until it is set.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceInterfaces
implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<Interfaces> interfaces;
}
