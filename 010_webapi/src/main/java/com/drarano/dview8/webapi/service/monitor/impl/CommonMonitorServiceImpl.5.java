package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerDay;
import com.drarano.dview8.common.model.monitor.FanDay;
import com.drarano.dview8.common.model.monitor.FlashUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.utils.SupplementaryDataUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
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
 * Assembles day-granularity monitor series for the web charts. It picks one data source per
 * MonitorCategoryEnum value and converts the rows into BaseMonitorOutDto points.
 */
@Service
public class CommonMonitorServiceImpl extends AbstractAuthorityService implements CommonMonitorService {
		
	/**
	 * CPU Monitor Service.
	 */
	@Autowired
	private CPUMonitorService cpuMonitorService;
	
	/**
	 * Memory Monitor Service.
	 */
	@Autowired
	private MemoryMonitorService memoryMonitorService;
	
	/**
	 * Flash Monitor Service.
	 */
	@Autowired
	private FlashMonitorService flashMonitorService;
	
	/**
	 * Fan Monitor Service.
	 */
	@Autowired
	private FanMonitorService fanMonitorService;
	
	/**
	 * Ping Monitor Service.
	 */
	@Autowired
	private PingMonitorService pingMonitorService;
	
	/**
	 * Temperature Monitor Service.
	 */
	@Autowired
	private TemperatureMonitorService temperatureMonitorService;
	
	/**
	 * Error Packet Monitor Service.
	 */
	@Autowired
	private WirelessErrorPktsMonitorService wirelessErrorPacketsMonitorService;
	
	/**
	 * WLAN Util Bytes Monitor Service.
	 */
	@Autowired
	private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
	
	/**
	 * WLAN Util Packets Monitor Service.
	 */
	@Autowired
	private WLANUtiliPktsMonitorService wlanUtiliPktsMonitorService;
	
	/**
	 * Wireless Access Points Monitor Service.
	 */
	@Autowired
	private WirelessAccessPointsMonitorService wirelessAccessPointsMonitorService;
	
	/**
	 * Wireless Client Monitor Service
	 */
	@Autowired
	private WirelessClientMonitorService wirelessClientMonitorService;

	/**
	 * The PoE branch reads power rows straight from this DB service rather than through a monitor
	 * service.
	 */
	@Autowired
	private DevicePoEPowerDayDBService devicePoEPowerDayDBService;
	
	@Autowired
	private SIMTrafficMonitorService simTrafficMonitorService;

	/**
	 * Used by the CPU branch to decide whether CPU series names need unit and CPU ids.
	 */
	@Autowired
	private MonitorMgr monitorMgr;
    
