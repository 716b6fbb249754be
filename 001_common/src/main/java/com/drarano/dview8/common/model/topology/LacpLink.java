/*
 * Serializable record of one link between two devices, each end described by device IP, device
 * name, port index and port name.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The generated all-args constructor takes the eight fields in declared order, all source fields
 * before the target ones.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class LacpLink implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String sourceDevIp;
    private String sourceDevName;
    private String sourcePortIndex;
    private String sourcePortName;
    private String targetDevIp;
    private String targetDevName;
    private String targetPortIndex;
    private String targetPortName;
}
