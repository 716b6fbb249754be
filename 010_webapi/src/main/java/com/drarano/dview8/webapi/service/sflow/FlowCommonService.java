package com.drarano.dview8.webapi.service.sflow;

import com.drarano.dview8.common.dto.sflow.ApplicationOutDto;
import com.drarano.dview8.common.dto.sflow.ConvertionOutDto;
import com.drarano.dview8.common.dto.sflow.DscpOutDto;
import com.drarano.dview8.common.dto.sflow.ProtocolOutDto;
import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared helpers for the flow reports. They build lookup maps from DSCP codes, IPs and MACs to
 * display names, and turn hourly sFlow packet rows into protocol, DSCP, conversation and
 * application rows. The selector codes differ by method. sourceType and groupType use 1 for ip, 2
 * for mac and 3 for conversation, while index uses 1 to 4 for direction plus ip or mac, so the two
 * numberings must not be mixed. groupType, display_unit and defaultField are numeric codes passed
 * as Strings, while index and count are Integers.
 */
public interface FlowCommonService {
    /**
     * <p>
     * Description:生成cdp dscp映射关系
     * </p>
     *
     * @return 生成cdp dscp映射关系
     */
    public Map<String, String> generateDscpCode2Name();

    /**
     * <p>
     * Description:查询用户名称，以ip为分组
     * </p>
     *
     * @return key:ip,value:userName
     */
    public Map<String, String> getUserIp2Name(Set<String> ipSet);

    /**
     * <p>
     * Description:查询用户名称，以mac为分组
     * </p>
     *
     * @return key:mac,value:userName
     */
    public Map<String, String> getUserMacToName(Set<String> macSet);

    /**
     * <p>
     * Description:根据ip的设备别名
     * </p>
     *
     * @return key:ip,value:设备别名
     */
    public Map<String, String> buildIpAlias2Ip();

    /**
     * <p>
     * Description:根据mac的设备别名
     * </p>
     *
     * @return key:mac,value:设备别名
     */
    public Map<String, String> buildMacAlias2Mac();

    /**
     * <p>
     * Description:获取协议按时间间隔分析的数据
     * </p>
     *
     * @param flowPackets flowPackets
     * @param index       fiterColumn 1:fromIp 2:fromMac 3:toIp 4:toMac
     * @return List<ProtocolOutDto>
     */
    public List<ProtocolOutDto> handleProtocolData(List<SflowPacketOneHour> flowPackets, Integer index);

    /**
     * <p>
     * Description:DSCP数据的DTO构建
     * </p>
     *
     * @param flowPackets flowPackets
     * @param count       Top N
     * @return  List<DscpOutDto>
     */
    public List<DscpOutDto> buildDSCPOutDtos(List<SflowPacketOneHour> flowPackets, Integer count);

    /**
     * <p>
     * Description: 获取会话的所有相关的sflow info数据
     * </p>
     *
     * @param conversationInDtos   会话条件信息
     * @param sourceType    设备类型  1:ip 2:mac 3:会话
     * @param startDateObj  startDateObj
     * @param endDateObj    endDateObj
     * @return  List<SflowPacketOneHour>
     */
    public List<SflowPacketOneHour> getConversationSflowPackets(List<SourceInDto> conversationInDtos, String sourceType, String sourceName, Date startDateObj, Date endDateObj);
    

    /**
     * <p>
     * Description:会话输出对象
     * </p>
     *
     * @param sflowPackets  sflowPackets
     * @param groupType     1:ip 2:mac 3:session
     * @param display_unit  1 :MB 2:KB 3:Byte
     * @param topNumStr     topNumStr
     * @return  ConvertionOutDto List
     */
    public List<ConvertionOutDto> buildConversationOutDtos(List<SflowPacketOneHour> sflowPackets, String groupType, String fromName, String toName, String display_unit, String topNumStr,
                                                           String applicationName, Integer index) throws Exception;

    /**
     * <p>
     * Description:构建Application的返回前台对象
     * </p>
     *
     * @param sflowPackets      sflowPackets
     * @param display_unit      1 :MB 2:KB 3:Byte
     * @param defaultField      1:流量 2:占比 3:数量
     * @param topNumber         前N图形展示个数
     * @param isTable          isTable
     * @return  List<ApplicationOutDto>
     */
    public List<ApplicationOutDto> generateApplicationOutDtoResult(List<SflowPacketOneHour> sflowPackets, String display_unit, String defaultField, Integer topNumber,
                                                                   boolean isTable) throws Exception;

    /**
     * <p>
     * Description:获取流量按时间间隔分析的数据
     * </p>
     *
     * @param queryObj 查询对象
     * @return List<<SflowInfo>>
     */
    public List<SflowPacketOneHour> buildSflowPacketChartDatas(Map<String, Object> queryObj) throws Exception;

    
}
