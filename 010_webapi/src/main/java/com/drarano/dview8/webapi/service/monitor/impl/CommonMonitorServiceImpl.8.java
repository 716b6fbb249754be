package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerQuarter;
import com.drarano.dview8.common.model.monitor.FanQuarter;
import com.drarano.dview8.common.model.monitor.FlashUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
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
 * Turns the quarterly monitor rows of each category into the flat list of time-stamped points used
 * for charts, with filler points added where the helper returns them.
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
	private DevicePoEPowerQuarterDBService devicePoEPowerQuarterDBService;
	
	@Autowired
	private SIMTrafficMonitorService simTrafficMonitorService;
	
	
	@Autowired
	private MonitorMgr monitorMgr;
	
	/**
	 * Builds the chart points for one device, one monitor category and one time range. The
	 * category is matched case-insensitively against the enum values. An unknown category or an
	 * empty query result gives an empty list, never null. Every row must have a non-null
	 * createTime, because each point's time is read from it. For single-valued categories, value
	 * and valueMax are set to the same average.
	 */
	public List<BaseMonitorOutDto> matchMonitorQuarter(String deviceId, String monitorCategory, Date startTime, 
			Date endTime) throws Exception {
		// The points of every series go into this one list, in the order the rows are returned,
		// with any filler point placed right before the point it precedes.
		List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
		
		List<Long> unitIds = new ArrayList<Long>();
		
		// These are reused across loop iterations. Categories without a per-name map pass the last
		// emitted point to the gap check through oldData.
		BaseMonitorOutDto out = null;
		BaseMonitorOutDto supplementaryData = null;
		BaseMonitorOutDto oldData = null;
		boolean hasMulti = false;
		// CPU
		if(MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<CPUUtiliQuarter> cpuList = cpuMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(cpuList)) {
				
				// When the rows span more than one unit or CPU, each unit/CPU pair becomes its own
				// series. Otherwise every row shares the name "CPU" and forms a single series.
				hasMulti = monitorMgr.checkCpuQuarterMulti(cpuList);
				
				// Keyed by series name, so gap filling compares each point only with the previous
				// point of the same series, even when rows of different series are interleaved.
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(CPUUtiliQuarter cpu : cpuList) {
					out = new BaseMonitorOutDto();
					out.setName(hasMulti?"CPU"+cpu.getUnitId()+"-"+cpu.getCpuId():"CPU");
					out.setTime(cpu.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(cpu.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(cpu.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(cpu.getAvgValue(), 2));
					}
					// The lookup must come before the put below, otherwise the current point would
					// be compared with itself. A filler point, when one is returned, is placed
					// ahead of the current point.
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					// Remember this point as the latest of its series for the next row with the
					// same name.
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// ping
		else if(MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory)) {
			List<PingQuarter> pingList = pingMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(pingList)) {
				
				// Ping has a single series, "Response Time", so one previous point is enough for
				// gap filling.
				for(PingQuarter response : pingList) {
					
					out = new BaseMonitorOutDto();
					out.setName("Response Time");
					out.setTime(response.getCreateTime().getTime());
					out.setUnit("ms");
					out.setUnitMax("ms");
					// A null average leaves value and valueMax unset, but the point is still
					// emitted so its timestamp stays in the series.
					if(response.getResponseTimeAvg() != null) {
						out.setValue(response.getResponseTimeAvg().doubleValue());
						out.setValueMax(response.getResponseTimeAvg().doubleValue());
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					if(supplementaryData!=null)outList.add(supplementaryData);
					oldData = out;
					outList.add(out);
				}
			}
		}
		// memory
		else if(MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<MemoryUtiliQuarter> memoryList = memoryMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			// First pass: only whether more than one unit appears matters, so it stops as soon as
			// a second distinct unit id has been seen.
			if(!Utils.isEmpty(memoryList)) {
				for(MemoryUtiliQuarter memory : memoryList) {
					if(!unitIds.contains(memory.getUnitId())) {
						unitIds.add(Long.valueOf(memory.getUnitId()));
					}
					if(unitIds.size() > 1)
						break;
				}
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(MemoryUtiliQuarter memory : memoryList) {
					out = new BaseMonitorOutDto();
					// With a single unit every row is named "Memory" and forms one series. With
					// several units the unit id is appended so each unit gets its own series.
					out.setName(unitIds.size() > 1?"Memory"+memory.getUnitId():"Memory");
					out.setTime(memory.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(memory.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(memory.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(memory.getAvgValue(), 2));
						
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// fan
		else if(MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FanQuarter> fanList = fanMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(fanList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(FanQuarter fan : fanList) {
					out = new BaseMonitorOutDto();
					// Fans are always named by unit and fan id, unlike CPU, so each fan is tracked
					// separately even on a single-unit device.
					out.setName("Fan"+fan.getUnitId()+"-"+fan.getFanId());
					out.setTime(fan.getCreateTime().getTime());
					out.setUnit("rpm");
					out.setUnitMax("rpm");
					if(fan.getAvgSpeed() != null) {
						out.setValue(Utils.formatDouble(fan.getAvgSpeed(), 2));
						out.setValueMax(Utils.formatDouble(fan.getAvgSpeed(), 2));
					}
					
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// flash
		else if(MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory)) {
			List<FlashUtiliQuarter> flashList = flashMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(flashList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(FlashUtiliQuarter flash : flashList) {
					out = new BaseMonitorOutDto();
					// Flash points are grouped per unit id only.
					out.setName("Flash"+flash.getUnitId());
					out.setTime(flash.getCreateTime().getTime());
					out.setUnit("%");
					out.setUnitMax("%");
					if(flash.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(flash.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(flash.getAvgValue(), 2));
					}
					
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// temperature
		else if(MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory)) {
			List<TemperatureQuarter> temperatureList = temperatureMonitorService.queryGroupMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(temperatureList)) {
				
				Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String,BaseMonitorOutDto>();
				
				for(TemperatureQuarter temperature : temperatureList) {
					
					// Rows without an average produce no point at all, so the per-name lookup
					// below only ever holds the last point that had a value.
					if(temperature.getAvgValue() == null) {
						continue;
					}
					
					out = new BaseMonitorOutDto();
					// The name combines unit and sensor id, so each sensor is its own series and
					// has its own entry in the map.
					out.setName("Unit"+temperature.getUnitId()+"-TEMP"+temperature.getTemperatureId());
					out.setTime(temperature.getCreateTime().getTime());
					out.setUnit("\u2103");
					out.setUnitMax("\u2103");
					if(temperature.getAvgValue() != null) {
						out.setValue(Utils.formatDouble(temperature.getAvgValue(), 2));
						out.setValueMax(Utils.formatDouble(temperature.getAvgValue(), 2));
					}
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()), 
							SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					name2OldData.put(out.getName(), out);
					
					outList.add(out);
				}
			}
		}
		// wireless error packets
		else if(MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessErrorPacketsQuarter> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessErrorPacketsList)) {
				// Each entry tags a raw value with a series key; all values under one key decide
				// the unit shared by that key.
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WirelessErrorPacketsQuarter wirelessErrorPackets : wirelessErrorPacketsList) {
					if(wirelessErrorPackets.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "ErrorPackets");
						unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(wirelessErrorPackets.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "ErrorPackets");
						unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				// One unit is picked from every Rx and Tx value together, so both series and every
				// point are scaled to the same prefix and stay comparable on one chart.
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WirelessErrorPacketsQuarter wirelessErrorPackets : wirelessErrorPacketsList) {
					out = new BaseMonitorOutDto();
					out.setName("ErrorPackets-Rx");
					out.setTime(wirelessErrorPackets.getCreateTime().getTime());
					String unit = maxUnitMap.get("ErrorPackets");
					if(wirelessErrorPackets.getRxSpeedAvg() != null) {
						// The value is scaled to the shared unit and rounded to 2 decimals. The
						// returned map supplies the unit prefix, the value and the max value.
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("ErrorPackets-Tx");
					out.setTime(wirelessErrorPackets.getCreateTime().getTime());
					if(wirelessErrorPackets.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wLAN Utilization Bytes
		else if(MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WLANUtiliBytesQuarter> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			
			if(!Utils.isEmpty(wLANUtilizationBytesList)) {
				// Collects every non-null Rx and Tx value, already converted to bits, so the unit
				// chosen below fits all of them.
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WLANUtiliBytesQuarter wLANUtilizationBytes : wLANUtilizationBytesList) {
					if(wLANUtilizationBytes.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						// Multiplying by 8 turns the byte rate into a bit rate, matching the "bps"
						// label below; for example an average of 1250 gives 10000.0. The factor
						// has to be the same here and in the conversion further down, or the
						// shared unit would be chosen from different numbers than the ones shown.
						unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg().doubleValue()*8.0));
						monitorValues.add(unitMap);
					}
					if(wLANUtilizationBytes.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg().doubleValue()*8.0));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WLANUtiliBytesQuarter wLANUtilizationBytes : wLANUtilizationBytesList) {
					out = new BaseMonitorOutDto();
					out.setName("Bytes-Rx");
					out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
					// A missing "Bytes" entry becomes an empty string, so the max unit reads "bps"
					// rather than "nullbps".
					String unit = maxUnitMap.get("Bytes") == null?"":maxUnitMap.get("Bytes");
					if(wLANUtilizationBytes.getRxSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg().doubleValue()*8, 2, unit);
						out.setUnit(rx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					// The max unit comes from the shared unit even when this row has no Rx value,
					// so every point in the series carries the same label.
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("Bytes-Tx");
					out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
					if(wLANUtilizationBytes.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg().doubleValue()*8, 2, unit);
						out.setUnit(tx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
			
			
		}
		// wLAN Utilization Packets
		else if(MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WLANUtiliPacketsQuarter> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wLANUtilizationPacketsList)) {
				// Packet rates are used as they are; the unit is chosen from every non-null Rx and
				// Tx value.
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(WLANUtiliPacketsQuarter wLANUtilizationPackets : wLANUtilizationPacketsList) {
					if(wLANUtilizationPackets.getRxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Packets");
						unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(wLANUtilizationPackets.getTxSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Packets");
						unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(WLANUtiliPacketsQuarter wLANUtilizationPackets : wLANUtilizationPacketsList) {
					out = new BaseMonitorOutDto();
					out.setName("Packets-Rx");
					out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
					// A missing "Packets" entry becomes an empty string, so the max unit reads
					// "pps" rather than "nullpps".
					String unit = maxUnitMap.get("Packets") == null?"":maxUnitMap.get("Packets");
					if(wLANUtilizationPackets.getRxSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("Packets-Tx");
					out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
					if(wLANUtilizationPackets.getTxSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "pps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "pps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wireless Access Points
		else if(MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessAccessPointsQuarter> wirelessList = wirelessAccessPointsMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessList)) {
				for(WirelessAccessPointsQuarter wireless : wirelessList) {
					out = new BaseMonitorOutDto();
					out.setName("ManagedAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					// Averaged counts are rounded up to whole access points; for example 2.25
					// becomes 3.0. A null average stays null.
					out.setValue(wireless.getManagedAccessPointsCountAvg()==null?null:Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getManagedAccessPointsCountAvg()==null?null:Math.ceil(wireless.getManagedAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("RogueAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getRogueAccessPointsCountAvg()==null?null:Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getRogueAccessPointsCountAvg()==null?null:Math.ceil(wireless.getRogueAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("StandaloneAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getStandaloneAccessPointsCountAvg()==null?null:Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getStandaloneAccessPointsCountAvg()==null?null:Math.ceil(wireless.getStandaloneAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("TotalAP");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					out.setValue(wireless.getTotalAccessPointsCountAvg()==null?null:Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue()));
					out.setUnitMax("");
					out.setValueMax(wireless.getTotalAccessPointsCountAvg()==null?null:Math.ceil(wireless.getTotalAccessPointsCountAvg().doubleValue()));
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// wireless Client
		else if(MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
			List<WirelessClientQuarter> wirelessList = wirelessClientMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(wirelessList)) {
				for(WirelessClientQuarter wireless : wirelessList) {
					out = new BaseMonitorOutDto();
					out.setName("Authenticated Clients Info");
					out.setTime(wireless.getCreateTime().getTime());
					out.setUnit("");
					// The client count average is passed through unrounded, unlike the access
					// point counts.
					out.setValue(wireless.getAuthenticatedClientsCountAvg());
					out.setUnitMax("");
					out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		// PortPoEInfo
		else if(MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory)) {
			List<DevicePoEPowerQuarter> powerQuarters = devicePoEPowerQuarterDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
			if(!Utils.isEmpty(powerQuarters)) {
				// Built inside the call rather than kept as a field, because DecimalFormat is not
				// thread-safe and this service is a shared Spring bean.
				DecimalFormat df = new DecimalFormat("#.##");
				 for(DevicePoEPowerQuarter poe : powerQuarters){
                    out = new BaseMonitorOutDto();
                    out.setName("Device Power");
                    out.setTime(poe.getCreateTime().getTime());
                    out.setUnit("mW");
                    out.setUnitMax("mW");
                    if(poe.getPower() != null) {
                  		// Round to at most two decimals by formatting and parsing back; for
                  		// example 1234.5678 becomes "1234.57" and then 1234.57. A null power
                  		// leaves the point without a value, but it is still emitted.
                  		Double power = Double.parseDouble(df.format(poe.getPower()));
                        out.setValue(power);
                        out.setValueMax(power);
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					oldData = out;
					outList.add(out);
                 }
			}
		}
		// simTraffic
		else if(MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory)) {
			List<SIMTrafficQuarter> simTrafficList = simTrafficMonitorService.queryMonitorQuarter(deviceId, startTime, endTime);
			if(!Utils.isEmpty(simTrafficList)) {
				// Download and upload values share the "Bytes" key, so both SIM series get one
				// common unit.
				List<Map<String, String>> monitorValues = new ArrayList<Map<String, String>>();
				Map<String, String> unitMap = null;
				for(SIMTrafficQuarter simTraffic : simTrafficList) {
					if(simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));
						monitorValues.add(unitMap);
					}
					if(simTraffic.getStatSIMTotalULSpeedAvg() != null) {
						unitMap = new HashMap<String, String>();
						unitMap.put("key", "Bytes");
						unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));
						monitorValues.add(unitMap);
					}
				}
				Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
				
				for(SIMTrafficQuarter simTraffic : simTrafficList) {
					out = new BaseMonitorOutDto();
					// The series name includes the SIM use status, so each status gets its own DL
					// and UL names.
					out.setName("SIM" +simTraffic.getStatSIMUseStatus() + "-DL");
					// A missing "Bytes" entry becomes an empty string, so the max unit reads "bps"
					// rather than "nullbps".
					String unit = maxUnitMap.get("Bytes") == null?"":maxUnitMap.get("Bytes");
					out.setTime(simTraffic.getCreateTime().getTime());
					if(simTraffic.getStatSIMTotalDLSpeedAvg() != null) {
						Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(tx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(tx.get("value").toString()));
						out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					outList.add(out);
					
					out = new BaseMonitorOutDto();
					out.setName("SIM" +simTraffic.getStatSIMUseStatus() + "-UL");
					out.setTime(simTraffic.getCreateTime().getTime());
					if(simTraffic.getStatSIMTotalULSpeedAvg() != null) {
						Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
						out.setUnit(rx.get("unit").toString() + "bps");
						out.setValue(Double.valueOf(rx.get("value").toString()));
						out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
					}
					out.setUnitMax(unit + "bps");
					supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.QUARTER_86500000);
					
					if(supplementaryData!=null)outList.add(supplementaryData);
					
					oldData = out;
					outList.add(out);
				}
			}
		}
		return outList;
	}

}
