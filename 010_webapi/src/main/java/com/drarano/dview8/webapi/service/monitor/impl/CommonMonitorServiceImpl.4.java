package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.FanMonitorService;
import com.drarano.dview8.webapi.service.monitor.FlashMonitorService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;
import com.drarano.dview8.webapi.service.monitor.PingMonitorService;
import com.drarano.dview8.webapi.service.monitor.SIMTrafficMonitorService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliPktsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessAccessPointsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessClientMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessErrorPktsMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.MonitorUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds hourly chart series for one device. Each monitor category maps to its own per-category
 * service, and rows are flattened into BaseMonitorOutDto points.
 */
@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {

    @Autowired
    private CPUMonitorService cpuMonitorService;

    @Autowired
    private MemoryMonitorService memoryMonitorService;

    @Autowired
    private FlashMonitorService flashMonitorService;

    @Autowired
    private FanMonitorService fanMonitorService;

    @Autowired
    private PingMonitorService pingMonitorService;

    @Autowired
    private TemperatureMonitorService temperatureMonitorService;

    @Autowired
    private WirelessErrorPktsMonitorService wirelessErrorPacketsMonitorService;

    @Autowired
    private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;

    @Autowired
    private WLANUtiliPktsMonitorService wlanUtiliPktsMonitorService;

    @Autowired
    private WirelessAccessPointsMonitorService wirelessAccessPointsMonitorService;

    @Autowired
    private WirelessClientMonitorService wirelessClientMonitorService;

    @Autowired
    private DevicePoEPowerHourDBService devicePoEPowerHourDBService;

    @Autowired
    private SIMTrafficMonitorService simTrafficMonitorService;

    @Autowired
    private MonitorMgr monitorMgr;

    /**
     * Only the branch whose category value matches monitorCategory, ignoring case, runs. An
     * unknown category or an empty query result returns an empty list, never null. Points are
     * added in the order the query returns them, and several series can share one list, told apart
     * by name.
     */
    public List<BaseMonitorOutDto> matchMonitorHour(String deviceId, String monitorCategory, Date startTime, Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<>();
        BaseMonitorOutDto out = null;
        // Shared by the memory and temperature branches. Only one branch runs per call, so it
        // always starts empty.
        List<Object> unitIds = new ArrayList<>();

        // Get MultiUnit display or not
        boolean hasMulti = false;

        // cpu monitor
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            List<CPUUtiliHour> cpuList = cpuMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(cpuList)) {
                // The result decides whether names carry unit and CPU ids. When it is false, every
                // row is labelled plain "CPU".
                hasMulti = monitorMgr.checkCpuHourMulti(cpuList);
                for (CPUUtiliHour cpu : cpuList) {
                    out = new BaseMonitorOutDto();
                    out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    // A row with a null value is still added, with only name, time and units set,
                    // so the time axis keeps that hour.
                    if (cpu.getValue() != null) {
                        out.setValue(cpu.getValue().doubleValue());
                        out.setValueMax(cpu.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        // memory monitor
        else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            List<MemoryUtiliHour> memoryList = memoryMonitorService.queryGroupMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(memoryList)) {
                // Only whether there is more than one entry matters, so the scan stops once a
                // second one is collected.
                for (MemoryUtiliHour memory : memoryList) {
                    if(!unitIds.contains(memory.getUnitId())) {
                        unitIds.add(Long.valueOf(memory.getUnitId()));
                    }
                    if(unitIds.size() > 1) break;
                }
                for (MemoryUtiliHour memory : memoryList) {
                    out = new BaseMonitorOutDto();
                    // Memory names carry the unit id only when the scan above collected more than
                    // one entry.
                    out.setName(unitIds.size() > 1 ? "Memory"+memory.getUnitId() : "Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getValue() != null) {
                        out.setValue(memory.getValue().doubleValue());
                        out.setValueMax(memory.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        // fan monitor
        else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
            List<FanHour> fanList = fanMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(fanList)) {
                // Tracks whether any row had a speed at all.
                boolean isShow = false;
                for (FanHour fan : fanList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getSpeed() != null) {
                        out.setValue(fan.getSpeed().doubleValue());
                        out.setValueMax(fan.getSpeed().doubleValue());
                        isShow = true;
                    }
                    outList.add(out);
                }
                // If no row had a speed, the whole result is dropped and an empty list is returned
                // instead of points that carry only timestamps.
                if (!isShow) {
                    outList = new ArrayList<>();
                }
            }
        }
        // flash monitor
        else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
            List<FlashUtiliHour> flashList = flashMonitorService.queryGroupMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(flashList)) {
                for (FlashUtiliHour flash : flashList) {
                    out = new BaseMonitorOutDto();
                    // Flash names always carry the unit id, even when only one unit reports.
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getValue() != null) {
                        out.setValue(flash.getValue().doubleValue());
                        out.setValueMax(flash.getValue().doubleValue());
                    }
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
            List<TemperatureHour> temperatureList = temperatureMonitorService.queryGroupMonitorHour(deviceId, startTime,
                    endTime);
            if (!Utils.isEmpty(temperatureList)) {
                // Collects unit-temperature id pairs as "unit-temperatureId" strings, stopping
                // after a second distinct pair.
                for (TemperatureHour temperature : temperatureList) {
                    String temperatureunitId = temperature.getUnitId()+"-"+temperature.getTemperatureId();
                    if(!unitIds.contains(temperatureunitId)) {
                        unitIds.add(temperatureunitId);
                    }
                    if(unitIds.size() > 1) break;
                }
                for (TemperatureHour temperature : temperatureList) {
                    // Rows without a current value are left out entirely rather than added as
                    // empty points.
                    if(temperature.getCurrentValue() == null){
                        continue;
                    }
                    out = new BaseMonitorOutDto();
                    // The name always carries both ids, e.g. unit 1, sensor 2 gives "Unit1-TEMP2".
                    out.setName("Unit"+temperature.getUnitId()+"-TEMP"+temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getCurrentValue() != null) {
                        out.setValue(temperature.getCurrentValue().doubleValue());
                        out.setValueMax(temperature.getCurrentValue().doubleValue());
                    }
                    outList.add(out);
                }

            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessErrorPacketsHour> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) {
                // First pass: every non-null Rx and Tx speed goes in under the one key
                // "ErrorPackets". That way getMonitorMaxUnit picks a single unit for both
                // directions and both series share one scale.
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WirelessErrorPacketsHour wirelessErrorPackets : wirelessErrorPacketsList){
                    if(wirelessErrorPackets.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wirelessErrorPackets.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WirelessErrorPacketsHour wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // Falls back to an empty prefix when the first pass collected nothing, so
                    // unitMax is then plain "pps".
                    String unit = maxUnitMap.get("ErrorPackets") == null ? "" : maxUnitMap.get("ErrorPackets");
                    if (wirelessErrorPackets.getRxSpeed() != null) {
                        // The result map supplies "unit", "value" and "valueMax". A Tx or Rx speed
                        // that is null skips this and leaves the point's value null.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeed().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    // A row with no Rx value is skipped whole. It then adds neither an Rx nor a Tx
                    // point, even if its Tx speed is set.
                    if(out.getValue() == null) {
                        continue;
                    }
                    outList.add(out);
                    // The Tx point is added even when its own speed is null, as long as the Rx
                    // point of the same row had a value.
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    if (wirelessErrorPackets.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliBytesHour> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                // Same two-pass scheme as error packets, under the key "Bytes". The unit is chosen
                // from the raw Rx and Tx speeds together.
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WLANUtiliBytesHour wLANUtilizationBytes : wLANUtilizationBytesList){
                    if(wLANUtilizationBytes.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wLANUtilizationBytes.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                // Each row yields an Rx point then a Tx point, both added even when the speed is
                // null.
                for (WLANUtiliBytesHour wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (wLANUtilizationBytes.getRxSpeed() != null) {
                        // The speed is multiplied by 8 before scaling and labelled with "bps". For
                        // example, 1000 becomes 8000 before upgradeUnit.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeed().doubleValue()*8, 2, unit);
                        out.setUnit(rx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    if (wLANUtilizationBytes.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeed().doubleValue()*8, 2, unit);
                        out.setUnit(tx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliPacketsHour> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                // Same two-pass scheme under the key "Packets", so Rx and Tx share one unit.
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(WLANUtiliPacketsHour wLANUtilizationPackets : wLANUtilizationPacketsList){
                    if(wLANUtilizationPackets.getRxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(wLANUtilizationPackets.getTxSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                // Unlike the error-packet branch, both points are always added per row, with a
                // null value where the speed is missing.
                for (WLANUtiliPacketsHour wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Packets") == null ? "" : maxUnitMap.get("Packets");
                    if (wLANUtilizationPackets.getRxSpeed() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeed().doubleValue(), 2, unit);
                        // No multiplier here. Packet rates are scaled as they are and suffixed
                        // with "pps".
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    if (wLANUtilizationPackets.getTxSpeed() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
            List<PingHour> pingList = pingMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(pingList)) {
                for (PingHour response : pingList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    // The response time is copied straight into both value and valueMax without a
                    // null check or unit scaling, always in "ms".
                    out.setValue(response.getResponseTime());
                    out.setUnitMax("ms");
                    out.setValueMax(response.getResponseTime());
                    outList.add(out);
                }
            }
        }
        // WirelessAccessPoints monitor
        else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessAccessPointsHour> wirelessList = wirelessAccessPointsMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                // Each row yields four points, in the order Managed, Rogue, Standalone, Total. All
                // share the row's timestamp and an empty unit.
                for (WirelessAccessPointsHour wireless : wirelessList) {

                    out = new BaseMonitorOutDto();
                    out.setName("Managed AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // A null count gives a null value instead of zero, so the point is still added
                    // with no value.
                    out.setValue(wireless.getManagedAccessPointsCount() == null ? null : wireless.getManagedAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCount() == null ? null : wireless.getManagedAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Rogue AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCount() == null ? null : wireless.getRogueAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCount() == null ? null : wireless.getRogueAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Standalone AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCount() == null ? null : wireless.getStandaloneAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCount() == null ? null : wireless.getStandaloneAccessPointsCount().doubleValue());
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Total AP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCount() == null ? null : wireless.getTotalAccessPointsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCount() == null ? null : wireless.getTotalAccessPointsCount().doubleValue());
                    outList.add(out);
                }

            }
        }
        // Authenticated Clients Info monitor
        else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessClientHour> wirelessList = wirelessClientMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientHour wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // One series only. A null count is passed on as a null value.
                    out.setValue(wireless.getAuthenticatedClientsCount() == null ? null : wireless.getAuthenticatedClientsCount().doubleValue());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCount() == null ? null : wireless.getAuthenticatedClientsCount().doubleValue());
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            List<DevicePoEPowerHour> powerHours = devicePoEPowerHourDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
            if (!Utils.isEmpty(powerHours)) {
                // "#.##" keeps at most two decimals and drops trailing zeros. For example,
                // 1234.567 formats to "1234.57" and 12.5 to "12.5". The pattern has no grouping,
                // so the string parses back as a double.
                DecimalFormat df = new DecimalFormat("#.##");
                for (DevicePoEPowerHour poe : powerHours){
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    if(poe.getPower() != null) {
                        // The format-then-parse step keeps the stored value at two decimals rather
                        // than just the display.
                        Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }
                    // Rows with a null power still produce a point with the "mW" units and no
                    // value.
                    out.setUnitMax("mW");
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
            List<SIMTrafficHour> simTrafficList = simTrafficMonitorService.queryMonitorHour(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) {
                // Downlink and uplink speeds go in together under the key "Bytes", so both series
                // share one unit.
                List<Map<String, String>> monitorValues = new ArrayList<>();
                Map<String, String> unitMap = null;
                for(SIMTrafficHour simTraffic : simTrafficList){
                    if(simTraffic.getStatSIMTotalDLSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeed()));
                        monitorValues.add(unitMap);
                    }
                    if(simTraffic.getStatSIMTotalULSpeed() != null) {
                        unitMap = new HashMap<>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeed()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (SIMTrafficHour simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    // The series name is built from getStatSIMUseStatus. Rows whose status differs
                    // land in differently named DL and UL series.
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-DL");
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalDLSpeed() != null) {
                        // Speeds are scaled without a multiplier and suffixed with "bps".
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeed().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    // unitMax is the shared unit from the first pass. unit is the per-value unit
                    // returned by upgradeUnit and is set only when the speed is non-null.
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    // The UL point is added even when its speed is null, leaving value and unit
                    // unset.
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalULSpeed() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeed().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"bps");
                    outList.add(out);
                }
            }
        }
        // Whatever branch ran, this is a fresh mutable list, or a new empty one after the fan
        // branch resets it.
        return outList;
    }
}
