/*
 * Carries one rack item's data out of the web API: its position, height and width, device
 * identity, network and site, status and alarms, and panel, legend and power lists. Lombok
 * generates the accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.webapi.dto.output.monitor.DeviceStackPanelOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.PortLegendOutDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackItemOutDto implements Serializable {

    /**
     * A fixed serialization version, so changing it makes previously serialized instances fail to
     * load.
     */
    private static final long serialVersionUID = 1578241003757561806L;
	private String id;
    private Integer index;
    private Integer height;
    /**
     * These false defaults apply only through the no-argument constructor; the all-arguments
     * constructor stores whatever is passed, even null.
     */
    private Boolean isStack = Boolean.FALSE;
    private String deviceId;
    private Integer stackId;
    private String deviceName;
    private String siteName;
    private String networkId;
    private String networkName;
    private String moduleType;
    private String deviceIp;
    private String deviceMac;
    private String deviceStatus;
    private List<String> alarmLevels;
    private String type;
    private List<DeviceStackPanelOutDto> panels;
    private List<PortLegendOutDto> bandwidthLegends;
    private List<PowerOutDto> powers;
    private Boolean isHidden = false;
    private Boolean verticalPendulum = false;
    private Float width;
    private Boolean isCustomWidth;
    private String panelTemplateName;
    private Boolean isBuiltIn;
    private String currentMode;
    private String boxId;
    private Boolean isManaged = false;
}
