/*
 * A serializable holder for a list of SflowAlert entities and a list of SflowAlertDTO objects. It
 * has Lombok accessors, equality over both lists, and no-argument and all-argument constructors.
 */
package com.drarano.dview8.common.model.sflow;

import com.drarano.dview8.common.dto.sflow.SflowAlertDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 封装 sFlowAlerts
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SflowAlerts implements Serializable {
    private static final long serialVersionUID = 7101389904320765189L;

    @JsonIgnore
    private List<SflowAlert> sflowAlerts;

    private List<SflowAlertDTO> sflowAlertDTOS;
}
