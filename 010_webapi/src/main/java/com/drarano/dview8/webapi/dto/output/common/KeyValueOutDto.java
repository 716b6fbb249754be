/*
 * Holds one key and value pair of any types for API output, with Lombok supplying accessors and
 * both constructors.
 */
package com.drarano.dview8.webapi.dto.output.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * <p>Title: KeyValueOutDto</p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class KeyValueOutDto implements Serializable {

    private static final long serialVersionUID = -8457878111578514337L;

    /**
     * Both fields are typed as Object, so readers must cast to the runtime type.
     */
    private Object key;

    private Object value;

}
