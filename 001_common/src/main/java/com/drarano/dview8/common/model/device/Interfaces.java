/*
 * Serializable holder for one list of Interface objects, with Lombok-generated accessors, equals,
 * hashCode, toString and both constructors.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: Interfaces.java
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Interfaces implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Interface> interfaces;

}
