package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.DeviceDataReturn;
import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.config.DeviceDataGet;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.deviceDetail.PerformanceInDto;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorInDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {
    private static final Logger log = LoggerFactory.getLogger(CommonMonitorServiceImpl.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private TaskDBService taskDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public List<String> findSupportedMonitorDevices(List<String> networkIds, String monitorCategoryId,
            String deviceRunType) {
        if (Utils.isEmpty(deviceRunType)) {
            deviceRunType = "1";
        }
        List<String> results = Lists.newArrayList();
        List<String> monitorIds = monitorTemplateDBService.queryIdsByMonitorCategoryId(monitorCategoryId);
        if (Utils.isEmpty(monitorIds)) {
            return results;
        }
        List<String> deviceTemplateIds = deviceTemplateDBService.queryIdsByMonitorTemplateIds(monitorIds);
        if (Utils.isEmpty(deviceTemplateIds)) {
            return results;
        }
        List<Device> devices = this.deviceDBService.queryDeviceInNetworkIds(networkIds, null, null,
                new String[] { "deviceRunType", "deviceTemId", "extInfo" });
        if (Utils.isEmpty(devices)) {
            return results;
        }
        for (Device device : devices) {
            if (deviceTemplateIds.contains(device.getDeviceTemId())
                    && deviceRunType.equals(device.getDeviceRunType())) {
                results.add(device.getId());
            } else if (deviceRunType.equals(device.getDeviceRunType())
                    && MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(monitorCategoryId)
                    && (device.getExtInfo() != null
                            && (device.getExtInfo().isSupportPOE() || device.getExtInfo().isSlaveSupportPoE()))) {
                results.add(device.getId());
            }
        }
        return results;
    }

    @Override
    public void closeRealTimeMonitor(PerformanceInDto input) throws Exception {
        String deviceId = input.getDeviceId();
        Device device = deviceDBService.queryBy(deviceId, new String[] { "networkId", "extInfo" });
        if (device == null) {
            return;
        }
        Network network = this.networkDBService.queryById(device.getNetworkId(),
                Lists.newArrayList(new String[] { "probeId" }));
        if (network == null || Utils.isEmpty(network.getProbeId())) {
            return;
        }
        RealTimeMonitorInfo realTimeMonitorInfo = new RealTimeMonitorInfo();
        realTimeMonitorInfo.setDeviceId(device.getId());
        realTimeMonitorInfo.setCategoryType(input.getCategoryType());
        DeviceExtInfo extInfo = device.getExtInfo();
        if (extInfo != null && extInfo.isAcManagedAp() && extInfo.getAcIdMngAp() != null) {
            realTimeMonitorInfo.setDeviceId(extInfo.getAcIdMngAp());
            if ((input.getCategoryType() != null)
                    && (input.getCategoryType().equals("WLANUtilizationBytes"))) {
                realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationBytes");
            }
            if ((input.getCategoryType() != null)
                    && (input.getCategoryType().equals("WLANUtilizationPackets"))) {
                realTimeMonitorInfo.setCategoryType("ManagedAPWLANUtilizationPackets");
            }
        }
        realTimeMonitorInfo.setMonitorType(input.getMonitorType());
        realTimeMonitorInfo.setUserId(getUserId());
        realTimeMonitorInfo.setIfIndex(input.getIndex() + "");
        realTimeMonitorInfo.setTimestamp(new Date().getTime());
        this.webApiUtils.submitTask2CoreServerPro(realTimeMonitorInfo, null, "remove-real-time-monitor",
                Lists.newArrayList(new String[] { network.getProbeId() }), null, null);
    }

    @Override
    public DeviceDataReturn testMonitor(MonitorInDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), this.systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        String deviceId = input.getDeviceId();
        String monitorId = input.getMonitorId();
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        MonitorTemplate monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(monitorId);
        if ((null == device) || (null == monitorTemplate) || (null == device.getCredit())
                || (Utils.isEmpty(device.getIpAddr())) || (Utils.isEmpty(device.getNetworkId()))) {
            log.error("Invalid device or monitor.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        DeviceDataGet toolCommand = new DeviceDataGet();
        toolCommand.setCredit(device.getCredit());
        toolCommand.setDeviceIp(device.getIpAddr());
        toolCommand.setMonitor(monitorTemplate);

        Network network = this.networkDBService.selectSimpleNetworkById(device.getNetworkId());
        if ((network == null) || (Utils.isEmpty(network.getProbeId()))) {
            log.error("network is null.--{}" + device.getNetworkId());
            message = this.messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        Task task = this.webApiUtils.submitTask2CoreServerPro(toolCommand, null, "device_data_get", probeIds, null, null);
        log.debug("show oidExpressionValue start ");
        DeviceDataReturn toolCommandResult = null;

        // Poll the task result once a second, for at most 30 attempts
        for (int i = 0; i < 30; i++) {
            Task taskDTOResult = this.taskDBService.queryTaskById(task.getTaskId());
            if (taskDTOResult == null) {
                log.error("Task value is null.");
                message = this.messageSource.getMessage("task.info.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "task.info.empty", null);
            }
            if (taskDTOResult.getResult() != null) {
                toolCommandResult = (DeviceDataReturn) Utils.jsonStr2Obj(taskDTOResult.getResult(),
                        DeviceDataReturn.class);
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                log.error("Thread sleep exception.");
                message = this.messageSource.getMessage("common.thread.sleep.exception", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message,
                        "common.thread.sleep.exception", null);
            }
        }

        if (null == toolCommandResult) {
            log.error("Timeout error." + input.getDeviceId());
            message = this.messageSource.getMessage("common.timeout.error", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.timeout.error", null);
        }
        return toolCommandResult;
    }

    @Override
    public List<Map<String, Object>> queryDeviceOnlyMonitorData(List<String> deviceIds, String dateType,
            String monitorCategoryId) throws Exception {
        List<Map<String, Object>> outList = new ArrayList<>();

        List<String> ids = this.deviceDBService.queryByNetworkIdsAndRunType(getUserReadAuthority(), "1");
        for (String deviceId : deviceIds) {
            if (!ids.contains(deviceId)) {
                continue;
            }
            Device device = this.deviceDBService.queryDeviceById(deviceId,
                    new String[] { "deviceTemId", "ipAddr", "sysName" });
            if ((device == null) || (Utils.isEmpty(device.getDeviceTemId()))) {
                continue;
            }
            String deviceTemplateId = device.getDeviceTemId();
            DeviceTemplate deviceTemplate = this.deviceTemplateDBService.queryDeviceTemplateById(deviceTemplateId,
                    new String[] { "monitorTemplateIds" });
            if ((deviceTemplate == null) || (Utils.isEmpty(deviceTemplate.getMonitorTemplateIds()))) {
                continue;
            }
            List<String> monitorTemplateIds = deviceTemplate.getMonitorTemplateIds();
            List<MonitorTemplate> deviceMonitorTemplates = this.monitorTemplateDBService.queryMonitorTemplateIn(
                    monitorTemplateIds, new String[] { "monitorCategoryId", "description" });
            if (Utils.isEmpty(deviceMonitorTemplates)) {
                deviceMonitorTemplates = new ArrayList<>();
            }
            if (Utils.isEmpty(monitorCategoryId)) {
                continue;
            }
            boolean isMonitor = false;
            for (MonitorTemplate monitorTemplate : deviceMonitorTemplates) {
                if (!monitorCategoryId.equalsIgnoreCase(monitorTemplate.getMonitorCategoryId())) {
                    continue;
                }
                deviceMonitorTemplates = new ArrayList<>();
                deviceMonitorTemplates.add(monitorTemplate);
                isMonitor = true;
                break;
            }
            if (!isMonitor) {
                continue;
            }
            Date endTime = new Date();
            List<Map<String, Object>> monitorValues = queryDeviceMonitorData(device, deviceMonitorTemplates, endTime,
                    dateType, true, monitorCategoryId);
            if (Utils.isEmpty(monitorValues)) {
                continue;
            }
            outList.addAll(monitorValues);
        }
        return outList;
    }
}
