/*
 * Translates trap templates between model and DTO form, covering the SNMP trap identity fields,
 * the rules and the binding variables. Both directions copy the scalar fields directly. Rules and
 * binding variables are transferred only when Utils.isEmpty says the source holds some, so an
 * empty source leaves the target's initial value in place. Only toDto derives millisecond
 * timestamps from the dates.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.TrapTemplateDTO;
import com.drarano.dview8.common.model.template.TrapTemplate;
import com.drarano.dview8.common.utils.Utils;

public class TrapTemplateDtoAssembler extends DViewDtoAssembler<TrapTemplateDTO, TrapTemplate> {

	@Override
	public TrapTemplateDTO toDto(TrapTemplate trapTemplate) {
		TrapTemplateDTO trapTemplateDTO = new TrapTemplateDTO();
		trapTemplateDTO.setId(trapTemplate.getId());
		trapTemplateDTO.setName(trapTemplate.getName());
		trapTemplateDTO.setDescription(trapTemplate.getDescription());
		trapTemplateDTO.setIsOpen(trapTemplate.getIsOpen());
		trapTemplateDTO.setSnmpTrapVersion(trapTemplate.getSnmpTrapVersion());
		trapTemplateDTO.setGenericType(trapTemplate.getGenericType());
		trapTemplateDTO.setTrapOid(trapTemplate.getTrapOid());
		trapTemplateDTO.setIsBuiltIn(trapTemplate.getIsBuiltIn());
		trapTemplateDTO.setCreateTime(trapTemplate.getCreateTime());
		// With a create time 2000 ms after the epoch, createTimeTimestamp becomes 2000; a null
		// date leaves it unset.
		if (null != trapTemplate.getCreateTime()) {
			trapTemplateDTO.setCreateTimeTimestamp(trapTemplate.getCreateTime().getTime());
		}
		trapTemplateDTO.setUpdateTime(trapTemplate.getUpdateTime());
		if (null != trapTemplate.getUpdateTime()) {
			trapTemplateDTO.setUpdateTimeTimestamp(trapTemplate.getUpdateTime().getTime());
		}
		// Because of this guard, an empty source rule list is never written, and the DTO keeps
		// whatever value a new TrapTemplateDTO holds for trapRules instead of receiving the
		// source's empty value.
		if (!Utils.isEmpty(trapTemplate.getTrapRules())) {
			trapTemplateDTO.setTrapRules(trapTemplate.getTrapRules());
		}
		if (!Utils.isEmpty(trapTemplate.getTrapBindingVariables())) {
			trapTemplateDTO.setTrapBindingVariables((trapTemplate.getTrapBindingVariables()));
		}
		trapTemplateDTO.setOidDescription(trapTemplate.getOidDescription());
		return trapTemplateDTO;
	}

	@Override
	public TrapTemplate toModel(TrapTemplateDTO trapTemplateDTO) {
		TrapTemplate trapTemplate = new TrapTemplate();
		trapTemplate.setId(trapTemplateDTO.getId());
		trapTemplate.setName(trapTemplateDTO.getName());
		trapTemplate.setDescription((trapTemplateDTO.getDescription()));
		trapTemplate.setIsOpen(trapTemplateDTO.getIsOpen());
		trapTemplate.setSnmpTrapVersion((trapTemplateDTO.getSnmpTrapVersion()));
		trapTemplate.setGenericType(trapTemplateDTO.getGenericType());
		trapTemplate.setTrapOid(trapTemplateDTO.getTrapOid());
		trapTemplate.setIsBuiltIn(trapTemplateDTO.getIsBuiltIn());
		// Only the Date objects are carried back; the DTO's millisecond timestamps are not read.
		trapTemplate.setCreateTime(trapTemplateDTO.getCreateTime());
		trapTemplate.setUpdateTime(trapTemplateDTO.getUpdateTime());
		if (!Utils.isEmpty(trapTemplateDTO.getTrapRules())) {
			trapTemplate.setTrapRules((trapTemplateDTO.getTrapRules()));
		}
		// The same non-empty rule as for the rules applies: binding variables reach the model only
		// when the DTO has some.
		if (!Utils.isEmpty(trapTemplateDTO.getTrapBindingVariables())) {
			trapTemplate.setTrapBindingVariables((trapTemplateDTO.getTrapBindingVariables()));
		}
		trapTemplate.setOidDescription((trapTemplateDTO.getOidDescription()));
		return trapTemplate;
	}
}
