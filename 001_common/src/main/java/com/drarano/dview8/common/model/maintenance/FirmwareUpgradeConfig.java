/*
 * Adds a firmware file's name, bytes and length, plus two counters, to BatchConfig, with Lombok
 * equality covering the inherited fields too.
 */
package com.drarano.dview8.common.model.maintenance;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The object information for a firmware upgrade.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class FirmwareUpgradeConfig extends BatchConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private byte[] fileContext;
	/**
	 * Starts at -1 only through the empty constructor; the all-field constructor sets it from its
	 * argument.
	 */
	private int fileLength = -1;
	private int count;
	private int total;

	@Override
	public String toString() {
		// Replaces Lombok's toString: fileContext prints as the array's type and identity hash,
		// not its bytes, and BatchConfig's toString is appended.
		return "FirmwareUpgradeConfig( fileName=" + this.fileName + ", fileContext=" + this.fileContext
				+ ", fileLength=" + this.fileLength + ", count=" + this.count + ", total=" + this.total + "," +

				super.toString() +

				")";
	}

}
