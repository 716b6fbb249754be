package com.drarano.dview8.webapi.service.sflow;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.template.ConfigurationView;

/**
 * sFlow setup for a device identified by its SNMP agent and its sFlow agent. quickComplexConfig
 * applies the combined configuration in one call. The lookups read stored profiles by type and
 * name, and business parameters by module, type and key.
 */
public interface SflowConfigService {
    /**
     * 统一处理复杂的sFlow配置
     *
     * @param snmpAgent  设备的Snmp Agent
     * @param sFlowAgent 设备的sFlow Agent
     * @param sFlowInfo  sFlowInfo
     * @return writeStatus 添加Profile的状态
     */
    JSONObject quickComplexConfig(String snmpAgent, String sFlowAgent, JSONObject sFlowInfo) throws Exception;

    /**
     * 根据传入的profileType,profileName获取profile信息
     *
     * @param profileType 传入的profileType
     * @param profileName 传入的profileName
     * @return profile信息的json
     */
    JSONObject getProfileInfo(String profileType, String profileName);

    /**
     * 根据前台的key查询数据库中的指定业务参数
     *
     * @param moduleName    模块名称
     * @param parameterType 参数类型
     * @param parameterKey  参数key
     * @return ConfigurationView
     */
    ConfigurationView queryBy(String moduleName, String parameterType, String parameterKey) throws Exception;
}
