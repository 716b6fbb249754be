package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.FileQueryInDTO;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Firmware file operations: upload to a disk directory, download written to the response, share
 * toggle, upgrade task, and single or batch delete. Only uploadFile, addFirmwareUpgrade and
 * deleteFiles declare exceptions; the others report through Result.
 */
public interface FirmwareManagementService {

    /**
     * 上传文件
     *
     * @param file    文件
     * @param userDir 磁盘路径
     * @return
     * @throws Exception
     */
    Result<Void> uploadFile(MultipartFile file, String userDir) throws Exception;

    /**
     * 下载文件
     *
     * @param fileDTO 文件
     * @param response
     * @return
     */
    Result<Void> downloadFile(FileQueryInDTO fileDTO, HttpServletResponse response);

    /**
     * 修改文件共享状态
     *
     * @param id    文件id
     * @param isShared 是否共享
     * @return
     */
    Result<Void> updateFirmwareFileShared(String id, boolean isShared);

    /**
     * 添加固件升级任务
     * @param configTask
     * @return
     */
    Result<Void> addFirmwareUpgrade(ConfigTaskInDto configTask) throws Exception;

    /**
     * 删除文件
     * @param id
     * @return
     */
    Result<Void> deleteFile(String id);

    /**
     * 删除文件
     * @param ids
     * @return
     */
    Result<Void> deleteFiles(List<String> ids) throws Exception;

}
