/*
 * Serializable Lombok wrapper that carries a list of probe domain objects alongside a list of
 * probe DTOs.
 */
package com.drarano.dview8.common.model.probe;

import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Probes implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Excluded from Jackson JSON, so serialized output shows only the probes DTO list.
     */
    @JsonIgnore
    private List<Probe> probeDomains;
    
    private List<ProbeDTO> probes;
}
