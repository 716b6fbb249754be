package com.drarano.dview8.webapi.service.user;

import com.drarano.dview8.common.dto.user.ActiveDirectoryDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;

/**
 * @Description : ActiveDirectory的Service类
 */
public interface ActiveDirectoryService {

    /**
     * 保存AD服务器的信息
     * 
     * @param input AD
     * @return
     */
    ActiveDirectoryDTO addActiveDirectory(ActiveDirectoryDTO input);

    /**
     * 修改AD服务器信息
     * 
     * @param input AD
     * @return
     */
    ActiveDirectoryDTO updateActiveDirectory(ActiveDirectoryDTO input);

    /**
     * 分页查询AD服务器信息
     * 
     * @param in
     * @return
     */
    PageOutDto<ActiveDirectoryDTO> listActiveDirectoryByPage(PagesInDto<ActiveDirectoryDTO> in);

    /**
     * 根据ID查询AD服务器信息
     * 
     * @param id
     *            ID
     * @return
     */
    ActiveDirectoryDTO showActiveDirectoryById(String id);

    /**
     * 删除ActiveDirectory信息
     * 
     * @param ids
     *            ID集合
     */
    void removeActiveDirectory(List<String> ids);

    /**
     * 查询所有ad服务器信息
     * 
     * @return
     */
    List<ActiveDirectoryDTO> getActiveDirectorys();
}
