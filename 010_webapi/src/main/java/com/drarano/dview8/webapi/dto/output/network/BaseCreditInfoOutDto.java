/*
 * Serializable output holder pairing a credit id with a name; Lombok generates its accessors,
 * equality and constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseCreditInfoOutDto implements Serializable {
	// 序列化
	private static final long serialVersionUID = 1L;

	private String creditId;

	private String name;
}
