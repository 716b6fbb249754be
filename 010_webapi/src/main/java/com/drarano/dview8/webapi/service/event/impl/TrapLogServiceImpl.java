/*
 * Serves trap log records to the web API in three ways: a paged listing, a CSV export, and the
 * decoded trap OID with binding variables of a single event. The listing and export first narrow
 * the device ids to networks the current user may read, using getUserReadAuthority from the base
 * class, then query the trap log store with the remaining filters. All three paths load every trap
 * OID, pass that list through sortTrapOIDByLength, and hand the same list to translationTrapOid
 * for each log before copying fields into output objects. The listing fills device names for a
 * page with one batch lookup, while the export looks up each row's device separately.
 */
package com.drarano.dview8.webapi.service.event.impl;

import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.template.BindingValue;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.TrapLogExport;
import com.drarano.dview8.webapi.dto.output.event.TrapLogOutDto;
import com.drarano.dview8.webapi.service.event.TrapLogService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stateless apart from the injected services, so one shared Spring instance can serve concurrent
 * requests.
 */
@Service
public class TrapLogServiceImpl extends AbstractAuthorityService implements TrapLogService {

    /**
     * Source of trap log rows and of their filtered counts.
     */
    @Autowired
    private TrapLogDBService trapDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private TrapOIDDBService trapOIDDBService;
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Builds a page in stages: resolve the readable device ids, query one page and the total
     * count, translate OIDs, map to DTOs, then attach device details. Any empty stage returns the
     * page built so far, so early exits give no list and, before the count, no total.
     */
    @Override
    public PageOutDto<TrapLogOutDto> listTrapLogsByPage(PagesInDto<ActiveEventInDto> input) {
        PageOutDto<TrapLogOutDto> page = new PageOutDto<>();
        ActiveEventInDto query = input.getEntity();
        // A missing entity becomes an empty query, so every filter below is null and only paging
        // and read authority apply.
        if (query == null) {
            query = new ActiveEventInDto();
        }
        String deviceId = query.getDeviceId();
        String name = query.getName();
        String ip = query.getIp();
        String version = query.getVersion();
        Boolean isAlarm = query.getIsAlarm();
        String siteId = query.getSiteId();
        String networkId = query.getNetworkId();
        String message = query.getMessage();
        String level = query.getLevel();
        String detailType = query.getDetailType();

        Long startTimeLong = query.getStartTime();
        Date startTime = null;
        // Zero or negative times mean no bound, so 0 from a client leaves that end of the range
        // open.
        if ( startTimeLong != null && startTimeLong > 0){
            startTime = new Date(startTimeLong);
        }
        Long endTimeLong = query.getEndTime();
        Date endTime = null;
        if ( endTimeLong != null && endTimeLong > 0){
            endTime = new Date(endTimeLong);
        }

        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        // Missing or non-positive paging falls back to page 1 of size 10; for example pageNo 0
        // with pageSize -5 becomes page 1 of 10 rows.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        List<String> deviceIds = new ArrayList<>();
        // A user with no readable networks gets an empty page before any device or log query runs.
        List<String> readNetworkIds = this.getUserReadAuthority();
        if (Utils.isEmpty(readNetworkIds)) {
            return page;
        }

        // An explicit device id overrides the network, site, ip and name filters, but it must
        // belong to a readable network or the result is empty.
        if (!Utils.isEmpty(deviceId)) {
            List<String> readDeviceIds = deviceDBService.queryByNetworkIds(readNetworkIds);
            if (readDeviceIds == null || !readDeviceIds.contains(deviceId)) {
                return page;
            }
            deviceIds.add(deviceId);
        } else {
            List<String> networkIds = null;
            // A network id takes precedence over a site id; with neither, all readable networks
            // are searched.
            if (!Utils.isEmpty(networkId)) {
                networkIds = new ArrayList<>();
                networkIds.add(networkId);
            } else if (!Utils.isEmpty(siteId)) {
                networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);

            } else {
                networkIds = readNetworkIds;
            }
            if (Utils.isEmpty(networkIds)) {
                return page;
            }
            // This is a reference comparison: only lists from the request or the site lookup are
            // intersected, on a copy so the looked-up list is not changed. For example, readable
            // [n1, n2] and requested n3 leave nothing, so an empty page is returned.
            if (networkIds != readNetworkIds) {
                networkIds = new ArrayList<>(networkIds);
                networkIds.retainAll(readNetworkIds);
                if (Utils.isEmpty(networkIds)) {
                    return page;
                }
            }
            deviceIds = deviceDBService.queryAlarmDeviceIds(ip, name, networkIds, null, "1", null);
        }

        if (Utils.isEmpty(deviceIds)) {
            return page;
        }

