/*
 * Serializable value pairing a port's index with its name, both held as strings; Lombok generates
 * accessors, equality and both constructors.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ActivePort implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    private String portIndex;
    private String portName;
}
