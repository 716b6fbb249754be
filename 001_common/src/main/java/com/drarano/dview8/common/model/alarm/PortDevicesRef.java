/*
 * Pairs a device ID with interface indexes, and compares against a list of device IDs rather than
 * against another reference.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class PortDevicesRef implements Comparable<List<String>> {
    private String ifIndex;
    private List<Integer> ifIndexes;
    private String deviceId;

    /**
     * 排序方式：设备ID在列表中返回0，否则返回1
     */
    @Override
    public int compareTo(List<String> idsList) {
        // idsList must be non-null; any device not listed yields 1, never a negative value.
        if (idsList.contains(deviceId)) {
            return 0;
        }
        return 1;
    }
}
