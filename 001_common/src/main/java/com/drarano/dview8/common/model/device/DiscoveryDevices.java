/*
 * Pairs a list of DiscoveryDevice objects with a total count. Nothing ties disDevicesTotal to the
 * list size, so 20 listed devices can carry a total of 350.
 */
package com.drarano.dview8.common.model.device;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoveryDevices implements Serializable{

    private static final long serialVersionUID = 1L;
    /*
     * Discovered device total
     */
    private Integer disDevicesTotal;
    /*
     * Discovery device list
     */
    private List<DiscoveryDevice> devices;

    /**
     * Uses the label disDeviceTotal instead of the field name and leaves out null members. The
     * list prints through each DiscoveryDevice's own toString.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("DiscoveryDevices [");
        builder.append(disDevicesTotal != null ? "disDeviceTotal=" + disDevicesTotal + ", " : "");
        builder.append(devices != null ? ("devices=" + devices) : "");
        builder.append("]");
        return builder.toString();
    }
}
