/*
 * Carries one file and its metadata for upload; Lombok generates accessors, equality, toString, an
 * empty constructor and one taking every field in declaration order.
 */
package com.drarano.dview8.common.model.maintenance;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * File detail to upload
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DviewFile implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String fileType;
	private String md5Id;
	private String networkId;
	private String deviceTemplateId;
	private String ipAddr;
	private String deviceId;
	/**
	 * Raw file bytes; Lombok's equals compares them by content.
	 */
	private byte[] fileContext;
	private int fileLength;
	private String fileStatus;
	private String taskId;

}
