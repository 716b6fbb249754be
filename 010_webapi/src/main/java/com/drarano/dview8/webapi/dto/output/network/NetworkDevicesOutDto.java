/*
 * Groups a network with its probe ids, discovery state, devices, template config categories and
 * VLANs for output; Serializable, with Lombok accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.webapi.dto.output.maintenance.DevTempConfigCategory;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * 封装网络的主机信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkDevicesOutDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String networkId;

    private String networkName;

    private String primaryProbeId;

    private String standbyProbeId;

    private Boolean autoManaged;

    private String discoveryState;

    private List<Device> devices;

    private List<DevTempConfigCategory> devTempConfigCategorys;

    private List<String> vlanList;

    /**
     * These three flags start false through the no-args constructor; the all-args constructor
     * stores whatever it is given, so null is possible there.
     */
    private Boolean existenceCritical = false;

    private Boolean existenceWarning = false;

    private Boolean existenceInfo = false;

}
