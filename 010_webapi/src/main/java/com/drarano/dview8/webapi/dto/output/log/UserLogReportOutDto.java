/*
 * Holds one row of a user operation log report as a serializable Lombok bean, with generated
 * getters, setters, equals, hashCode and toString plus empty and all-field constructors.
 */
package com.drarano.dview8.webapi.dto.output.log;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-field constructor takes its arguments in field declaration order, so reordering fields
 * changes its parameters.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class UserLogReportOutDto implements Serializable{
    @Transient
    private static final long serialVersionUID = 1L;
    private Long operTime;
    private String userId;
    private String userName;
    private String operObjectType;
    private String operActionType;
    private Integer sourceType;
    private String operObjectId;
    private String operObjectStr;
}
