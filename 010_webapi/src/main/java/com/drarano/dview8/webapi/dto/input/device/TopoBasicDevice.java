/*
 * Extends BasicDevice with x and y coordinates kept as strings; Lombok builds accessors, and
 * equality also compares the inherited BasicDevice fields.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.device.BasicDevice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * X，Y坐标
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TopoBasicDevice extends BasicDevice {

    private static final long serialVersionUID = 1L;

    private String x;

    private String y;
}
