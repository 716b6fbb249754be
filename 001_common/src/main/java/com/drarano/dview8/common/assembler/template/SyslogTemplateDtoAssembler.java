/*
 * Copies syslog template fields between the model and its DTO, creating a new target object on
 * every call. toDto also adds epoch-millisecond copies of the create and update dates when they
 * are present. toModel takes only the Date fields and ignores those millisecond values.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.SyslogTemplateDTO;
import com.drarano.dview8.common.model.template.SyslogTemplate;

public class SyslogTemplateDtoAssembler extends DViewDtoAssembler<SyslogTemplateDTO, SyslogTemplate> {
	
	
	@Override
	public SyslogTemplateDTO toDto(SyslogTemplate syslogTemplate) {
		// Every field except the two dates is copied as is, with no conversion or defaulting.
		SyslogTemplateDTO syslogTemplateDTO = new SyslogTemplateDTO();
		syslogTemplateDTO.setSyslogTemplateId(syslogTemplate.getSyslogTemplateId());
		syslogTemplateDTO.setSyslogTemplateName(syslogTemplate.getSyslogTemplateName());
		syslogTemplateDTO.setDescription(syslogTemplate.getDescription());
		syslogTemplateDTO.setIsOpen(syslogTemplate.getIsOpen());
		syslogTemplateDTO.setIsBuiltIn(syslogTemplate.getIsBuiltIn());
		syslogTemplateDTO.setSeveritys(syslogTemplate.getSeveritys());
		syslogTemplateDTO.setSyslogRules(syslogTemplate.getSyslogRules());
		syslogTemplateDTO.setCreateTime(syslogTemplate.getCreateTime());
		// The null check stops getTime() from throwing when the model has no create time; the
		// timestamp is then left unset.
		if (null != syslogTemplate.getCreateTime()) {
			syslogTemplateDTO.setCreateTimeTimestamp(syslogTemplate.getCreateTime().getTime());
		}
		syslogTemplateDTO.setUpdateTime(syslogTemplate.getUpdateTime());
		if (null != syslogTemplate.getUpdateTime()) {
			syslogTemplateDTO.setUpdateTimeTimestamp(syslogTemplate.getUpdateTime().getTime());
		}
		return syslogTemplateDTO;
	}

	@Override
	public SyslogTemplate toModel(SyslogTemplateDTO syslogTemplateDTO) {
		SyslogTemplate syslogTemplate = new SyslogTemplate();
		syslogTemplate.setSyslogTemplateId(syslogTemplateDTO.getSyslogTemplateId());
		syslogTemplate.setSyslogTemplateName(syslogTemplateDTO.getSyslogTemplateName());
		syslogTemplate.setDescription(syslogTemplateDTO.getDescription());
		syslogTemplate.setIsOpen(syslogTemplateDTO.getIsOpen());
		syslogTemplate.setSeveritys(syslogTemplateDTO.getSeveritys());
		syslogTemplate.setIsBuiltIn(syslogTemplateDTO.getIsBuiltIn());
		// Only the Date fields are used here, so a DTO that carries just createTimeTimestamp or
		// updateTimeTimestamp contributes nothing to these two times.
		syslogTemplate.setCreateTime(syslogTemplateDTO.getCreateTime());
		syslogTemplate.setUpdateTime(syslogTemplateDTO.getUpdateTime());
		syslogTemplate.setSyslogRules(syslogTemplateDTO.getSyslogRules());
		return syslogTemplate;
	}
}
