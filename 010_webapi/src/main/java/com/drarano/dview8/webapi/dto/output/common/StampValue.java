/*
 * Serializable holder pairing an id with a value and a date, all kept as strings.
 */
package com.drarano.dview8.webapi.dto.output.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class StampValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String value;

    /**
     * The date is plain text, so its format is set by whatever fills it.
     */
    private String date;

}
