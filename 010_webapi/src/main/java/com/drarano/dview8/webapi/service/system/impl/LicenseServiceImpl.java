/*
 * Serves the license and system-information endpoints. It reports activation state and data,
 * activates online with a license key or offline from an uploaded activation-code file, starts the
 * trial, refreshes license data and sends the activation code as a download. License state is held
 * behind LicenseServerService. This class validates input, turns failures into ServiceException
 * with localized message keys, and shapes results into output DTOs. Dates shown to users are
 * shifted by the hour offset parsed from the first organization's time zone, and uptime is
 * measured from WebApiApplication.startTime.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.system.LicenseActiveData;
import com.drarano.dview8.common.model.system.LicenseActiveResultData;
import com.drarano.dview8.common.model.system.LicenseData;
import com.drarano.dview8.common.utils.LicenseUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;
import com.drarano.dview8.webapi.WebApiApplication;
import com.drarano.dview8.webapi.dto.output.license.ActivationDataOutDto;
import com.drarano.dview8.webapi.dto.output.license.LicenseDataOutDto;
import com.drarano.dview8.webapi.dto.output.system.DV8SystemInfoOutDto;
import com.drarano.dview8.webapi.service.system.LicenseService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class LicenseServiceImpl extends AbstractAuthorityService implements LicenseService {
    /**
     * Used only to count managed devices for the about view.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Source of the time zone offset and of the organization check behind the activation state.
     */
    @Autowired
    private OrganizationDBService organizationDBService;

    /**
     * Every license read and write in this class goes through this service.
     */
    @Autowired
    private LicenseServerService licenseServerService;

    @Autowired
    private MessageSource messageSource;

    /**
     * Returns the whole-hour offset from the first organization's time zone text. It returns 0
     * when there is no organization, when the text has neither '+' nor '-', or when it is 8
     * characters or shorter. Only characters 4 to 6 are read, so "(UTC+05:30) Zone" gives "+05",
     * which is 5, and the minutes are dropped; "(UTC-03:00) Zone" gives -3.
     */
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

    /**
     * A null date gives an empty string; any other date is shifted by the organization offset and
     * printed as yyyy-MM-dd HH:mm:ss. The offset is looked up again on every call.
     */
    private String formatTimeInZone(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(Utils.convertTimeByTimeZone(date, this.getTimeZoneOffset()));
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds, each taken from the total
     * less the larger units; leftover milliseconds are dropped. For example, 90061500 ms gives "1
     * days, 1 hours, 1 minutes, 1 seconds".
     */
    private String formatUptime(long time) {
        Long days = time / (1000 * 60 * 60 * 24);
        Long hours = (time / (1000 * 60 * 60)) - (days * 24);
        Long minutes = (time / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        Long seconds = (time / (1000)) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
        return days + " days, " + hours + " hours, " + minutes +
                " minutes, " + seconds + " seconds";
    }

    /**
     * The request's token, found by getToken, must carry an organization id, and that organization
     * must exist; only then is the license state string returned.
     */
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

    /**
     * Looks in turn at the token query parameter, the Authorization header and cookies named
     * token, and stops at the first source that is not empty. Among the cookies, the last one
     * named token wins. When no source has a value, the result is null or empty.
     */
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

    /**
     * When the system is not activated, the DTO comes back with no fields set. Days left are whole
     * days until getOverdueTime, truncated: 36 hours left gives 1, and an expiry already passed
     * gives 0. Managed devices are counted through countByType with the caller's read authority.
     */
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

    /**
     * Copies state, type, sync time and status code from the license server, and adds one
     * LicenseDataOutDto per stored license; with no licenses the list is empty rather than null.
     */
    @Override
    public ActivationDataOutDto getSystemActivationData(HttpServletRequest request) {
        ActivationDataOutDto outDto = new ActivationDataOutDto();
        outDto.setLicenseState(this.licenseServerService.getLicenseState());
        outDto.setLicenseType(this.licenseServerService.getLicenseType());
        outDto.setSyncTime(this.licenseServerService.getSyncTime());
        outDto.setStatusCode(this.licenseServerService.getSyncStatusCode());
        List<LicenseDataOutDto> infos = new ArrayList<>();
        List<LicenseData> licenses = this.licenseServerService.getAllLicenseData();
        if (!Utils.isEmpty(licenses)) {
            for (LicenseData license : licenses) {
                infos.add(new LicenseDataOutDto(license.getLicenseKey(), license.getLicenseModel(), license.getMac(),
                        license.getStartTime(), license.getEndTime()));
            }
        }
        outDto.setActivationInfos(infos);
        return outDto;
    }

    /**
     * The controller passes the purpose, the license key and the force (rebind) flag, in that order.
     */
    @Override
    public Boolean licenseOnlineActivation(String purpose, String lk, boolean force, HttpServletRequest request) throws Exception {
        // A blank key is rejected before anything is sent. The request carries the trimmed key and
        // this machine's MAC, encrypted by LicenseUtils. A null response or a success flag other
        // than TRUE throws, using the server's own error message when it has one and
        // license.activation.failed otherwise.
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(lk)) {
            String errorMsg = messageSource.getMessage("common.input.empty", new String[]{"License Key"}, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "common.input.empty", Lists.newArrayList("License Key"));
        }
        String mac = this.licenseServerService.getMac();
        LicenseActiveData data = new LicenseActiveData();
        data.setPurpose(purpose);
        data.setNew_license_keys(Lists.newArrayList(lk.trim()));
        data.setMac_address(LicenseUtils.encrypt(mac));
        data.setRebound(force);
        LicenseActiveResultData rs = this.licenseServerService.activation(data);
        if (rs == null || !Boolean.TRUE.equals(rs.getSuccess())) {
            String errorMsg = (rs != null && rs.getErrors() != null && !Utils.isEmpty(rs.getErrors().getMessage()))
                    ? rs.getErrors().getMessage()
                    : messageSource.getMessage("license.activation.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, errorMsg, "license.activation.failed", null);
        }
        // the activated licenses are read back from the license server by this machine's MAC
        this.licenseServerService.syncActivationLicensesByMac(mac);
        return true;
    }

    /**
     * A missing file passes null to the parser, and a parse exception and an empty result both
     * give the same license.ac.invalid error. Licenses are saved only after every one matches a
     * cluster MAC, so a single mismatch rejects the whole file.
     */
    @Override
    public Boolean licenseOfflineActivation(MultipartFile file, HttpServletRequest request) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String ac = file == null ? null : LicenseUtils.getACByFile(file);
        List<LicenseData> licenses = null;
        try {
            licenses = LicenseUtils.parseOfflineAcData(ac);
        } catch (Exception e) {
            licenses = null;
        }
        if (Utils.isEmpty(licenses)) {
            String errorMsg = messageSource.getMessage("license.ac.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "license.ac.invalid", null);
        }
        // every license in the file must be bound to a MAC of this system
        List<String> macs = this.licenseServerService.getClusterMACs();
        for (LicenseData license : licenses) {
            // A null from checkMac is taken as no cluster MAC matching this license.
            if (LicenseUtils.checkMac(license.getMac(), macs) == null) {
                String errorMsg = messageSource.getMessage("license.mac.mismatch", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, errorMsg, "license.mac.mismatch", null);
            }
        }
        this.licenseServerService.saveLicense(licenses);
        return true;
    }

    /**
     * The built-in trial can be started once, while the system has never been tried.
     */
    @Override
    public Boolean systemTrial(HttpServletRequest request) throws Exception {
        // The trial is recorded with the current time in milliseconds and this machine's MAC; any
        // license state other than "not_tried" gives license.trial.used.
        if (!"not_tried".equals(this.licenseServerService.getLicenseState())) {
            Locale locale = LocaleContextHolder.getLocale();
            String errorMsg = messageSource.getMessage("license.trial.used", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, errorMsg, "license.trial.used", null);
        }
        this.licenseServerService.systemTrial(new Date().getTime(), this.licenseServerService.getMac());
        return true;
    }

    /**
     * Syncs licenses for this MAC, then runs checkLicense, and only then builds the view, so the
     * returned data reflects both steps.
     */
    @Override
    public ActivationDataOutDto refreshLicenseData(HttpServletRequest request) throws Exception {
        this.licenseServerService.syncActivationLicensesByMac(this.licenseServerService.getMac());
        this.licenseServerService.checkLicense();
        return getSystemActivationData(request);
    }

    /**
     * Uses the current activation code and falls back to the V1 code when it is empty. The reset
     * clears headers and buffered output before the attachment headers are set. With no code at
     * all, the download is an empty activation_code.ac.
     */
    @Override
    public void downloadActivationCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String ac = this.licenseServerService.getAc();
        if (Utils.isEmpty(ac)) {
            ac = this.licenseServerService.getV1Ac();
        }
        response.reset();
        response.setContentType("application/octet-stream");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode("activation_code.ac", "UTF-8"));
        OutputStream out = response.getOutputStream();
        if (!Utils.isEmpty(ac)) {
            out.write(ac.getBytes(StandardCharsets.UTF_8));
        }
        out.flush();
        out.close();
    }

    /**
     * Returns the MAC as the license server reports it, without the encryption applied during
     * online activation.
     */
    @Override
    public String getMachineIdMac(HttpServletRequest request) throws Exception {
        return this.licenseServerService.getMac();
    }
}
