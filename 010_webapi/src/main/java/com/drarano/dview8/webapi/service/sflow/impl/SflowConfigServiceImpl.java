package com.drarano.dview8.webapi.service.sflow.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationView;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.ConfigurationDBService;
import com.drarano.dview8.webapi.dto.input.maintenance.ConfigTaskInDto;
import com.drarano.dview8.webapi.dto.input.maintenance.QuickConfigInDTO;
import com.drarano.dview8.webapi.service.maintenance.QuickConfigService;
import com.drarano.dview8.webapi.service.sflow.SflowConfigService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.collect.Lists;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * sFlow configuration views and the one-step sFlow configuration of a device. The views and the
 * device profile data come from the configuration store; the configuration itself is pushed to the
 * device as an immediate Quick Config task.
 */
@Service
public class SflowConfigServiceImpl extends AbstractAuthorityService implements SflowConfigService {

    private static final Logger log = LoggerFactory.getLogger(SflowConfigServiceImpl.class);

    @Autowired
    private ConfigurationDBService configurationDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private QuickConfigService quickConfigService;

    @Autowired
    private MessageSource messageSource;

    /**
     * The controller passes the device id, the configuration category and the profile (a
     * configuration category in JSON form), in that order.
     */
    @Override
    public JSONObject quickComplexConfig(String deviceId, String configCategory, JSONObject profile) throws Exception {
        // An unknown device fails with DATA_MISSING before any task is built, so nothing is sent
        // to a device.
        Device device = deviceDBService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            Locale locale = LocaleContextHolder.getLocale();
            String message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        // Values in the profile take precedence. The configCategory argument is used only when the
        // profile has no category id of its own.
        ConfigurationCategory category = profile.toJavaObject(ConfigurationCategory.class);
        if (Utils.isEmpty(category.getConfigCategoryId())) {
            category.setConfigCategoryId(configCategory);
        }

        ConfigDevice configDevice = new ConfigDevice();
        configDevice.setId(device.getId());
        configDevice.setDeviceIp(device.getIpAddr());
        configDevice.setSysName(device.getSysName());
        configDevice.setNetworkId(device.getNetworkId());

        ConfigTaskInDto taskInfo = new ConfigTaskInDto();
        // The task name shows the system name of the device. When the device has none, the IP
        // address is used instead.
        taskInfo.setTaskName("sFlow Config " + (Utils.isEmpty(device.getSysName()) ? device.getIpAddr() : device.getSysName()));
        taskInfo.setDevices(Lists.newArrayList(configDevice));
        // This is a one-shot task that runs at once. It is neither scheduled nor repeated.
        taskInfo.setRecurrent(false);
        taskInfo.setImmediatelyExecute(true);

        QuickConfigInDTO input = new QuickConfigInDTO();
        input.setTaskInfo(taskInfo);
        input.setConfigCategory(category);

        Result<Void> rs = quickConfigService.createQuickConfigTask(input);
        JSONObject writeStatus = new JSONObject();
        // A null result from createQuickConfigTask counts as a failure. In that case the answer is
        // writeStatus false with no message.
        writeStatus.put("writeStatus", rs != null && rs.isSuccess());
        if (rs != null && !rs.isSuccess()) {
            log.error("sFlow quick config of device {} failed: {}", deviceId, rs.getMsg());
            writeStatus.put("message", rs.getMsg());
        }
        return writeStatus;
    }

    /**
     * The controller passes the device id and the profile label.
     */
    @Override
    public JSONObject getProfileInfo(String deviceId, String label) {
        return configurationDBService.getProfileInfo(deviceId, label);
    }

    /**
     * The view is looked up by module name and configuration category; the third argument (the
     * device id) is not part of the view key.
     */
    @Override
    public ConfigurationView queryBy(String moduleName, String configCategory, String deviceId) throws Exception {
        return configurationDBService.queryBy(moduleName, configCategory);
    }
}
