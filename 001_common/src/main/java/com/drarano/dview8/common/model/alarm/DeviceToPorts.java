/*
 * Links one device id to a list of Integer ports, under an id of its own.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceToPorts {

    private String id;

    private String deviceId;

    private List<Integer> ports;

}
