package com.drarano.dview8.webapi.service.device;

import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.dto.device.RackGroupDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceIndto;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.RackGroupNameInDto;
import com.drarano.dview8.webapi.dto.input.device.RackMoveIndexInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackOutDto;
import com.drarano.dview8.webapi.dto.output.rack.DeviceInfo;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Rack groups, racks and device placement. createRack takes and returns Rack, while updateRack and
 * updateRackInformation take RackDto. Device lists use two paging styles.
 * queryDevciesCanPlaced2Rack takes pageNo and pageSize with a LinkedMap of sort properties, which
 * keeps insertion order, so entries reach the implementation in the order they were put.
 * searchDevicesInRacks takes a plain Map of words, a Device and a list of flag strings.
 * queryDevicesByNetIdsAndRackGroupId reads its paging from the input DTO instead. Rack lookups by
 * group come in two forms. queryRacksByRackGroupId takes only the group id, and
 * queryByRackGroupIdV2 also takes network ids. removeDeviceForRack needs both the rack id and the
 * entry id. Mutating methods return a boxed Boolean.
 */
public interface RackService {

    /**
     * 创建机房分组
     * @param rackGroupDto /
     * @return /
     * @throws Exception /
     */
    Boolean createRackGroup(RackGroupDto rackGroupDto) throws Exception;

    /**
     * 根据机房分组名称查询机房分组
     * @param rackGroupNameDto /
     * @return /
     */
    List<RackGroup> queryRackGroupsByName(RackGroupNameInDto rackGroupNameDto);

    /**
     * 重命名机房分组名称
     * @param rackGroupDto /
     * @return /
     * @throws Exception /
     */
    Boolean renameRackGroup(RackGroupDto rackGroupDto) throws Exception;

    /**
     * 根据机房分组id删除机房分组
     * @param rackGroupId /
     * @return /
     */
    Boolean removeRackGroupById(String rackGroupId);

    /**
     * 创建机房
     * @param rackDto /
     * @return /
     * @throws Exception /
     */
    Rack createRack(Rack rackDto) throws Exception;

    /**
     * 查询机柜
     * @param id /
     * @return /
     */
    Rack queryRackById(String id);

    /**
     * 根据网络id和机房分组id查询设备
     * @param rackDeviceDto /
     * @return /
     * @throws Exception /
     */
    PageOutDto<Map<String, Object>> queryDevicesByNetIdsAndRackGroupId(RackDeviceIndto rackDeviceDto) throws Exception;

    /**
     * 通过机房分组id和网络id查询设备
     * @param rackDeviceDto /
     *  @param pageNo 页码
     * @param pageSize 页数
     * @param sortProperties 排序协议
     */
    PageOutDto<Device> queryDevciesCanPlaced2Rack(RackDeviceIndto rackDeviceDto, Integer pageNo, Integer pageSize, LinkedMap<String, String> sortProperties);

    /**
     * 根据机房分组id查询机房
     * @param rackGroupId /
     * @return /
     * @throws Exception /
     */
    List<RackOutDto> queryRacksByRackGroupId(String rackGroupId) throws Exception;

    /**
     * 更新机房
     * @param rackDto /
     * @return /
     * @throws Exception /
     */
    Boolean updateRack(RackDto rackDto) throws Exception;

    /**
     * 根据机房id删除机房
     * @param rackId /
     * @return /
     */
    Boolean deleteRackById(String rackId);

    /**
     * 根据前端提供的数据更新机架信息
     *
     * @param racks 需要更新的机架信息列表，包含要更新的机架数据
     * @return 更新成功为true，失败为false
     */
    Boolean updateRackInformation(List<RackDto> racks);

    /**
     * 添加设备到机柜中
     * @param rackDeviceInfos /
     * @return /
     */
    Boolean addDevicetoRack(List<RackDeviceInfoInDto> rackDeviceInfos);

    /**
     * 移除柜子中的设备
     * @param id /
     * @return /
     */
    Boolean removeDeviceForRack(String rackId, String id);

    /**
     * 改变柜子中的位置
     * @param rackDeviceInfoDto /
     * @return /
     */
    Boolean moveDeviceForRack(RackDeviceInfoInDto rackDeviceInfoDto);

    /**
     * 查询所有设备的信息
     * @return /
     */
    List<DeviceInfo> queryRackDevicesInfo();

    /**
     * 查询已添加或者未添加机柜的设备
     * @param pageNo 页码
     * @param pageSize 页数
     * @param wordMap 参数
     * @param device /
     * @param flag /
     * @return /
     */
    PageOutDto<DeviceInfo> searchDevicesInRacks(Integer pageNo, Integer pageSize, Map<String,String> wordMap, Device device,List<String> flag);

    /**
     * 更改机柜的位置
     * @param rackMoveIndexInDtos /
     * @return /
     */
    Boolean moveRack(List<RackMoveIndexInDto> rackMoveIndexInDtos);

    /**
     * 根据机房分组id v2查询机房
     * @param id /
     * @param netIds /
     * @return /
     * @throws Exception /
     */
    List<RackOutDto> queryByRackGroupIdV2(String id, List<String> netIds) throws Exception;
}
