package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.PortGlobalSettingDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.utils.DevicePortUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SwitchMonitorV2ServiceImpl implements SwitchMonitorV2Service {

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceCategoryDBService deviceCategoryDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private TopoLinkElementDBService topoLinkElementDBService;

    @Autowired
    private CommonMonitorService commonMonitorService;

    @Autowired
    private AlarmDBService alarmDBService;

    @Autowired
    private FanHourDBService fanHourDBService;

    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    @Autowired
    private PowerHourDBService powerHourDBService;

    @Autowired
    private PortGlobalSettingDBService panelBandwidthDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    @Autowired
    private ChassisSlotDBService chassisSlotDBService;

    @Autowired
    private ChassisPowerDBService chassisPowerDBService;

    @Autowired
    private ChassisPortLEDDBService chassisPortLEDDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private PrivatePortDBService privatePortDBService;

    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceViewService deviceViewService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private APManagedDBService apManagedDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    @Autowired
    private DevicePortUtils devicePortUtils;

    private final List<String> nullMACs = Arrays.asList("00 00 00 00 00 00", "00:00:00:00:00:00", "00-00-00-00-00-00");

    /**
     * Pairs an interface with its panel interface when handling breakout ports.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    private class handleBreakoutPortOutParam {
        private Interface anInterface;
        private PanelInterface panelInterface;
    }

    /**
     * Maps each stored device to a DeviceDto. Throws DATA_MISSING when no ids are given or when
     * none of them match a device. Ids that match nothing are dropped without error as long as at
     * least one matches, so the result can be shorter than the input. The output follows the order
     * the query returns.
     */
    @Override
    public List<DeviceDto> queryDeviceInfoByIds(List<String> deviceIds) throws Exception {
        // Read once, up front, so both error messages use the locale of the current request
        // context.
        Locale locale = LocaleContextHolder.getLocale();
        // Rejects an empty id list before any database call is made.
        if (Utils.isEmpty(deviceIds)) {
            log.error("show device detail, but deviceId is null.");
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, messageSource.getMessage("common.param.check.failed", null, locale),
                    "common.param.check.failed", null);
        }

        List<Device> devices = deviceDBService.queryDeviceInIds(deviceIds);
        // Only raised when every id misses. A partial match passes this check.
        if (Utils.isEmpty(devices)) {
            log.error("Failed query device ,because id are invalid---{}", Utils.getLineInfo());
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, messageSource.getMessage("common.data.not.exist", null, locale),
                    "common.data.not.exist", null);
        }
        List<DeviceDto> rs = new ArrayList<>();
        for (Device device : devices) {
            DeviceDto deviceDto = new DeviceDto();
            // "N/A" is substituted only for the fields tested against null below. Vendor, bridge
            // address, module type, credentials and the sys fields pass through as they are, null
            // included.
            String na = "N/A";
            deviceDto.setId(device.getId());
            deviceDto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
            deviceDto.setVendor(device.getVendor());
            deviceDto.setBridgeAddress(device.getBridgeAddress());
            deviceDto.setIpAddr(device.getIpAddr() == null ? na : device.getIpAddr());
            deviceDto.setMacAddr(device.getMacAddr() == null ? na : device.getMacAddr());
            deviceDto.setModuleType(device.getModuleType());
            deviceDto.setSnmpPrivilege(device.getSnmpPrivilege() == null ? na : device.getSnmpPrivilege());
            // The levels shift by one here: the DTO category takes the device type, and the DTO
            // type takes the secondary type.
            deviceDto.setDeviceCategory(device.getDeviceType());
            deviceDto.setDeviceType(device.getDeviceSecondaryType());
            // Fixed for every device; it is not read from the stored record.
            deviceDto.setProtocol("SNMP");
            deviceDto.setNetworkName(device.getNetworkName() == null ? na : device.getNetworkName());
            deviceDto.setNetworkId(device.getNetworkId() == null ? na : device.getNetworkId());
            deviceDto.setSiteName(device.getSiteName() == null ? na : device.getSiteName());
            deviceDto.setCredit(device.getCredit());
            deviceDto.setCliCredit(device.getCliCredit());
            deviceDto.setWmiCredit(device.getWmiCredit());
            // Left unset when the device has no update time, so readers must handle an absent
            // timestamp.
            if(device.getUpdateTime()!=null) {
                deviceDto.setUpdateTimeTimestamp(device.getUpdateTime().getTime());
            }
            deviceDto.setSysName(device.getSysName());
            deviceDto.setSysLocation(device.getSysLocation());
            deviceDto.setSysContact(device.getSysContact());
            Long sysUptime=device.getSysUpTime();
            if (null != sysUptime) {

                // Both uptime fields stay unset when the stored value is null. Multiplying by 10
                // to get milliseconds means the stored value counts hundredths of a second. For
                // example, 360000 becomes 3600000 ms, which is one hour.
                deviceDto.setSysUpTime(Utils.formatSysUpTime(sysUptime));
                //convert to millisecond
                deviceDto.setSysUpTimeStamp((sysUptime*10L));
            }
            deviceDto.setSysObjectId(device.getSysObjectId());
            deviceDto.setSysDescription(device.getSysDescription());
            deviceDto.setPurchaseData(device.getPurchaseData());
            deviceDto.setKeeper(device.getKeeper());
            deviceDto.setWarrantlyExpiration(device.getWarrantlyExpiration());
            deviceDto.setServiceVendor(device.getServiceVendor());
            deviceDto.setServiceContact(device.getServiceContact());
            deviceDto.setDescription(device.getDescription());
            deviceDto.setDeviceTemId(device.getDeviceTemId());
            // Fixed placeholders: the OS is always "N/A" and panel support is always false,
            // whatever the device record holds.
            deviceDto.setOs("N/A");
            deviceDto.setSupportedPanel(false);
            rs.add(deviceDto);
        }
        return rs;
    }

}
