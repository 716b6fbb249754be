/*
 * Wraps two report lists, the model objects and their DTO form; Jackson's JSON output carries only
 * the DTO list.
 */
package com.drarano.dview8.common.model.report;

import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportGenerators implements Serializable {

    private static final long serialVersionUID = -6496726354454114115L;

    @JsonIgnore
    private List<ReportGenerator> reportGenerators;

    private List<ReportGeneratorDTO> reportGeneratorDTOS;
}
