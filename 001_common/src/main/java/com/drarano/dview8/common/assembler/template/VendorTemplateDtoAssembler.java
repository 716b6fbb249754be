/*
 * Converts vendor templates, meaning a vendor name, template id, OID, built-in flag and two dates,
 * between model and DTO. toDto also records each non-null date as epoch milliseconds next to its
 * Date. toModel copies the Date fields back and does not use those millisecond values.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.drarano.dview8.common.model.template.VendorTemplate;

public class VendorTemplateDtoAssembler extends DViewDtoAssembler<VendorTemplateDTO, VendorTemplate> {
	public VendorTemplateDtoAssembler() {
	}

	@Override
	public VendorTemplateDTO toDto(VendorTemplate vendorTemplate) {
		VendorTemplateDTO dto = new VendorTemplateDTO();
		dto.setVendorName(vendorTemplate.getVendorName());
		dto.setVendorTemId(vendorTemplate.getVendorTemId());
		dto.setOid(vendorTemplate.getOid());
		dto.setCreateTime(vendorTemplate.getCreateTime());
		// A null date skips the timestamp, so getTime() is never called on null; a create time
		// 1500 ms after the epoch gives a createTimeTimestamp of 1500.
		if (null != vendorTemplate.getCreateTime()) {
			dto.setCreateTimeTimestamp(vendorTemplate.getCreateTime().getTime());
		}

		dto.setUpdateTime(vendorTemplate.getUpdateTime());
		if (null != vendorTemplate.getUpdateTime()) {
			dto.setUpdateTimeTimestamp(vendorTemplate.getUpdateTime().getTime());
		}
		dto.setIsBuiltIn(vendorTemplate.getIsBuiltIn());
		return dto;
	}

	@Override
	public VendorTemplate toModel(VendorTemplateDTO vendorTemplateDTO) {
		VendorTemplate vendorTemplate = new VendorTemplate();
		vendorTemplate.setVendorName(vendorTemplateDTO.getVendorName());
		vendorTemplate.setVendorTemId(vendorTemplateDTO.getVendorTemId());
		vendorTemplate.setOid(vendorTemplateDTO.getOid());
		vendorTemplate.setCreateTime(vendorTemplateDTO.getCreateTime());
		vendorTemplate.setUpdateTime(vendorTemplateDTO.getUpdateTime());
		vendorTemplate.setIsBuiltIn(vendorTemplateDTO.getIsBuiltIn());
		return vendorTemplate;
	}
}
