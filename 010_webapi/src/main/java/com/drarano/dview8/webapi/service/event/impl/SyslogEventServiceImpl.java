/*
 * Serves syslog events to the web API in two forms: a paged list for display and a CSV export
 * written to the HTTP response. Both methods turn the query entity's filters into device ids the
 * current user may read, starting from the network ids returned by getUserReadAuthority. They then
 * ask SysLogDBService for records matching those devices, the optional severity, the alarm flag
 * and the time window. The list path counts all matches and adds device details with one batch
 * lookup. The export path fetches up to 10000 rows and looks up each row's device on its own.
 */
package com.drarano.dview8.webapi.service.event.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.event.ActiveEventInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.event.SyslogEventExport;
import com.drarano.dview8.webapi.dto.output.event.SyslogEventOutDto;
import com.drarano.dview8.webapi.service.event.SyslogEventService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no per-request state; every field is an injected collaborator.
 */
@Service
public class SyslogEventServiceImpl extends AbstractAuthorityService
        implements SyslogEventService {
    @Autowired
    private SysLogDBService sysLogDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    @Autowired
    private NetworkDBService networkDBService;
    @Autowired
    private ExportUtils exportUtils;

    /**
     * Builds the device id set from the filters and the user's readable networks, then runs a
     * paged query and a count over the same filters. Every early return hands back an empty page
     * whose total and list were never set.
     */
    @Override
    public PageOutDto<SyslogEventOutDto> listSyslogEventsByPage(PagesInDto<ActiveEventInDto> input) {
        PageOutDto<SyslogEventOutDto> page = new PageOutDto<SyslogEventOutDto>();
        ActiveEventInDto query = input.getEntity();
        // A missing entity is replaced by an empty one so the filter getters below need no null
        // check.
        if (query == null) {
            query = new ActiveEventInDto();
        }
        String deviceId = query.getDeviceId();
        String type = query.getDetailType();
        String name = query.getName();
        String ip = query.getIp();
        String siteId = query.getSiteId();
        String networkId = query.getNetworkId();
        Boolean isAlarm = query.getIsAlarm();
        Long startTimeLong = query.getStartTime();
        Date startTime = null;
        // Zero or negative epoch millis mean no bound, so a startTime of 0 leaves the lower bound
        // null.
        if (startTimeLong != null && startTimeLong > 0) {
            startTime = new Date(startTimeLong);
        }
        Long endTimeLong = query.getEndTime();
        Date endTime = null;
        if (endTimeLong != null && endTimeLong > 0) {
            endTime = new Date(endTimeLong);
        }
        Integer pageNo = input.getPageNo();
        Integer pageSize = input.getPageSize();
        // Out-of-range paging falls back to defaults: pageSize null or 0 becomes 10, and pageNo -3
        // becomes 1.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNo == null || pageNo <= 0) {
            pageNo = 1;
        }
        List<String> readNetworkIds = getUserReadAuthority();
        if (Utils.isEmpty(readNetworkIds)) {
            return page;
        }
        List<String> deviceIds = new ArrayList<String>();
        // An explicit device id wins over the network, site, ip and name filters. It is used only
        // if it belongs to a readable network; otherwise an empty page comes back.
        if (!Utils.isEmpty(deviceId)) {
            List<String> readDeviceIds = deviceDBService.queryByNetworkIds(readNetworkIds);
            if (Utils.isEmpty(readDeviceIds) || !readDeviceIds.contains(deviceId)) {
                return page;
            }
            deviceIds.add(deviceId);
        } else {
            List<String> networkIds = null;
            // Precedence is networkId, then siteId, then all readable networks.
            if (!Utils.isEmpty(networkId)) {
                networkIds = new ArrayList<String>();
                networkIds.add(networkId);
            }else if(!Utils.isEmpty(siteId)) {
            	networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);
            }else {
                networkIds = readNetworkIds;
            }
            if (Utils.isEmpty(networkIds)) {
                return page;
            }
            // The list is copied before retainAll so that neither readNetworkIds nor a list
            // returned by the service is changed. For example, [A,B] retained against readable
            // [B,C] leaves [B].
            networkIds = new ArrayList<String>(networkIds);
            networkIds.retainAll(readNetworkIds);
            if (Utils.isEmpty(networkIds)) {
                return page;
            }
            // ip and name narrow the devices inside the allowed networks.
            deviceIds = deviceDBService.queryAlarmDeviceIds(ip, name, networkIds, null, "1", null);
        }

        if (Utils.isEmpty(deviceIds)) {
            return page;
        }
        // The severity filter holds at most the one detailType value and stays empty when none was
        // given.
        List<String> severities = new ArrayList<String>();
        if (!Utils.isEmpty(type)) {
            severities.add(type);
        }
        List<SysLog> syslogs =
                sysLogDBService.queryPageByDeviceIds(deviceIds, severities, isAlarm, startTime, endTime, pageNo,
                        pageSize, input.getSorts());
        // The count takes no paging arguments, so the total covers every match, not just this
        // page.
        long count = sysLogDBService.countByDeviceIds(deviceIds, severities, isAlarm, startTime, endTime);
        page.setTotal(count);
        if (Utils.isEmpty(syslogs)) {
            return page;
        } else {
            List<SyslogEventOutDto> outList = eventTo(syslogs);
            page.setList(outList);
            // When one device was requested, the rows keep only the ip copied from each log and
            // get no device enrichment.
            if (!Utils.isEmpty(deviceId)) {
                return page;
            }
            // The list is reused to hold the distinct device ids of this page only. For example,
            // logs from d1, d1 and d2 give [d1, d2], so the batch lookup stays small.
            deviceIds.clear();
            for (SysLog syslog : syslogs) {
                if (deviceIds.indexOf(syslog.getDeviceId()) < 0) {
                    deviceIds.add(syslog.getDeviceId());
                }
            }
            // Only the listed fields are requested, which are the ones copied onto the dtos below.
            List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] {"_id", "ipAddr", "sysName",
                    "networkName", "siteName", "deviceType"});
            if (!Utils.isEmpty(devices)) {
                Map<String, Device> id2Device = new HashMap<String, Device>();
                for (Device device : devices) {
                    id2Device.put(device.getId(), device);
                }
                for (SyslogEventOutDto dto : outList) {
                    Device device = id2Device.get(dto.getDeviceId());
                    // Rows whose device is not found keep the values set by eventTo.
                    if(null == device) {
                    	continue;
                    }
                    dto.setIp(device.getIpAddr());
                    dto.setSystemName(device.getSysName());
                    dto.setNetwork(device.getNetworkName());
                    dto.setSite(device.getSiteName());
                    dto.setDeviceCategory(device.getDeviceType());
                }
            }
            return page;
        }
    }

    /**
     * Maps each SysLog to a display dto in input order. associatedAlarm is true exactly when
     * alarmId is non-empty, and ip is set only when the log carries one.
     */
    private List<SyslogEventOutDto> eventTo(List<SysLog> eventList) {
        List<SyslogEventOutDto> outList = new ArrayList<SyslogEventOutDto>();
        SyslogEventOutDto outDto = null;
        for (SysLog event : eventList) {
            outDto = new SyslogEventOutDto();
            if (!Utils.isEmpty(event.getAlarmId())) {
                outDto.setAssociatedAlarm(true);
            } else {
                outDto.setAssociatedAlarm(false);
            }
            outDto.setDeviceId(event.getDeviceId());
            outDto.setId(event.getId());
            if (!Utils.isEmpty(event.getDeviceIp())) {
                outDto.setIp(event.getDeviceIp());
            }
            outDto.setOrg(null);
            // updateTime must be non-null here; it becomes epoch millis for the client.
            outDto.setTime(event.getUpdateTime().getTime());
            outDto.setSeverity(event.getSeverity());
            outDto.setMessage(event.getMessage());
            outList.add(outDto);
        }
        return outList;
    }

    /**
     * Writes the filtered syslogs as CSV to the response. An empty list is still passed to
     * createCsv when no device matches.
     */
    @Override
    public void exportSyslogEventDatas(PagesInDto<ActiveEventInDto> input, HttpServletResponse response)
            throws Exception {
        List<SyslogEventExport> outList = new ArrayList<SyslogEventExport>();
        // Unlike the paged list, this path requires a non-null entity.
        String deviceId = input.getEntity().getDeviceId();
        String type = input.getEntity().getDetailType();
        String name = input.getEntity().getName();
        String ip = input.getEntity().getIp();
        String siteId = input.getEntity().getSiteId();
        String networkId = input.getEntity().getNetworkId();
        Boolean isAlarm = input.getEntity().getIsAlarm();
        Long startTimeLong = input.getEntity().getStartTime();
        Date startTime = null;
        if (startTimeLong != null && startTimeLong > 0) {
            startTime = new Date(startTimeLong);
        }
        Long endTimeLong = input.getEntity().getEndTime();
        Date endTime = null;
        if (endTimeLong != null && endTimeLong > 0) {
            endTime = new Date(endTimeLong);
        }
        // The export always reads the first page with a size of 10000, so it holds at most 10000
        // rows.
        Integer pageNo = 1;
        // Readable device ids are resolved up front and passed to queryAlarmDeviceIds as its last
        // argument.
        List<String> readDeviceIds =  deviceDBService.queryByNetworkIds(getUserReadAuthority());
        List<String> networkIds = networkDBService.queryNetworkIdsBySiteId(siteId);
        // A given networkId replaces whatever the site lookup returned.
        if(!Utils.isEmpty(networkId)) {
        	networkIds = new ArrayList<String>();
        	networkIds.add(networkId);	
        }
        List<String> deviceIds = deviceDBService.queryAlarmDeviceIds(ip, name, networkIds, null, "1", readDeviceIds);
        // A requested device id replaces the looked-up set. It is kept only if readable; otherwise
        // the list stays empty.
        if (!Utils.isEmpty(deviceId)) {
            deviceIds = new ArrayList<String>();
            if (!Utils.isEmpty(readDeviceIds) && readDeviceIds.contains(deviceId)) {
                deviceIds.add(deviceId);
            }
        }
        if (Utils.isEmpty(deviceIds)) {
        	exportUtils.createCsv(outList, "SysLog Information ", response);
            return;
        }
        List<String> severities = new ArrayList<String>();
        if (!Utils.isEmpty(type)) {
            severities.add(type);
        }
        List<SysLog> syslogs =
                sysLogDBService.queryPageByDeviceIds(deviceIds, severities, isAlarm, startTime, endTime, pageNo,
                        10000, input.getSorts());
        if (!Utils.isEmpty(syslogs)) {
            for (SysLog syslog : syslogs) {
                SyslogEventExport outDto = new SyslogEventExport();
                // Devices are fetched one query per row, so a full export can issue up to 10000
                // lookups.
                Device device = deviceDBService.queryDeviceById(syslog.getDeviceId(), new String[0]);
                if(device != null) {
                	outDto.setNetwork(device.getNetworkName());
                    outDto.setSite(device.getSiteName());
                    outDto.setSystem_Name(device.getSysName());
                }
                // The CSV shows the alarm link as the text Yes or No rather than a boolean.
                if (!Utils.isEmpty(syslog.getAlarmId())) {
                    outDto.setAssociatedAlarm("Yes");
                } else {
                    outDto.setAssociatedAlarm("No");
                }
                outDto.setIP(syslog.getDeviceIp());
                outDto.setTime(exportUtils.convertDate2String(syslog.getUpdateTime(), null));
                outDto.setSeverity(syslog.getSeverity());
                outDto.setMessage(syslog.getMessage());
                outList.add(outDto);
            }
        }
        exportUtils.createCsv(outList, "SysLog Information ", response);
    }
}
