/*
 * Serves probe management for the web API: it validates and stores new probes, edits, reads,
 * deletes, lists and exports them to CSV, and sends enable, disable and modify tasks to the core
 * server. Storage goes through ProbeDBService. The listing and export paths also load each probe's
 * networks, filtered by the user's read authorities, along with per-network device counts, and use
 * them to fill derived fields on the Probe objects. Validation failures throw ServiceException
 * with a message resolved from MessageSource for the request locale, plus its message key.
 * updateProbeNameAndLocation pushes the change to an online probe and waits for the task before it
 * saves.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.probe.ProbeDTO;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.probe.ProbeExport;
import com.drarano.dview8.common.model.probe.Probes;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.webapi.dto.input.probe.ReportSearchInDto;
import com.drarano.dview8.webapi.dto.output.common.StampValue;
import com.drarano.dview8.webapi.dto.output.report.ProbeReportOutDto;
import com.drarano.dview8.webapi.service.system.ProbeService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TaskMgrUtils;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Extends AbstractAuthorityService to get getUserId, used in the visitor check, and
 * getUserReadAuthority, which limits which networks count toward a probe's figures.
 */
@Service
public class ProbeServiceImpl extends AbstractAuthorityService implements ProbeService {

    private static final Logger log = LoggerFactory.getLogger(ProbeServiceImpl.class);

    /**
     * Supplies the access mode that is passed with the user id to Utils.checkVisitorCanAccess
     * before edits.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private ProbeDBService probeDBService;

    @Autowired
    private NetworkDBService networkDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private MessageSource messageSource;

    /**
     * Submits probe tasks to the core server and returns the Task whose id
     * updateProbeNameAndLocation waits on.
     */
    @Autowired
    private WebApiUtils webApiUtils;

    @Autowired
    private ExportUtils exportUtils;

    /**
     * Waits for a submitted task's result in updateProbeNameAndLocation.
     */
    @Autowired
    private TaskMgrUtils taskMgrUtils;

