/*
 * Holds a file id and file name as input for a maintenance file query, with Lombok generating the
 * accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash codes also include the inherited DViewDto fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class FileQueryInDTO extends DViewDto {
	private static final long serialVersionUID = 1L;

	//文件id
	private String fileId;
	
	//文件名
	private String fileName;
}
