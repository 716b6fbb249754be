/*
 * Converts report records between model and DTO; the DTO carries timing and expiry details, while
 * a model built from a DTO gets only its id, type and generator id.
 */
package com.drarano.dview8.common.assembler.report;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.report.ReportDTO;
import com.drarano.dview8.common.model.report.Report;

/**
 * 报表DTO模型转换
 *
 */
public class ReportDtoAssembler extends DViewDtoAssembler<ReportDTO, Report> {

	@Override
	public ReportDTO toDto(Report ele) {
		ReportDTO dto = new ReportDTO();
		dto.setReportId(ele.getReportId());
		dto.setType(ele.getType());
		dto.setGeneratorId(ele.getGeneratorId());
		dto.setGenerateTime(ele.getGenerateTime());
		dto.setStartTime(ele.getStartTime());
		dto.setEndTime(ele.getEndTime());
		// A null expiry flag on the model leaves the DTO's own default in place.
		if (ele.getIsExpired() != null) {
			dto.setIsExpired(ele.getIsExpired());
		}
		return dto;
	}

	@Override
	public Report toModel(ReportDTO dto) {
		Report ele = new Report();
		ele.setReportId(dto.getReportId());
		ele.setType(dto.getType());
		ele.setGeneratorId(dto.getGeneratorId());
		return ele;
	}

}
