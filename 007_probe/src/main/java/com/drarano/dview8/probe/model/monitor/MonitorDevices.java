/*
 * Wraps a list of monitor devices so the whole list travels as a single value.
 */
package com.drarano.dview8.probe.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MonitorDevices {
    private List<MonitorDevice> monitorDevices;
}
