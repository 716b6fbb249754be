/*
 * Declares the device-view monitoring operations. Paged listings cover each device category: all
 * devices, switches (with low-frequency, high-frequency and client-number variants), wireless, AP,
 * host and other. Each listing takes a PagesInDto wrapping a NetworkInDto filter and returns a
 * PageOutDto of rows typed for that category. Each export takes the same paging input plus an
 * HttpServletResponse and returns void, so its output reaches the caller only through the
 * response. Beside these sit per-device sFlow and PoE lookups by id string, a count over a list of
 * ids, and an AP detail filler.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewAPOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceCountOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewHostOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewOtherOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewPoeOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSflowOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewSwitchOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceViewWirelessOutDto;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface DeviceViewService {
    //全网设备
    PageOutDto<DeviceViewDeviceOutDto> getAllDevice(PagesInDto<NetworkInDto> networkDto);

    //交换机
    PageOutDto<DeviceViewSwitchOutDto> getSwitchDevice(PagesInDto<NetworkInDto> switchDto) throws Exception;

    //交换机
    PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceLowFreq(PagesInDto<NetworkInDto> switchDto) throws Exception;

    //交换机
    PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceHighFreq(PagesInDto<NetworkInDto> switchDto) throws Exception;

    //交换机
    PageOutDto<DeviceViewSwitchOutDto> getSwitchDeviceClientNumber(PagesInDto<NetworkInDto> switchDto) throws Exception;

    /**
     * Pairs with the switch listings: same paging input, but the result goes into the response
     * instead of being returned.
     */
    void exportSwitchDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    /**
     * Returns a plain list rather than a page, selected by one device id string.
     */
    List<DeviceViewSflowOutDto> listDeviceSflowCriterias(String deviceId);

    List<DeviceViewPoeOutDto> listDevicePoeCriterias(String deviceId);

    //无线设备
    PageOutDto<DeviceViewWirelessOutDto> getWirelessDevice(PagesInDto<NetworkInDto> wirelessDto) throws Exception;

    void exportWirelessDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    //无线AP
    PageOutDto<DeviceViewAPOutDto> getAPDevice(PagesInDto<NetworkInDto> apDto) throws Exception;

    void exportAPDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    //主机设备
    PageOutDto<DeviceViewHostOutDto> getHostDevice(PagesInDto<NetworkInDto> hostDto) throws Exception;

    void exportHostDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    //其他设备
    PageOutDto<DeviceViewOtherOutDto> getOtherDevice(PagesInDto<NetworkInDto> hostDto) throws Exception;

    /**
     * Takes a list of device ids and returns one aggregate DTO instead of a page.
     */
    DeviceViewDeviceCountOutDto countDevice(List<String> deviceIds);

    void exportOtherDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    void exportAllDevice(PagesInDto<NetworkInDto> pagesInDto,HttpServletResponse response) throws Exception;

    /**
     * Returns void, so any result exists only as changes to the passed apOutDto; the final
     * modifier here binds no implementation, since parameter modifiers are not part of a Java
     * method signature.
     */
    void settingAPDeviceInfo(final Device device,DeviceViewAPOutDto apOutDto) throws Exception ;
}
