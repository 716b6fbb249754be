package com.drarano.dview8.webapi.service.user;

import com.drarano.dview8.common.dto.user.RadiusDTO;

import java.util.List;

/***
 * @Description : Radius认证服务
 * 
 */
public interface RadiusService {

    /**
     * 保存Radius配置
     * 
     * @param radius     配置信息
     * @return RadiusDTO
     * @throws Exception
     */
    public RadiusDTO savaRadius(RadiusDTO radius) throws Exception;

    /**
     * 查询Radius列表
     * 
     * @return List<RadiusDTO>
     */
    public List<RadiusDTO> getRadiusList();

    /**
     * 查询Radius配置
     * 
     * @return RadiusDTO
     */
    public RadiusDTO getRadius();

    /**
     * 删除Radius配置
     * 
     * @param id ID
     */
    public void removeRadius(String id);

    /**
     * 删除Radius配置
     */
    public void removeRadius();
}
