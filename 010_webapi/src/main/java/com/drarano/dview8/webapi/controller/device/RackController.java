package com.drarano.dview8.webapi.controller.device;

import com.drarano.dview8.common.assembler.device.RackDtoAssembler;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.dto.device.RackGroupDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackGroup;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceIndto;
import com.drarano.dview8.webapi.dto.input.device.RackDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.input.device.RackGroupNameInDto;
import com.drarano.dview8.webapi.dto.input.device.RackMoveIndexInDto;
import com.drarano.dview8.webapi.dto.input.rack.RackGroupPanelInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackItemOutDto;
import com.drarano.dview8.webapi.dto.output.device.RackOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.DeviceInfoByGroupDto;
import com.drarano.dview8.webapi.dto.output.rack.DeviceInfo;
import com.drarano.dview8.webapi.service.device.RackService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.collections4.map.LinkedMap;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * Rack Controller
 * </p>
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "Rack", description = "Rack Restful API.")
public class RackController {

    /**
     * Endpoints for rack groups, racks and rack placement of devices. Read endpoints need
     * Monitor_RackViewRead and write endpoints need Monitor_RackViewWrite.
     */
    private static final Logger log = LoggerFactory.getLogger(RackController.class);

    @Autowired
    private RackService rackService;

    @Autowired
    private SwitchMonitorV2Service monitorService;