        // The list query is paged, while the count uses the same filters without paging, so total
        // covers every match and not only this page.
        List<TrapLog> trapEventList = trapDBService.queryTrapLog(message, deviceIds, version, level, isAlarm, detailType, startTime, endTime, pageNo, pageSize, input.getSorts());
        page.setTotal(trapDBService.countTrapLog(message, deviceIds, version, level, isAlarm, detailType, startTime, endTime));
        if (Utils.isEmpty(trapEventList)) {
            return page;
        }
        // The whole OID list is loaded once per request and reused for each log on the page.
        List<TrapOID> allTrapOids = trapOIDDBService.queryTrapOidsByType(null);
        trapOIDDBService.sortTrapOIDByLength(allTrapOids);
        for (TrapLog log : trapEventList) {
            trapOIDDBService.translationTrapOid(null, log, allTrapOids);
        }
        List<TrapLogOutDto> outList = this.eventTo(trapEventList);
        page.setList(outList);
        List<String> oidList = Lists.newArrayList();
        for (TrapLogOutDto dto : outList) {
            if (dto == null) {
                continue;
            }
            String oid = dto.getTrapOid();

            if (Utils.isEmpty(oid)) {
                continue;
            }
            if (!oidList.contains(oid)) {
                oidList.add(oid);
            }

            if (dto.getContent() != null) {
                for (TrapBindingVariable content : dto.getContent()) {
                    oid = content.getOid();
                    if (Utils.isEmpty(oid)) {
                        continue;
                    }
                    if (!oidList.contains(oid)) {
                        oidList.add(oid);
                    }
                }
            }

        }

