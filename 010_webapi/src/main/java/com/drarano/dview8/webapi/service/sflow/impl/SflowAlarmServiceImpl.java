/*
 * Manages sFlow alert rules and the sFlow alarms they raise, turning web DTOs into entities,
 * validating them and handing them to the database services. Alert writes follow one path: a
 * visitor-access check, conversion by transferSflowAlerts, full validation in checkEntityParam,
 * then a batch create or update. checkEntityParam also checks id existence and name uniqueness and
 * sets the creator. Updates and removals pass affected device ids to the archive service before
 * persisting. Alarm listing, export and level counts scope alarms to devices of the requested
 * networks with run type "1", and listing and export keep only devices that also appear in the
 * sFlow interface list.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.SflowAlarmExport;
import com.drarano.dview8.common.dto.sflow.SflowAlarmOutDto;
import com.drarano.dview8.common.dto.sflow.SflowAlertDTO;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.model.sflow.SflowThreshold;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowAlarmDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlarmInDto;
import com.drarano.dview8.webapi.dto.input.sflow.SflowAlertInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.sflow.SflowAlarmDetailOutDto;
import com.drarano.dview8.webapi.service.alarm.impl.AsyncArchiveAlarmsService;
import com.drarano.dview8.webapi.service.sflow.ProtocolAddressService;
import com.drarano.dview8.webapi.service.sflow.SflowAlarmService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; the locale comes from LocaleContextHolder and the user from Shiro on each
 * call, so no request data is held in fields.
 */
@Service
public class SflowAlarmServiceImpl extends AbstractAuthorityService implements SflowAlarmService {

    private static final Logger log = LoggerFactory.getLogger(SflowAlarmServiceImpl.class);

    /**
     * Supplies the access mode that is passed with the current user id to
     * Utils.checkVisitorCanAccess at the start of each write method: addSflowAlert,
     * updateSflowAlert, removeSflowAlert and addSflowAlarm.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Stores alert rules, and is also queried during validation to check id existence and name
     * uniqueness.
     */
    @Autowired
    private SflowAlertDBService sflowAlertDBService;

    /**
     * Reads and writes sFlow alarms for listing, detail, export and addSflowAlarm.
     */
    @Autowired
    private SflowAlarmDBService sflowAlarmDBService;

    /**
     * Resolves each user-facing error text by key for the request locale; the same key is also
     * passed to ServiceException, so callers get both the text and the key.
     */
    @Autowired
    private MessageSource messageSource;
    
    /**
     * Maps network ids plus a run type to device ids, which scope alarm listing, export and
     * counts.
     */
    @Autowired
    private DeviceDBService deviceDBService;
    
    /**
     * Its queryDevices(null) list supplies the device ids that alarm listing and export intersect
     * with the network devices.
     */
    @Autowired
    private SflowInterfaceDBService sflowInterfaceDBService;

    /**
     * Receives device ids, interface indexes and alert ids whose alarms are to be archived when
     * alerts are updated or removed.
     */
    @Autowired
    private AsyncArchiveAlarmsService asyncArchiveAlarms;

    /**
     * Writes CSV output to the HTTP response and formats dates for the export.
     */
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Used to confirm that every interface named in an alert's sources exists.
     */
    @Autowired
    private InterfaceDBService interfaceDBService;

    /**
     * Looks up DSCP records when an alert filters on a DSCP name.
     */
    @Autowired
    private DiffServiceCodepointDBService diffServiceCodepointDBService;
    
    /**
     * Looks up applications by name when an alert filters on an application.
     */
    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;

    /**
     * Only its queryProtocols list is used, as the set of protocol names an alert may filter on.
     */
    @Autowired
    private ProtocolAddressService protocolAddressService;
    
    /**
     * Used only for the per-level counts of alarms in the sFlow category.
     */
    @Autowired
    private AlarmDBService alarmDBService;

    /**
     * Creates alert rules in one batch. checkElementRepeat must run before transferSflowAlerts
     * because it writes generated UUIDs into DTOs that lack an id. The property copy then carries
     * those ids into the entities, and checkEntityParam uses them to confirm that no stored alert
     * has the same id. If any alert fails validation, the exception leaves the method before
     * createSflowAlertes, so this call saves none of the batch.
     */
    @Override
    public Result<Void> addSflowAlert(List<SflowAlertDTO> inputs) throws Exception {
        // The access check runs before any validation or database work.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        List<SflowAlert> sflowAlertList = Lists.newArrayList();

        // A missing name or a repeated name or id raises ServiceException inside
        // checkElementRepeat; a failed Result would raise the duplicate error here.
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        if (!checkElementRepeat.isSuccess()) {
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }
        transferSflowAlerts(inputs, sflowAlertList);
        // true selects the add rules: the id must not be stored yet, and the creator is set from
        // the logged-in user.
        checkEntityParam(sflowAlertList, true);
        
        sflowAlertDBService.createSflowAlertes(sflowAlertList);
        return Utils.success(null);
    }

