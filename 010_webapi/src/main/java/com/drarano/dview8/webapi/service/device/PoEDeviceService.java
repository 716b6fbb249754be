package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.dto.monitor.PoePortInfoDTO;
import com.drarano.dview8.common.dto.monitor.PoePortSchedulePlanDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

/**
 * PoE ports and schedule plans. queryPoePortsByDeviceId returns port indexes as Integer, but
 * showDevicePoePowers takes poePortIndex as a String. Passing one to the other needs a conversion.
 * The add and delete methods are typed Void, so they return null on success. Only
 * addPoePortSchedulePlan declares Exception.
 */
public interface PoEDeviceService {


    /**
     * 添加Poe计划
     * @param poePortSchedulePlanDto /
     * @return /
     * @throws Exception /
     */
    Void addPoePortSchedulePlan(PoePortSchedulePlanDTO poePortSchedulePlanDto) throws Exception;

    /**
     * Poe计划分页查询
     * @param pagePoePortSchedulePlanDto /
     * @return /
     */
    PageOutDto<PoePortSchedulePlanDTO> pagePoePortSchedulePlan(PagesInDto<PoePortSchedulePlanDTO> pagePoePortSchedulePlanDto);

    /**
     * 删除Poe计划
     * @param id /
     * @return /
     */
    Void deletePoePortSchedulePlan(String id);

    /**
     * 根据设备id查询poe端口
     * @param deviceId /
     * @return /
     */
    List<Integer> queryPoePortsByDeviceId(String deviceId);

    /**
     * 查询POE状态
     * @param deviceId /
     * @return /
     */
    List<String> queryPoeStatesByDeviceId(String deviceId);

    /**
     * 根据设备id查询poe电源
     * @param deviceId /
     * @param poePortIndex /
     * @return /
     */
    List<Map<String, Object>> showDevicePoePowers(String deviceId, String poePortIndex);

    /**
     * 展示设备poe详细信息
     * @param deviceInDto
     * @return
     */
    PageOutDto<PoePortInfoDTO> pageDevicePoeInfo(PagesInDto<DeviceInDto> deviceInDto);
}
