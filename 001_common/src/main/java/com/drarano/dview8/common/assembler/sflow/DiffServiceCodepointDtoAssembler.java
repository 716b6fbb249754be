/*
 * Converts the DSCP model and its DTO in both directions. toDto copies five fields across. toModel
 * copies the same five, adds a numeric alias parsed from the decimal code point, and stamps a
 * creation time, so a model built here carries values the DTO side does not.
 */
package com.drarano.dview8.common.assembler.sflow;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.sflow.DiffServiceCodepointDTO;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;

import java.util.Date;

public class DiffServiceCodepointDtoAssembler extends DViewDtoAssembler<DiffServiceCodepointDTO, DiffServiceCodepoint>{

	@Override
	public DiffServiceCodepointDTO toDto(DiffServiceCodepoint model) {
		DiffServiceCodepointDTO diffServiceCodepointDTO = new DiffServiceCodepointDTO();
		diffServiceCodepointDTO.setDscpId(model.getDscpId());
		diffServiceCodepointDTO.setDscpName(model.getDscpName());
		diffServiceCodepointDTO.setCodePointBinary(model.getCodePointBinary());
		diffServiceCodepointDTO.setCodePointDecimal(model.getCodePointDecimal());
		diffServiceCodepointDTO.setIpPrecedence(model.getIpPrecedence());
		return diffServiceCodepointDTO;
	}

	@Override
	public DiffServiceCodepoint toModel(DiffServiceCodepointDTO dto) {
		DiffServiceCodepoint diffServiceCodepoint = new DiffServiceCodepoint();
		diffServiceCodepoint.setDscpId(dto.getDscpId());
		diffServiceCodepoint.setDscpName(dto.getDscpName());
		diffServiceCodepoint.setCodePointBinary(dto.getCodePointBinary());
		String codePointDecimal = dto.getCodePointDecimal();
		diffServiceCodepoint.setCodePointDecimal(codePointDecimal);
		// Long.valueOf parses the decimal text, so "46" gives alias 46L. A null, blank or
		// non-numeric value throws NumberFormatException, and no model is returned.
		diffServiceCodepoint.setCodePointDecimalAlias(Long.valueOf(codePointDecimal));
		diffServiceCodepoint.setIpPrecedence(dto.getIpPrecedence());
		diffServiceCodepoint.setCreateTime(new Date());
		return diffServiceCodepoint;
	}

}