    /**
     * Validates the whole batch before writing it in one probeDBService.addProbes call, so a bad
     * item anywhere throws before anything is stored. Each item is null-checked, given a random
     * UUID if it has no id, and checked for an IP address and a port of at least 1. It is then
     * stamped with create and update times and rejected if its id already resolves to a stored
     * probe.
     */
    @Override
    public Result<Probes> addProbes(List<Probe> probeList) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        ProbeDTO probeDTO;
        List<ProbeDTO> probeDTOS = Lists.newArrayList();
        for (Probe input : probeList) {
            if (input == null) {
                log.error("Probe is null, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.empty",null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.param.empty", null);
            }
            // The id is generated before the existence lookup, so a fresh UUID will normally pass
            // that lookup; a caller-supplied id is the one that can collide.
            if (input.getProbeId() == null){
                input.setProbeId(UUID.randomUUID().toString());
            }
            if (!IpUtils.isIPAddress(input.getIp())) {
                log.error("Probe ip is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.ip.invalid",null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.ip.invalid", null);
            }
            if (input.getPort() > 65536 || input.getPort() < 1) {
                log.error("Probe port is invalid, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.port.invalid",null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.port.invalid", null);
            }

            log.debug("Add Probe starting");
            // The times are set on the input object itself, so both the stored rows and the
            // returned DTOs carry them.
            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());

            Probe rsProbe = probeDBService.queryIsOnlineById(input.getProbeId());
            if (rsProbe != null) {
                log.error("Input  existed! please input the different probe.--{}", Utils.getLineInfo());
                message  = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            // Conversion happens after the id and timestamps are filled, so the response reports
            // any generated id.
            probeDTO = AssemblerUtils.getProbeDtoAssembler().toDto(input);
            probeDTOS.add(probeDTO);
        }

        log.debug("Add Probe end --{}", probeList);

        // Stores the validated Probe models; the DTO list exists only for the response.
        probeDBService.addProbes(probeList);
        Probes probes = new Probes();
        probes.setProbes(probeDTOS);

        return Utils.success(probes);
    }

    /**
     * Runs the visitor check first. It then rejects a null input or one whose incoming name is
     * Local Probe, and requires the id to resolve to a stored probe. The name check looks at the
     * incoming name, not the stored one.
     */
    @Override
    public Result<Probe> updateProbe(Probe input) {
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null) {
            log.error("Probe is null, -{}", Utils.getLineInfo());
            message  = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if ("Local Probe".equals(input.getProbeName())) {
            log.error("Probe name  can't update Local Probe, -{}", Utils.getLineInfo());
            message  = messageSource.getMessage("probe.local", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "probe.local", null);
        }
        log.debug("update Probe，param:{}", input);
        //先校验probe是否存在
        Probe probeDTOResult = probeDBService.queryIsOnlineById(input.getProbeId());
        if (probeDTOResult == null) {
            log.error("Probe not exists in db, -{}", Utils.getLineInfo());
            message  = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        input.setUpdateTime(new Date());

        // Writes the caller's object as given; updateTime is the only field this method sets.
        probeDBService.modifyProbe(input);


        log.debug("Update Probe end result:{}", input);
        return Utils.success(input);
    }

    /**
     * Looks up the probe by id and converts it to a DTO; an unknown id throws DATA_MISSING instead
     * of returning an empty result.
     */
    @Override
    public Result<ProbeDTO> showProbe(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        log.debug("Show  Probe start by param:{}", id);

        Probe probe = probeDBService.queryIsOnlineById(id);
        if (probe == null) {
            log.error("Probe not exists in db,--{}", Utils.getLineInfo());
            message  = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        ProbeDTO probeDTO = AssemblerUtils.getProbeDtoAssembler().toDto(probe);

        log.debug("Show Probe end---{}", probeDTO);
        return Utils.success(probeDTO);
    }

    /**
     * Deletes by id straight through the DB service and returns an empty success result.
     */
    @Override
    public Result<Void> removeProbe(String probeId) {
        log.debug("Remove  Probe by param:{}", probeId);

        probeDBService.deleteProbeById(probeId);

        log.debug("Remove Probe end!");
        return Utils.success(null);
    }

    /**
     * Returns every probe with its derived fields filled, under the keys probeList and total,
     * where total is the list size. For each probe it walks the networks the user can see, merges
     * their discovery ranges per network name, and sums discovered and managed device counts.
     */
    @Override
    public Result<Map<String, Object>> queryAllProbe() {
        List<String> readAuthorities = getUserReadAuthority();
        Map<String, Object> map = new HashMap<>();
        List<Probe> probeList = probeDBService.queryAll();
        for (Probe probe : probeList) {
            Map<String, String> allRangeMap = new HashMap<>();
            // Only networks within the user's read authorities count, so two users can see
            // different counts and ranges for the same probe.
            List<Network> networks = networkDBService.queryAllByProbeId(probe.getProbeId(), readAuthorities);
            int discoveryDeviceCount = 0;
            int managedDeviceCount = 0;
            for (Network network : networks) {
                List<DiscoveryRange> ranges = network.getDiscoveryScope().getDiscoveryRanges();
                for (DiscoveryRange range : ranges) {
                    String old = allRangeMap.get(network.getNetworkName()) == null ? "" : allRangeMap.get(network.getNetworkName());
                    if (Utils.isEmpty(range.getValue()) || old.contains(range.getValue())) {
                        continue;
                    }
                    old = old.equals("") ? range.getValue() : old + ";" + range.getValue();
                    allRangeMap.put(network.getNetworkName(), old);
                }
                // Counts are summed across all of the probe's visible networks; a probe with none
                // ends at 0 and 0.
                DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(network.getNetworkId());
                discoveryDeviceCount += deviceCount.getDiscoveryCount();
                managedDeviceCount += deviceCount.getManagedCount();
            }
            List<DiscoveryRange> rangeList = new ArrayList<>();
            // Each map entry becomes one DiscoveryRange whose rangeId holds the network name and
            // whose value holds the joined ranges. Networks that share a name share one entry, and
            // HashMap iteration leaves the list order unfixed.
            for (Map.Entry<String, String> entry: allRangeMap.entrySet()) {
                DiscoveryRange range = new DiscoveryRange();
                range.setRangeId(entry.getKey());
                range.setValue(entry.getValue());
                rangeList.add(range);
            }

            // Any status other than exactly offline, including null, counts as online.
            if ("offline".equals(probe.getStatus())) {
                probe.setIsOnline(false);
            } else {
                probe.setIsOnline(true);
            }
            probe.setManagedDeviceCount(managedDeviceCount);
            probe.setDiscoverDeviceCount(discoveryDeviceCount);
            probe.setAllRangeIp(rangeList);

        }
        map.put("probeList", probeList);
        map.put("total", probeList.size());
        return Utils.success(map);
    }

    /**
     * Returns stored probes as loaded, without the network, range or count fields that the other
     * listings compute.
     */
    @Override
    public Result<List<Probe>> listProbe() {
        List<Probe> probeList = probeDBService.queryAll();

        return Utils.success(probeList);
    }

    /**
     * Fetches one page using the filter entity, page number, size and sorts from pageUtils. total
     * comes from likeCount on the same entity, so it is the filtered count, not the page length.
     * Each probe is enriched as in queryAllProbe, and the results go under the keys probes and
     * total.
     */
    @Override
    public Result<Map<String, Object>> listProbeByPage(PageUtils<Probe> pageUtils) {
        log.debug("Show  Probe  list by page  start");
        List<Probe> probeList = probeDBService.queryProbeWithPage(pageUtils.getEntity(), pageUtils.getPageNo(), pageUtils.getPageSize(), pageUtils.getSorts());
        Integer total = probeDBService.likeCount(pageUtils.getEntity());
        List<String> readAuthorities = getUserReadAuthority();
        for (Probe probe : probeList) {
            Map<String, String> allRangeMap = new HashMap<>();
            List<Network> networks = networkDBService.queryAllByProbeId(probe.getProbeId(), readAuthorities);
            int discoveryDeviceCount = 0;
            int managedDeviceCount = 0;
            for (Network network : networks) {
                List<DiscoveryRange> ranges = network.getDiscoveryScope().getDiscoveryRanges();
                for (DiscoveryRange range : ranges) {
                    String old = allRangeMap.get(network.getNetworkName()) == null ? "" : allRangeMap.get(network.getNetworkName());
                    if (Utils.isEmpty(range.getValue()) || old.contains(range.getValue())) {
                        continue;
                    }
                    old = old.equals("") ? range.getValue() : old + ";" + range.getValue();
                    allRangeMap.put(network.getNetworkName(), old);
                }
                DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(network.getNetworkId());
                discoveryDeviceCount += deviceCount.getDiscoveryCount();
                managedDeviceCount += deviceCount.getManagedCount();
            }

            List<DiscoveryRange> rangeList = new ArrayList<>();
            for (Map.Entry<String, String> entry: allRangeMap.entrySet()) {
                DiscoveryRange range = new DiscoveryRange();
                range.setRangeId(entry.getKey());
                range.setValue(entry.getValue());
                rangeList.add(range);
            }

            // Unlike queryAllProbe, an offline probe here also has all four listener statuses set
            // to failed.
            if ("offline".equals(probe.getStatus())) {
                probe.setIsOnline(false);
                probe.setSyslogListenStatus("failed");
                probe.setTrapListenStatus("failed");
                probe.setSflowListenStatus("failed");
                probe.setTftpListenStatus("failed");
            } else {
                probe.setIsOnline(true);
            }
            probe.setManagedDeviceCount(managedDeviceCount);
            probe.setDiscoverDeviceCount(discoveryDeviceCount);
            probe.setAllRangeIp(rangeList);
        }

        // An empty or null page becomes an empty list and a null count becomes 0, so both keys
        // always hold usable values.
        if (Utils.isEmpty(probeList)) {
            probeList = Lists.newArrayList();
        }
        if (total == null) {
            total = 0;
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("probes", probeList);
        objectMap.put("total", total);

        log.debug("Show probe list  by page --{}", objectMap);

        return Utils.success(objectMap);
    }

    /**
     * The rx, tx and total series are one shared empty list instance, so anything added to one
     * series shows in all three; unit is the string 1.
     */
    @Override
    public Result<ProbeReportOutDto> showProbeReport(ReportSearchInDto input) {
        log.debug("Show  ProbeReportOutDto list start");
        ProbeReportOutDto probeReportOutDto = new ProbeReportOutDto();
        List<StampValue> stampValues = Lists.newArrayList();
        probeReportOutDto.setRxTraffic(stampValues);
        probeReportOutDto.setTxTraffic(stampValues);
        probeReportOutDto.setTotalTraffic(stampValues);
        probeReportOutDto.setUnit("1");

        log.debug("Show ProbeReportOutDto list--{}", probeReportOutDto);
        return Utils.success(probeReportOutDto);
    }

    /**
     * Submits a disable-probe task for the single id and returns once it is submitted, without
     * waiting for the outcome.
     */
    @Override
    public Result<Void> disableProbe(String probeId) throws Exception {
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro("test",null, "disable-probe",probeIds,null,null);

        return Utils.success(null);
    }

    /**
     * Enabling submits a modify-probe task, the same task type updateProbeNameAndLocation uses,
     * and also returns without waiting.
     */
    @Override
    public Result<Void> enableProbe(String probeId) throws Exception {
        List<String> probeIds = Lists.newArrayList();
        probeIds.add(probeId);
        webApiUtils.submitTask2CoreServerPro("test",null, "modify-probe",probeIds,null,null);

        return Utils.success(null);
    }

    /**
     * Returns the stored probe or null without raising an error, unlike showProbe.
     */
    @Override
    public Probe queryProbeById(String probeId) {
        return probeDBService.queryIsOnlineById(probeId);
    }

    /**
     * After the visitor check it requires a probe with an id and a name, requires that id to
     * exist, and rejects a new name already held by another probe. Keeping the current name skips
     * the name lookup, so a probe never clashes with itself. An online probe gets a modify-probe
     * task and the method blocks on its result; a non-success result throws a timeout error before
     * the DB is touched.
     */
    @Override
    public Result<Probe> updateProbeNameAndLocation(Probe probe) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(),systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (probe == null) {
            message  = messageSource.getMessage("common.param.empty",null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.param.empty", null);
        }
        if (Utils.isEmpty(probe.getProbeId())) {
            message  = messageSource.getMessage("common.id.empty",null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.id.empty", null);
        }
        if (Utils.isEmpty(probe.getProbeName())) {
            log.error("Update probe info failed, probe name is empty!");
            message  = messageSource.getMessage("common.name.empty",null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.name.empty", null);
        }

        Probe probeDb = probeDBService.queryIsOnlineById(probe.getProbeId());
        if (probeDb == null) {
            message  = messageSource.getMessage("common.data.not.exist",null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.data.not.exist", null);
        }

        if (!probe.getProbeName().equals(probeDb.getProbeName())) {
            Probe probeNewName = probeDBService.queryByName(probe.getProbeName());
            if (probeNewName != null) {
                log.error("Update probe info failed, probe name already exists!");
                message  = messageSource.getMessage("common.name.repeat",null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message ,"common.name.repeat", null);
            }
        }

        // The online state is read from the stored row, not from the input, so an offline probe is
        // updated in the DB alone.
        if (probeDb.getIsOnline()) {
            List<String> probeIds = Lists.newArrayList();
            probeIds.add(probe.getProbeId());
            Task task = webApiUtils.submitTask2CoreServerPro(probe, null, "modify-probe", probeIds,null,null);
            String taskId = task.getTaskId();
            Result<String> taskResult = taskMgrUtils.syncWaitTaskResult(taskId, 30, 3000L);
            if (!taskResult.isSuccess()) {
                log.error("Operation timeout.");
                message  = messageSource.getMessage("common.timeout.error",null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message ,"common.timeout.error", null);
            }
        }

        // Reached only after the task succeeded or was skipped, so a failed push leaves the DB
        // unchanged.
        probeDBService.modifyProbeLocationAndName(probe);
        return Utils.success(probe);
    }

    /**
     * An empty or null id gives false without a DB call.
     */
    @Override
    public Boolean checkIsUseable(String probeId) {
        if (Utils.isEmpty(probeId)) {
            return false;
        }
        Boolean result = probeDBService.checkIsUseable(probeId);

        return result;
    }

    /**
     * Writes the matching probes as CSV to the response, and a null filter returns without writing
     * anything. The ProbeDTO filter is turned into a Probe and run through queryProbeWithPage as
     * page 1 with size 10000 and no sorts. Each probe then gets counts and ranges as in the
     * listings.
     */
    @Override
    public void exportProbes(ProbeDTO pagesInDto, HttpServletResponse response) throws Exception {
        if (pagesInDto == null) {
            return;
        }
        List<String> readAuthorities = getUserReadAuthority();

        Probe probes = AssemblerUtils.getProbeDtoAssembler().toModel(pagesInDto);
        List<Probe> probeList = probeDBService.queryProbeWithPage(probes, 1, 10000, null);
        for (Probe probe : probeList) {
            Map<String, String> allRangeMap = new HashMap<>();
            List<Network> networks = networkDBService.queryAllByProbeId(probe.getProbeId(), readAuthorities);
            int discoveryDeviceCount = 0;
            int managedDeviceCount = 0;
            for (Network network : networks) {
                List<DiscoveryRange> ranges = network.getDiscoveryScope().getDiscoveryRanges();
                for (DiscoveryRange range : ranges) {
                    String old = allRangeMap.get(network.getNetworkName()) == null ? "" : allRangeMap.get(network.getNetworkName());
                    if (Utils.isEmpty(range.getValue()) || old.contains(range.getValue())) {
                        continue;
                    }
                    old = old.equals("") ? range.getValue() : old + ";" + range.getValue();
                    allRangeMap.put(network.getNetworkName(), old);
                }
                DeviceCount deviceCount = deviceDBService.queryCountByNetworkId(network.getNetworkId());
                discoveryDeviceCount += deviceCount.getDiscoveryCount();
                managedDeviceCount += deviceCount.getManagedCount();
            }
            List<DiscoveryRange> rangeList = new ArrayList<>();
            for (Map.Entry<String, String> entry: allRangeMap.entrySet()) {
                DiscoveryRange range = new DiscoveryRange();
                range.setRangeId(entry.getKey());
                range.setValue(entry.getValue());
                rangeList.add(range);
            }
            // The ranges are computed but not exported; the CSV takes only the counts, name, IPs,
            // location and status.
            probe.setManagedDeviceCount(managedDeviceCount);
            probe.setDiscoverDeviceCount(discoveryDeviceCount);
            probe.setAllRangeIp(rangeList);
        }

        List<ProbeExport> exports = new ArrayList<>();
        for (Probe  probe: probeList) {
            ProbeExport probeExport = new ProbeExport();
            // The status text comes from isOnline as loaded, because this path does not derive it
            // from status the way the listings do.
            probeExport.setStatus(probe.getIsOnline()?"Online":"Offline");
            probeExport.setBinding_IP(probe.getIp());
            probeExport.setCore_Server_IP(probe.getCoreServerIp());
            probeExport.setLocation(probe.getLocation());
            probeExport.setDiscover_Device(probe.getDiscoverDeviceCount());
            probeExport.setManaged_Device(probe.getManagedDeviceCount());
            probeExport.setProbe_Name(probe.getProbeName());
            exports.add(probeExport);
        }

        // The columns follow the ProbeExport fields, and the title string is passed with its
        // trailing space unchanged.
        exportUtils.createCsv(exports, "Probe Information ",response);
    }
}
