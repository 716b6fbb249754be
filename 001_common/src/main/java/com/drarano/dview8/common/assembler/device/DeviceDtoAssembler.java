/*
 * Converts between the Device persistence model and the DeviceDto sent to callers, copying fields
 * one by one in both directions. toDto also adds display values: dates gain epoch-millisecond
 * timestamps, the status code becomes a string through DeviceStatusEnum, sysUpTime is formatted
 * and the firmware version is read from the extension info. toModel copies back only the plain
 * fields, so values built for display are not carried back. Each call builds a fresh object, and
 * the assembler keeps no state between calls.
 */
package com.drarano.dview8.common.assembler.device;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.Utils;

public class DeviceDtoAssembler extends DViewDtoAssembler<DeviceDto, Device> {

    /**
     * 转dto
     */
    @Override
    public DeviceDto toDto(Device model) {
        // The model is read without a null check, so callers must pass a non-null Device. The new
        // dto starts empty and is filled from the model below.
        DeviceDto dto = new DeviceDto();
        dto.setId(model.getId());
        dto.setDeviceType(model.getDeviceType());
        dto.setDiscoveryStatus(model.getDiscoveryStatus());
        // Discovery time is sent as a string made by Utils.convertDate2String. The
        // epoch-millisecond form is set only when the date exists, so a device with no discovery
        // time keeps both timestamp fields at their defaults.
        dto.setDiscoveryTime(Utils.convertDate2String(model.getDiscoveryTime()));
        if(model.getDiscoveryTime()!=null){
        	dto.setDiscoveryTimeTimestamp(model.getDiscoveryTime().getTime());
        	// The discovered timestamp mirrors the discovery timestamp: a discovery at 1000 ms
        	// gives 1000 in both fields.
        	dto.setDiscoveredTimestamp(dto.getDiscoveryTimeTimestamp());
        }
        dto.setIpAddr(model.getIpAddr());
        dto.setDeviceRunType(model.getDeviceRunType());
        dto.setDeviceSecondaryType(model.getDeviceSecondaryType());
        dto.setMacAddr(model.getMacAddr());
        dto.setManagedTime(model.getManagedTime());
        dto.setModuleType(model.getModuleType());
        dto.setNetworkId(model.getNetworkId());
        dto.setNetworkName(model.getNetworkName());
        dto.setSiteName(model.getSiteName());
        // The numeric status is turned into its string form by DeviceStatusEnum, and toModel maps
        // it back with getValueInt.
        dto.setStatus(DeviceStatusEnum.getValueString(model.getStatus()));
        dto.setDescription(model.getDescription());
        dto.setSysDescription(model.getSysDescription());
        dto.setSysName(model.getSysName());
        dto.setSysObjectId(model.getSysObjectId());
        // sysUpTime is not copied raw but formatted by Utils.formatSysUpTime, and toModel does not
        // restore it.
        dto.setSysUpTime(Utils.formatSysUpTime(model.getSysUpTime()));
        dto.setSysContact(model.getSysContact());
        dto.setSysLocation(model.getSysLocation());
        dto.setVendor(model.getVendor());
        dto.setInterfaceIps(model.getInterfaceIps());
        dto.setBridgeAddress(model.getBridgeAddress());
        dto.setCreateTime(model.getCreateTime());
        // Create and update timestamps follow the same rule as discovery time and are set only
        // when the matching date is non-null.
        if(model.getCreateTime()!=null){
        	dto.setCreateTimeTimestamp(model.getCreateTime().getTime());
        }
        dto.setUpdateTime(model.getUpdateTime());
        if(model.getUpdateTime()!=null){
        	dto.setUpdateTimeTimestamp(model.getUpdateTime().getTime());
        }
        dto.setDeviceTemId(model.getDeviceTemId());
        // The template name is filled from the module type, not looked up from deviceTemId.
        dto.setDeviceTempalteName(model.getModuleType());
        dto.setPurchaseData(model.getPurchaseData());
        dto.setKeeper(model.getKeeper());
        dto.setWarrantlyExpiration(model.getWarrantlyExpiration());
        dto.setServiceVendor(model.getServiceVendor());
        dto.setServiceContact(model.getServiceContact());
        // The firmware version lives in the optional extension info, so a missing extension gives
        // null instead of failing.
        dto.setFwVersion(model.getExtInfo() != null ? model.getExtInfo().getFwVersion() : null);
        // Each latest upgrade, backup and restore result is written twice, into the ResultCode
        // field and into the Result field, so both hold the same value.
        dto.setLatestUpgradeResultCode(model.getLatestUpgradeResult());
        dto.setLatestBackupResultCode(model.getLatestBackupResult());
        dto.setLatestRestoreResultCode(model.getLatestRestoreResult());
        dto.setLatestUpgradeResult(model.getLatestUpgradeResult());
        dto.setLatestBackupResult(model.getLatestBackupResult());
        dto.setLatestRestoreResult(model.getLatestRestoreResult());
        dto.setUpgradeStatus(model.getUpgradeStatus());
        dto.setBackupStatus(model.getBackupStatus());
        dto.setRestoreStatus(model.getRestoreStatus());
        dto.setConflictedReason(model.getConflictedReason());
        dto.setWmiCredit(model.getWmiCredit());
        dto.setCliCredit(model.getCliCredit());
        return dto;
    }

