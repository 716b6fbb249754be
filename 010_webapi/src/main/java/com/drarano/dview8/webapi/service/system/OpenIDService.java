package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.dto.user.OpenIDDTO;

import java.util.List;

/**
 * queryOpenID and queryOpenIDByUser take no arguments, so the organization and user they filter on
 * are not passed in by the caller.
 */
public interface OpenIDService {

    /**
     * 添加OpenID
     * @param openIDDTO OpenIDDTO
     * @return OpenIDDTO
     */
    OpenIDDTO addOpenID(OpenIDDTO openIDDTO);

    /**
     * 修改openID
     * @param openIDDTO OpenIDDTO
     * @return OpenIDDTO
     */
    OpenIDDTO modifyOpenID(OpenIDDTO openIDDTO);

    /**
     * 删除OpenID
     * @param id String
     * @return Boolean
     */
    Boolean removeOpenID(String id);

    /**
     * 查询组织下的多openid
     * @return List<OpenIDDTO>
     */
    List<OpenIDDTO> queryOpenID();

    /**
     * 查询组织下的当前用户的openidlist
     * @return List<OpenIDDTO>
     */
    List<OpenIDDTO> queryOpenIDByUser();

}
