/*
 * Serializable entry tying a local port index to a remote chassis id and port id, each with its
 * subtype string, plus a port description.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Constructor arguments follow the six fields' declared order.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class LldpPortEntry implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String portIndex;
    private String remoteChassisIdSubtype;
    private String remoteChassisId;
    private String portIdSubtype;
    private String portId;
    private String portDesc;
}