    /**
     * dto转model
     */
    @Override
    public Device toModel(DeviceDto dto) {
        // Builds a new Device from the dto. Values that toDto only derives or passes out are not
        // copied back: timestamps, sysUpTime, firmware version, latest results and operation
        // statuses. A round trip through toDto and toModel therefore leaves them unset on the
        // model.
        Device model = new Device();
        model.setId(dto.getId());
        model.setDeviceType(dto.getDeviceType());
        model.setDiscoveryStatus(dto.getDiscoveryStatus());
        // The string discovery time is parsed back with Utils.convertString2Date, the inverse of
        // the formatting used in toDto.
        model.setDiscoveryTime(Utils.convertString2Date(dto.getDiscoveryTime()));
        model.setIpAddr(dto.getIpAddr());
        model.setDeviceRunType(dto.getDeviceRunType());
        model.setDeviceSecondaryType(dto.getDeviceSecondaryType());
        // The secondary type id is read only in this direction, because toDto does not fill it.
        model.setDeviceSecondaryTypeId(dto.getDeviceSecondaryTypeId());
        model.setMacAddr(dto.getMacAddr());
        model.setManagedTime(dto.getManagedTime());
        model.setModuleType(dto.getModuleType());
        model.setNetworkId(dto.getNetworkId());
        model.setNetworkName(dto.getNetworkName());
        model.setSiteName(dto.getSiteName());
        // The status string goes back to its integer code through DeviceStatusEnum.getValueInt.
        model.setStatus(DeviceStatusEnum.getValueInt(dto.getStatus()));
        model.setSysDescription(dto.getSysDescription());
        model.setSysName(dto.getSysName());
        model.setSysObjectId(dto.getSysObjectId());
        model.setSysContact(dto.getSysContact());
        model.setSysLocation(dto.getSysLocation());
        model.setVendor(dto.getVendor());
        model.setInterfaceIps(dto.getInterfaceIps());
        model.setBridgeAddress(dto.getBridgeAddress());
        // Create and update times are copied as dates only, and the dto's timestamp fields are not
        // read here.
        model.setCreateTime(dto.getCreateTime());
        model.setUpdateTime(dto.getUpdateTime());
        model.setDeviceTemId(dto.getDeviceTemId());
        model.setPurchaseData(dto.getPurchaseData());
        model.setKeeper(dto.getKeeper());
        model.setWarrantlyExpiration(dto.getWarrantlyExpiration());
        model.setServiceVendor(dto.getServiceVendor());
        model.setServiceContact(dto.getServiceContact());
        model.setDescription(dto.getDescription());
        model.setConflictedReason(dto.getConflictedReason());
        model.setWmiCredit(dto.getWmiCredit());
        model.setCliCredit(dto.getCliCredit());
        return model;
    }
}
