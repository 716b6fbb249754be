/*
 * Declares the port query and the export that share one filter set. The filters are device name,
 * IP address or range, model, interface index, name and MAC, VLAN id, name, type and port status,
 * connected MAC and the networks in scope. Both also take paging and a field-to-direction sort
 * map.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.dto.device.InterfaceDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 端口查询和导出
 */
public interface InterfaceService {

    /**
     * Returns one page of matching ports, shaped by pageIndex, pageSize and sorts.
     */
    PageOutDto<InterfaceDTO> queryInterfaces(String sysName, String ipAddr, String ipAddrRange, String modelName,
            String intfIndex, String intfName, String intfMac, String vlanId, String vlanName, String vlanType,
            String vlanPortStatus, String connectedMac, List<String> networkIds, Integer pageIndex, Integer pageSize,
            Map<String, String> sorts) throws Exception;

    /**
     * Takes the same filters plus the response it writes the export to, and returns nothing.
     */
    void exportInterfaces(String sysName, String ipAddr, String ipAddrRange, String modelName, String intfIndex,
            String intfName, String intfMac, String vlanId, String vlanName, String vlanType, String vlanPortStatus,
            String connectedMac, List<String> networkIds, Integer pageIndex, Integer pageSize, Map<String, String> sorts,
            HttpServletResponse response) throws Exception;
}
