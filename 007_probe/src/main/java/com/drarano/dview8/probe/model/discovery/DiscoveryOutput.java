package com.drarano.dview8.probe.model.discovery;

import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A discovery task as the probe runs it: the input it was built from plus the devices found.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DiscoveryOutput extends DiscoveryInput {
    private static final long serialVersionUID = 1L;

    /**
     * Null until discovery fills it. Equality covers it together with the inherited input fields.
     */
    private List<DiscoveryDevice> devices;//发现的设备
}
