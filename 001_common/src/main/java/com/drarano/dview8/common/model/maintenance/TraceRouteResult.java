package com.drarano.dview8.common.model.maintenance;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One hop of a trace route: its number, the address that answered and the round-trip times.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TraceRouteResult implements Serializable {

    /**
     * Fixed at 1L. Change it only when old serialized forms must stop being readable.
     */
    private static final long serialVersionUID = 1L;

    private Integer hop;

    private String ip;

    private List<String> times;

}
