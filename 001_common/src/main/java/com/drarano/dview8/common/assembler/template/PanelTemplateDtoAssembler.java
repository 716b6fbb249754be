/*
 * Maps panel templates between their model form and DTO form, copying identity, layout and flag
 * fields one to one and building a new target on each call. The model holds the SVG as the output
 * of ZlibUtils.compress, while the DTO carries it as a string. So toDto decompresses it and
 * toModel compresses it; when that step fails, neither direction throws, it logs and leaves the
 * SVG field unset. Timestamps go one way only: toDto fills the millisecond values from the dates,
 * but toModel reads only the Date fields.
 */
package com.drarano.dview8.common.assembler.template;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.ZlibUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelTemplateDtoAssembler extends DViewDtoAssembler<PanelTemplateDTO, PanelTemplate> {
	private static final Logger log = LoggerFactory.getLogger(PanelTemplateDtoAssembler.class);

	@Override
	public PanelTemplateDTO toDto(PanelTemplate panelTemplate) {
		PanelTemplateDTO panelTemplateDTO = new PanelTemplateDTO();
		panelTemplateDTO.setPanelId(panelTemplate.getPanelId());
		panelTemplateDTO.setPanelName(panelTemplate.getPanelName());
		panelTemplateDTO.setPanelDescription(panelTemplate.getPanelDescription());
		panelTemplateDTO.setInterfaceCount(panelTemplate.getInterfaceCount());
		panelTemplateDTO.setPanel(panelTemplate.getPanel());
		panelTemplateDTO.setCreateTime(panelTemplate.getCreateTime());
		// When a date is null its millisecond field is not set, which also keeps getTime() from
		// being called on null.
		if (null != panelTemplate.getCreateTime()) {
			panelTemplateDTO.setCreateTimeTimestamp(panelTemplate.getCreateTime().getTime());
		}
		panelTemplateDTO.setUpdateTime(panelTemplate.getUpdateTime());
		if (null != panelTemplate.getUpdateTime()) {
			panelTemplateDTO.setUpdateTimeTimestamp(panelTemplate.getUpdateTime().getTime());
		}
		panelTemplateDTO.setLabel(panelTemplate.getLabel());
		panelTemplateDTO.setIsFlipping(panelTemplate.getIsFlipping());
		panelTemplateDTO.setIsBuiltIn(panelTemplate.getIsBuiltIn());
		panelTemplateDTO.setHeight(panelTemplate.getHeight());
		panelTemplateDTO.setWidth(panelTemplate.getWidth());
		panelTemplateDTO.setIsCustomWidth(panelTemplate.getIsCustomWidth());
		panelTemplateDTO.setIsHorizontal(panelTemplate.getIsHorizontal());
		if (null != panelTemplate.getSvg()) {
			try {
				panelTemplateDTO.setSvgStr(ZlibUtils.decompress(panelTemplate.getSvg()));
			} catch (Throwable e) {
				log.error("panelTemplateDTO setSvgStr (ZlibUtils.decompress): {}", e.getMessage());
			}
		}
		return panelTemplateDTO;
	}

	

	@Override
	public PanelTemplate toModel(PanelTemplateDTO panelTemplateDTO) {
		PanelTemplate panelTemplate = new PanelTemplate();
		panelTemplate.setPanelId(panelTemplateDTO.getPanelId());
		panelTemplate.setPanelName(panelTemplateDTO.getPanelName());
		panelTemplate.setPanelDescription(panelTemplateDTO.getPanelDescription());
		panelTemplate.setInterfaceCount(panelTemplateDTO.getInterfaceCount());
		panelTemplate.setPanel(panelTemplateDTO.getPanel());
		// Unlike PanelBandwidthDTOAssembler, this reads no timestamp fields from the DTO, so a
		// caller that sets only the millisecond values gets no create or update time from them.
		panelTemplate.setCreateTime(panelTemplateDTO.getCreateTime());
		panelTemplate.setUpdateTime(panelTemplateDTO.getUpdateTime());
		panelTemplate.setLabel(panelTemplateDTO.getLabel());
		panelTemplate.setIsFlipping(panelTemplateDTO.getIsFlipping());
		panelTemplate.setIsBuiltIn(panelTemplateDTO.getIsBuiltIn());
		panelTemplate.setIsHorizontal(panelTemplateDTO.getIsHorizontal());
		panelTemplate.setHeight(panelTemplateDTO.getHeight());
		panelTemplate.setWidth(panelTemplateDTO.getWidth());
		panelTemplate.setIsCustomWidth(panelTemplateDTO.getIsCustomWidth());
		// Compression is skipped when Utils.isEmpty reports the string empty, so svg keeps
		// whatever value a new PanelTemplate holds.
		if (!Utils.isEmpty(panelTemplateDTO.getSvgStr())) {
			try {
				panelTemplate.setSvg(ZlibUtils.compress(panelTemplateDTO.getSvgStr()));
			} catch (Throwable e) {
				log.error("panelTemplate setSvg (ZlibUtils.compress): {}", e.getMessage());
			}
		}
		return panelTemplate;
	}

}
