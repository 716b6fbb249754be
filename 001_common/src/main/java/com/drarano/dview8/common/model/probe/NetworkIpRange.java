/*
 * Serializable class with no fields; Lombok's @Data therefore adds only equals, hashCode and
 * toString.
 */
package com.drarano.dview8.common.model.probe;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NetworkIpRange implements Serializable {
	private static final long serialVersionUID = 1L;
}