        // When a single device was requested, the device details below are not filled in.
        if (!Utils.isEmpty(deviceId)) {
            return page;
        }
        // The device id list is reused to hold the distinct device ids of this page only, so the
        // batch lookup is bounded by the page size.
        deviceIds.clear();
        for (TrapLog trapEvent : trapEventList) {
            if (deviceIds.indexOf(trapEvent.getDeviceId()) < 0) {
                deviceIds.add(trapEvent.getDeviceId());
            }
        }
        // Only these fields are requested, which is all the loop below reads.
        List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"_id", "sysName", "networkName", "siteName", "deviceType"});
        if (!Utils.isEmpty(devices)) {
            Map<String, Device> id2Device = new HashMap<>();
            for (Device device : devices) {
                id2Device.put(device.getId(), device);
            }
            for (TrapLogOutDto dto : outList) {
                Device device = id2Device.get(dto.getDeviceId());
                // Rows whose device is not returned keep null system name, network, site and
                // category.
                if (null != device) {
                    dto.setSystemName(device.getSysName());
                    dto.setNetwork(device.getNetworkName());
                    dto.setSite(device.getSiteName());
                    dto.setDeviceCategory(device.getDeviceType());
                }
            }
        }
        return page;
    }


    /**
     * Maps each translated log to a DTO in the same order. associatedAlarm is true when the log
     * carries a non-empty alarm id, org is always null, and time is updateTime in epoch
     * milliseconds, so updateTime must be non-null.
     */
    private List<TrapLogOutDto> eventTo(List<TrapLog> eventList) {
        List<TrapLogOutDto> outList = new ArrayList<>();
        TrapLogOutDto outDto = null;
        for (TrapLog event : eventList) {
            outDto = new TrapLogOutDto();
            if (!Utils.isEmpty(event.getAlarmId())) {
                outDto.setAssociatedAlarm(true);
            } else {
                outDto.setAssociatedAlarm(false);
            }
            outDto.setDeviceId(event.getDeviceId());
            outDto.setContent(event.getContent());
            outDto.setGenericType(event.getGenericType());
            outDto.setId(event.getId());
            outDto.setIp(event.getDeviceIp());
            outDto.setOrg(null);
            outDto.setSnmpVersion(event.getVersion());
            outDto.setTime(event.getUpdateTime().getTime());
            outDto.setTrapOid(event.getTrapOid());
            outDto.setTrapOidName(event.getTrapOidDescription());
            outList.add(outDto);
        }
        return outList;
    }

    @Override
    public void exportTrapLogData(PagesInDto<ActiveEventInDto> input, HttpServletResponse response) throws Exception {

        List<TrapLogExport> outList = new ArrayList<>();
        String deviceId = input.getEntity().getDeviceId();
        String name = input.getEntity().getName();
        String ip = input.getEntity().getIp();
        String version = input.getEntity().getVersion();
        Boolean isAlarm = input.getEntity().getIsAlarm();
        String siteId = input.getEntity().getSiteId();
        String networkId = input.getEntity().getNetworkId();
        String message = input.getEntity().getMessage();
        String level = input.getEntity().getLevel();
        String detailType = input.getEntity().getDetailType();

        Long startTimeLong = input.getEntity().getStartTime();
        Date startTime = null;
        if (startTimeLong != null && startTimeLong > 0){
            startTime = new Date(startTimeLong);
        }

        Long endTimeLong = input.getEntity().getEndTime();
        Date endTime = null;
        if (endTimeLong != null && endTimeLong > 0){
            endTime = new Date(endTimeLong);
        }

        Integer pageNo = 1;
        // Readable device ids are computed up front and passed as the last argument of
        // queryAlarmDeviceIds, and are also used to check an explicit device id.
        List<String> readDeviceIds = deviceDBService.queryByNetworkIds(this.getUserReadAuthority());

        // The site lookup always runs and is then replaced when a network id is given, so a
        // network id wins over a site id here as well.
        List<String> networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);
        if (!Utils.isEmpty(networkId)) {
            networkIds = new ArrayList<>();
            networkIds.add(networkId);
        }
        List<String> deviceIds = deviceDBService.queryAlarmDeviceIds(ip, name, networkIds, null, "", readDeviceIds);
        // An explicit device id replaces the filtered list and is kept only if it is readable;
        // otherwise the export is empty.
        if (!Utils.isEmpty(deviceId)) {
            deviceIds = new ArrayList<>();
            if (readDeviceIds != null && readDeviceIds.contains(deviceId)) {
                deviceIds.add(deviceId);
            }
        }

        // With no devices, a CSV with no rows is still written, so the client always receives a
        // file.
        if (Utils.isEmpty(deviceIds)) {
            exportUtils.createCsv(outList, "Trap Log Infomation ", response);
            return;
        }
        List<TrapLog> trapEventList = trapDBService.queryTrapLog(message, deviceIds, version, level, isAlarm, detailType, startTime, endTime, pageNo, 10000, input.getSorts());
    	List<TrapOID> allTrapOids = trapOIDDBService.queryTrapOidsByType(null);
        trapOIDDBService.sortTrapOIDByLength(allTrapOids);
        
        if (!Utils.isEmpty(trapEventList)) {
            for (TrapLog trapEvent : trapEventList) {
                trapOIDDBService.translationTrapOid(null, trapEvent, allTrapOids);
                // Each row fetches its device separately, so one export can issue up to 10000
                // device queries.
                Device device = deviceDBService.queryDeviceById(trapEvent.getDeviceId(), new String[0]);
                TrapLogExport outDto = new TrapLogExport();
                if (device != null) {
                    outDto.setNetwork(device.getNetworkName());
                    outDto.setSite(device.getSiteName());
                    outDto.setSystem_Name(device.getSysName());
                }
                if (!Utils.isEmpty(trapEvent.getAlarmId())) {
                    outDto.setAssociated_Alarm("Yes");
                } else {
                    outDto.setAssociated_Alarm("No");
                }
                outDto.setGeneric_Type(trapEvent.getGenericType());
                outDto.setIP(trapEvent.getDeviceIp());
                outDto.setSNMP_Version(trapEvent.getVersion());
                // Both messages start with a header ending in a comma and add one comma-terminated
                // entry per binding variable. For example, OID X with one variable v=3 gives "Trap
                // OID:X,Binding Variable:v=3" once the trailing comma is cut.
                String originalMess = "Trap OID:" + trapEvent.getTrapOid() + ",";
                String desMess = "Trap OID Name:" + trapEvent.getTrapOidDescription() + ",";
                if (trapEvent.getContent() != null) {
                    for (TrapBindingVariable item : trapEvent.getContent()) {
                        originalMess += "Binding Variable:" + item.getOid() + "=" + item.getValue() + ",";
                        desMess += "Binding Variable:" + item.getOidDescription() + "=" + item.getValue() + ",";
                    }
                }
                // The header guarantees a trailing comma, so cutting the last character is safe
                // even when there are no binding variables.
                outDto.setTranslated_Message(desMess.substring(0, desMess.length() - 1));
                outDto.setOriginal_Message(originalMess.substring(0, originalMess.length() - 1));
                outDto.setTime(exportUtils.convertDate2String(trapEvent.getUpdateTime(), null));
                outList.add(outDto);
            }
        }
        exportUtils.createCsv(outList, "Trap Log Information ", response);
    }

    @Override
    public TrapOIDItemDTO getFromEvent(String id) {
        TrapOIDItemDTO dto = new TrapOIDItemDTO();
        if (Utils.isEmpty(id)) {
            return dto;
        }
        // The OID list is loaded and sorted before the event lookup, so it is fetched even when
        // the id matches no event.
        List<TrapOID> allTrapOids = trapOIDDBService.queryTrapOidsByType(null);
        trapOIDDBService.sortTrapOIDByLength(allTrapOids);
        TrapLog event = trapDBService.queryById(id);
        if (null != event) {
            trapOIDDBService.translationTrapOid(null, event, allTrapOids);
            dto.setTrapOid(event.getTrapOid());
            dto.setOidDescription(event.getTrapOidDescription());
            List<TrapBindingVariable> content = event.getContent();
            List<BindingVariable> trapBindingVariables = new ArrayList<BindingVariable>();
            if (!Utils.isEmpty(content)) {
                for (TrapBindingVariable item : content) {
                    BindingVariable variable = new BindingVariable();
                    variable.setBindingVariabeId(item.getId());
                    variable.setBindingVariable(item.getOid());
                    variable.setDescription(item.getOidDescription());
                    List<BindingValue> bindingValues = new ArrayList<BindingValue>();
                    BindingValue bindingValue = new BindingValue(item.getValue(), item.getValueDescription());
                    bindingValues.add(bindingValue);
                    variable.setBindingValues(bindingValues);
                    trapBindingVariables.add(variable);
                }
            }
            // Set even when the event has no content, so a found event always yields a non-null,
            // possibly empty, list.
            dto.setTrapBindingVariables(trapBindingVariables);
        }
        return dto;
    }
}