    /**
     * This one lock is shared by every request to this controller. It guards createRackGroup,
     * renameRackGroup, createRack, updateRackInformation and addDevicetoRack, but not the delete,
     * move or updateRack calls.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Create a rack group.
     *
     * @return Returns the create result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PostMapping("/rack/group")
    @ApiOperation("Create a rack group.")
    public Result<Boolean> addRackGroup(@Valid @ApiParam("Input Parameter.") @RequestBody RackGroupDto dto)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/group");
        }
        Boolean rs = null;
        // tryLock waits at most 3 seconds and returns false on timeout. The call then waits until
        // the lock is free, so the service call below always runs under the lock.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        try {
            rs = rackService.createRackGroup(dto);
        } finally {
            // ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread does
            // not hold the lock, so unlock is attempted only after the lock was acquired.
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return Utils.success(rs);
    }

    /**
     * query rack group by name.
     *
     * @return Returns group list.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @PostMapping("/query/rack/group/name")
    @ApiOperation("Query rack group by name.")
    public Result<List<RackGroup>> queryRackGroupByName(@ApiParam("Input Parameter,rack group name.")
                                                        @RequestBody RackGroupNameInDto inDto)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/group/name");
        }
        List<RackGroup> rs = null;
        // The whole input DTO goes to the service, and the list it returns is passed back as is.
        rs = rackService.queryRackGroupsByName(inDto);

        return Utils.success(rs);
    }

    /**
     * Rename rack group by name.
     *
     * @return Returns the rename result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PutMapping("/rack/group/rename")
    @ApiOperation("Rename rack group by name.")
    public Result<Boolean> renameRackGroupByName(@ApiParam("Input Parameter,rack group id and name.") @RequestBody
                                                         RackGroupDto dto)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/group/rename");
        }
        Boolean rs = null;
        // This follows the same pattern as addRackGroup: the rename runs under the lock.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        try {
            rs = rackService.renameRackGroup(dto);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }

        return Utils.success(rs);
    }

    /**
     * Delete rack group by id.
     *
     * @return Returns group deletion results.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @DeleteMapping("/rack/group/{id}")
    @ApiOperation("Delete rack group.")
    public Result<Boolean> deleteAlarmGroup(@ApiParam("Input Parameter,rack group id.")
                                            @PathVariable("id") String id)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/group");
        }
        Boolean rs = null;
        // The id is the raw path segment and is passed to the service without any check here.
        rs = rackService.removeRackGroupById(id);

        return Utils.success(rs);
    }

    /**
     * Query the devices under the group by rack group id.
     *
     * @return Returns the query results.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @Deprecated
    @PostMapping("/rack/group/devices")
    @ApiOperation("Query device by rack group.")
    public Result<PageOutDto<Map<String, Object>>> _queryDevciesByRackGroupId(
            @ApiParam("Input Parameter,rack group id and networkId list.") @RequestBody RackDeviceIndto dto)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/group/devices");
        }
        PageOutDto<Map<String, Object>> rs = null;
        // This is the deprecated query for devices in a rack group; the whole DTO, with the group
        // id and network ids, goes to the service.
        rs = rackService.queryDevicesByNetIdsAndRackGroupId(dto);
        return Utils.success(rs);
    }


    /**
     * Query devices can be placed in rack.
     *
     * @return Returns the query results.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @PostMapping("/rack/can/placed/devices")
    @ApiOperation("Query devices can placed in rack.")
    public Result<PageOutDto<Device>> queryDevciesByRackGroupId(
            @ApiParam("Input Parameter.") @RequestBody PagesInDto<RackDeviceIndto> dto)
            throws Exception {
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/can/placed/devices");
        }
        PageOutDto<Device> rs = null;
        // The entity, page number, page size and sorts are handed to the service separately. A
        // null entity is passed through without a check here.
        RackDeviceIndto qryParams = dto.getEntity();
        Integer pageNo = dto.getPageNo();
        Integer pageSize = dto.getPageSize();
        // LinkedMap keeps its entries in insertion order, so the service sees the sort fields in
        // the order they were added.
        LinkedMap<String, String> sorts = dto.getSorts();
        rs = rackService.queryDevciesCanPlaced2Rack(qryParams, pageNo, pageSize, sorts);
        return Utils.success(rs);
    }

    /**
     * Create a rack .
     *
     * @return Returns the create result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PostMapping("/rack")
    @ApiOperation("Create a rack .")
    public Result<RackDto> addRack(@Valid @ApiParam("Input Parameter.") @RequestBody RackDto dto) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack --{}", dto);
        }
        RackDto rs = null;
        // The DTO is converted to a model before the lock is requested, so conversion time is not
        // spent waiting on or holding the lock.
        RackDtoAssembler assembler = new RackDtoAssembler();
        Rack rack = assembler.toModel(dto);
        // Obtain lock.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        // rack is replaced by the object createRack returns, and the response is built from that
        // object rather than from the request.
        try {
            rack = rackService.createRack(rack);
        } finally {
            // Unlock.
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        rs = assembler.toDto(rack);
        return Utils.success(rs);
    }

    /**
     * Query device and panel detail by deviceId.
     *
     * @return Returns the list of devices.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @GetMapping("/rack/device/panel/{deviceId}")
    @ApiOperation("Query device and panel detail by deviceId.")
    public Result<List<RackItemOutDto>> queryDevicePanelByDeviceId(@ApiParam("device id") @Valid
                                                                   @PathVariable("deviceId") @NotNull String deviceId)
            throws Exception {
       
        // This logs on every call, unlike the endpoints that log only when LogPrint.urlRequest is
        // set.
        log.info("Call /rack/device/panel/{deviceId} -{}", deviceId);

        List<RackItemOutDto> rs = new ArrayList<>();

        // This delegates to the monitor service instead of RackService. The empty list above is
        // replaced by whatever the service returns.
        rs = monitorService.showDevicePanelView(deviceId);

        return Utils.success(rs);

    }

    /**
     * Query devices panel detail by device id list.
     *
     * @return Returns the list of devices.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @PostMapping("/rack/device/panel")
    @ApiOperation("Query device and panel detail by deviceIds.")
    public Result<List<RackItemOutDto>> queryDevicePanelByDeviceIds(@ApiParam("device ids") @Valid
                                                                    @NotNull @RequestBody List<String> deviceIds) throws Exception {
       
        log.info("Call /rack/device/panel -{}", deviceIds);

        List<RackItemOutDto> rs = new ArrayList<>();

        // This is the multi-id form of the panel query; the whole id list goes to the monitor
        // service in one call.
        rs = monitorService.showDevicePanelViews(deviceIds);

        return Utils.success(rs);

    }

    /**
     * Query racks in group.
     *
     * @return Returns the list of racks.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @Deprecated
    @GetMapping("/query/group/rack/{groupId}")
    @ApiOperation("Query racks in group.")
    public Result<List<RackOutDto>> queryRacksByGroupId(@ApiParam("device id") @Valid
                                                        @PathVariable("groupId") @NotNull String groupId)
            throws Exception {
        log.info("Call /query/group/rack/{groupId} -{}", groupId);
        List<RackOutDto> rs = null;
        // This deprecated GET form filters by group id only; the POST overload below also
        // restricts by network ids.
        rs = rackService.queryRacksByRackGroupId(groupId);
        return Utils.success(rs);
    }

    /**
     * Query racks in group by rack group id and network id list.
     *
     * @return Returns the list of racks.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @PostMapping("/query/racks/under/group")
    @ApiOperation("Query racks in group.")
    public Result<List<RackOutDto>> queryRacksByGroupId(
            @Valid @ApiParam("Input Parameter.") @RequestBody RackGroupPanelInDto inDto)
            throws Exception {
        log.info("Call /query/group/rack/panels -{}", inDto);
        List<RackOutDto> rs = null;
        String rackGroupId = inDto.getRackGroupId();
        List<String> networkIds = inDto.getNetworkIds();
        // Both the group id and the network id list come from the request body; neither is checked
        // here.
        rs = rackService.queryByRackGroupIdV2(rackGroupId,networkIds);
        return Utils.success(rs);
    }

    /**
     * Update a rack .
     *
     * @return Returns the update result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PutMapping("/rack")
    @ApiOperation("Update a rack .")
    public Result<Boolean> updateRack(@Valid @ApiParam("Input Parameter.") @RequestBody RackDto dto) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack");
        }
        Boolean rs = null;
        // Unlike updateRackInformation, this update runs without taking the shared lock.
        rs = rackService.updateRack(dto);
        return Utils.success(rs);
    }

    /**
     * delete rack by id.
     *
     * @return Returns the delete result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @DeleteMapping("/rack/{id}")
    @ApiOperation("delete rack by id.")
    public Result<Boolean> deleteRackById(@ApiParam("rack id") @Valid @PathVariable("id")
                                          @NotNull String id) throws Exception {
        log.info("Call /rack/{id} -{}", id);
        Boolean rs = null;
        rs = rackService.deleteRackById(id);
        return Utils.success(rs);
    }

    /**
     * Update rack basic information.
     *
     * @return Returns the update result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PutMapping("/rack/update/information")
    @ApiOperation("Update rack basic information.")
    public Result<Boolean> updateRackInformation(@Valid
                                                 @ApiParam("Input Parameter,name ,description\uff0cheight and id") @RequestBody List<RackDto> dto)
            throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/update/information");
        }
        Boolean rs = null;

        // The list of rack updates is applied in a single service call under the lock.
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        //Calling service methods.
        try {
            rs = rackService.updateRackInformation(dto);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        return Utils.success(rs);
    }


    /**
     * add device to rack .
     *
     * @return Returns the add result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PostMapping("/rack/device")
    @ApiOperation("add device for rack .")
    public Result<Boolean> addDeviceForRack(@Valid @ApiParam("Input Parameter.") @RequestBody List<RackDeviceInfoInDto> inputs) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/device");
        }
        Boolean rs = null;
        boolean isGetLock = lock.tryLock(3, TimeUnit.SECONDS);
        if (!isGetLock) {
            lock.lock();
            isGetLock = true;
        }
        // All requested placements go to the service as one list while the lock is held.
        try {
            rs = rackService.addDevicetoRack(inputs);
        } finally {
            if (isGetLock) {
                try {
                    lock.unlock();
                } catch (Exception e) {
                    log.error("lock.unlock() failed. {}", e.getMessage());
                }
            }
        }
        return Utils.success(rs);
    }

    /**
     * remove device from rack .
     *
     * @return Returns the remove result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @DeleteMapping("/rack/device")
    @ApiOperation("delete device for rack .")
    public Result<Boolean> removeDeviceForRack(@Valid @ApiParam("Input Parameter.") @RequestBody RackDeviceInfoInDto dto) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/device");
        }
        Boolean rs = null;
        // Only deviceId and groupId are read from the body; any other fields in it are ignored.
        rs = rackService.removeDeviceForRack(dto.getDeviceId(), dto.getGroupId());
        return Utils.success(rs);
    }

    /**
     * move device in rack .
     *
     * @return Returns the move result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PutMapping("/rack/device")
    @ApiOperation("move device for rack .")
    public Result<Boolean> moveDeviceForRack(@Valid @ApiParam("Input Parameter.") @RequestBody RackDeviceInfoInDto input) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/device");
        }
        Boolean rs = null;
        // The full input is passed on, so the service receives the target position fields as well
        // as the ids.
        rs = rackService.moveDeviceForRack(input);
        return Utils.success(rs);
    }


    /**
     * Query devices in racks.
     *
     * @return Returns the list of devices.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @GetMapping("/query/group/rack/device/info")
    @Deprecated
    @ApiOperation("Query racks device info .")
    public Result<List<DeviceInfo>> queryRackDevicesInfo() throws Exception {
        log.info("Call /query/group/rack/device/info -{}");

        List<DeviceInfo> rs = null;
        rs = rackService.queryRackDevicesInfo();
        return Utils.success(rs);
    }


    /**
     * Query the rack where the device is located.
     *
     * @return Returns the results.
     */
    @RequiresPermissions(value = {"Monitor_RackViewRead"})
    @PostMapping("/query/device/rack/ownership")
    @ApiOperation("Query The rack where the device is located.")
    public Result<PageOutDto<DeviceInfo>> queryDevicesInRacks(@Valid @ApiParam("Query Params.")
                                                              @RequestBody PagesInDto<DeviceInfoByGroupDto> input)
            throws Exception {
        //paging
        PageOutDto<DeviceInfo> rs = new PageOutDto<>();

        // The page number, page size and sorts go to the service unchanged.
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();

        Map<String, String> sorts = input.getSorts();

        DeviceInfoByGroupDto paramDto = input.getEntity();
        List<String> networkIds = paramDto.getNetworkIds();

        // The Device is used only as a filter carrier; only these seven fields are set from the
        // query.
        Device device = new Device();
        device.setIpAddr(paramDto.getIpAddr());
        device.setDeviceType(paramDto.getDeviceType());
        device.setMacAddr(paramDto.getMacAddr());
        device.setModuleType(paramDto.getModuleType());
        device.setNetworkName(paramDto.getNetworkName());
        // The status arrives as a client value and is mapped to the stored integer form by
        // DeviceStatusEnum.getValueInt.
        device.setStatus(DeviceStatusEnum.getValueInt(paramDto.getStatus()));
        device.setSysName(paramDto.getSysName());
        // Network ids are passed separately from the Device filter, so results are limited to
        // those networks.
        rs = rackService.searchDevicesInRacks(pageNo, pageSize, sorts, device, networkIds);
        return Utils.success(rs);
    }

    /**
     * Move racks.
     *
     * @return Returns the result.
     */
    @RequiresPermissions(value = {"Monitor_RackViewWrite"})
    @PutMapping("/rack/move")
    @ApiOperation("move  rack .")
    public Result<Boolean> moveRack(@Valid @ApiParam("Input Parameter.") @RequestBody List<RackMoveIndexInDto> inputs) throws Exception {
        //Identify the parameter specified interface action and parameters.
        if (LogPrint.urlRequest) {
            log.info("Call service/rack/move");
        }
        Boolean rs = null;
        // All rack moves in the list are handed to the service in one call, without the shared
        // lock.
        rs = rackService.moveRack(inputs);
        return Utils.success(rs);
    }
}
