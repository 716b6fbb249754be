package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.MaintenanceFileDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkIdsInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.DeviceModuleDto;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * Maintenance file create, delete, update and paging. createMaintenanceFile returns the file DTO
 * directly rather than a Result, and may throw. listFilesByPage takes a MaintenanceFileDTO as its
 * filter. listFirmawareFiles returns supported device models for the given networks.
 */
public interface MaintenanceFileService {

    /**
     * 创建维护文件
     *
     * @param file    文件
     * @param request http请求
     * @return
     * @throws Exception
     */
    MaintenanceFileDTO createMaintenanceFile(MultipartFile file, HttpServletRequest request) throws Exception;

    /**
     * 根据文件id删除文件
     *
     * @param id 文件id
     */
    Result<Void> deleteMaintenanceFile(String id);

    /**
     * 根据文件ids删除文件
     *
     * @param ids 文件id
     */
    Result<Void> deleteMaintenanceFileByIds(List<String> ids);

    /**
     * 修改文件
     *
     * @param fileDTO 文件
     */
    Result<Void> updateMaintenanceFile(MaintenanceFileDTO fileDTO);

    /**
     * 分页查询文件
     *
     * @param input 对象
     * @return
     */
    PageOutDto<MaintenanceFileDTO> listFilesByPage(PagesInDto<MaintenanceFileDTO> input);

    /**
     * 获取固件文件支持设备型号列表
     *
     * @param networkIds 网络id
     * @return
     */
    DeviceModuleDto listFirmawareFiles(NetworkIdsInDto networkIds);

}
