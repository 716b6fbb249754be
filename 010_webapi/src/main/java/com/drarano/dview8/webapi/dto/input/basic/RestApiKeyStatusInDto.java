/*
 * Pairs an id with an integer status in a serializable Lombok bean, with all-argument and
 * no-argument constructors.
 */
package com.drarano.dview8.webapi.dto.input.basic;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode()
@ToString()
@AllArgsConstructor
@NoArgsConstructor
public class RestApiKeyStatusInDto  implements Serializable {

    /**
     * Java serialization compares this value on read, so changing it breaks loading older
     * serialized copies.
     */
    @Transient
    private static final long serialVersionUID = 4160427539208021536L;

    private String id;

    private Integer status;

}
