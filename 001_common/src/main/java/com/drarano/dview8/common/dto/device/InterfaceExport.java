/*
 * Holds one interface's device identity, index and MAC, connected peer and VLAN details as a flat
 * record, with Lombok generating accessors, equals, hashCode and both constructors.
 */
package com.drarano.dview8.common.dto.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceExport {
    private String sys_Name;
    private String model_Name;
    private String iP;
    private String network;
    /**
     * Primitive, so it reads 0 rather than null when left unset.
     */
    private int interface_Index;
    private String interface_Name;
    private String interface_MAC;
    protected String connected_MAC;
    private String connected_Interface_Name;
    private String vLAN_ID;
    private String vLAN_Name;
    private String vLAN_Type;
    private String vLAN_Port_Status;
    private String update_Time;
}
