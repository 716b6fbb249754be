package com.drarano.dview8.webapi.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.AdvanceConfigInDTO;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;

/**
 * Profile management. Create, update, delete, copy and task creation may throw; showProfile and
 * pageProfiles declare no exceptions. Deletion takes a list of ids. Task creation takes an
 * AdvanceConfigInDTO rather than a ProfileDTO.
 */
public interface ProfileService {

    /**
     * 创建profile
     *
     * @param profileDTO
     * @return
     * @throws Exception
     */
    Result<Void> createProfile(ProfileDTO profileDTO) throws Exception;

    /**
     * 修改profile
     *
     * @param profileDTO
     * @return
     * @throws Exception
     */
    Result<Void> updateProfile(ProfileDTO profileDTO) throws Exception;

    /**
     * 删除profile
     *
     * @param ids
     * @return
     * @throws Exception
     */
    Result<Void> deleteProfiles(List<String> ids) throws Exception;

    /**
     * 查询profile详情
     *
     * @param id
     * @return
     */
    Result<ProfileDTO> showProfile(String id);

    /**
     * 创建profile任务
     *
     * @param advanceConfigInDTO
     * @return
     * @throws Exception
     */
    Result<Void> createProfileTask(AdvanceConfigInDTO advanceConfigInDTO) throws Exception;

    /**
     * 复制profile
     *
     * @param profileDTO
     * @return
     * @throws Exception
     */
    Result<Void> copyProfile(ProfileDTO profileDTO) throws Exception;

    /**
     * 分页查询profile
     *
     * @param input
     * @return
     */
    PageOutDto<ProfileDTO> pageProfiles(PagesInDto<ProfileDTO> input);

}
