/*
 * Serializable wrapper around a list of managed devices, with Lombok generating accessors, equals,
 * hashCode and toString over that list.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ManagedDevices implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ManagedDevice> devices;//托管设备列表

    /**
     * Keeps the given list reference as is, so a null argument leaves devices null.
     */
    public ManagedDevices(List<ManagedDevice> devices) {
        this.devices = devices;
    }
    public ManagedDevices() {
    }

}
