package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerWeek;
import com.drarano.dview8.common.model.monitor.FanWeek;
import com.drarano.dview8.common.model.monitor.FlashUtiliWeek;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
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
 * Spring service that turns weekly monitor rows into BaseMonitorOutDto chart points, one branch
 * per monitor category. All data comes from the injected per-category services.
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
    private DevicePoEPowerWeekDBService devicePoEPowerWeekDBService;

    @Autowired
    private SIMTrafficMonitorService simTrafficMonitorService;

    @Autowired
    private MonitorMgr monitorMgr;


    /**
     * Builds the chart points for one device, one monitor category and one time range. Category
     * names match without regard to case. A null or unknown category matches no branch and returns
     * an empty list. Within a series, each real point may be preceded by a point from
     * SupplementaryDataUtils. That point is built from the current point and the previous point of
     * the same series, using the weekly constant, and is added only when non-null.
     */
    @Override
    public List<BaseMonitorOutDto> matchMonitorWeek(final String deviceId, final String monitorCategory, final Date startTime,
            final Date endTime) throws Exception {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();

        List<Long> unitIds = new ArrayList<Long>();
        BaseMonitorOutDto out = null;
        BaseMonitorOutDto supplementaryData = null;
        BaseMonitorOutDto oldData = null;
        // Set only in the CPU branch, and true when checkCpuWeekMulti reports more than one CPU
        // series in the rows.
        boolean hasMulti = false;

        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // CPU利用率
            List<CPUUtiliWeek> cpuList = this.cpuMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(cpuList)) {
                hasMulti = monitorMgr.checkCpuWeekMulti(cpuList);

                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (CPUUtiliWeek cpu : cpuList) {
                    out = new BaseMonitorOutDto();
                    // With several CPUs each series is named by unit and CPU id, for example
                    // "CPU1-2". With one CPU the plain name "CPU" is used, so its chart label
                    // stays the same.
                    out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    // When the average is null, value and valueMax stay unset, but the point is
                    // still added so that the time slot appears.
                    if (cpu.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
                    }

                    // The previous point is looked up by series name, so each CPU series is only
                    // compared with its own last point. If one shared previous point were used,
                    // interleaved CPUs would be compared with each other.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // The map is updated only after the comparison, so the lookup above always
                    // sees the point before this one, not itself.
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) { // Ping响应时间
            List<PingWeek> pingList = this.pingMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(pingList)) {
                for (PingWeek response : pingList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    out.setUnitMax("ms");
                    if (response.getResponseTimeAvg() != null) {
                        out.setValue(response.getResponseTimeAvg().doubleValue());
                        out.setValueMax(response.getResponseTimeAvg().doubleValue());
                    }

                    // Ping has a single series, "Response Time", so one shared previous point is
                    // enough for the gap comparison.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // 内存利用率
            List<MemoryUtiliWeek> memoryList = this.memoryMonitorService.queryGroupMonitorWeek(deviceId, startTime,
                    endTime);
            if (!Utils.isEmpty(memoryList)) {
                for (MemoryUtiliWeek memory : memoryList) {
                    // This only needs to know whether more than one unit id exists, so the loop
                    // stops as soon as a second distinct id is seen. The list never holds more
                    // than two ids.
                    if (!unitIds.contains(Long.valueOf(memory.getUnitId()))) {
                        unitIds.add(Long.valueOf(memory.getUnitId()));
                    }

                    if (unitIds.size() > 1) {
                        break;
                    }
                }

                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (MemoryUtiliWeek memory : memoryList) {
                    out = new BaseMonitorOutDto();
                    // With a single unit the series is just "Memory". With several units, each
                    // unit gets its own series, such as "Memory2", and its own previous-point
                    // entry below.
                    out.setName(unitIds.size() > 1 ? "Memory" + memory.getUnitId() : "Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) { // 风扇
            List<FanWeek> fanList = this.fanMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(fanList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FanWeek fan : fanList) {
                    out = new BaseMonitorOutDto();
                    // The name always carries unit and fan id, so each fan is its own series even
                    // on a single-unit device.
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getAvgSpeed() != null) {
                        out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
                        out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) { // 闪存利用率
            List<FlashUtiliWeek> flashList = this.flashMonitorService.queryGroupMonitorWeek(deviceId, startTime,
                    endTime);

            if (!Utils.isEmpty(flashList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();

                for (FlashUtiliWeek flash : flashList) {
                    out = new BaseMonitorOutDto();
                    // Unlike memory, flash always puts the unit id in the name, so a single unit
                    // still yields "Flash1" rather than "Flash".
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) { // 温度
            List<TemperatureWeek> temperatureList = this.temperatureMonitorService.queryGroupMonitorWeek(deviceId,
                    startTime, endTime);
            if (!Utils.isEmpty(temperatureList)) {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (TemperatureWeek temperature : temperatureList) {
                    // Rows with no average are dropped entirely, so temperature is the only
                    // category where a null average adds no point and cannot break the gap
                    // comparison. The null check further down therefore always passes.
                    if (temperature.getAvgValue() == null) {
                        continue;
                    }

                    out = new BaseMonitorOutDto();
                    // The series is named per unit and sensor, for example "Unit1-TEMP2", and
                    // keyed the same way for the previous-point lookup.
                    out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getAvgValue() != null) {
                        out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
                        out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)
        ) { // 无线错误数据包
            List<WirelessErrorPacketsWeek> wirelessErrorPacketsList = this.wirelessErrorPacketsMonitorService.queryMonitorWeek(deviceId, startTime,
                                    endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) {
                // First pass: all Rx and Tx averages go under one key so that getMonitorMaxUnit
                // picks a single unit for both series. The Rx and Tx curves then share a scale.
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (WirelessErrorPacketsWeek wirelessErrorPackets : wirelessErrorPacketsList) {
                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                // The map is keyed by the "key" values collected above. The lookup below uses
                // "ErrorPackets" and falls back to "" when that key is absent.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WirelessErrorPacketsWeek wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // When no unit was chosen for the key, the empty string is used, so the suffix
                    // falls back to plain "pps".
                    String unit = maxUnitMap.get("ErrorPackets") == null ? ""
                            : maxUnitMap.get("ErrorPackets");

                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        // The shared unit is passed in so the value is expressed in that unit
                        // rather than scaled on its own. The unit returned with it is used for
                        // this point's unit.
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    // unitMax is set from the shared unit even when the average is null and value
                    // is left unset.
                    out.setUnitMax(unit + "pps");

                    // Rx and Tx are both compared with oldData, which is only reassigned after the
                    // Tx point. It therefore holds the previous row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // The Rx point is added, but oldData is not reassigned here.
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // Only the Tx point becomes the previous point for the next row.
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)
        ) { // 无线LAN利用率（字节）
            List<WLANUtiliBytesWeek> wLANUtilizationBytesList = this.wlanUtiliBytesMonitorService.queryMonitorWeek(deviceId,startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (WLANUtiliBytesWeek wLANUtilizationBytes : wLANUtilizationBytesList) {
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Bytes per second are multiplied by 8 to give bits per second, for
                        // example 1250 B/s becomes 10000 bps. The second pass below must apply the
                        // same factor, or the unit chosen here would not fit the displayed values.
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg().doubleValue() * 8.0));

                        monitorValues.add(unitMap);
                    }

                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg().doubleValue() * 8.0));

                        monitorValues.add(unitMap);
                    }
                }

                // The lookup below uses "Bytes", the only key collected in the pass above.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WLANUtiliBytesWeek wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Bytes") == null ? ""
                            : maxUnitMap.get("Bytes");

                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg()
                                .doubleValue() * 8.0, 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    // As with error packets, both points in a row are compared with the Tx point
                    // of the previous row.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg()
                                .doubleValue() * 8.0, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) { // 无线LAN利用率（数据包）
            List<WLANUtiliPacketsWeek> wLANUtilizationPacketsList = this.wlanUtiliPktsMonitorService.queryMonitorWeek(deviceId, startTime,
                                    endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (WLANUtiliPacketsWeek wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        // Packet rates are not scaled, unlike bytes, so the suffix is "pps" and
                        // the raw averages decide the shared unit.
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                // The lookup below uses "Packets", the only key collected in the pass above.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (WLANUtiliPacketsWeek wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    String unit = maxUnitMap.get("Packets") == null ? ""
                            : maxUnitMap.get("Packets");

                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    // Both points in a row are compared with oldData, which holds the previous
                    // row's Tx point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) { // 无线接入点信息
            List<WirelessAccessPointsWeek> wirelessList = this.wirelessAccessPointsMonitorService
                    .queryMonitorWeek(deviceId, startTime, endTime);

            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessAccessPointsWeek wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Averaged counts are rounded up to whole access points, for example 2.3
                    // becomes 3 and 0.1 becomes 1. A null average leaves both value and valueMax
                    // null.
                    out.setValue(wireless.getManagedAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));

                    // The four AP series share one oldData, which is only reassigned after
                    // TotalAP. Each of the four is compared with the previous row's TotalAP point.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCountAvg() == null ? null
                            : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)
                ) { // 已通过身份验证的客户端信息
            List<WirelessClientWeek> wirelessList = this.wirelessClientMonitorService.queryMonitorWeek(deviceId,
                    startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientWeek wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Unlike the access-point counts, the client average is passed through without
                    // rounding.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) { //供电设备
            // PoE power is read straight from the DB service rather than through a monitor
            // service. The result forms one series, "Device Power", in mW.
            List<DevicePoEPowerWeek> powerWeeks = this.devicePoEPowerWeekDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);

            if (!Utils.isEmpty(powerWeeks)) {
                // "#.##" keeps at most two fraction digits and drops trailing zeros. For example,
                // 1234.567 is formatted as "1234.57" and parsed back to 1234.57, while 5.0 becomes
                // "5" and then 5.0.
                DecimalFormat df = new DecimalFormat("#.##");
                for (DevicePoEPowerWeek poe : powerWeeks) {
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    out.setUnitMax("mW");
                    if (poe.getPower() != null) {
                        // value and valueMax get the same rounded power, because a week row
                        // carries one power value per point.
                        Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }

        } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) { // 匹配SIM卡流量
            List<SIMTrafficWeek> simTrafficList = this.simTrafficMonitorService.queryMonitorWeek(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) {
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;

                for (SIMTrafficWeek simTraffic : simTrafficList) {
                    // Downlink and uplink averages are collected under one key so that both series
                    // share one unit, chosen by getMonitorMaxUnit.
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));

                        monitorValues.add(unitMap);
                    }

                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));

                        monitorValues.add(unitMap);
                    }
                }

                // The lookup below uses "Bytes", the only key collected in the pass above.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                for (SIMTrafficWeek simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    // The series name includes the SIM use status, so rows with different statuses
                    // produce differently named series. They still share one oldData.
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-DL");
                    String unit = maxUnitMap.get("Bytes") == null ? ""
                            : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    // oldData is reassigned after DL as well as after UL. The UL point is compared
                    // with the DL point of the same row, and the next DL point with this row's UL
                    // point.
                    oldData = out;
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg()
                                .doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.WEEK_7300000);
                    if (supplementaryData != null) {
                        outList.add(supplementaryData);
                    }

                    oldData = out;
                    outList.add(out);
                }
            }
        }

        // The list holds the series in row order, each supplementary point placed just before the
        // real point it was built from.
        return outList;
    }

}
