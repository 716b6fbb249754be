/*
 * Serves paged lists and CSV exports of the processes running on, and the software installed on,
 * monitored host devices. The per-device list methods require a device id, build a condition map
 * from the filter fields that are set, apply a default sort, then fetch one page and a total count
 * through the database services and map each row to a DTO. The "all" variants first look up
 * matching host devices by system name, address and network, then query records for those device
 * ids and copy each device's name, address and network fields onto the rows in one batch lookup
 * per page. The export methods call the "all" variants for one large first page and write the rows
 * to the response as CSV, writing a file with no data rows when there is nothing to export.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.monitor.RunProcessDTO;
import com.drarano.dview8.common.dto.monitor.RunProcessExport;
import com.drarano.dview8.common.dto.monitor.SoftwareDTO;
import com.drarano.dview8.common.dto.monitor.SoftwareExport;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.monitor.HostService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Description: server resource monitoring service implement
 */

@Service
public class HostServiceImpl implements HostService {

    private static final Logger log = LoggerFactory.getLogger(HostServiceImpl.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private RunProcessDBService runProcessDBService;

    @Autowired
    private SoftwareDBService softwareDBService;

    @Autowired
    private ExportUtils exportUtils;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Returns one page of one device's processes; pageNo and pageSize go straight to the database
     * service, while total is counted separately with the same condition, so it covers every
     * matching row and not just this page.
     */
    @Override
    public PageOutDto<RunProcessDTO> listRunProcess(RunProcessDTO inDto, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // A device id is required because it is the one key always placed in the condition; null
        // input or an empty id raises a localized INVALID_VALUE error before any query runs.
        if (null == inDto || Utils.isEmpty(inDto.getDeviceId())) {
            log.error("Call service {} failed --{}", "/host/processes", "DeviceId is empty.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.param.check.failed", null);
        }
        String deviceId = inDto.getDeviceId();
        PageOutDto<RunProcessDTO> rs = new PageOutDto<>();
        List<RunProcessDTO> processDTOs = Lists.newArrayList();
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("deviceId", deviceId);
        // Optional filters are added only when set, so the condition map holds just the keys the
        // caller filled in; processIndex is tested for null rather than emptiness.
        if (null != inDto.getProcessIndex()) {
            condition.put("processIndex", inDto.getProcessIndex());
        }
        if (!Utils.isEmpty(inDto.getName())) {
            condition.put("name", inDto.getName());
        }
        if (!Utils.isEmpty(inDto.getType())) {
            condition.put("type", inDto.getType());
        }
        if (!Utils.isEmpty(inDto.getPath())) {
            condition.put("path", inDto.getPath());
        }
        if (!Utils.isEmpty(inDto.getStatus())) {
            condition.put("status", inDto.getStatus());
        }
        if (!Utils.isEmpty(inDto.getParameters())) {
            condition.put("parameters", inDto.getParameters());
        }

        // When the caller's sort map is empty, a new map replaces the local parameter so the
        // caller's own map is never modified; rows then come back in ascending process index.
        if (Utils.isEmpty(sorts)) {
            sorts = Maps.newHashMap();
            sorts.put("processIndex", "ASC");
        }

        List<RunProcess> processes = runProcessDBService.pageProcess(condition, pageNo, pageSize, sorts);
        // Uses the same condition map as the page query, so the page and the total describe the
        // same filtered set.
        Long total = runProcessDBService.pageCount(condition);

        if (!Utils.isEmpty(processes)) {
            for (RunProcess process : processes) {
                RunProcessDTO dto = AssemblerUtils.getRunProcessDtoAssembler().toDto(process);
                // A missing memory size is shown as a bare "0" with no unit.
                if (process.getMemoryUsageSize() == null) {
                    dto.setMemoryUsageSize("0");
                } else {
                    // The stored size is multiplied by 1024 before formatting, e.g. 2048 becomes
                    // 2097152; the long literal keeps the product in long arithmetic, and the
                    // returned value and unit are joined with no space.
                    Map<String, String> memory = Utils.upgradeUnit(process.getMemoryUsageSize() * 1024L, 2, "", 1024.0);
                    dto.setMemoryUsageSize(memory.get("value") + memory.get("unit"));
                }
                processDTOs.add(dto);
            }
        }
        // The count may come back null, so total falls back to 0 and the response always carries a
        // number.
        if (total == null) {
            total = 0L;
        }

        rs.setTotal(total);
        rs.setList(processDTOs);
        return rs;
    }

    /**
     * Same flow as the process list for a single device, but only name and type can filter and
     * rows need no memory formatting.
     */
    @Override
    public PageOutDto<SoftwareDTO> listSoftware(SoftwareDTO inDto, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (null == inDto || Utils.isEmpty(inDto.getDeviceId())) {
            log.error("Call service {} failed --{}", "/host/softwares", "DeviceId is empty.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.param.check.failed", null);
        }
        String deviceId = inDto.getDeviceId();
        PageOutDto<SoftwareDTO> rs = new PageOutDto<>();
        List<SoftwareDTO> softwareDTOs = Lists.newArrayList();
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("deviceId", deviceId);
        if (!Utils.isEmpty(inDto.getName())) {
            condition.put("name", inDto.getName());
        }
        if (!Utils.isEmpty(inDto.getType())) {
            condition.put("type", inDto.getType());
        }

        // Without a requested sort, the newest installations come first.
        if (Utils.isEmpty(sorts)) {
            sorts = Maps.newHashMap();
            sorts.put("installedDate", "DESC");
        }

        List<Software> softwares = softwareDBService.pageSoftware(condition, pageNo, pageSize, sorts);
        Long total = softwareDBService.pageCount(condition);

        if (!Utils.isEmpty(softwares)) {
            for (Software software : softwares) {
                SoftwareDTO dto = AssemblerUtils.getSoftwareDtoAssembler().toDto(software);
                softwareDTOs.add(dto);
            }
        }
        if (total == null) {
            total = 0L;
        }

        rs.setTotal(total);
        rs.setList(softwareDTOs);
        return rs;
    }

    /**
     * Lists processes across every host that matches the device filters; only null input is
     * rejected here, so no device id is needed.
     */
    @Override
    public PageOutDto<RunProcessDTO> listAllRunProcess(RunProcessDTO inDto, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (null == inDto) {
            log.error("Call service {} failed --{}", "/host/processes/all", "input is empty.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null);
        }

        PageOutDto<RunProcessDTO> rs = new PageOutDto<>();
        List<RunProcessDTO> processDTOs = Lists.newArrayList();
        Map<String, Object> condition = Maps.newHashMap();
        List<String> deviceIds = new ArrayList<>();
        // These filters apply to devices, not to process records, and are used only for the first
        // lookup.
        if (!Utils.isEmpty(inDto.getSysName())) {
            condition.put("sysName", inDto.getSysName());
        }

        if (!Utils.isEmpty(inDto.getIpAddr())) {
            condition.put("ipAddr", inDto.getIpAddr());
        }

        if (!Utils.isEmpty(inDto.getNetworkName())) {
            condition.put("networkName", inDto.getNetworkName());
        }
        // networkIds is put in the condition even when it is null, so the key is always present
        // for the device query.
        condition.put("networkIds", inDto.getNetworkIds());
        // Limits the lookup to devices of the Host category with run type "1" and fetches only
        // their _id field, since just the ids are needed next.
        condition.put("deviceRunType", "1");
        condition.put("deviceType", DeviceCategoryEnum.Host.getValue());
        List<Device> devices = deviceDBService.queryWithConditions(condition, new String[]{"_id"});
        // When no host matches, an empty page with total 0 is returned and the process collection
        // is never queried.
        if (Utils.isEmpty(devices)) {
            rs.setTotal(0L);
            rs.setList(processDTOs);
            return rs;
        }
        for (Device device : devices) {
            deviceIds.add(device.getId());
        }
        // The map is cleared and reused, so device-level keys such as sysName cannot reach the
        // process query; the list of matching device ids replaces them.
        condition.clear();
        condition.put("deviceIds", deviceIds);
        if (null != inDto.getProcessIndex()) {
            condition.put("processIndex", inDto.getProcessIndex());
        }
        if (!Utils.isEmpty(inDto.getName())) {
            condition.put("name", inDto.getName());
        }
        if (!Utils.isEmpty(inDto.getType())) {
            condition.put("type", inDto.getType());
        }
        if (!Utils.isEmpty(inDto.getPath())) {
            condition.put("path", inDto.getPath());
        }
        if (!Utils.isEmpty(inDto.getStatus())) {
            condition.put("status", inDto.getStatus());
        }
        if (!Utils.isEmpty(inDto.getParameters())) {
            condition.put("parameters", inDto.getParameters());
        }

        // Default ascending process index, as in the single-device list.
        if (Utils.isEmpty(sorts)) {
            sorts = Maps.newHashMap();
            sorts.put("processIndex", "ASC");
        }
        List<RunProcess> processes = runProcessDBService.pageProcess(condition, pageNo, pageSize, sorts);
        Long total = runProcessDBService.pageCount(condition);

        if (!Utils.isEmpty(processes)) {
            // The id list is reused to gather the distinct device ids on this page only; rows from
            // devices A, A and B give [A, B], so one batch lookup covers the whole page.
            deviceIds.clear();
            for (RunProcess process : processes) {
                if (!deviceIds.contains(process.getDeviceId())) {
                    deviceIds.add(process.getDeviceId());
                }
            }
            // Only the four fields copied onto the DTOs are loaded for each device.
            Map<String, Device> id2Device = deviceDBService.getId2Device(deviceIds,new String[]{"sysName", "ipAddr", "networkId", "networkName"});
            for (RunProcess process : processes) {
                RunProcessDTO dto = AssemblerUtils.getRunProcessDtoAssembler().toDto(process);
                Device device = id2Device.get(process.getDeviceId());
                // When a row's device is absent from the lookup map, the DTO is still added but
                // without host fields, and because the memory formatting sits inside this block,
                // memoryUsageSize is left as the assembler set it.
                if (null != device) {
                    dto.setSysName(device.getSysName());
                    dto.setIpAddr(device.getIpAddr());
                    dto.setNetworkId(device.getNetworkId());
                    dto.setNetworkName(device.getNetworkName());
                    if (process.getMemoryUsageSize()==null){
                        dto.setMemoryUsageSize("0");
                    }else{
                        Map<String, String> memory = Utils.upgradeUnit(process.getMemoryUsageSize() * 1024L, 2, "", 1024.0);
                        dto.setMemoryUsageSize(memory.get("value") + memory.get("unit"));
                    }
                }
                processDTOs.add(dto);
            }
        }
        if (total == null) {
            total = 0L;
        }

        rs.setTotal(total);
        rs.setList(processDTOs);
        return rs;
    }

    /**
     * Software counterpart of listAllRunProcess: the same device lookup and join, with only name
     * and type as record filters and newest installations first by default.
     */
    @Override
    public PageOutDto<SoftwareDTO> listAllSoftware(SoftwareDTO inDto, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (null == inDto) {
            log.error("Call service {} failed --{}", "/host/softwares/all", "DeviceId is empty.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
                    "common.param.empty", null);
        }

        PageOutDto<SoftwareDTO> rs = new PageOutDto<>();
        List<SoftwareDTO> softwareDTOs = Lists.newArrayList();
        Map<String, Object> condition = Maps.newHashMap();
        List<String> deviceIds = new ArrayList<>();
        if (!Utils.isEmpty(inDto.getSysName())) {
            condition.put("sysName", inDto.getSysName());
        }

        if (!Utils.isEmpty(inDto.getIpAddr())) {
            condition.put("ipAddr", inDto.getIpAddr());
        }

        if (!Utils.isEmpty(inDto.getNetworkName())) {
            condition.put("networkName", inDto.getNetworkName());
        }
        condition.put("networkIds", inDto.getNetworkIds());
        condition.put("deviceRunType", "1");
        condition.put("deviceType", DeviceCategoryEnum.Host.getValue());
        // As with processes, the lookup returns only ids of running host devices that match.
        List<Device> devices = deviceDBService.queryWithConditions(condition, new String[]{"_id"});
        if (Utils.isEmpty(devices)) {
            rs.setTotal(0L);
            rs.setList(softwareDTOs);
            return rs;
        }
        for (Device device : devices) {
            deviceIds.add(device.getId());
        }
        // Clearing the map keeps device filters out of the software query, which is limited to the
        // collected device ids.
        condition.clear();
        condition.put("deviceIds", deviceIds);
        if (!Utils.isEmpty(inDto.getName())) {
            condition.put("name", inDto.getName());
        }
        if (!Utils.isEmpty(inDto.getType())) {
            condition.put("type", inDto.getType());
        }

        if (Utils.isEmpty(sorts)) {
            sorts = Maps.newHashMap();
            sorts.put("installedDate", "DESC");
        }
        List<Software> softwares = softwareDBService.pageSoftware(condition, pageNo, pageSize, sorts);
        Long total = softwareDBService.pageCount(condition);

        if (!Utils.isEmpty(softwares)) {
            // Collects the distinct device ids on this page so one getId2Device call serves every
            // row.
            deviceIds.clear();
            for (Software software : softwares) {
                if (!deviceIds.contains(software.getDeviceId())) {
                    deviceIds.add(software.getDeviceId());
                }
            }
            Map<String, Device> id2Device = deviceDBService.getId2Device(deviceIds,new String[]{"sysName", "ipAddr", "networkId", "networkName"});

            for (Software software : softwares) {
                SoftwareDTO dto = AssemblerUtils.getSoftwareDtoAssembler().toDto(software);
                Device device = id2Device.get(software.getDeviceId());
                // Rows whose device is not found are still exported, just without system name,
                // address or network.
                if (null != device) {
                    dto.setSysName(device.getSysName());
                    dto.setIpAddr(device.getIpAddr());
                    dto.setNetworkId(device.getNetworkId());
                    dto.setNetworkName(device.getNetworkName());
                }
                softwareDTOs.add(dto);
            }
        }
        if (total == null) {
            total = 0L;
        }

        rs.setTotal(total);
        rs.setList(softwareDTOs);
        return rs;
    }

    /**
     * Builds a CSV of host processes; null input or a missing entity still produces a file, with
     * no data rows.
     */
    @Override
    public void processExport(PagesInDto<RunProcessDTO> inDto, HttpServletResponse response) throws Exception {

        List<RunProcessExport> datas = Lists.newArrayList();
        if (inDto == null || inDto.getEntity() == null) {
            exportUtils.createCsv(datas, "Host Processes Information", response);
            return;
        }
        RunProcessDTO entity = inDto.getEntity();
        // Reuses listAllRunProcess with page 1 and size 10000, so the file holds at most 10000
        // rows in the requested or default order.
        PageOutDto<RunProcessDTO> rs = listAllRunProcess(entity, 1, 10000, inDto.getSorts());
        if (rs == null || Utils.isEmpty(rs.getList())) {
            exportUtils.createCsv(datas, "Host Processes Information", response);
            return;
        }
        for (RunProcessDTO runProcessExport : rs.getList()) {
            RunProcessExport dto = new RunProcessExport();
            dto.setSystem_Name(runProcessExport.getSysName());
            dto.setIP(runProcessExport.getIpAddr());
            dto.setNetwork(runProcessExport.getNetworkName());
            // CPU usage time is formatted with Utils.formatSysUpTime, while memory is already a
            // formatted string from the list call.
            dto.setCPU_Usage_Time(Utils.formatSysUpTime(runProcessExport.getCpuUsageTime()));
            dto.setMemory_Usage_Size(runProcessExport.getMemoryUsageSize());
            dto.setName(runProcessExport.getName());
            dto.setPath(runProcessExport.getPath());
            dto.setParameters(runProcessExport.getParameters());
            dto.setProcess_Index(runProcessExport.getProcessIndex());
            dto.setType(runProcessExport.getType());
            dto.setStatus(runProcessExport.getStatus());
            datas.add(dto);
        }
        exportUtils.createCsv(datas, "Host Processes Information ", response);
    }

    /**
     * Builds a CSV of installed software on matching hosts; null input or a missing entity still
     * yields a file with no data rows.
     */
    @Override
    public void softwareExport(PagesInDto<SoftwareDTO> input, HttpServletResponse response) throws Exception {

        List<SoftwareExport> datas = Lists.newArrayList();
        if (input == null || input.getEntity() == null) {
            exportUtils.createCsv(datas, "Host Softwares Information", response);
            return;
        }
        SoftwareDTO entity = input.getEntity();
        // A single first page of 5000 rows bounds the export, so any further matching rows are not
        // written.
        PageOutDto<SoftwareDTO> pageOutDto = listAllSoftware(entity, 1, 5000, input.getSorts());
        if (pageOutDto == null || Utils.isEmpty(pageOutDto.getList())) {
            exportUtils.createCsv(datas, "Host Softwares Information", response);
            return;
        }
        for (SoftwareDTO dto : pageOutDto.getList()) {
            SoftwareExport data = new SoftwareExport();
            // The installed date is turned into text with Utils.convertDate2String; the other
            // columns are copied as they are.
            data.setInstalledDate(Utils.convertDate2String(dto.getInstalledDate()));
            data.setIP(dto.getIpAddr());
            data.setName(dto.getName());
            data.setType(dto.getType());
            data.setNetwork(dto.getNetworkName());
            data.setSystem_Name(dto.getSysName());
            datas.add(data);
        }
        exportUtils.createCsv(datas, "Host Softwares Information ", response);
    }
}
