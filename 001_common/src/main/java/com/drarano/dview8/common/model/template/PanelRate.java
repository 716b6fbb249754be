/*
 * Serializable rate entry holding an id, type, rate text, numeric value and color, with Lombok
 * generating accessors, value-based equality and both constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PanelRate implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String rateId;
    private String rateType;
    private String rate;
    private long value;
    private String color;
}
