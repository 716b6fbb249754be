package com.drarano.dview8.webapi.service.monitor.impl;
import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerMonth;
import com.drarano.dview8.common.model.monitor.FanMonth;
import com.drarano.dview8.common.model.monitor.FlashUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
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
 * Spring service that turns monthly monitor rows into chart points for each monitor category. Each
 * category has its own naming, unit and value-conversion rules.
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
	private DevicePoEPowerMonthDBService devicePoEPowerMonthDBService;
	
	@Autowired
	private SIMTrafficMonitorService simTrafficMonitorService;
	
	@Autowired
	private MonitorMgr monitorMgr;
	
	
	/**
	 * Builds the chart points for one device, one monitor category and one time range. The
	 * category is matched case-insensitively. An unknown category, or a query with no rows,
	 * returns an empty list rather than null. Every row's getCreateTime() must be non-null,
	 * because its epoch milliseconds become the point time.
	 */
	public List<BaseMonitorOutDto> matchMonitorMonth(String deviceId, String monitorCategory, Date startTime, Date endTime) throws Exception {
		List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
		List<Long> unitIds = new ArrayList<Long>();
		// These holders are shared by all branches. oldData chains the previous point in branches
		// that keep a single running reference. Branches that interleave several named series use
		// a per-name map instead.
		BaseMonitorOutDto out = null;
		BaseMonitorOutDto supplementaryData = null;
		BaseMonitorOutDto oldData = null;
		// Set only by the CPU branch.
		boolean hasMulti = false;
		if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<CPUUtiliMonth> cpuList = cpuMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(cpuList)) {
				// When several CPUs are reported, each point is named by unit and CPU id. This
				// keeps the per-name map from chaining points of different CPUs into one series.
				// Otherwise every row shares the name "CPU".
				hasMulti = monitorMgr.checkCpuMonthMulti(cpuList);
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (CPUUtiliMonth cpu : cpuList) {
					out = new BaseMonitorOutDto();
					out.setName(hasMulti ? "CPU" + cpu.getUnitId() + "-" + cpu.getCpuId() : "CPU");
					// Date.getTime gives epoch milliseconds, which is the form used for every
					// point's time.
					out.setTime(cpu.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					// With no average, the point is still emitted with its name, time and units
					// but no value. valueMax equals value because a monthly row carries only one
					// average.
					if (null != cpu.getAvgValue()) {
						out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
					}					
					// Supplementary data is looked up against the last point of the same series
					// name. The first point of each name passes null. Any non-null result goes
					// into the list before the current point, so output order stays query order.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					// Store this point only after the supplementary check above. The next point
					// with the same name is then compared with it, and a point is never compared
					// with itself. The same order holds in the memory, fan, flash and temperature
					// branches.
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
			List<PingMonth> pingList = pingMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(pingList)) {
				for (PingMonth response : pingList) {
					out = new BaseMonitorOutDto();
					out.setName("Response Time");
					out.setTime(response.getCreateTime().getTime());
					out.setUnit("ms");
					out.setUnitMax("ms");
					if (null != response.getResponseTimeAvg()) {
						// Response time is not passed through formatDouble and keeps the precision
						// of the stored average.
						out.setValue(response.getResponseTimeAvg().doubleValue());
						out.setValueMax(response.getResponseTimeAvg().doubleValue());
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					oldData = out;
					outList.add(out);
				}
			}
		} else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<MemoryUtiliMonth> memoryList = memoryMonitorService.queryGroupMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(memoryList)) {
				for (MemoryUtiliMonth memory : memoryList) {
					// Only whether more than one unit appears matters, so collecting stops at the
					// second distinct unit id. The list therefore never holds more than two ids.
					if (!unitIds.contains(Long.valueOf(memory.getUnitId()))) {
						unitIds.add(Long.valueOf(memory.getUnitId()));
					}
					if (unitIds.size() > 1) {
						break;
					}
				}
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (MemoryUtiliMonth memory : memoryList) {
					out = new BaseMonitorOutDto();
					// With one unit the series is just "Memory". With several units, each unit
					// gets its own series, for example "Memory2", and its own supplementary chain.
					out.setName(unitIds.size() > 1 ? "Memory" + memory.getUnitId() : "Memory");
					out.setTime(memory.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if (null != memory.getAvgValue()) {
						out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		} else if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FanMonth> fanList = fanMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
			if(!Utils.isEmpty(fanList)) {
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for(FanMonth fan:fanList) {
					out=new BaseMonitorOutDto();
					// Fan series are always named by unit and fan id, however many fans are
					// reported.
					out.setName("Fan"+fan.getUnitId()+"-"+fan.getFanId());
					out.setTime(fan.getCreateTime().getTime());
					out.setUnit("rpm");
					out.setUnitMax("rpm");
					if(null != fan.getAvgSpeed()) {
					   out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
					   out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
					}					
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}		
		} else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FlashUtiliMonth> flashList = flashMonitorService.queryGroupMonitorMonth(deviceId, startTime, endTime);
			if (!Utils.isEmpty(flashList)) {
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (FlashUtiliMonth flash : flashList) {
					out = new BaseMonitorOutDto();
					// Flash series are always named by unit, even when only one unit exists.
					out.setName("Flash" + flash.getUnitId());
					out.setTime(flash.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if (null != flash.getAvgValue()) {
						out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		}else if(MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
			List<TemperatureMonth> temperatureList = temperatureMonitorService.queryGroupMonitorMonth(deviceId, startTime,endTime);
			if (!Utils.isEmpty(temperatureList)) {
				Map<String,BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
				for (TemperatureMonth temperature : temperatureList) {
					// Rows with no average are skipped entirely. They add no point and do not
					// become the previous point for their series.
					if(temperature.getAvgValue()==null) {
						continue;
					}
					out = new BaseMonitorOutDto();
					out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
					out.setTime(temperature.getCreateTime().getTime());
					// The degree sign is a non-ASCII character, so the source must be compiled
					// with an encoding that preserves it.
					out.setUnit("℃");
					out.setUnitMax("℃");
					// Null rows were skipped above, so this check always passes here.
					if (null != temperature.getAvgValue()) {
						out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),SupplementaryDataUtils.MONTH_28900000);
					if(supplementaryData != null) {
					   outList.add(supplementaryData);
					}
					name2OldData.put(out.getName(), out);
					outList.add(out);
				}
			}
		}else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessErrorPacketsMonth> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessErrorPacketsList)) { 
                // The first pass gathers every Rx and Tx average under one key. getMonitorMaxUnit
                // then yields a single unit for both directions over the whole range. Both passes
                // must use the same key and the same values, or the chosen unit will not match
                // what is scaled below.
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WirelessErrorPacketsMonth wirelessErrorPackets : wirelessErrorPacketsList) {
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
                // When no Rx or Tx average exists, monitorValues is empty. The null check below
                // then falls back to "".
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WirelessErrorPacketsMonth wirelessErrorPackets : wirelessErrorPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    // The shared unit for the range is the same on every row. If no unit was found
                    // it becomes "", so the string concatenation below never sees null.
                    String unit = maxUnitMap.get("ErrorPackets") == null ? "" : maxUnitMap.get("ErrorPackets");
                    if (wirelessErrorPackets.getRxSpeedAvg() != null) {
                        // The value is scaled against the shared unit. The point's own unit is
                        // taken from upgradeUnit's result, while unitMax always stays the shared
                        // unit.
                        rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    // unitMax is set even when the average is null. A point without a value still
                    // carries the range's unit.
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wirelessErrorPackets.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliBytesMonth> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationBytesList)) {
                // Byte rates are multiplied by 8 so they match the "bps" suffix. For example, an
                // average of 1250 bytes/s is counted as 10000. The factor must stay the same here
                // and in the second pass, so the chosen unit fits the scaled values.
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WLANUtiliBytesMonth wLANUtilizationBytes : wLANUtilizationBytesList) {
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf((wLANUtilizationBytes.getRxSpeedAvg().doubleValue())*8));
                        monitorValues.add(unitMap);
                    }
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf((wLANUtilizationBytes.getTxSpeedAvg().doubleValue())*8));
                        monitorValues.add(unitMap);
                    }
                }
                // Same two-pass scheme as the error packet branch, applied to the ×8 values.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliBytesMonth wLANUtilizationBytes : wLANUtilizationBytesList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (wLANUtilizationBytes.getRxSpeedAvg() != null) {
                        // Apply the same ×8 as in the first pass before scaling to the shared
                        // unit.
                        rx = MonitorUtils.upgradeUnit(((wLANUtilizationBytes.getRxSpeedAvg().doubleValue())*8), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wLANUtilizationBytes.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit((wLANUtilizationBytes.getTxSpeedAvg().doubleValue())*8, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        } else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WLANUtiliPacketsMonth> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wLANUtilizationPacketsList)) {
                // Rx and Tx packet rates share the "Packets" key, so both series use one unit
                // across the range.
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (WLANUtiliPacketsMonth wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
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
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (WLANUtiliPacketsMonth wLANUtilizationPackets : wLANUtilizationPacketsList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    String unit = maxUnitMap.get("Packets") == null ? "" : maxUnitMap.get("Packets");
                    if (wLANUtilizationPackets.getRxSpeedAvg() != null) {
                        rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (wLANUtilizationPackets.getTxSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
         } else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessAccessPointsMonth> wirelessList = wirelessAccessPointsMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessAccessPointsMonth wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Averaged counts are rounded up to whole access points, so 2.1 becomes 3.0
                    // and 3.0 stays 3.0. A null average leaves the value null rather than zero.
                    out.setValue(wireless.getManagedAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getManagedAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getRogueAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getRogueAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getStandaloneAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getStandaloneAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(wireless.getTotalAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    out.setUnitMax("");
                    out.setValueMax(wireless.getTotalAccessPointsCountAvg() == null ? null : Double.valueOf(Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue())));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
         } else if(MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
            List<WirelessClientMonth> wirelessList = wirelessClientMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(wirelessList)) {
                for (WirelessClientMonth wireless : wirelessList) {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // The client count average is passed through unrounded, unlike the access
                    // point counts above.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                 }
             }
         } else if (MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
        // This branch reads the power rows straight from the database service rather than through
        // a monitor service.
        List<DevicePoEPowerMonth> powerMonths = devicePoEPowerMonthDBService.queryPowerByDeviceIdAndTime(deviceId,
                startTime, endTime);
        if (!Utils.isEmpty(powerMonths)) {
        	// "#.##" keeps at most two decimals and drops trailing zeros, using DecimalFormat's
        	// default half-even rounding. For example, 1234.567 becomes "1234.57" and 1234.5
        	// becomes "1234.5". The text is then parsed back to a Double.
        	DecimalFormat df = new DecimalFormat("#.##");
            for (DevicePoEPowerMonth poe : powerMonths) {
                out = new BaseMonitorOutDto();
                out.setName("Device Power");
                out.setTime(poe.getCreateTime().getTime());
                out.setUnit("mW");
                out.setUnitMax("mW");
                if (null != poe.getPower()) {
                	// When power is null, the point keeps no value but is still added with its
                	// units.
                	Double power = Double.parseDouble(df.format(poe.getPower()));
                    out.setValue(power);
                    out.setValueMax(power);
                }
                supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                if(supplementaryData != null) {
                   outList.add(supplementaryData);
                }
                oldData = out;
                outList.add(out);
            }
         }
        } else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
            List<SIMTrafficMonth> simTrafficList = simTrafficMonitorService.queryMonitorMonth(deviceId, startTime, endTime);
            if (!Utils.isEmpty(simTrafficList)) { 
                // Download and upload averages share the "Bytes" key, so both SIM series use one
                // unit across the range.
                List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
                Map<String, String> unitMap = null;
                for (SIMTrafficMonth simTraffic : simTrafficList) {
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
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                for (SIMTrafficMonth simTraffic : simTrafficList) {
                    out = new BaseMonitorOutDto();
                    // The series name carries the SIM use status, so rows with different statuses
                    // form differently named series.
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-DL");
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    Map<String, Object> tx = null;
                    if (simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
                        tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                       outList.add(supplementaryData);
                    }
                    outList.add(out);
                    out = new BaseMonitorOutDto();
                    out.setName("SIM"+simTraffic.getStatSIMUseStatus()+"-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    Map<String, Object> rx = null;
                    if (simTraffic.getStatSIMTotalULSpeedAvg() != null) {
                        rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,SupplementaryDataUtils.MONTH_28900000);
                    if(supplementaryData != null) {
                      outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
         }
		return outList;
	}
	
}
