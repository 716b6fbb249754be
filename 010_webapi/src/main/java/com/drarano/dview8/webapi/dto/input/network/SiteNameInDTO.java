/*
 * Serializable input holding a list of site strings, with Lombok-generated accessors and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.network;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 获取site名称
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteNameInDTO implements Serializable {
    /**
     * A fixed version id stops Java serialization from computing a new one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private List<String> sites;
}
