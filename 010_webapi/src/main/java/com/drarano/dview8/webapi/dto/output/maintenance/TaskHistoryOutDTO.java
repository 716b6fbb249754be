/*
 * Holds one task history entry, with its date kept both as a Date and as a long, plus an action
 * and description, as a serializable Lombok bean with generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskHistoryOutDTO implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    private Date date;

    private long datestamp;

    private String action;

    private String description;
}