    /**
     * Checks the incoming DTOs against each other before any database lookup. Every DTO must carry
     * an alert name. A null or empty id is replaced in place with a random UUID, so the caller's
     * DTO objects are changed. Names and ids are then compared by distinct count: for names [A, B,
     * A], distinct gives 2 while the list holds 3, so the batch is rejected. Generated UUIDs
     * differ from each other, so in practice only client-supplied ids can collide.
     */
    private Result<Void> checkElementRepeat(List<SflowAlertDTO> SflowAlertDTOS) {
        Locale locale = LocaleContextHolder.getLocale();

        List<String> applicationList = Lists.newArrayList();
        List<String> applicationIdList = Lists.newArrayList();
        for (SflowAlertDTO element : SflowAlertDTOS) {
            // Only a null name is rejected at this point; further name checks happen in
            // checkEntityParam.
            if (element.getAlertName() != null) {
                applicationList.add(element.getAlertName());
                if (element.getSflowAlertId() == null || "".equals(element.getSflowAlertId())) {
                    element.setSflowAlertId(UUID.randomUUID().toString());
                    applicationIdList.add(element.getSflowAlertId());
                } else {
                    applicationIdList.add(element.getSflowAlertId());
                }
            } else {
                log.error("Please input the alert name---{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }
        if (applicationList.stream().distinct().count() < applicationList.size()
                || applicationIdList.stream().distinct().count() < applicationIdList.size()) {
            log.error("sFlow alert name repeats in list---{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }
        return Utils.success(null);
    }

    /**
     * Validates each converted alert in turn and throws ServiceException with a localized message
     * at the first broken rule, so nothing after the failing alert is checked. Field rules come
     * first, then rules that need the database: interface, DSCP, application and protocol
     * existence, id existence (absent when isAdd, present otherwise) and name uniqueness. On add
     * it sets the creator. On update it gathers archive targets into three lists shared across the
     * batch, and calls the archive service once, only after every alert has passed.
     */
    private void checkEntityParam(List<SflowAlert> inputs, boolean isAdd) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        List<String> sflowAlertIds = Lists.newArrayList();
        List<String> deviceIds = Lists.newArrayList();
        List<String> indexes = Lists.newArrayList();
        for (SflowAlert input : inputs) {
            // A null entry is rejected with the SYSTEM_TIPS tag, not the INVALID_VALUE tag the
            // other checks use.
            if (input == null) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
            }
            if (Utils.isEmpty(input.getAlertName())) {
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
            
            // Status is a string flag and must be exactly "0" or "1"; the comparison is
            // case-sensitive and the value is not trimmed.
            if (Utils.isEmpty(input.getStatus())) {
                String[] placeholders = {"Status"};
                String message = messageSource.getMessage("common.input.empty", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeholders));
            } else {
                String status = input.getStatus();
                if (!status.equals("0") && !status.equals("1")) {
                    String[] placeholders = {"Status"};
                    String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                }
            }
            // Category must match Packets, Speed or Volume exactly, case included.
            if (Utils.isEmpty(input.getCategory())) {
                String[] placeholders = {"Category"};
                String message = messageSource.getMessage("common.input.empty", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeholders));
            } else {
                String category = input.getCategory();
                if (!category.equals("Packets") && !category.equals("Speed") && !category.equals("Volume")) {
                    String[] placeholders = {"Category"};
                    String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                }
            }
            // Each source is a string that Utils.generateInterfacesMap groups by device; elsewhere
            // in this class the same strings are split at the first underscore into a device id
            // and an interface index.
            if (Utils.isEmpty(input.getSourceInterfaces())) {
                String message = messageSource.getMessage("sflow.alert.source.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.source.empty", null);
            } else {
                // This message is built once and reused by the blank, unmappable and
                // missing-interface failures below.
                String[] placeholders = {"sFlow Interfaces"};
                String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                for (String string : input.getSourceInterfaces()) {
                    // Calling trim() requires every element to be non-null; a blank entry is
                    // rejected before mapping.
                    if (Utils.isEmpty(string.trim())) {
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                    }
                }
                Map<String, List<String>> devices = Utils.generateInterfacesMap(input.getSourceInterfaces());
                if (Utils.isEmpty(devices)) {
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                } else {
                    // Counts the requested interfaces over all devices, skipping devices mapped to
                    // null. For a map of d1 to [1, 2] and d2 to [5], interfaceSize is 3, and the
                    // lookup must return exactly 3 rows; if one index does not exist the counts
                    // differ and the alert is rejected.
                    int interfaceSize = 0;
                    for (Map.Entry<String,List<String>> item : devices.entrySet()) {
                        if (item.getValue() == null) {
                            continue;
                        }   
                        interfaceSize = interfaceSize + item.getValue().size();
                    }
                    // Only the id column is requested, since the returned rows are only counted.
                    List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(devices, new String[]{"id"});
                    if (interfaces.size() != interfaceSize) {
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                    }
                }
            }
            // Direction must be exactly in, out or all.
            if (Utils.isEmpty(input.getDirection())) {
                String[] placeholders = {"sFlow Direction"};
                String message = messageSource.getMessage("common.input.empty", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeholders));
            } else {
                String direction = input.getDirection();
                if (!direction.equals("in") && !direction.equals("out") && !direction.equals("all")) {
                    String[] placeholders = {"sFlow Direction"};
                    String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                }
            }
            
            // Each optional criterion is switched on by a Boolean flag, where null counts as off;
            // a criterion that is on requires its value and, where one is looked up, a matching
            // stored record.
            if (input.getIfDSCP() != null && input.getIfDSCP()) {
                if (Utils.isEmpty(input.getDscpName())) {
                    String message = messageSource.getMessage("sflow.alert.dscp.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.dscp.empty", null);
                } else {
                    String dscpName = input.getDscpName();
                    // A null result means no stored DSCP matches this name, and the alert is
                    // rejected.
                    DiffServiceCodepoint diffServiceCodepointDB = diffServiceCodepointDBService.queryDSCPByCondition(dscpName, null);
                    if (diffServiceCodepointDB == null) {
                        String[] placeholders = {"DSCP"};
                        String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                    }
                }
            }
            
            if (input.getIfApplication() != null && input.getIfApplication()) {
                if (Utils.isEmpty(input.getApplicationName())) {
                    String message = messageSource.getMessage("sflow.alert.application.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.application.empty", null);
                } else {
                    String applicationName = input.getApplicationName();
                    // The application name must resolve to a stored protocol-address record.
                    ProtocolAddress protocolAddressDb = protocolAddressDBService.queryAppByName(applicationName);
                    if (protocolAddressDb == null) {
                        String[] placeholders = {"Application"};
                        String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                    }
                }
            }
            
            // ipType is matched case-insensitively against ipAddress, ipNetwork and ipRange, and
            // any other value is rejected. Each address field must pass either the IPv4 or the
            // IPv6 check of IpUtils.
            if (input.getIfIpAddress() != null && input.getIfIpAddress()) {
                String ipType = input.getIpType();
                if (Utils.isEmpty(ipType)) {
                    String[] placeholders = {"Alarm Criteria IP Type"};
                    String message = messageSource.getMessage("common.input.empty", placeholders, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.input.empty", Lists.newArrayList(placeholders));
                } else {
                    if ("ipAddress".equalsIgnoreCase(ipType)) {
                        if (Utils.isEmpty(input.getIpAddress())) {
                            String message = messageSource.getMessage("common.ip.empty", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.ip.empty", null);
                        } 
                        if (!IpUtils.isIPAddress(input.getIpAddress()) 
                                && !IpUtils.isIPV6Address(input.getIpAddress())) {
                            String[] placeholders = {"IP Address"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                    } else if ("ipNetwork".equalsIgnoreCase(ipType)) {
                        if (Utils.isEmpty(input.getIpAddress())) {
                            String message = messageSource.getMessage("common.ip.empty", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.ip.empty", null);
                        } else if (!IpUtils.isIPAddress(input.getIpAddress()) 
                                && !IpUtils.isIPV6Address(input.getIpAddress())) {
                            String[] placeholders = {"IP Address"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                        // The netmask must pass the same IPv4-or-IPv6 address check as the network
                        // address itself.
                        if (Utils.isEmpty(input.getNetMask())) {
                            String message = messageSource.getMessage("sflow.alert.netMask.empty", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.netMask.empty", null);
                        } else if (!IpUtils.isIPAddress(input.getNetMask()) 
                                && !IpUtils.isIPV6Address(input.getNetMask())) {
                            String[] placeholders = {"NetMask"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                    } else if ("ipRange".equalsIgnoreCase(ipType)) {
                        // Both ends of a range are required; their order and whether both use the
                        // same IP version are not compared here.
                        if (Utils.isEmpty(input.getStartIp()) || Utils.isEmpty(input.getEndIp())) {
                            String message = messageSource.getMessage("sflow.alert.ipRange.empty", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.ipRange.empty", null);
                        } 
                        
                        if (!IpUtils.isIPAddress(input.getStartIp()) 
                                && !IpUtils.isIPV6Address(input.getStartIp())) {
                            String[] placeholders = {"Start IP Address"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                        if (!IpUtils.isIPAddress(input.getEndIp()) 
                                && !IpUtils.isIPV6Address(input.getEndIp())) {
                            String[] placeholders = {"End IP Address"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                    } else {
                        String[] placeholders = {"Alarm Criteria IP Type"};
                        String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                    }
                } 
            }
            
            // The protocol list is fetched again for each alert with this flag set, and the name
            // must equal one entry exactly.
            if (input.getIfProtocolPort() != null && input.getIfProtocolPort()) {
                if (Utils.isEmpty(input.getProtocolName())) {
                    String message = messageSource.getMessage("sflow.application.protocol.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.application.protocol.empty", null);
                } else {
                    String protocolName = input.getProtocolName();
                    List<String> protocolNames = protocolAddressService.queryProtocols();
                    if (!protocolNames.contains(protocolName)) {
                        String[] placeholders = {"Protocol"};
                        String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                    }
                }
            }
            // At least one threshold is required. Each one needs integer minutes and times, a
            // level of Info, Normal, Warning or Critical, an integer inputValue and a symbol of
            // greater or less.
            List<SflowThreshold> sflowThresholds = input.getSflowThresholds();
            if (Utils.isEmpty(sflowThresholds)) {
                String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
            } else {
                List<String> levels = Lists.newArrayList();
                for (SflowThreshold sflowThreshold : sflowThresholds) {
                    if (Utils.isEmpty(sflowThreshold.getMinutes())) {
                        String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
                    } else {
                        String minutes = sflowThreshold.getMinutes();
                        try {
                            // The parsed value is discarded; parsing only proves the string is an
                            // int, and the sign is checked once all fields are present.
                            Integer.parseInt(minutes);
                        } catch (java.lang.NumberFormatException e) {
                            String[] placeholders = {"Thresholds minutes"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                        }
                    }
                    if (Utils.isEmpty(sflowThreshold.getTimes())) {
                        String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
                    } else {
                        String times = sflowThreshold.getTimes();
                        try {
                            Integer.parseInt(times);
                        } catch (java.lang.NumberFormatException e) {
                            String[] placeholders = {"Thresholds times"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                        }
                    }
                    if (Utils.isEmpty(sflowThreshold.getLevel())) {
                        String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
                    } else {
                        String level = sflowThreshold.getLevel();
                        if (!level.equals("Info") 
                                && !level.equals("Normal") 
                                && !level.equals("Warning") 
                                && !level.equals("Critical")) {
                            String[] placeholders = {"Thresholds level"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                    }
                    if (Utils.isEmpty(sflowThreshold.getInputValue())) {
                        String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
                    } else {
                        // inputValue only has to parse as an int; unlike minutes and times its
                        // sign is not checked, so 0 or a negative limit passes.
                        String inputValue = sflowThreshold.getInputValue();
                        try {
                            Integer.parseInt(inputValue);
                        } catch (java.lang.NumberFormatException e) {
                            String[] placeholders = {"Thresholds Packets"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders)); 
                        }
                    }
                    if (Utils.isEmpty(sflowThreshold.getSymbol())) {
                        String message = messageSource.getMessage("sflow.alert.threshold.param.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.param.empty", null);
                    } else {
                        String symbol = sflowThreshold.getSymbol();
                        if (!symbol.equals("greater") 
                                && !symbol.equals("less")) {
                            String[] placeholders = {"Thresholds Symbol"};
                            String message = messageSource.getMessage("setting.value.type.invalid", placeholders, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "setting.value.type.invalid", Lists.newArrayList(placeholders));
                        }
                    }
                    // Each threshold's level is collected so that repeats can be found after the
                    // loop.
                    levels.add(sflowThreshold.getLevel());
                    String minutes = sflowThreshold.getMinutes();
                    String times = sflowThreshold.getTimes();
                    // Minutes and times must both be positive: minutes 5 with times 0 is rejected,
                    // while minutes 5 with times 2 passes. Both strings already passed parseInt
                    // above, so these calls cannot throw.
                    if (Integer.parseInt(minutes) <= 0 || Integer.parseInt(times) <= 0) {
                        String message = messageSource.getMessage("sflow.alert.threshold.value.invalid", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.value.invalid", null);
                    }
                }
                // An alert may hold at most one threshold per level: two Warning thresholds give 1
                // distinct level for a list of 2, and the alert fails.
                if (levels.stream().distinct().count() < levels.size()) {
                    String message = messageSource.getMessage("sflow.alert.threshold.value.repeats", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.alert.threshold.value.repeats", null);
                }
                
                // Reached for every alert, since an empty threshold list has already thrown. On
                // add, the id is the UUID or client id settled by checkElementRepeat.
                SflowAlert sflowAlert = sflowAlertDBService.querySflowAlert(input.getSflowAlertId());
                if (isAdd) {
                    if (sflowAlert != null) {
                        String message = messageSource.getMessage("common.data.exists", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                    }
                    // the creator is user name which is logged in system
                    LoginUser loginUser = (LoginUser) SecurityUtils.getSubject().getPrincipal();
                    // Without a logged-in Shiro principal the add is refused, because the creator
                    // cannot be filled in.
                    if (loginUser == null) {
                        String message = messageSource.getMessage("user.data.not.exist", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.data.not.exist", null);
                    }
                    input.setCreator(loginUser.getUserName());
                }
                
                // On update the stored alert must exist. recordSlowAlertIds compares the stored
                // and new versions to choose archive targets, and the alert id is queued only when
                // it returns true.
                if (!isAdd) {
                    if (sflowAlert == null) {
                        String message = messageSource.getMessage("common.data.not.exist", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                    } else {
                        boolean archive = recordSlowAlertIds(sflowAlert, deviceIds, indexes, input);
                        if (archive) {
                            sflowAlertIds.add(sflowAlert.getSflowAlertId());
                        }
                    }
                }
                
                // Name uniqueness is checked last and against stored alerts only; within an add
                // batch, repeated names were already rejected by checkElementRepeat.
                checkSflowAlertName(input, isAdd);   
            } 
        }

        // Archiving is requested once for the whole batch, and only after every alert has passed,
        // so a failing alert leaves no archive request. It runs before the caller writes the
        // updates.
        if (!Utils.isEmpty(sflowAlertIds)) {
            asyncArchiveAlarms.sflowArchiveAlarm(deviceIds, indexes, sflowAlertIds);
        }
        
    }

    /**
     * Collects archive targets for one updated alert and reports whether its id should be
     * archived. Each source string is split at its first underscore into device id and index, so
     * it must contain one, or substring throws StringIndexOutOfBoundsException. The branch is
     * chosen by SflowAlert.equals between the stored and new versions. Example for the equal
     * branch: stored [d1_3, d1_4] and new [d1_3] add d1 to deviceIds and 4 to indexes, and return
     * true. An empty stored list returns true and adds nothing.
     */
    private boolean recordSlowAlertIds(SflowAlert sflowAlertDB, List<String> deviceIds, List<String> indexes,
            SflowAlert input) {
        List<String> sourceInterfaces = input.getSourceInterfaces();
        if (sflowAlertDB.equals(input)) { // archive only the interfaces no longer in the source list
            List<String> sourceInterfacesDB = sflowAlertDB.getSourceInterfaces();
            if (Utils.isEmpty(sourceInterfacesDB)) {
                return true;
            }
            boolean isAchive = false;
            for (String source : sourceInterfacesDB) {
                String deviceId = source.substring(0, source.indexOf("_"));
                String index = source.substring(source.indexOf("_") + 1);
                if (!sourceInterfaces.contains(source)) {
                    isAchive = true;
                    deviceIds.add(deviceId);
                    indexes.add(index);
                }
            }
            return isAchive;
        } else { // archive by the devices of all new source interfaces
            // This branch adds one device id per new source, duplicates kept, and no indexes, so
            // indexes is filled only by the equal branch.
            for (String source : sourceInterfaces) {
                String deviceId = source.substring(0, source.indexOf("_"));
                deviceIds.add(deviceId);
            }
            return true;
        }
        
    }

    /**
     * Enforces unique alert names against stored alerts. With no stored alert of that name it
     * returns; on add, any match fails; on update, a match fails unless it is the same alert.
     * Example: updating id X to the name Core fails with common.data.exists when Core belongs to
     * id Y, and passes when Core is stored under X.
     */
    private void checkSflowAlertName(SflowAlert input, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        SflowAlert sflowAlert = new SflowAlert();
        sflowAlert.setAlertName(input.getAlertName());
        String sflowAlertName = sflowAlert.getAlertName();
        SflowAlert sflowAlertDB = sflowAlertDBService.querySflowAlertByName(sflowAlertName);
        if (sflowAlertDB == null) {
            return;
        }
        if (isAdd) {
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
        }
        
        // The input id is non-null here on update, because querySflowAlert already found a stored
        // alert with it.
        if (!input.getSflowAlertId().equals(sflowAlertDB.getSflowAlertId())) {
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
        }
    }

    /**
     * Updates existing alerts. Unlike addSflowAlert, it skips checkElementRepeat, so no ids are
     * generated and names or ids within the batch are not compared with each other. Each alert
     * must already exist by id, and checkEntityParam may queue alarms for archiving before
     * updateSflowAlertes runs.
     */
    @Override
    public Result<Void> updateSflowAlert(List<SflowAlertDTO> inputs) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        List<SflowAlert> sflowAlertList = Lists.newArrayList();

        // transferSflowAlerts sets createTime to the current time for updated alerts as well.
        transferSflowAlerts(inputs, sflowAlertList);
        checkEntityParam(sflowAlertList, false);
        
        sflowAlertDBService.updateSflowAlertes(sflowAlertList);

        log.debug("Add SflowAlertes --{}", inputs);
        return Utils.success(null);
    }

    /**
     * Converts DTOs to entities in list order and appends them to the caller's list. Properties
     * with matching names are copied by Spring BeanUtils. Start and end times arrive as epoch
     * milliseconds and become Date values, so 0 maps to the epoch itself. createTime is set to the
     * moment of conversion.
     */
    private void transferSflowAlerts(List<SflowAlertDTO> inputs, List<SflowAlert> sflowAlertList) {
        inputs.forEach(sflowAlertDTO -> {
            SflowAlert sflowAlert = new SflowAlert();
            BeanUtils.copyProperties(sflowAlertDTO, sflowAlert);
            sflowAlert.setStartTime(new Date(sflowAlertDTO.getStartTime()));
            sflowAlert.setEndTime(new Date(sflowAlertDTO.getEndTime()));
            sflowAlert.setCreateTime(new Date());
            sflowAlertList.add(sflowAlert);
        });
    }

    /**
     * Deletes alerts by id after queueing their alarms for archiving. Only the sourceInterfaces
     * field is requested for each alert. The alert ids are gathered, and so is each source's
     * prefix before the first underscore as a device id, duplicates kept. Archiving uses only the
     * alerts found, while removal uses the ids as given. With ids [a, b] and only a stored, a is
     * archived and both ids are passed to removeSflowAlert.
     */
    @Override
    public Result<Void> removeSflowAlert(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        Locale locale = LocaleContextHolder.getLocale();
        // An id list that Utils.isEmpty reports as empty is refused before any lookup.
        if (Utils.isEmpty(ids)) {
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.id.empty", null);
        }
        
        List<SflowAlert> sflowAlerts = sflowAlertDBService.querySflowAlerts(ids, new String[] {"sourceInterfaces"});
        // The call fails only when none of the ids exist; if some exist, it carries on with those.
        if (Utils.isEmpty(sflowAlerts)) {
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.data.not.exist", null);
        } 
        List<String> deviceIds = Lists.newArrayList();
        List<String> sflowAlertIds = Lists.newArrayList();
        for (SflowAlert sflowAlert : sflowAlerts) {
            sflowAlertIds.add(sflowAlert.getSflowAlertId());
            List<String> sourceInterfaces = sflowAlert.getSourceInterfaces();
            // An alert with no sources adds no device ids, but its id is still archived.
            if (Utils.isEmpty(sourceInterfaces)) {
                sourceInterfaces = Lists.newArrayList();
            }
            for (String source : sourceInterfaces) {
                String deviceId = source.substring(0, source.indexOf("_"));
                deviceIds.add(deviceId);
            }
        }
        // Archiving is requested before removal, while the alerts can still be read; null is
        // passed for the indexes.
        asyncArchiveAlarms.sflowArchiveAlarm(deviceIds, null, sflowAlertIds);
        sflowAlertDBService.removeSflowAlert(ids);
        return Utils.success(null);
    }

    @Override
    public Result<Map<String, Object>> querySflowAlertByPage(PagesInDto<SflowAlertInDto> pagesInDto) throws Exception {
        SflowAlertInDto sflowAlertInDto = pagesInDto.getEntity();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        if (sflowAlertInDto == null) {
            sflowAlertInDto = new SflowAlertInDto();
        }
        String alertName = sflowAlertInDto.getAlertName();

        Map<String, String> sorts = pagesInDto.getSorts();

        List<SflowAlert> sflowAlertes = sflowAlertDBService.querySflowAlertByPage(alertName, pageNo, pageSize, sorts);

        Long total = sflowAlertDBService.likeCount(alertName);

        if (Utils.isEmpty(sflowAlertes)) {
            sflowAlertes = Lists.newArrayList();
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        if (total == null) {
            total = 0L;
        }
        List<SflowAlertDTO> sflowAlertDTOS = Lists.newArrayList();
        transferSflowAlertDtos(sflowAlertes, sflowAlertDTOS);
        objectMap.put("sflowAlerts", sflowAlertDTOS);
        objectMap.put("total", total);
        log.debug("Show sflowAlerts list--{}", objectMap);
        return Utils.success(objectMap);
    }

    /**
     * Pages sFlow alarms for the given networks. The entity must be non-null, since getNetworkIds
     * is called on it directly. Alarms are limited to device ids that are both in those networks
     * with run type "1" and present among the sFlow interfaces. With no networks or no such
     * devices, the result carries an empty list under the key content with total 0, while a normal
     * result uses the key sflowAlarms.
     */
    @Override
    public Result<Map<String, Object>> querySflowAlarmByPage(PagesInDto<SflowAlarmInDto> pagesInDto) {
        log.debug("Show  sflow alarm  list start ");
        SflowAlarmInDto sflowAlarmInDto = pagesInDto.getEntity();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        
        Map<String, Object> objectMap = Maps.newHashMap();
        
        List<SflowAlarmOutDto> sflowAlarmOutDtos = Lists.newArrayList();
        List<String> deviceIdList = Lists.newArrayList();
        List<String> networkIds = sflowAlarmInDto.getNetworkIds();
        if (!Utils.isEmpty(networkIds)) {
            
            String deviceRunType = "1";
            List<String> deviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds,deviceRunType);
            List<SflowInterface> sflowInterfaces = sflowInterfaceDBService.queryDevices(null);
            // A device id is added once per matching sFlow interface entry, so a device with
            // several entries appears several times in deviceIdList.
            for (SflowInterface sflowInterface : sflowInterfaces) {
                String deviceId = sflowInterface.getDeviceId();
                if (!Utils.isEmpty(deviceIds) && deviceIds.contains(deviceId)) {
                    deviceIdList.add(deviceId);
                }
            }
            if (Utils.isEmpty(deviceIdList)) {
                objectMap.put("content", sflowAlarmOutDtos);
                objectMap.put("total", 0);
                return Utils.success(objectMap);
            }
            
            // These filters and the sorts map go unchanged to the page query; the count query
            // takes the same filters but no sorts or paging.
            String name = sflowAlarmInDto.getSflowAlertName();
            String message = sflowAlarmInDto.getMessage();
            String category = sflowAlarmInDto.getCategory();
            String level = sflowAlarmInDto.getLevel();
            String source = sflowAlarmInDto.getSource();
            Map<String, String> sorts = pagesInDto.getSorts();

            // A null or non-positive time leaves that side unbounded; for example, a startTime of
            // 0 leaves the lower bound open.
            Long startTimeLong = sflowAlarmInDto.getStartTime();
            Date startTime = null;
            if (startTimeLong != null && startTimeLong > 0) {
                startTime = new Date(startTimeLong);
            }
            Long endTimeLong = sflowAlarmInDto.getEndTime();
            Date endTime = null;
            if (endTimeLong != null && endTimeLong > 0) {
                endTime = new Date(endTimeLong);
            }
            List<SflowAlarm> sflowAlarms = sflowAlarmDBService.querySflowAlarmByPage(name, message, category, level, source, startTime, endTime, deviceIdList, pageNo, pageSize, sorts);
            // The count runs only when the page has rows, so when the requested page is empty,
            // total stays 0 even if earlier pages have matching alarms.
            long total = 0;
            if (!Utils.isEmpty(sflowAlarms)) {
                total = sflowAlarmDBService.querySflowAlarmCount(name, message, category, level, source, startTime, endTime, deviceIdList);
            }
            if (Utils.isEmpty(sflowAlarms)) {
                sflowAlarms = Lists.newArrayList();
            }
            
            if (!Utils.isEmpty(sflowAlarms)) {
                for (SflowAlarm sflowAlarm : sflowAlarms) {
                    SflowAlarmOutDto sflowAlarmOutDto = new SflowAlarmOutDto();
                    BeanUtils.copyProperties(sflowAlarm, sflowAlarmOutDto);
                    // lastUpdate is sent as epoch milliseconds and must be non-null on every
                    // alarm.
                    sflowAlarmOutDto.setLastUpdate(sflowAlarm.getLastUpdate().getTime());
                    sflowAlarmOutDtos.add(sflowAlarmOutDto);
                }   
            }
        
            objectMap.put("sflowAlarms", sflowAlarmOutDtos);
            objectMap.put("total", total);
            log.debug("Show sflow  list by page--{}", objectMap);
            return Utils.success(objectMap);
        } else {
            objectMap.put("content", sflowAlarmOutDtos);
            objectMap.put("total", 0);
            return Utils.success(objectMap);
        }
    }

    @Override
    public Result<Map<String, Long>> querySflowAlarmConutByLevel(List<String> networkIds) {
        log.debug("Show sFlowAlarm level count start ");
        if (Utils.isEmpty(networkIds)) {
            networkIds = Lists.newArrayList();
        }
        Map<String, Long> levelCountMap = Maps.newHashMap();
        
        String critical = "Critical";
        String warning = "Warning";
        String info = "Info";
        String total = "Total";
        Long criticalCount = 0L;
        Long warningCount = 0L;
        Long infoCount = 0L;
        Long totalCount = 0L;
        
        String deviceRunType = "1";
        List<String> deviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds,deviceRunType);
        
        criticalCount = alarmDBService.countByDeviceIdAndLevel(deviceIds,"Critical","sFlow");
        warningCount = alarmDBService.countByDeviceIdAndLevel(deviceIds,"Warning","sFlow");
        infoCount = alarmDBService.countByDeviceIdAndLevel(deviceIds,"Info","sFlow");
        
        if (criticalCount != null) {
            totalCount = totalCount + criticalCount;
        }
        if (warningCount != null) {
            totalCount = totalCount + warningCount;
        }
        if (infoCount != null) {
            totalCount = totalCount + infoCount;
        }
        levelCountMap.put(critical, criticalCount);
        levelCountMap.put(warning, warningCount);
        levelCountMap.put(info, infoCount);
        levelCountMap.put(total, totalCount);
        log.debug("Show sflow alarm count--{}", levelCountMap);
        return Utils.success(levelCountMap);
    }

    @Override
    public Result<SflowAlarmDetailOutDto> queryAlarmDetail(PagesInDto<String> pagesInDto) {
        String id = pagesInDto.getEntity();
        SflowAlarmDetailOutDto sflowAlarmDetailOutDto = new SflowAlarmDetailOutDto();
        SflowAlarm sflowAlarm = sflowAlarmDBService.queryAlarmDetail(id);
        
        if (sflowAlarm == null) {
            return Utils.success(sflowAlarmDetailOutDto);
        }
        SflowAlarmOutDto sflowAlarmOutDto = new SflowAlarmOutDto();
        BeanUtils.copyProperties(sflowAlarm, sflowAlarmOutDto);
        // lastUpdate is converted to epoch milliseconds, as in the alarm listing.
        sflowAlarmOutDto.setLastUpdate(sflowAlarm.getLastUpdate().getTime());
        sflowAlarmDetailOutDto.setSflowAlarmOutDto(sflowAlarmOutDto);
        PageOutDto<Event> sflowEvents = new PageOutDto<>();
        List<Event> events = Lists.newArrayList();
        events = sflowAlarm.getEvents();
        sflowEvents.setList(events);
        sflowEvents.setTotal(events.size());
        sflowAlarmDetailOutDto.setSflowEventOutDtoList(sflowEvents);
        log.debug("show sFlow  alarm detail  --{}",sflowAlarmDetailOutDto);
        return Utils.success(sflowAlarmDetailOutDto);
    }
    @Override
    public Result<Void> addSflowAlarm(SflowAlarm sflowAlarm) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        if (sflowAlarm.getSflowAlarmId() == null) {
            sflowAlarm.setSflowAlarmId(UUID.randomUUID().toString());
        }
        sflowAlarmDBService.addSflowAlarm(sflowAlarm);
        return Utils.success(null);
    }

    /**
     * Reverses transferSflowAlerts for output: copies matching properties and turns the start and
     * end Dates into epoch milliseconds, so both must be non-null on every stored alert.
     */
    private void transferSflowAlertDtos(List<SflowAlert> sflowAlertes, List<SflowAlertDTO> sflowAlertDTOS) {
        sflowAlertes.forEach(sflowAlert -> {
            SflowAlertDTO sflowAlertDTO = new SflowAlertDTO();
            BeanUtils.copyProperties(sflowAlert, sflowAlertDTO);
            sflowAlertDTO.setStartTime(sflowAlert.getStartTime().getTime());
            sflowAlertDTO.setEndTime(sflowAlert.getEndTime().getTime());
            sflowAlertDTOS.add(sflowAlertDTO);
        });
    }

    @Override
    public void exportSflowAlarm(SflowAlarmInDto sflowAlarmInDto, HttpServletResponse response) throws Exception {
         List<SflowAlarmExport> sflowAlarmOutDtos = Lists.newArrayList();
         List<String> deviceIdList = Lists.newArrayList();
         List<String> networkIds = sflowAlarmInDto.getNetworkIds();
         if (!Utils.isEmpty(networkIds)) {

             List<SflowInterface> sflowInterfaces = sflowInterfaceDBService.queryDevices(null);
             String deviceRunType = "1";
             List<String> deviceIds = deviceDBService.queryByNetworkIdsAndRunType(networkIds,deviceRunType);
             // Device ids are kept once per matching sFlow interface entry, as in
             // querySflowAlarmByPage.
             for (SflowInterface sflowInterface : sflowInterfaces) {
                 String deviceId = sflowInterface.getDeviceId();
                 if (!Utils.isEmpty(deviceIds) && deviceIds.contains(deviceId)) {
                     deviceIdList.add(deviceId);
                 }
             }
             if (Utils.isEmpty(deviceIdList)) {
                 exportUtils.createCsv(sflowAlarmOutDtos,"sFlow Alarm ", response);
                 return;
             }
             
             String name = sflowAlarmInDto.getSflowAlertName();
             String message = sflowAlarmInDto.getMessage();
             String category = sflowAlarmInDto.getCategory();
             String level = sflowAlarmInDto.getLevel();
             String source = sflowAlarmInDto.getSource();

             // A null or non-positive time leaves that bound open, as in the paged listing.
             Long startTimeLong = sflowAlarmInDto.getStartTime();
             Date startTime = null;
             if (startTimeLong != null && startTimeLong > 0) {
                 startTime = new Date(startTimeLong);
             }
             Long endTimeLong = sflowAlarmInDto.getEndTime();
             Date endTime = null;
             if (endTimeLong != null && endTimeLong > 0) {
                 endTime = new Date(endTimeLong);
             }
             // export the first page of at most 10000 alarms
             List<SflowAlarm> sflowAlarms = sflowAlarmDBService.querySflowAlarmByPage(name, message, category, level, source, startTime, endTime, deviceIdList, 1, 10000, null);
             
             if (Utils.isEmpty(sflowAlarms)) {
                 sflowAlarms = Lists.newArrayList();
             }
             
             if (!Utils.isEmpty(sflowAlarms)) {
                 for (SflowAlarm sflowAlarm : sflowAlarms) {
                     // Alarm_Name comes from the alert name, and lastUpdate is a string formatted
                     // by exportUtils.convertDate2String with a null second argument rather than
                     // epoch milliseconds. The other columns are copied by matching property
                     // names.
                     SflowAlarmExport sflowAlarmOutDto = new SflowAlarmExport();
                     BeanUtils.copyProperties(sflowAlarm, sflowAlarmOutDto);
                     sflowAlarmOutDto.setAlarm_Name(sflowAlarm.getSflowAlertName());
                     sflowAlarmOutDto.setLastUpdate(exportUtils.convertDate2String(sflowAlarm.getLastUpdate(),null));
                     sflowAlarmOutDto.setMessage(sflowAlarmOutDto.getMessage());
                     sflowAlarmOutDtos.add(sflowAlarmOutDto); 
                 }   
             }
             exportUtils.createCsv(sflowAlarmOutDtos,"sFlow Alarm ", response);
         } else {
             exportUtils.createCsv(sflowAlarmOutDtos,"sFlow Alarm ", response); 
         }
    }
}
