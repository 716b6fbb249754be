/*
 * Holds domain-name mappings as both an entity list and a DTO list, so one object carries both
 * while only the DTO list reaches JSON output.
 */
package com.drarano.dview8.common.model.sflow;

import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DnsMappings implements Serializable {


    /**
     * serialVersionUID
     */

    private static final long serialVersionUID = 1951348054422435088L;
    /**
     * 域名映射
     */
    @JsonIgnore
    private List<DnsMapping> dnsMappingList;
    private List<DnsMappingDTO> dnsMappingDTOS;
}