    /**
     * Builds the daily chart points for one device and category between startTime and endTime.
     * Output follows the row order of the underlying query. Wherever SupplementaryDataUtils
     * returns a filler point, it is placed directly before the point it was computed for. An
     * unmatched or null category, or an empty query result, gives an empty list.
     */
    public List<BaseMonitorOutDto> matchMonitorDay(String deviceId, String monitorCategory, Date startTime,
            Date endTime) throws Exception
    {
        List<BaseMonitorOutDto> outList = new ArrayList<BaseMonitorOutDto>();
        // Used only by the memory branch, to count distinct unit ids.
        List<Long> unitIds = new ArrayList<Long>();
        BaseMonitorOutDto out = null;
        // Shared by the single-series branches as the previous point for the gap check. Only one
        // branch runs per call, so it always starts as null.
        BaseMonitorOutDto oldData = null;
        BaseMonitorOutDto supplementaryData = null;
        // Set only in the CPU branch.
        boolean hasMulti=false;//是否有多个unit-cpu
        
        // Categories match ignoring case. A null monitorCategory matches no branch.
        if (MonitorCategoryEnum.CPU_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<CPUUtiliDay> cpuList = cpuMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(cpuList))
            {
            	// Previous points are kept per series name so each CPU line is gap-checked only
            	// against its own last point. A single shared oldData would compare points from
            	// different CPUs that share a timestamp.
            	Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
            	//检查是否有多个cpu
            	hasMulti = monitorMgr.checkCpuDayMulti(cpuList);
                for (CPUUtiliDay cpu : cpuList)
                {
                    out = new BaseMonitorOutDto();
                    // The unit and CPU ids go into the name only when checkCpuDayMulti reports
                    // more than one CPU. A single-CPU device gets one series called "CPU", e.g.
                    // unit 1, cpu 2 gives "CPU1-2" only in the multi case.
                    out.setName(hasMulti?"CPU"+cpu.getUnitId()+"-"+cpu.getCpuId():"CPU");
                    // Every row must have a create time: a null here throws a NullPointerException
                    // and aborts the whole request.
                    out.setTime(cpu.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (cpu.getAvgValue() != null)
                    {
                        // Value and valueMax are both the daily average rounded to two places,
                        // since a day row carries only an average here. A null average leaves both
                        // unset, but the point is still added.
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(cpu.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(cpu.getAvgValue(), 2));
                    }
                    // The first point of each series passes null as the previous point. Any
                    // supplementary point is added ahead of the real one.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out,
                    		name2OldData.get(out.getName()), SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    // The map is updated after the gap check so the next point of this name is
                    // compared with this one, not with itself.
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.RESPONSE_TIME.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<PingDay> pingList = pingMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(pingList))
            {
                for (PingDay response : pingList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Response Time");
                    out.setTime(response.getCreateTime().getTime());
                    out.setUnit("ms");
                    // Response time is passed through unrounded. A null average gives a point with
                    // null value and valueMax.
                    out.setValue(null == response.getResponseTimeAvg() ? null : response.getResponseTimeAvg()
                            .doubleValue());
                    out.setUnitMax("ms");
                    out.setValueMax(null == response.getResponseTimeAvg() ? null : response.getResponseTimeAvg()
                            .doubleValue());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    outList.add(out);
                    oldData = out;
                }
            }
        }
        else if (MonitorCategoryEnum.MEMORY_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<MemoryUtiliDay> memoryList = memoryMonitorService.queryGroupMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(memoryList))
            {
            	//检查是否有多个unit
            	for(MemoryUtiliDay memory: memoryList){
            		// Collection stops as soon as a second distinct unit id is seen, because only
            		// whether there is more than one unit matters for naming.
            		if(!unitIds.contains(Long.valueOf(memory.getUnitId()))){
            			unitIds.add(Long.valueOf(memory.getUnitId()));
            		}
            		if(unitIds.size()>1){
            			break;
            		}
                }

                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (MemoryUtiliDay memory : memoryList)
                {
                    out = new BaseMonitorOutDto();
                    // With one unit the series is just "Memory". With several, each unit gets its
                    // own name, e.g. "Memory2", and its own entry in name2OldData.
                    out.setName(unitIds.size()>1?"Memory"+memory.getUnitId():"Memory");
                    out.setTime(memory.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (memory.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(memory.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(memory.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.FAN.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<FanDay> fanList = fanMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(fanList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FanDay fan : fanList)
                {
                    out = new BaseMonitorOutDto();
                    // Fan names always include unit and fan id, even when there is only one fan,
                    // unlike the CPU naming.
                    out.setName("Fan" + fan.getUnitId() + "-" + fan.getFanId());
                    out.setTime(fan.getCreateTime().getTime());
                    out.setUnit("rpm");
                    out.setUnitMax("rpm");
                    if (fan.getAvgSpeed() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(fan.getAvgSpeed(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(fan.getAvgSpeed(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.FLASH_UTILI.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<FlashUtiliDay> flashList = flashMonitorService.queryGroupMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(flashList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (FlashUtiliDay flash : flashList)
                {
                    out = new BaseMonitorOutDto();
                    // Flash names always include the unit id, so one unit still yields "Flash1"
                    // rather than "Flash".
                    out.setName("Flash" + flash.getUnitId());
                    out.setTime(flash.getCreateTime().getTime());
                    out.setUnit("%");
                    out.setUnitMax("%");
                    if (flash.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(flash.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(flash.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }

                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.TEMPERATURE.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<TemperatureDay> temperatureList = temperatureMonitorService.queryGroupMonitorDay(deviceId,
                    startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(temperatureList))
            {
                Map<String, BaseMonitorOutDto> name2OldData = new HashMap<String, BaseMonitorOutDto>();
                for (TemperatureDay temperature : temperatureList)
                {
                    // Temperature rows with no average are skipped entirely. They produce neither
                    // a point nor a supplementary point, and they do not update name2OldData, so
                    // the next reading is compared with the last non-null one.
                    if (temperature.getAvgValue() == null)
                    {
                        continue;
                    }
                    
                    out = new BaseMonitorOutDto();
                    // Each sensor is its own series, e.g. unit 1, sensor 3 gives "Unit1-TEMP3",
                    // and it is gap-checked only against earlier readings of that sensor.
                    out.setName("Unit" + temperature.getUnitId() + "-TEMP" + temperature.getTemperatureId());
                    out.setTime(temperature.getCreateTime().getTime());
                    out.setUnit("℃");
                    out.setUnitMax("℃");
                    if (temperature.getAvgValue() != null)
                    {
                        out.setValue(com.drarano.dview8.common.utils.Utils.formatDouble(temperature.getAvgValue(), 2));
                        out.setValueMax(com.drarano.dview8.common.utils.Utils.formatDouble(temperature.getAvgValue(), 2));
                    }
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, name2OldData.get(out.getName()),
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    
                    name2OldData.put(out.getName(), out);
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessErrorPacketsDay> wirelessErrorPacketsList = wirelessErrorPacketsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessErrorPacketsList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                // Rx and Tx values share the single key "ErrorPackets", so getMonitorMaxUnit
                // yields one common unit for both directions. Null averages are left out of the
                // unit calculation.
                Map<String,String>unitMap = null;
                for(WirelessErrorPacketsDay wirelessErrorPackets:wirelessErrorPacketsList){
                    if(null!=wirelessErrorPackets.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wirelessErrorPackets.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "ErrorPackets");
                        unitMap.put("value", String.valueOf(wirelessErrorPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                // The largest unit is worked out once over every Rx and Tx value in the range,
                // before any point is built. It is then passed to upgradeUnit for each point, so
                // Rx and Tx of all rows are scaled against the same unit.
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                
                // 组装以天为单位的返回数据
                for (WirelessErrorPacketsDay wirelessErrorPackets : wirelessErrorPacketsList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Rx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());
                    // An absent key falls back to the empty unit, so unitMax becomes plain "pps".
                    String unit=maxUnitMap.get("ErrorPackets")==null?"":maxUnitMap.get("ErrorPackets");
                    if(null!=wirelessErrorPackets.getRxSpeedAvg()){
                    	//向上取整单位-value是保留两位
                        Map<String, Object> rx= MonitorUtils.upgradeUnit(wirelessErrorPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        // The shown unit comes from upgradeUnit for this value, while unitMax
                        // below always uses the range-wide unit. The two can differ.
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    // unitMax is set even when the Rx average is null. Such a point then has a
                    // unitMax but no unit or value.
                    out.setUnitMax(unit+"pps");

                    // Both the Rx and the Tx point of a row are gap-checked against oldData, which
                    // only ever holds the previous row's Tx point, because only Tx is assigned to
                    // it at the end of the loop body.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    // A fresh DTO is required here: the Rx object is already in outList, and
                    // changing it would alter that entry.
                    out = new BaseMonitorOutDto();
                    out.setName("ErrorPackets-Tx");
                    out.setTime(wirelessErrorPackets.getCreateTime().getTime());

                    if(null!=wirelessErrorPackets.getTxSpeedAvg()){
                        Map<String, Object> tx= MonitorUtils.upgradeUnit(wirelessErrorPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // oldData is updated only after the Tx gap check, so that check still compares
                    // against the previous row and not against the point just built.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WLANUtiliBytesDay> wLANUtilizationBytesList = wlanUtiliBytesMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wLANUtilizationBytesList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(WLANUtiliBytesDay wLANUtilizationBytes:wLANUtilizationBytesList){
                    if(null!=wLANUtilizationBytes.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        // Byte rates are multiplied by 8 to give bits, so the unit suffix is
                        // "bps", e.g. 1250 bytes/s becomes 10000 bps. The unit search and the
                        // displayed value must use the same ×8 figure or the scale will not match.
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getRxSpeedAvg()*8d));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wLANUtilizationBytes.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(wLANUtilizationBytes.getTxSpeedAvg()*8d));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                // 组装以天为单位的返回数据
                for (WLANUtiliBytesDay wLANUtilizationBytes : wLANUtilizationBytesList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Rx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());
                    // Same empty-string fallback as the other traffic branches, giving "bps" when
                    // no unit was found.
                    String unit = maxUnitMap.get("Bytes") == null ? "" : maxUnitMap.get("Bytes");
                    if (null != wLANUtilizationBytes.getRxSpeedAvg())
                    {
                        // 向上取整单位-value是保留两位
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getRxSpeedAvg()
                                .doubleValue() * 8d, 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Bytes-Tx");
                    out.setTime(wLANUtilizationBytes.getCreateTime().getTime());

                    if (null != wLANUtilizationBytes.getTxSpeedAvg())
                    {
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(wLANUtilizationBytes.getTxSpeedAvg()
                                .doubleValue() * 8d, 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // As in the other Rx/Tx branches, only the Tx point becomes oldData for the
                    // next row.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WLANUtiliPacketsDay> wLANUtilizationPacketsList = wlanUtiliPktsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wLANUtilizationPacketsList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                for(WLANUtiliPacketsDay wLANUtilizationPackets:wLANUtilizationPacketsList){
                    if(null!=wLANUtilizationPackets.getRxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getRxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=wLANUtilizationPackets.getTxSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Packets");
                        unitMap.put("value", String.valueOf(wLANUtilizationPackets.getTxSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);
                
                // 组装以天为单位的返回数据
                for (WLANUtiliPacketsDay wLANUtilizationPackets : wLANUtilizationPacketsList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Rx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());
                    // Packet rates are not multiplied, unlike the byte branch, and carry the "pps"
                    // suffix.
                    String unit=maxUnitMap.get("Packets")==null?"":maxUnitMap.get("Packets");
                    if(null!=wLANUtilizationPackets.getRxSpeedAvg()){
                        Map<String, Object> rx= MonitorUtils.upgradeUnit(wLANUtilizationPackets.getRxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("Packets-Tx");
                    out.setTime(wLANUtilizationPackets.getCreateTime().getTime());

                    if(null!=wLANUtilizationPackets.getTxSpeedAvg()){
                        Map<String, Object> tx= MonitorUtils.upgradeUnit(wLANUtilizationPackets.getTxSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString()+"pps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit+"pps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessAccessPointsDay> wirelessList = wirelessAccessPointsMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessList))
            {
                // 组装以天为单位的返回数据
                for (WirelessAccessPointsDay wireless : wirelessList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("ManagedAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Average AP counts are rounded up to whole numbers, e.g. an average of 2.3
                    // managed APs is shown as 3.0. Value and valueMax are always equal here.
                    out.setValue(null == wireless.getManagedAccessPointsCountAvg() ? null : Math.ceil(wireless.getManagedAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getManagedAccessPointsCountAvg() ? null : Math.ceil(wireless.getManagedAccessPointsCountAvg()));
                    
                    // AP counts use DAY_8000000 as the gap threshold. All other categories in this
                    // method use DAY_2100000.
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("RogueAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getRogueAccessPointsCountAvg() ? null : Math.ceil(wireless.getRogueAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getRogueAccessPointsCountAvg() ? null : Math.ceil(wireless.getRogueAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("StandaloneAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getStandaloneAccessPointsCountAvg() ? null : Math.ceil(wireless.getStandaloneAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getStandaloneAccessPointsCountAvg() ? null : Math.ceil(wireless.getStandaloneAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("TotalAP");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    out.setValue(null == wireless.getTotalAccessPointsCountAvg() ? null : Math.ceil(wireless.getTotalAccessPointsCountAvg()));
                    out.setUnitMax("");
                    out.setValueMax(null == wireless.getTotalAccessPointsCountAvg() ? null : Math.ceil(wireless.getTotalAccessPointsCountAvg()));
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_8000000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // Only the TotalAP point is kept as oldData, so all four AP series of the next
                    // row are gap-checked against the previous row's TotalAP time.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if (MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<WirelessClientDay> wirelessList = wirelessClientMonitorService.queryMonitorDay(deviceId, startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(wirelessList))
            {
                // 组装以天为单位的返回数据
                for (WirelessClientDay wireless : wirelessList)
                {
                    out = new BaseMonitorOutDto();
                    out.setName("Authenticated Clients Info");
                    out.setTime(wireless.getCreateTime().getTime());
                    out.setUnit("");
                    // Client counts are passed through without rounding, unlike the AP counts.
                    out.setValue(wireless.getAuthenticatedClientsCountAvg());
                    out.setUnitMax("");
                    out.setValueMax(wireless.getAuthenticatedClientsCountAvg());
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        else if(MonitorCategoryEnum.PORT_POE_INFO.getValue().equalsIgnoreCase(monitorCategory))
        {
        	List<DevicePoEPowerDay> powerDays = devicePoEPowerDayDBService.queryPowerByDeviceIdAndTime(deviceId, startTime, endTime);
        	if(!Utils.isEmpty(powerDays))
        	{
        		// "#.##" keeps at most two decimals and drops trailing zeros, e.g. 1234.5678
        		// becomes "1234.57" and 5.0 becomes "5". The text is parsed back so value and
        		// valueMax hold the rounded number.
        		DecimalFormat df = new DecimalFormat("#.##");
        		
        		for(DevicePoEPowerDay poe : powerDays)
        		{
        			out = new BaseMonitorOutDto();
        			out.setName("Device Power");
        			out.setTime(poe.getCreateTime().getTime());
        			out.setUnit("mW");
        			// A null power leaves value and valueMax unset, but the point is still added
        			// and still takes part in the gap check.
        			if(null!=poe.getPower()){
        			    Double power = Double.parseDouble(df.format(poe.getPower()));
        			    out.setValue(power);
        			    out.setValueMax(power);
        			}
        			
        			out.setUnitMax("mW");
        			supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData,
                            SupplementaryDataUtils.DAY_2100000);
                    if(supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    oldData = out;
        			outList.add(out);
        		}
        	}
        }
        else if (MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equalsIgnoreCase(monitorCategory))
        {
            // 获取数据
            List<SIMTrafficDay> simTrafficList = simTrafficMonitorService.queryMonitorDay(deviceId,
                    startTime, endTime);
            
            // 开始组装返回页面的数据
            if (!Utils.isEmpty(simTrafficList))
            {
                // 获取历史Rx与Tx的数据的最大单位
                List<Map<String,String>> monitorValues = new ArrayList<Map<String,String>>();
                Map<String,String>unitMap = null;
                // Download and upload averages share the key "Bytes", so both are scaled against
                // one common unit. They are used as stored, without the ×8 applied in the WLAN
                // bytes branch.
                for(SIMTrafficDay simTraffic:simTrafficList){
                    if(null!=simTraffic.getStatSIMTotalDLSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalDLSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                    if(null!=simTraffic.getStatSIMTotalULSpeedAvg()){
                        unitMap = new HashMap<String, String>();
                        unitMap.put("key", "Bytes");
                        unitMap.put("value", String.valueOf(simTraffic.getStatSIMTotalULSpeedAvg()));
                        monitorValues.add(unitMap);
                    }
                }
                Map<String, String> maxUnitMap = MonitorUtils.getMonitorMaxUnit(monitorValues);

                // 组装以天为单位的返回数据
                for (SIMTrafficDay simTraffic : simTrafficList)
                {
                    out = new BaseMonitorOutDto();
                    // The series name comes from the SIM use status, e.g. status 1 gives "SIM1-DL"
                    // and "SIM1-UL".
                    out.setName(
                            "SIM" + simTraffic.getStatSIMUseStatus() + "-DL");
                    // Unlike the other traffic branches, a missing unit is not replaced with the
                    // empty string here.
                    String unit = maxUnitMap.get("Bytes");
                    out.setTime(simTraffic.getCreateTime().getTime());
                    
                    if(null != simTraffic.getStatSIMTotalDLSpeedAvg())
                    {
                        //向上取整单位  value是保留两位
                        Map<String, Object> tx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalDLSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(tx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(tx.get("value").toString()));
                        out.setValueMax(Double.valueOf(tx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");

                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    outList.add(out);

                    out = new BaseMonitorOutDto();
                    out.setName("SIM" + simTraffic.getStatSIMUseStatus() + "-UL");
                    out.setTime(simTraffic.getCreateTime().getTime());

                    if (null != simTraffic.getStatSIMTotalULSpeedAvg())
                    {
                        Map<String, Object> rx = MonitorUtils.upgradeUnit(simTraffic.getStatSIMTotalULSpeedAvg().doubleValue(), 2, unit);
                        out.setUnit(rx.get("unit").toString() + "bps");
                        out.setValue(Double.valueOf(rx.get("value").toString()));
                        out.setValueMax(Double.valueOf(rx.get("valueMax").toString()));
                    }
                    out.setUnitMax(unit + "bps");
                    supplementaryData = SupplementaryDataUtils.supplementaryData(out, oldData, SupplementaryDataUtils.DAY_2100000);
                    if (supplementaryData != null)
                    {
                        outList.add(supplementaryData);
                    }
                    // Only the UL point is kept as oldData, so the next row's DL and UL points are
                    // both gap-checked against this row's UL time.
                    oldData = out;
                    outList.add(out);
                }
            }
        }
        // Every branch appends to this same list. Categories without a branch return it empty.
        return outList;
    }
}
