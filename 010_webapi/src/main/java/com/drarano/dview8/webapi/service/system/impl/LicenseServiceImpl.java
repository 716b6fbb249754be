package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.webapi.WebApiApplication;
import com.drarano.dview8.webapi.dto.output.system.DV8SystemInfoOutDto;
import com.drarano.dview8.webapi.service.system.LicenseService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class LicenseServiceImpl extends AbstractAuthorityService implements LicenseService {
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private OrganizationDBService organizationDBService;

    @Autowired
    private LicenseServerService licenseServerService;

    @Autowired
    private MessageSource messageSource;

    private int getTimeZoneOffset() {
        int timeZoneOffset = 0;
        List<Organization> organizations = this.organizationDBService.queryAll();
        if (Utils.isEmpty(organizations)) {
            return timeZoneOffset;
        }
        String timeZone = organizations.get(0).getTimeZone();
        if (!timeZone.contains("-") && !timeZone.contains("+")) {
            return timeZoneOffset;
        }
        if (timeZone.length() > 8) {
            timeZoneOffset = Integer.parseInt(timeZone.substring(4, 7));
        }
        return timeZoneOffset;

    }

    private String formatTimeInZone(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(Utils.convertTimeByTimeZone(date, this.getTimeZoneOffset()));
    }

    private String formatUptime(long time) {
        Long days = time / (1000 * 60 * 60 * 24);
        Long hours = (time / (1000 * 60 * 60)) - (days * 24);
        Long minutes = (time / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        Long seconds = (time / (1000)) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
        return days + " days, " + hours + " hours, " + minutes +
                " minutes, " + seconds + " seconds";
    }

    @Override
    public String getSystemActivationState(HttpServletRequest request) {
        String errorMsg = null;
        Locale locale = LocaleContextHolder.getLocale();
        errorMsg = "";
        //缺少organizationId：
        String orgId = TokenUtils.getOrgId(this.getToken(request));
        if (Utils.isEmpty(orgId)) {

            errorMsg = messageSource.getMessage("common.input.empty", new String[]{"OrgId"}, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, errorMsg, "common.input.empty", Lists.newArrayList("OrgId"));
        }
        if (this.organizationDBService.queryOrganizationsById(orgId) == null) {
            errorMsg = messageSource.getMessage("setting.organization.not.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, errorMsg, "setting.organization.not.exists", null);
        }
        return this.licenseServerService.getLicenseState();
    }

    public String getToken(HttpServletRequest request) {
        String token = null;
        if (Utils.isEmpty(token)) {
            token = request.getParameter("token");
        }
        if (Utils.isEmpty(token)) {
            token = request.getHeader("Authorization");
        }
        if (Utils.isEmpty(token)) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null && cookies.length > 0) {
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals("token")) {
                        token = cookie.getValue();
                    }
                }
            }
        }
        return token;
    }

    @Override
    public DV8SystemInfoOutDto querySystemAbout() {
        DV8SystemInfoOutDto systemInfo = new DV8SystemInfoOutDto();
        if (this.licenseServerService.isActivation()) {
            systemInfo.setMaxManagedDevice(this.licenseServerService.getNodeCount());
            systemInfo.setVersionNumber(this.systemInfoConfig.getVersionNumber());
            systemInfo.setVersionType(this.licenseServerService.getLicenseType());
            systemInfo.setSysUpTime(formatUptime(System.currentTimeMillis() - WebApiApplication.startTime));
            Date updateTime = this.licenseServerService.getDv8SysUpdateTime();
            if (updateTime != null) {
                systemInfo.setDv8SysUpdateTime(this.formatTimeInZone(updateTime));
                systemInfo.setDv8SysUpdateTimestamp(updateTime.getTime());
            }

            long expired = this.licenseServerService.getOverdueTime();
            long overdueInterval = (expired - new Date().getTime()) / (1000 * 3600 * 24);
            int overdueDays = 0;
            if (overdueInterval > 0) {
                overdueDays = Integer.parseInt(String.valueOf(overdueInterval));
            }
            systemInfo.setOverdueDays(overdueDays);
            systemInfo.setManagedDevice(this.deviceDBService.countByType(null, "1", this.getUserReadAuthority()));
        }
        return systemInfo;
    }
}
