/*
 * Declares three exports, of device, PoE and sFlow data. Each takes a NetworkInDto and writes to
 * the HttpServletResponse instead of returning a value.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;

import javax.servlet.http.HttpServletResponse;

public interface DataExportService {
    
    public void deviceDataExport(NetworkInDto networkIn, HttpServletResponse rsp) throws Exception;
    
    public void devicePOEDataExport(NetworkInDto networkIn, HttpServletResponse rsp) throws Exception;
    
    public void deviceSflowDataExport(NetworkInDto networkIn, HttpServletResponse rsp) throws Exception;

}
