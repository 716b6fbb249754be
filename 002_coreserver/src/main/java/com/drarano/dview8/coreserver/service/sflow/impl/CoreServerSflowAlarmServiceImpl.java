/*
 * Evaluates enabled sFlow alert templates against stored packet samples and turns threshold
 * crossings into alarm additions, updates, recoveries and history entries. checkSflowAlarms loads
 * lookup data and existing alarms once. processAlertSources then narrows packets per source
 * interface by time window, direction and flow filters, and computes one value for the template
 * category. A threshold level acts only after its crossings reach the repeat count within its
 * cycle, counted in the static alarmRecords map that survives between calls. All changes are
 * gathered in lists and passed to the cache service as one JSON object; nothing is written to the
 * database here.
 */
package com.drarano.dview8.coreserver.service.sflow.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowAlarmRecord;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowThreshold;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.ObjectTransferUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.sflow.CoreServerSflowAlarmService;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only state kept between calls is the static alarmRecords map. Every other
 * map and list is built fresh inside each checkSflowAlarms call and passed down by parameter.
 */
@Service
public class CoreServerSflowAlarmServiceImpl implements CoreServerSflowAlarmService {
    private static final Logger logger = LoggerFactory.getLogger(CoreServerSflowAlarmServiceImpl.class);
    /**
     * Decimal conversion factors: kilo is 1000 rather than 1024, a byte is 8 bits and a minute is
     * 60 seconds. evaluateThreshold divides by these same values written as literals.
     */
    private static final double KILO = 1000.0;
    private static final double BITS_PER_BYTE = 8.0;
    private static final double SECONDS_PER_MINUTE = 60.0;
    /**
     * Static, so breach counts outlive each call of checkSflowAlarms for the life of the process.
     * Keys are alertId + "_" + deviceId + "_" + ifIndex + "_" + level, so each device and interface
     * of one alert has its own counter per level.
     */
    private static final Map<String, SflowAlarmRecord> alarmRecords = Maps.newHashMap();
    @Autowired
    private SflowPacketOneHourDBService sflowPacketOneHourDBService;
    @Autowired
    private SflowAlertDBService sflowAlertDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private DiffServiceCodepointDBService diffServiceCodepointDBService;
    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;
    @Autowired
    private DeviceDBService deviceDBService;
    /**
     * Receives the finished change set at the end of each checkSflowAlarms pass.
     */
    @Autowired
    private CoreServerCacheService coreServerCacheService;

    /**
     * Runs one evaluation pass. Only alerts with status "1" are considered; when there are none,
     * the method returns before loading anything and nothing is put in the cache. The maps and
     * packet list declared below start empty and are filled in place by loadAlertContext, then
     * read by every processAlertSources call, so loading must come first.
     */
    @Override
    public void checkSflowAlarms() {
        //获取所有有效的流量模板
        List<SflowAlert> sflowAlerts = sflowAlertDBService.queryAllByStatus("1");
        if (Utils.isEmpty(sflowAlerts)) {
            return;
        }
        //dscp与二进制码的map
        Map<String, String> dscpMap = Maps.newHashMap();
        //存放 设备iP 与设备id对应的map
        Map<String, String> devicesMap = Maps.newHashMap();
        //应用与协议地址的map
        Map<String, ProtocolAddress> protocolAddressMap = Maps.newHashMap();
        //查询该时间段内所有的报文
        List<SflowPacketOneHour> oneHourPackets = new ArrayList<>();
        //存放告警
        Map<String, Alarm> alarmMap = Maps.newHashMap();
        // Single reference time for the whole pass. Packet windows, record expiry and the start
        // date of new counters all derive from it, so every alert in one pass sees the same
        // minute.
        Date startDate = new Date();
        //从数据库中加载 dscp、协议地址、报文、告警和设备信息
        this.loadAlertContext(sflowAlerts, dscpMap, devicesMap, oneHourPackets, alarmMap,
                protocolAddressMap, startDate);
        // Change lists shared by all alerts of this pass; processAlertSources only appends to
        // them. alarmMap is updated alongside, so an alarm created earlier in the pass is found by
        // later lookups with the same key.
        List<Alarm> addAlarms = Lists.newArrayList();
        List<Alarm> updateAlarms = Lists.newArrayList();
        List<String> deleteAlarms = Lists.newArrayList();
        List<AlarmHistory> addAlarmHistory = Lists.newArrayList();
        for (SflowAlert sflowAlert : sflowAlerts) {
            List<String> sourceInterfaces = sflowAlert.getSourceInterfaces();
            // Alerts without source interfaces are skipped here and in loadAlertContext, so they
            // do not widen the packet query window either.
            if (Utils.isEmpty(sourceInterfaces)) {
                continue;
            }
            this.processAlertSources(sflowAlert, dscpMap, devicesMap,
                    oneHourPackets, alarmMap,
                    protocolAddressMap,
                    startDate, addAlarms,
                    updateAlarms,
                    deleteAlarms,
                    addAlarmHistory);
        }
        // Each of the four keys is always present, holding an empty list when nothing changed, so
        // the consumer always sees the same shape; a non-empty list replaces its placeholder.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("addAlarms", new ArrayList<>());
        jsonObject.put("updateAlarms", new ArrayList<>());
        jsonObject.put("addAlarmHistory", new ArrayList<>());
        jsonObject.put("deleteAlarmIds", new ArrayList<>());
        if (!Utils.isEmpty(addAlarms)) {
            jsonObject.put("addAlarms", addAlarms);
        }
        if (!Utils.isEmpty(updateAlarms)) {
            jsonObject.put("updateAlarms", updateAlarms);
        }
        if (!Utils.isEmpty(deleteAlarms)) {
            jsonObject.put("deleteAlarmIds", deleteAlarms);
        }
        if (!Utils.isEmpty(addAlarmHistory)) {
            jsonObject.put("addAlarmHistory", addAlarmHistory);
        }
        // The change set is handed over once per pass, including an all-empty one when alerts
        // existed but nothing acted.
        coreServerCacheService.putAlarmRsData(jsonObject);
    }

    /**
     * 对告警循环检测
     *
     * @param sflowAlarm
     * @param dscpMap
     * @param devicesMap
     * @param oneHourPackets
     * @param alarmMap
     * @param prtocolAddressMap
     * @param startDate
     * @param addAlarms
     * @param updateAlarms
     * @param deleteAlarms
     * @param addAlarmHistory
     */
    private void processAlertSources(SflowAlert sflowAlarm, Map<String, String> dscpMap,
                                     Map<String, String> devicesMap, List<SflowPacketOneHour> oneHourPackets,
                                     Map<String, Alarm> alarmMap,
                                     Map<String, ProtocolAddress> prtocolAddressMap,
                                     Date startDate,
                                     List<Alarm> addAlarms,
                                     List<Alarm> updateAlarms,
                                     List<String> deleteAlarms,
                                     List<AlarmHistory> addAlarmHistory) {
        // Every source interface of this alert shares these thresholds, the direction, the
        // category and one filter map built once per alert. Only the packets, counters and
        // existing alarm differ per interface.
        List<SflowThreshold> sflowThresholdModels = sflowAlarm.getSflowThresholds();
        List<String> sourceInterfaces = sflowAlarm.getSourceInterfaces();
        String alarm_name = sflowAlarm.getAlertName();
        String alarm_id = sflowAlarm.getSflowAlertId();
        String direction = sflowAlarm.getDirection();
        String category = sflowAlarm.getCategory();
        Map<String, String> filterMap = this.extractFilters(sflowAlarm);
        for (String sourceIf : sourceInterfaces) {
            //设备id
            String deviceId = sourceIf.substring(0, sourceIf.indexOf("_"));
            //if_Index(可能是real_index 或者 virtual_index)
            String if_Index = sourceIf.substring(sourceIf.indexOf("_") + 1);
            String agentIP = "";
            // Interfaces whose device was not returned by the device query in loadAlertContext are
            // skipped silently, since the agent IP is needed for the alarm message.
            if (devicesMap.containsKey(deviceId)) {
                agentIP = devicesMap.get(deviceId);
                // Once one level reaches its repeat count, flagLabel makes the loop skip the
                // remaining levels, so at most one level acts per interface per pass. Thresholds
                // come in the order Normal, Critical, Warning, Info, so the earlier level in that
                // order wins when several qualify.
                boolean flagLabel = false;
                List<String> levels = Lists.newArrayList();
                List<SflowThreshold> sflowThresholds = this.selectThresholdsByLevel(sflowThresholdModels, levels);
                Alarm sourceAlarm = null;
                // Same key format as alarmMap in loadAlertContext and currentAlarmId in
                // applyAlarmLevel: alertId#deviceId#ifIndex. The existing alarm is read once,
                // before the threshold loop.
                String currentKey = sflowAlarm.getSflowAlertId() + "#" + deviceId + "#" + if_Index;
                if (alarmMap.containsKey(currentKey)) {
                    sourceAlarm = alarmMap.get(currentKey);
                }
                // Shared by all thresholds of this interface. Filter keys written by filterPackets
                // and the Collect_Value and symbol written by evaluateThreshold on a crossing stay
                // in place for later thresholds.
                Map<String, String> messageMap = Maps.newHashMap();
                for (SflowThreshold sflowThresholdModel : sflowThresholds) {
                    String sflowLevel = sflowThresholdModel.getLevel();
                    String repeat_time = sflowThresholdModel.getTimes();
                    String cycle_time = sflowThresholdModel.getMinutes();
                    if (flagLabel) {
                        continue;
                    }
                    // A non-numeric times or minutes value throws NumberFormatException, which
                    // ends the whole pass for every remaining alert.
                    long repeatTimes = Long.valueOf(repeat_time);
                    // 此处多加一分钟
                    int cycleTimes = Integer.valueOf(cycle_time) + 1;
                    // 告警key
                    String key = alarm_id + "_" + deviceId + "_" + if_Index + "_" + sflowLevel;
                    // 按设备、接口、方向和报文创建时间过滤
                    List<SflowPacketOneHour> packets = this.filterPacketsByWindow(oneHourPackets, deviceId, if_Index, startDate, cycleTimes, direction);
                    // With no packets in this threshold's window the counter is neither
                    // incremented nor checked for expiry, so a quiet minute leaves the record as
                    // it was.
                    if (Utils.isEmpty(packets)) {
                        continue;
                    }
                    //所有符合过滤条件的packet
                    List<SflowPacketOneHour> filteredPackets = Lists.newArrayList();
                    if (!Utils.isEmpty(packets)) {
                        // 多条件过滤
                        filteredPackets = this.filterPackets(packets, filterMap, prtocolAddressMap, dscpMap, messageMap);
                    }
                    if (Utils.isEmpty(filteredPackets)) {
                        continue;
                    }
                    //如果 当前时间超过 最早报警时间加上 周期 重新制定最早报警时间，并将报警 和 符合条件报文数 次数置为0
                    this.resetExpiredRecord(startDate, key, cycleTimes, alarmRecords);
                    //所有报文总大小（字节）
                    double allCounts = 0L;
                    // Sums the window packets before the flow filters, in bytes.
                    // This is the denominator for the Utilization category.
                    for (SflowPacketOneHour packetOneHour : packets) {
                        allCounts += packetOneHour.getOriginalLength();
                    }
                    // flag is "-1" when the threshold is not crossed; otherwise it is the
                    // formatted current value, which applyAlarmLevel later puts into a recovery
                    // message.
                    String flag = this.evaluateThreshold(filteredPackets, sflowThresholdModel, category, allCounts, messageMap);
                    //如果 messageMap 中没有数据
                    if (messageMap.size() == 0 || "-1".equals(flag)) {
                        continue;
                    }
                    // Only a crossing bumps the counter, and the repeat check below runs only
                    // after a crossing.
                    if (!"-1".equals(flag)) {
                        // 超过阈值，alarmCount 加一
                        this.incrementAlarmCount(startDate, key, alarmRecords);
                    }
                    // 获取报警时间在 cycle 内 实际上报报文的数字
                    int actualCount = 0;
                    // incrementAlarmCount has just run for this key, so the record exists and
                    // actualCount includes this crossing.
                    SflowAlarmRecord sflowAlarmModel = alarmRecords.get(key);
                    if (sflowAlarmModel != null) {
                        actualCount = sflowAlarmModel.getAlarmCount();
                    }
                    //如果  在时间窗口内的报警数量，小于 模板要求的报警上送数量
                    if (repeatTimes > actualCount) {
                        continue;
                    }
                    // Set before the Normal check, so a Normal level that qualifies while no alarm
                    // is open still stops Critical, Warning and Info from being evaluated for this
                    // interface in this pass.
                    flagLabel = true;
                    //如果级别为Normal 并且 alarm为 null
                    if ("Normal".equalsIgnoreCase(sflowLevel) && sourceAlarm == null) {
                        continue;
                    }
                    //组装消息到提示框中的 一段话
                    this.buildAlarmMessages(category, alarm_name, sflowThresholdModel, agentIP, if_Index, messageMap);
                    //设置AlarmLevel
                    this.applyAlarmLevel(sourceAlarm, sflowLevel, messageMap, flag, key, deviceId, if_Index,
                            alarm_id, category, alarmMap, addAlarms, updateAlarms, deleteAlarms,
                            addAlarmHistory);
                }
            }
        }
    }


    /**
     * 构建MessageMap
     *
     * @param sFlowCategory
     * @param alarm_name
     * @param sflowThresholdModel
     * @param agentIP
     * @param if_Index
     * @param messageMap
     */
    private void buildAlarmMessages(String sFlowCategory, String alarm_name,
                                    SflowThreshold sflowThresholdModel, String agentIP,
                                    String if_Index, Map<String, String> messageMap) {
        // Produces three texts from the same values. sFlowAlarmMessage carries the agent IP and
        // port; sFlowAlarmEventInfo is prefixed with the rule name but has no agent or port;
        // sFlowAlarmEventValue holds only category, value, symbol, threshold and unit.
        String unit = sflowThresholdModel.getUnits();
        // String.replace throws on a null replacement. symbol and Collect_Value come from
        // evaluateThreshold's crossing branch, which also stores a non-null unit on the threshold,
        // so those three are always set when this runs.
        String symbol = messageMap.get("symbol");
        String repeat_time = sflowThresholdModel.getTimes();
        String threshold_value = sflowThresholdModel.getInputValue();
        String cycle_time = sflowThresholdModel.getMinutes();
        boolean flag = false;
        // Markers are replaced with plain String.replace, so each one is substituted wherever it
        // occurs. The filter fragments must keep this exact spelling, or the removals below will
        // not find them.
        String template = "Traffic $sFlow_Category($Collect_Value) $symbol $Threshold_Value $Unit"
                + " for $Repeat_Time time(s) in $Cycle_Time min(s). Sampling data from"
                + " $AgentIP, port $Port. "
                + "[Flow Filters]Application=$Select_APP, DSCP=$Select_DSCP, [IP Address | Subnet | "
                + "IP Range Network]=([$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]), Protocol=$Select_Protocol.";
        template = template.replace("$sFlow_Category", sFlowCategory)
                .replace("$Collect_Value", messageMap.get("Collect_Value"))
                .replace("$symbol", symbol).replace("$Threshold_Value", threshold_value).replace("$Unit", unit)
                .replace("$Repeat_Time", repeat_time).replace("$Cycle_Time", cycle_time).replace("$AgentIP", agentIP)
                .replace("$Port", if_Index);
        String requiredmessage = "[Alarm Rule]$Rule_Name;"
                + "Traffic $sFlow_Category($Collect_Value) $symbol $Threshold_Value $Unit"
                + " for $Repeat_Time time(s) in $Cycle_Time min(s). "
                + "[Flow Filters]Application=$Select_APP, DSCP=$Select_DSCP, [IP Address | Subnet | "
                + "IP Range Network]=([$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]), Protocol=$Select_Protocol.";
        requiredmessage = requiredmessage.replace("$Rule_Name", alarm_name)
                .replace("$sFlow_Category", sFlowCategory).replace("$Collect_Value", messageMap.get("Collect_Value"))
                .replace("$symbol", symbol).replace("$Threshold_Value", threshold_value).replace("$Unit", unit)
                .replace("$Repeat_Time", repeat_time).replace("$Cycle_Time", cycle_time);
        String requiredmessage2 = "$sFlow_Category($Collect_Value) $symbol $Threshold_Value $Unit";
        requiredmessage2 = requiredmessage2.replace("$sFlow_Category", sFlowCategory)
                .replace("$Collect_Value", messageMap.get("Collect_Value")).replace("$symbol", symbol)
                .replace("$Threshold_Value", threshold_value).replace("$Unit", unit);
        // A present filter fills its placeholder and sets flag; an absent one deletes its
        // "Name=placeholder," fragment. filterPackets adds these keys only when the filter kept
        // packets, except application, which is reported even when no protocol address entry
        // exists for it.
        if (messageMap.containsKey("application")) {
            template = template.replace("$Select_APP", messageMap.get("application"));
            requiredmessage = requiredmessage.replace("$Select_APP",
                    messageMap.get("application"));
            flag = true;
        } else {
            template = template.replace("Application=$Select_APP,", "");
            requiredmessage = requiredmessage.replace("Application=$Select_APP,", "");
        }
        if (messageMap.containsKey("dscp")) {
            template = template.replace("$Select_DSCP", messageMap.get("dscp"));
            requiredmessage = requiredmessage.replace("$Select_DSCP", messageMap.get("dscp"));
            flag = true;
        } else {
            template = template.replace("DSCP=$Select_DSCP,", "");
            requiredmessage = requiredmessage.replace("DSCP=$Select_DSCP,", "");
        }
        if (messageMap.containsKey("protocol")) {
            template = template.replace("$Select_Protocol", messageMap.get("protocol"));
            requiredmessage = requiredmessage.replace("$Select_Protocol",
                    messageMap.get("protocol"));
            flag = true;
        } else {
            template = template.replace("Protocol=$Select_Protocol.", "");
            requiredmessage = requiredmessage.replace("Protocol=$Select_Protocol.", "");
        }
        // Each IP form renames the bracketed label and fills the bracketed value. After one form
        // applies, the placeholders are gone, so a later form would change nothing. extractFilters
        // stores at most one IP form per alert.
        if (messageMap.containsKey("ipAddress")) {
            template = template.replace("[IP Address | Subnet | IP Range Network]", "IP Address")
                    .replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                            messageMap.get("ipAddress"));
            requiredmessage = requiredmessage.replace("[IP Address | Subnet | IP Range Network]",
                    "IP Address").replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                    messageMap.get("ipAddress"));
            flag = true;
        }
        if (messageMap.containsKey("ipNetworkPre")) {
            template = template.replace("[IP Address | Subnet | IP Range Network]", "IP Network")
                    .replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                            messageMap.get("ipNetworkPre") + "/" + messageMap.get("ipNetworkSuffix"));
            requiredmessage = requiredmessage.replace("[IP Address | Subnet | IP Range Network]",
                    "IP Network").replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                    messageMap.get("ipNetworkPre") + "/" + messageMap.get("ipNetworkSuffix"));
            flag = true;
        }
        if (messageMap.containsKey("startIP")) {
            template = template.replace("[IP Address | Subnet | IP Range Network]", "IP Range")
                    .replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                            messageMap.get("startIP") + "-" + messageMap.get("endIP"));
            requiredmessage = requiredmessage.replace("[IP Address | Subnet | IP Range Network]",
                    "IP Range").replace("[$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]",
                    messageMap.get("startIP") + "-" + messageMap.get("endIP"));
            flag = true;
        }
        // With no IP form reported, the whole IP fragment is removed, including its trailing
        // comma.
        if (!messageMap.containsKey("ipAddress") && !messageMap.containsKey("ipNetworkPre")
                && !messageMap.containsKey("startIP")) {
            template = template
                    .replace("[IP Address | Subnet | IP Range Network]=([$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]),", "");
            requiredmessage = requiredmessage
                    .replace("[IP Address | Subnet | IP Range Network]=([$IP | $Subnet_IP/$Subnet_Mask | $starIP-$endIP]),", "");
        }
        // Trims the trailing comma left when Protocol was absent but another filter matched. With
        // only Application=HTTP, the text ends "[Flow Filters]Application=HTTP," and becomes
        // "[Flow Filters]Application=HTTP."; any text containing a colon is left unchanged.
        // lastIndexOf on the untrimmed string fits the trimmed one because both texts start
        // without whitespace.
        if (flag && !template.contains(":") && template.trim().endsWith(",")) {
            template = template.trim().substring(0, template.lastIndexOf(",")) + ".";
            requiredmessage = requiredmessage.trim().substring(0, requiredmessage.lastIndexOf(","))
                    + ".";
        }
        // With no filter reported, the "[Flow Filters]" label is dropped; the branches above have
        // already removed every filter fragment.
        if (flag == false) {
            template = template.replace("[Flow Filters]", "").trim();
            requiredmessage = requiredmessage.replace("[Flow Filters]", "").trim();
        }
        messageMap.put("sFlowAlarmMessage", template);
        messageMap.put("sFlowAlarmEventInfo", requiredmessage);
        messageMap.put("sFlowAlarmEventValue", requiredmessage2);
    }

    /**
     * 设置AlarmLevel
     *
     * @param sourceAlarm     该模板、设备、接口已有的告警
     * @param sflowLevel      阈值告警级别
     * @param messageMap      报文消息中需要的特征参数 map
     * @param currentCollect  匹配到的符合阈值的取值
     * @param key             告警id、设备、接口与告警级别的 组合key（alarmRecords的key）
     * @param deviceId        设备Id
     * @param if_Index        接口
     * @param sflowAlertId    sFlow模板Id
     * @param category        sFlow模板类别
     * @param alarmMap        模板id#设备id#接口 与 告警的 map
     * @param addAlarms       新增的告警数组
     * @param updateAlarms    需要更新的告警数组
     * @param deleteAlarms    需要删除的告警
     * @param addAlarmHistory 新增的告警历史
     */
    private void applyAlarmLevel(Alarm sourceAlarm, String sflowLevel,
                                 Map<String, String> messageMap, String currentCollect, String key, String deviceId,
                                 String if_Index, String sflowAlertId, String category, Map<String, Alarm> alarmMap,
                                 List<Alarm> addAlarms, List<Alarm> updateAlarms, List<String> deleteAlarms,
                                 List<AlarmHistory> addAlarmHistory) {
        // These three texts are written by buildAlarmMessages, which processAlertSources calls
        // just before this method.
        String sFlowAlarmMessage = messageMap.get("sFlowAlarmMessage");
        String sFlowAlarmEventValue = messageMap.get("sFlowAlarmEventValue");
        String sFlowAlarmEventInfo = messageMap.get("sFlowAlarmEventInfo");
        String currentAlarmId = sflowAlertId + "#" + deviceId + "#" + if_Index;
        // 检测级别为 Normal，则为恢复 alarm
        if ("Normal".equalsIgnoreCase(sflowLevel) && sourceAlarm != null) {
            this.recoverAlarm(sourceAlarm, sFlowAlarmMessage, currentCollect, deleteAlarms, addAlarmHistory,
                    key, alarmRecords);
        }
        // 检测级别不是 Normal，则是 告警
        if (!"Normal".equalsIgnoreCase(sflowLevel)) {
            // Info gives 1, Warning 2, Critical 3. A non-Normal level that differs from the open
            // alarm's level but does not outrank it matches none of the three branches below, so a
            // downgrade changes nothing and its counter is not reset.
            Integer current_level_order = this.toLevelOrder(sflowLevel);
            //已有相关告警且级别不同，当前级别大于已存在的告警级别，报警升级，不发告警历史
            if (sourceAlarm != null && !sourceAlarm.getLevel().equalsIgnoreCase(sflowLevel)
                    && current_level_order > sourceAlarm.getLevelOrder()) {
                this.updateAlarmEvent(sFlowAlarmEventInfo, sFlowAlarmMessage, sFlowAlarmEventValue, sflowLevel, sourceAlarm,
                        false, updateAlarms);
                // The record exists because incrementAlarmCount ran for this key in the same
                // iteration. Setting the count to 0 makes the level collect its full repeat count
                // again before it acts; the record's start date is kept.
                SflowAlarmRecord sflowAlarm = alarmRecords.get(key);
                sflowAlarm.setAlarmCount(0);
                alarmRecords.put(key, sflowAlarm);
            }
            //已有相关告警且级别一样，更新告警事件
            if (sourceAlarm != null && sourceAlarm.getLevel().equalsIgnoreCase(sflowLevel)) {
                this.updateAlarmEvent(sFlowAlarmEventInfo, sFlowAlarmMessage, sFlowAlarmEventValue, sflowLevel, sourceAlarm,
                        true, updateAlarms);
                SflowAlarmRecord sflowAlarm = alarmRecords.get(key);
                sflowAlarm.setAlarmCount(0);
                alarmRecords.put(key, sflowAlarm);
            }
            //如果 无告警，则新建告警
            if (sourceAlarm == null) {
                // createAlarm also appends the alarm to addAlarms. Registering it in alarmMap lets
                // later lookups with the same key in this pass find it instead of creating a
                // second alarm.
                Alarm mdel = this.createAlarm(sFlowAlarmEventInfo, "sFlow", sFlowAlarmMessage, sFlowAlarmEventValue,
                        sflowLevel, deviceId, if_Index, sflowAlertId, addAlarms);
                alarmMap.put(currentAlarmId, mdel);
                SflowAlarmRecord sflowAlarm = alarmRecords.get(key);
                sflowAlarm.setAlarmCount(0);
                alarmRecords.put(key, sflowAlarm);
            }
        }
    }

    /**
     * Queues the alarm id for deletion and archives a history copy whose archive message is the
     * alarm text followed by the current value. It then zeroes the counter of this Normal key, so
     * the next recovery must again collect its full repeat count. The record exists because
     * incrementAlarmCount ran earlier in the same iteration.
     */
    private void recoverAlarm(Alarm sourceAlarm, String alarmMessage, String currentCollect,
                              List<String> deleteAlarms, List<AlarmHistory> addAlarmHistory, String key,
                              Map<String, SflowAlarmRecord> alarmRecords) {
        //恢復的告警ID 放到 需要删除的 告警list中
        deleteAlarms.add(sourceAlarm.getId());
        String message = alarmMessage + "The current value is" + currentCollect + ".";
        //将当前告警包装成历史告警放到 需要新增的历史告警list中
        this.archiveAlarm(sourceAlarm, message, addAlarmHistory);
        SflowAlarmRecord sflowAlarm = alarmRecords.get(key);
        sflowAlarm.setAlarmCount(0);
        alarmRecords.put(key, sflowAlarm);
    }

    /**
     * 从数据库中加载有用的数据
     *
     * @param sflowAlarms
     * @param dscpMap
     * @param devicesMap
     * @param oneHourPackets
     * @param alarmMap
     */
    private void loadAlertContext(List<SflowAlert> sflowAlarms,
                                  Map<String, String> dscpMap, Map<String, String> devicesMap, List<SflowPacketOneHour> oneHourPackets,
                                  Map<String, Alarm> alarmMap, Map<String, ProtocolAddress> prtocolAddressMap, Date startDate) {
        // Maps each DSCP name to its binary code point; filterPackets compares the packets' DSCP
        // field against that binary text. When names repeat, the last one read wins.
        List<DiffServiceCodepoint> diffServiceCodepoints = diffServiceCodepointDBService.queryAll();
        if (!Utils.isEmpty(diffServiceCodepoints)) {
            for (DiffServiceCodepoint diffServiceCodepoint : diffServiceCodepoints) {
                dscpMap.put(diffServiceCodepoint.getDscpName(), diffServiceCodepoint.getCodePointBinary());
            }
        }
        //应用与 地址的map
        List<ProtocolAddress> protocolAddresses = protocolAddressDBService.queryProtocolAddresses(null);
        if (!Utils.isEmpty(protocolAddresses)) {
            for (ProtocolAddress prtocolAddress : protocolAddresses) {
                // Keyed by application name, so only the last entry per application remains, both
                // for the lookup and for the value list that filterPackets searches.
                prtocolAddressMap.put(prtocolAddress.getApplication(), prtocolAddress);
            }
        }
        Date endDate = null;
        //所有设备id 的 set
        Set<String> deviceIds = new HashSet<>();
        //所有真实if_Index的set
        Set<String> if_Indexs = new HashSet<>();
        //查询出来的告警的sFlowAlert_Id
        List<String> sFlowAlarmIds = new ArrayList<>();
        Map<String, Date> timeMap = Maps.newHashMap();
        for (SflowAlert sflowAlarm : sflowAlarms) {
            List<String> sourceInterfaces = sflowAlarm.getSourceInterfaces();
            if (Utils.isEmpty(sourceInterfaces)) {
                continue;
            }
            for (String sourceIf : sourceInterfaces) {
                String deviceId = sourceIf.substring(0, sourceIf.indexOf("_"));
                String if_Index = sourceIf.substring(sourceIf.indexOf("_") + 1);
                // Entries with an empty device or index part are left out of the query sets,
                // though processAlertSources still visits them.
                if (Utils.isEmpty(deviceId) || Utils.isEmpty(if_Index)) {
                    continue;
                }
                if_Indexs.add(if_Index);
                deviceIds.add(deviceId);
            }
            sFlowAlarmIds.add(sflowAlarm.getSflowAlertId());
            //计算报文所在时间段
            this.computeTimeWindow(sflowAlarm.getSflowThresholds(), timeMap, startDate);
        }
        // Reassigning the parameter affects only this method; the caller keeps its own run time
        // for the per-threshold windows.
        startDate = timeMap.get("startDate");
        endDate = timeMap.get("endDate");
        List<SflowPacketOneHour> oneHourPacketList = sflowPacketOneHourDBService.queryPacketByDeviceIdAndIndexsAndTime(new ArrayList<>(deviceIds), new ArrayList<>(if_Indexs), startDate, endDate);
        if (!Utils.isEmpty(oneHourPacketList)) {
            oneHourPackets.addAll(oneHourPacketList);
        }
        List<Alarm> alarms = alarmDBService.queryAlarmByDeviceIdsAndIndexsAndTemplateIds(null, new ArrayList<>(deviceIds), new ArrayList<>(if_Indexs), sFlowAlarmIds, new String[0]);
        if (!Utils.isEmpty(oneHourPacketList)) {
            for (Alarm alarm : alarms) {
                if (alarm.getIfIndex() != null && alarm.getDeviceId() != null) {
                    // Same key as currentKey in processAlertSources. Alarms lacking a device or
                    // interface could never match that key, so they are not stored.
                    String compoundKey = alarm.getTemplateId() + "#" + alarm.getDeviceId() + "#" + alarm.getIfIndex();
                    alarmMap.put(compoundKey, alarm);
                }
            }
        }
        //查询到设备id 和设备IP查询出来 组成map
        List<Device> devices = deviceDBService.queryIn(new ArrayList<>(deviceIds), new String[]{"ipAddr"});
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                devicesMap.put(device.getId(), device.getIpAddr());
            }
        }
    }

    /**
     * 恢复的告警转成历史告警，放到list
     *
     * @param alarm           告警
     * @param archiveMessage  恢复信息
     * @param addAlarmHistory 新增告警list
     */
    private void archiveAlarm(Alarm alarm, String archiveMessage, List<AlarmHistory> addAlarmHistory) {
        // One timestamp serves as archive and update time. The duration is that time minus the
        // alarm's creation time in milliseconds: created 10:00:00 and archived 10:05:00 gives
        // 300000. The alarm's createTime must be non-null.
        Date date = new Date();
        String message = alarm.getMessage();
        AlarmHistory alarmHistory = new AlarmHistory();
        alarmHistory.setId(UUID.randomUUID().toString());
        alarmHistory.setCategoryId(alarm.getCategoryId());
        alarmHistory.setDeviceId(alarm.getDeviceId());
        alarmHistory.setIfIndex(alarm.getIfIndex());
        alarmHistory.setTemplateId(alarm.getTemplateId());
        alarmHistory.setMessage(message);
        alarmHistory.setArchiveMessage(archiveMessage);
        alarmHistory.setArchiveTime(date);
        alarmHistory.setLevel(alarm.getLevel());
        alarmHistory.setUpdateTime(date);
        alarmHistory.setDuration(date.getTime() - alarm.getCreateTime().getTime());
        alarmHistory.setLevelOrder(alarm.getLevelOrder());
        alarmHistory.setEvents(alarm.getEvents());
        // Handler "0" and confirm way -1 are the constant values given to every entry archived by
        // this recovery path.
        alarmHistory.setHandlerId("0");
        alarmHistory.setConfirmWay(-1);
        alarmHistory.setCreateTime(alarm.getCreateTime());
        alarmHistory.setSourceAlarmId(alarm.getId());

        addAlarmHistory.add(alarmHistory);
    }

    /**
     * @param eventInfo
     * @param message
     * @param value
     * @param level
     * @param sourceAlarm
     * @param issameSslevel
     * @param updateAlarms
     */
    private void updateAlarmEvent(String eventInfo, String message, String value, String level,
                                  Alarm sourceAlarm, boolean issameSslevel, List<Alarm> updateAlarms) {
        // Changes sourceAlarm in place and appends it to updateAlarms; the message and update time
        // change in both branches.
        List<Event> events;
        List<EventInfo> infos;
        sourceAlarm.setUpdateTime(new Date());
        sourceAlarm.setMessage(message);
        // Same level: only the first event is kept, so the alarm must already have at least one
        // event. Its message, level and timestamp are refreshed, a new info entry is added and
        // repetitions grows by one.
        if (issameSslevel) {
            Event sourceEvent = sourceAlarm.getEvents().get(0);
            int repetitions = sourceEvent.getRepetitions() + 1;
            events = Lists.newArrayList();
            sourceEvent.setMessage(eventInfo);
            sourceEvent.setLevel(level);
            Date curr_date = new Date();
            sourceEvent.setUpdateTimestamp(curr_date.getTime());
            infos = sourceEvent.getInfos();
            if (Utils.isEmpty(infos)) {
                infos = new ArrayList<>();
            }
            // Values that contain "packets" are rewritten to "Packets", matching the text
            // evaluateThreshold writes for the Packets category.
            for (EventInfo eventInfo1 : infos) {
                String vlaue_info = eventInfo1.getValue();
                if (vlaue_info.contains("packets")) {
                    eventInfo1.setValue(vlaue_info.replace("packets", "Packets"));
                }
            }
            EventInfo model = new EventInfo();
            model.setCreateTimetamp(curr_date.getTime());
            model.setValue(value);
            infos.add(model);
            int i = 0;
            List<EventInfo> infoss2 = Lists.newArrayList();
            int size = infos.size();
            // Keeps the newest 100 entries. With 103 entries, the first 3 are skipped and the
            // remaining 100 are kept in insertion order, newest last.
            if (size > 100) {
                for (EventInfo eventInfo1 : infos) {
                    if (i < size - 100) {
                        i++;
                        continue;
                    }
                    infoss2.add(eventInfo1);
                }
                sourceEvent.setInfos(infoss2);
            } else {
                sourceEvent.setInfos(infos);
            }
            sourceEvent.setRepetitions(repetitions);
            events.add(sourceEvent);
            sourceAlarm.setEvents(events);
        } else {
            // Level change: the level is replaced and the old events are discarded for one new
            // event whose repetitions start at 0.
            sourceAlarm.setLevel(level);
            List<Event> eventss2 = Lists.newArrayList();
            Event model = this.createEvent(eventInfo, value, level);
            eventss2.add(model);
            sourceAlarm.setEvents(eventss2);
        }
        updateAlarms.add(sourceAlarm);
    }

    /**
     * Counts one crossing for a key. An existing record gains 1; a new record starts at 1 with its
     * start date set to this pass's time, which resetExpiredRecord later measures the cycle from.
     */
    private void incrementAlarmCount(Date startDate, String key, Map<String, SflowAlarmRecord> alarmRecords) {
        if (alarmRecords.containsKey(key)) {
            SflowAlarmRecord sflowAlarmModel = alarmRecords.get(key);
            sflowAlarmModel.setAlarmCount(sflowAlarmModel.getAlarmCount() + 1);
            alarmRecords.put(key, sflowAlarmModel);
        } else {
            SflowAlarmRecord sflowAlarmModel = new SflowAlarmRecord();
            sflowAlarmModel.setAlarmCount(1);
            sflowAlarmModel.setAlarmDate(startDate);
            alarmRecords.put(key, sflowAlarmModel);
        }
    }

    //如果 当前时间超过 最早报警时间加上 周期 重新制定最早报警时间，并将报警 和 符合条件报文数 次数置为0
    private void resetExpiredRecord(Date starDate, String key, int cycleTimes,
                                    Map<String, SflowAlarmRecord> alarmRecords) {
        // A key without a record is left alone, since incrementAlarmCount creates it. Example: a
        // start date of 10:00:00 and cycleTimes 6 give a limit of 10:06:00. A pass at 10:06:30
        // restarts the record from 10:06:30 with count 0; a pass at exactly 10:06:00 does not,
        // because the test is strict.
        if (alarmRecords.containsKey(key)) {
            SflowAlarmRecord sflowAlarmModel = alarmRecords.get(key);
            //最早一次的告警时间
            Date alarmDate = sflowAlarmModel.getAlarmDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(alarmDate);
            //将最早的一次告警时间加上阈值的周期
            calendar.add(Calendar.MINUTE, cycleTimes);
            Date date = calendar.getTime();
            //如果 当前时间超过 最早报警时间加上 周期 重新制定最早报警时间，并将报警 和 符合条件报文数 次数置为0
            if (starDate.getTime() > date.getTime()) {
                sflowAlarmModel.setAlarmDate(starDate);
                sflowAlarmModel.setAlarmCount(0);
                alarmRecords.put(key, sflowAlarmModel);
            }
        }
    }

    /**
     * 找到所需要的 告警模板阈值
     *
     * @param sflowThresholdModels
     * @param levels
     * @return
     */
    private List<SflowThreshold> selectThresholdsByLevel(List<SflowThreshold> sflowThresholdModels, List<String> levels) {
        // Returns at most one threshold per level, in the fixed order Normal, Critical, Warning,
        // Info. Levels are matched ignoring case when stored but fetched by exact spelling, so
        // only these four spellings come out. A later threshold of the same level replaces an
        // earlier one. levels receives every level name seen, in input order.
        List<SflowThreshold> sflowThresholds = Lists.newArrayList();
        Map<String, SflowThreshold> map = Maps.newHashMap();
        // key 是阈值级别
        for (SflowThreshold model : sflowThresholdModels) {
            String sflowLevel = model.getLevel();
            levels.add(sflowLevel);
            if ("Normal".equalsIgnoreCase(sflowLevel)) {
                map.put(sflowLevel, model);
            }
            if ("Critical".equalsIgnoreCase(sflowLevel)) {
                map.put(sflowLevel, model);
            }
            if ("Warning".equalsIgnoreCase(sflowLevel)) {
                map.put(sflowLevel, model);
            }
            if ("Info".equalsIgnoreCase(sflowLevel)) {
                map.put(sflowLevel, model);
            }
        }
        //按照阈值级别的顺序取出来
        if (map.containsKey("Normal")) {
            sflowThresholds.add(map.get("Normal"));
        }
        if (map.containsKey("Critical")) {
            sflowThresholds.add(map.get("Critical"));
        }
        if (map.containsKey("Warning")) {
            sflowThresholds.add(map.get("Warning"));
        }
        if (map.containsKey("Info")) {
            sflowThresholds.add(map.get("Info"));
        }
        return sflowThresholds;
    }

    /**
     * 获取开始时间 结束时间
     */
    private void computeTimeWindow(List<SflowThreshold> sflowThresholds, Map<String, Date> timeMap, Date currentDate) {
        // Per threshold, computes the same one-minute window that filterPacketsByWindow uses.
        // timeMap keeps the earliest start, and its end is replaced only when the stored end is at
        // or before this threshold's start. Example: a run at 10:30:45 with 5- and 10-minute
        // thresholds first gives 10:24 to 10:25; the second moves the start to 10:19 and keeps the
        // end 10:25, so 10:19 to 10:25 is loaded.
        Date endDate = null;
        Date startDate = null;
        for (SflowThreshold sflowThresholdModel : sflowThresholds) {
            String cycle_time = sflowThresholdModel.getMinutes();
            int cycle_times = Integer.valueOf(cycle_time) + 1;
            // 秒 毫秒置零
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, -cycle_times);
            startDate = calendar.getTime();
            if (timeMap.containsKey("startDate") && timeMap.get("startDate").getTime() >= startDate.getTime()) {
                timeMap.put("startDate", startDate);
            }
            if (!timeMap.containsKey("startDate")) {
                timeMap.put("startDate", startDate);
            }
            calendar.add(Calendar.MINUTE, 1);
            endDate = calendar.getTime();
            if (timeMap.containsKey("endDate") && timeMap.get("endDate").getTime() <= startDate.getTime()) {
                timeMap.put("endDate", endDate);
            }
            if (!timeMap.containsKey("endDate")) {
                timeMap.put("endDate", endDate);
            }
        }
    }

    /**
     * 按时间窗口过滤报文
     *
     * @param oneHourPackets 待过滤报文
     * @param deviceId       设备id
     * @param if_Index       接口id
     * @param starDate       当前时间
     * @param cycleTimes     报警阈值周期
     * @param direction      报警方向
     * @return
     */
    private List<SflowPacketOneHour> filterPacketsByWindow(List<SflowPacketOneHour> oneHourPackets, String deviceId,
                                                           String if_Index, Date starDate, int cycleTimes, String direction) {
        // cycle_time上面 已经多加了一分
        Date endDate;
        // The window is one minute ending (cycleTimes - 1) minutes before the run time, inclusive
        // at both ends, with seconds and milliseconds set to zero. Example: run at 10:30:45 with
        // cycleTimes 6 gives 10:24:00 to 10:25:00.
        Date startDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(starDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, -cycleTimes);
        startDate = calendar.getTime();
        calendar.add(Calendar.MINUTE, 1);
        endDate = calendar.getTime();
        List<SflowPacketOneHour> filteredPackets = Lists.newArrayList();
        //报文时间在时间窗口内，且设备和接口相同；方向为in时输入接口须匹配，方向为out时输出接口须匹配
        for (SflowPacketOneHour sflowPacket : oneHourPackets) {
            // 报文录入时间
            Date packet_create_time = sflowPacket.getCreateTime();
            String packet_device_id = sflowPacket.getDeviceId();
            String packet_source_if_Index = sflowPacket.getIfIndex();
            String inputIndex = sflowPacket.getInputIndex();
            String outputIndex = sflowPacket.getOutputIndex();
            // Device and interface are compared ignoring case. Direction "in" also needs the
            // packet's input index to equal the interface, "out" needs its output index to, and
            // any other direction needs neither. Example: direction "in", interface "12", a packet
            // with input "12" and output "7" passes.
            if (deviceId.equalsIgnoreCase(packet_device_id) && if_Index.equalsIgnoreCase(packet_source_if_Index) && (
                    (!"in".equals(direction) || inputIndex.equals(if_Index)) && (!"out".equals(direction) || outputIndex.equals(if_Index)))
            ) {
                // Both bounds are inclusive, so a packet stamped exactly on a minute boundary lies
                // in two adjacent one-minute windows.
                if (startDate.getTime() <= packet_create_time.getTime() && endDate.getTime() >= packet_create_time.getTime()) {
                    filteredPackets.add(sflowPacket);
                }
            }
        }
        return filteredPackets;
    }

    /**
     * Builds a new alarm with one event, a random id, a level order from toLevelOrder and zero
     * upgrade and relieving counters, and appends it to addAlarms. The interface index is stored
     * as an Integer, so a non-numeric index throws NumberFormatException. applyAlarmLevel passes
     * the constant "sFlow" as the category, not the template category.
     */
    private Alarm createAlarm(String sflowEventMessage, String category, String sFlowMessage,
                              String sFlowaArmEventValue, String level, String deviceId, String if_Index, String templateId, List<Alarm> addAlarms) {
        Alarm sourceAlarm;
        sourceAlarm = new Alarm();
        sourceAlarm.setId(UUID.randomUUID().toString());
        sourceAlarm.setMessage(sFlowMessage);
        sourceAlarm.setLevel(level);
        sourceAlarm.setLevelOrder(this.toLevelOrder(level));
        sourceAlarm.setCreateTime(new Date());
        sourceAlarm.setUpdateTime(new Date());
        sourceAlarm.setTemplateId(templateId);
        sourceAlarm.setCategoryId(category);
        List<Event> events = Lists.newArrayList();
        Event sourceEvent = this.createEvent(sflowEventMessage, sFlowaArmEventValue, level);
        events.add(sourceEvent);
        sourceAlarm.setEvents(events);
        sourceAlarm.setDeviceId(deviceId);
        sourceAlarm.setIfIndex(Integer.valueOf(if_Index));
        sourceAlarm.setUpgradeCnt(0);
        sourceAlarm.setRelievingCnt(0);
        addAlarms.add(sourceAlarm);
        return sourceAlarm;
    }

    /**
     * Maps Info to 1, Warning to 2 and Critical to 3, ignoring case; any other text, Normal
     * included, gives 0.
     */
    private Integer toLevelOrder(String sflowLevel2) {
        Integer order = 0;
        if ("Info".equalsIgnoreCase(sflowLevel2)) {
            order = 1;
        }
        if ("Warning".equalsIgnoreCase(sflowLevel2)) {
            order = 2;
        }
        if ("Critical".equalsIgnoreCase(sflowLevel2)) {
            order = 3;
        }
        return order;
    }

    /**
     * Builds an event with repetitions 0 and one info entry holding the value, stamped with the
     * same time as the event's update timestamp. The empty check covers a new Event whose info
     * list is not yet set.
     */
    private Event createEvent(String eventInfo, String value, String level) {
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setMessage(eventInfo);
        event.setRepetitions(0);
        event.setLevel(level);
        Date date = new Date();
        event.setUpdateTimestamp(date.getTime());
        List<EventInfo> infos = event.getInfos();
        if (Utils.isEmpty(infos)) {
            infos = new ArrayList<>();
        }
        EventInfo model = new EventInfo();
        model.setCreateTimetamp(date.getTime());
        model.setValue(value);
        infos.add(model);
        event.setInfos(infos);
        return event;
    }

    /**
     * Turns the alert's enabled flow filters into the map that filterPackets reads; a null flag
     * counts as off. Network and range values are joined with an underscore, as address_mask or
     * start_end. The protocol becomes the name alone or name:port when a port is set. ipType
     * selects at most one IP key.
     */
    private Map<String, String> extractFilters(SflowAlert sflowAlarm2) {
        Map<String, String> map2 = Maps.newHashMap();
        if (sflowAlarm2.getIfApplication() != null && sflowAlarm2.getIfApplication()) {
            map2.put("application", sflowAlarm2.getApplicationName());
        }
        if (sflowAlarm2.getIfIpAddress() != null && sflowAlarm2.getIfIpAddress()) {
            String ip_Type = sflowAlarm2.getIpType();
            String ip_Address = sflowAlarm2.getIpAddress();
            if ("ipAddress".equalsIgnoreCase(ip_Type)) {
                map2.put("ipAddress", ip_Address);
            }
            if ("ipNetwork".equalsIgnoreCase(ip_Type)) {
                map2.put("ipNetwork", ip_Address + "_" + sflowAlarm2.getNetMask());
            }
            if ("ipRange".equalsIgnoreCase(ip_Type)) {
                String start_ip = sflowAlarm2.getStartIp();
                String end_ip = sflowAlarm2.getEndIp();
                map2.put("ipRange", start_ip + "_" + end_ip);
            }
        }
        if (sflowAlarm2.getIfDSCP() != null && sflowAlarm2.getIfDSCP()) {
            map2.put("dscp", sflowAlarm2.getDscpName());
        }
        if (sflowAlarm2.getIfProtocolPort() != null && sflowAlarm2.getIfProtocolPort()) {
            if (sflowAlarm2.getPort() == null) {
                map2.put("protocol", sflowAlarm2.getProtocolName());
            } else {
                map2.put("protocol", sflowAlarm2.getProtocolName() + ":" + sflowAlarm2.getPort());
            }
        }
        return map2;
    }

    /**
     * @param oneHourPackets
     * @param filterMap
     * @param protocolAddressMap
     * @param dscpMap
     * @param messageMap
     * @return
     */
    @SneakyThrows
    private List<SflowPacketOneHour> filterPackets(List<SflowPacketOneHour> oneHourPackets,
                                                   Map<String, String> filterMap, Map<String, ProtocolAddress> protocolAddressMap, Map<String, String> dscpMap,
                                                   Map<String, String> messageMap) {
        // The filters narrow one list in a fixed order: IP address, network, range, DSCP,
        // application, protocol. Each filter that keeps packets records its value in messageMap
        // for buildAlarmMessages. An empty result returns at once, so later filters add no message
        // keys. With no filters, the input list comes back unchanged.
        List<SflowPacketOneHour> filteredPackets = oneHourPackets;
        //如果过滤条件长度为 0 并且 汇报报文长度为0 .则返回
        if (filterMap.size() == 0 && Utils.isEmpty(oneHourPackets)) {
            return oneHourPackets;
        }
        //过滤条件中有匹配的源地址或目的地址
        if (filterMap.containsKey("ipAddress")) {
            String ip_Address = filterMap.get("ipAddress");
            // Keeps packets whose source or destination equals the address, ignoring case.
            filteredPackets = filteredPackets.stream()
                    .filter(p -> p.getSourceIp() != null && p.getSourceIp().equalsIgnoreCase(ip_Address) || p.getDestinationIp() != null && p.getDestinationIp().equalsIgnoreCase(ip_Address)).collect(Collectors.toList());
            if (Utils.isEmpty(filteredPackets)) {
                return filteredPackets;
            }
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("ipAddress", ip_Address);
            }
        }
        if (filterMap.containsKey("ipNetwork")) {
            String ip_Network = filterMap.get("ipNetwork");
            String netByte_Address = ip_Network.substring(0, ip_Network.indexOf("_"));
            String netByte_Mask = ip_Network.substring(ip_Network.indexOf("_") + 1);
            String cidr = netByte_Address + "/" + IpUtils.changeMask2Int(netByte_Mask);
            String minIpStr = IpUtils.getMinIpByCidr(cidr);
            String maxIpStr = IpUtils.getMaxIpByCidr(cidr);
            long startIp = 0L;
            long endIp = 0L;
            startIp = IpUtils.getIP(InetAddress.getByName(minIpStr));
            endIp = IpUtils.getIP(InetAddress.getByName(maxIpStr));
            List<String> list2 = Lists.newArrayList();
            for (long i = startIp; i <= endIp; i++) {
                try {
                    list2.add(IpUtils.toIP(i).getHostAddress());
                } catch (UnknownHostException e) {
                    logger.error("long 类型 转换 ip 异常 ---{}", Utils.getErrorMsg(e));
                }
            }
            filteredPackets = filteredPackets.stream()
                    .filter(p -> p.getSourceIp() != null && list2.contains(p.getSourceIp()) || p.getDestinationIp() != null && list2.contains(p.getDestinationIp())).collect(Collectors.toList());
            if (Utils.isEmpty(filteredPackets)) {
                return filteredPackets;
            }
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("ipNetworkPre", netByte_Address);
                messageMap.put("ipNetworkSuffix", netByte_Mask);
            }
        }
        if (filterMap.containsKey("ipRange")) {
            String ip_Range = filterMap.get("ipRange");
            String start_ip = ip_Range.substring(0, ip_Range.indexOf("_"));
            String end_ip = ip_Range.substring(ip_Range.indexOf("_") + 1);
            long startIp = 0L;
            long endIp = 0L;
            // A failed conversion is logged, and the bound that failed keeps its initial 0 for the
            // enumeration below.
            try {
                startIp = IpUtils.getIP(InetAddress.getByName(start_ip));
                endIp = IpUtils.getIP(InetAddress.getByName(end_ip));
            } catch (UnknownHostException e) {
                logger.error("ip 转换 long 类型异常 ---{}", Utils.getErrorMsg(e));
            }
            List<String> list = Lists.newArrayList();
            // Inclusive enumeration; when the start is greater than the end, the list stays empty
            // and every packet is dropped.
            for (long i = startIp; i <= endIp; i++) {
                try {
                    //将startIp 转换成 ip地址字符串
                    list.add(IpUtils.toIP(i).getHostAddress());
                } catch (UnknownHostException e) {
                    logger.error("long 类型 转换 ip 异常 ---{}", Utils.getErrorMsg(e));
                }
            }
            filteredPackets = filteredPackets.stream()
                    .filter(p -> p.getSourceIp() != null && list.contains(p.getSourceIp()) || p.getDestinationIp() != null && list.contains(p.getDestinationIp())).collect(Collectors.toList());
            if (Utils.isEmpty(filteredPackets)) {
                return filteredPackets;
            }
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("startIP", start_ip);
                messageMap.put("endIP", end_ip);
            }
        }
        if (filterMap.containsKey("dscp")) {
            String dscp_Name = filterMap.get("dscp");
            // Packets carry the binary code point in their DSCP field, so the chosen name is
            // translated through dscpMap first. A name absent from dscpMap matches no packet, and
            // the method returns an empty list.
            String code_Point_Binary = dscpMap.get(dscp_Name);
            filteredPackets = filteredPackets.stream()
                    .filter(p -> p.getDscpName() != null && p.getDscpName().equalsIgnoreCase(code_Point_Binary)).collect(Collectors.toList());
            if (Utils.isEmpty(filteredPackets)) {
                return filteredPackets;
            }
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("dscp", dscp_Name);
            }
        }
        if (filterMap.containsKey("application")) {
            String application = filterMap.get("application");
            List<ProtocolAddress> protocolAddresses = Lists.newArrayList();
            if (!Utils.isEmpty(protocolAddressMap)) {
                //应用或者协议地址的值
                protocolAddresses.addAll(protocolAddressMap.values());
            }
            // Each packet end takes the best-matching loaded protocol address entry and passes when
            // that entry is the chosen application. If the application is not in the map, packets
            // pass unchanged and its name is still reported.
            ProtocolAddress protocolAddress = protocolAddressMap.get(application);
            if (protocolAddress != null) {
                List<SflowPacketOneHour> list = new ArrayList<>();
                //遍历该时间段内所有的报文
                for (SflowPacketOneHour filteredPacket : filteredPackets) {
                    String protocol = filteredPacket.getProtocol();
                    String end_port_num = filteredPacket.getDestinationPort();
                    String start_port_num = filteredPacket.getSourcePort();
                    String end_ip = filteredPacket.getDestinationIp();
                    //如果报文的源地址或目的地址包含在应用中，将报文放到新的List中
                    ProtocolAddress model1 = ObjectTransferUtils.findProtocolAddress(start_port_num, filteredPacket.getSourceIp(), protocol, protocolAddresses);
                    if (model1 != null && application.equals(model1.getApplication())) {
                        list.add(filteredPacket);
                        continue;
                    }
                    ProtocolAddress model2 = ObjectTransferUtils.findProtocolAddress(end_port_num, end_ip, protocol, protocolAddresses);
                    if (model2 != null && application.equals(model2.getApplication())) {
                        list.add(filteredPacket);
                    }
                }
                //所有符合过滤条件的报文
                filteredPackets = list;
            }
            // Unlike the other filters, an empty result here does not return at once. It flows on
            // to the protocol filter or back to the caller, which then skips the threshold.
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("application", application);
            }
        }
        if (filterMap.containsKey("protocol")) {
            String protocol_value = filterMap.get("protocol");
            // "TCP:80" keeps packets whose protocol is TCP, ignoring case, and whose source or
            // destination port is 80. Without a colon, only the protocol name is compared.
            if (protocol_value.contains(":")) {
                String protocol_name = protocol_value.substring(0, protocol_value.indexOf(":"));
                String portNum = protocol_value.substring(protocol_value.indexOf(":") + 1);
                filteredPackets = filteredPackets.stream().filter(p -> p.getProtocol() != null && p.getProtocol().equalsIgnoreCase(protocol_name)).collect(Collectors.toList()).stream()
                        .filter(p -> p.getSourcePort() != null && p.getSourcePort().equalsIgnoreCase(portNum) || p.getDestinationPort() != null && p.getDestinationPort().equalsIgnoreCase(portNum)).collect(Collectors.toList());
            } else {
                filteredPackets = filteredPackets.stream()
                        .filter(p -> p.getProtocol() != null && p.getProtocol().equalsIgnoreCase(protocol_value)).collect(Collectors.toList());
            }
            if (Utils.isEmpty(filteredPackets)) {
                return filteredPackets;
            }
            if (!Utils.isEmpty(filteredPackets)) {
                messageMap.put("protocol", protocol_value);
            }
        }
        return filteredPackets;
    }

    /**
     * 告警阈值的判定
     */
    private String evaluateThreshold(List<SflowPacketOneHour> oneHourPackets, SflowThreshold sflowThresholdModel,
                                     String category, double allCounts, Map<String, String> messageMap) {
        // The category decides how the filtered packets become one value. Comparisons are strict,
        // so a value equal to the threshold never crosses, and neither does a symbol other than
        // greater or less. An unknown category leaves the value empty and returns "-1".
        boolean flagLabel = false;
        // greater / less
        String symbol = sflowThresholdModel.getSymbol();
        String threshold_value = sflowThresholdModel.getInputValue();
        // null, KB, MB, GB, Mbps, Kbps等
        String unit = sflowThresholdModel.getUnits();
        //如果流速阈值的单位为null，那么将单位设置为空串
        if (unit == null) {
            // Keeping the unit non-null matters because it is written back to the threshold on a
            // crossing and later passed to String.replace in buildAlarmMessages.
            unit = "";
        }
        // 字节为单位
        double oneHourCounts = oneHourPackets.stream().mapToDouble(SflowPacketOneHour::getOriginalLength).sum();
        //总报文数量（原始大小）
        double countPackets = oneHourCounts;
        //总包数
        Long allPackets = oneHourPackets.stream().filter(e -> e.getPackets() != null).mapToLong(SflowPacketOneHour::getPackets).sum();
        String currentCollect = "";
        // Volume uses decimal units: 2,500,000 bytes with unit MB gives 2.5, which crosses a
        // greater threshold of 2. Any other unit, including an empty one, compares raw bytes.
        if ("Volume".equalsIgnoreCase(category)) {
            if ("KB".equalsIgnoreCase(unit)) {
                countPackets = countPackets / 1000D;
            }
            if ("MB".equalsIgnoreCase(unit)) {
                countPackets = countPackets / 1000D / 1000D;
            }
            if ("GB".equalsIgnoreCase(unit)) {
                countPackets = countPackets / 1000D / 1000D / 1000D;
            }
            currentCollect = Utils.formatDouble(countPackets, 2) + " " + unit;
            if ("greater".equalsIgnoreCase(symbol) && countPackets > Double.valueOf(threshold_value)) {
                flagLabel = true;
            }
            if ("less".equalsIgnoreCase(symbol) && countPackets < Double.valueOf(threshold_value)) {
                flagLabel = true;
            }
        }
        //百分比
        if ("Utilization".equalsIgnoreCase(category)) {
            // Divides filtered bytes by all window bytes from processAlertSources, rounded to four
            // places; the threshold is given in percent. Example: 300 of 1200 bytes gives 0.25,
            // shown as a percentage with two decimals. A threshold of 20 becomes 0.2, so greater
            // crosses.
            countPackets = Utils.formatDouble(countPackets / allCounts, 4);
            double threshold_value_temp = Utils.formatDouble(Double.valueOf(threshold_value) / 100, 4);
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMinimumFractionDigits(2);
            currentCollect = percentFormat.format(countPackets);
            if ("greater".equalsIgnoreCase(symbol) && countPackets > threshold_value_temp) {
                unit = "%";
                //回调顺便带值
                sflowThresholdModel.setUnits(unit);
                flagLabel = true;
            }
            if ("less".equalsIgnoreCase(symbol) && countPackets < threshold_value_temp) {
                unit = "%";
                sflowThresholdModel.setUnits(unit);
                flagLabel = true;
            }
        }
        if ("Packets".equalsIgnoreCase(category)) {
            // Counts the packets field rather than byte length. The threshold is parsed as a Long,
            // so a decimal threshold throws NumberFormatException.
            currentCollect = allPackets + " " + "Packets";
            if ("greater".equalsIgnoreCase(symbol) && allPackets > Long.valueOf(threshold_value)) {
                unit = "Packets";
                sflowThresholdModel.setUnits(unit);
                flagLabel = true;
            }
            if ("less".equalsIgnoreCase(symbol) && allPackets < Long.valueOf(threshold_value)) {
                unit = "Packets";
                sflowThresholdModel.setUnits(unit);
                flagLabel = true;
            }
        }
        if ("Speed".equalsIgnoreCase(category)) {
            // Treats the window's bytes as one minute of traffic. Example for Kbps: 750,000 bytes
            // times 8 is 6,000,000 bits, divided by 1000 is 6000, divided by 60 is 100 Kbps. An
            // unlisted unit compares raw bytes.
            if ("Kbps".equalsIgnoreCase(unit)) {
                //1byte = 8bit，千为k，60秒为1分钟
                countPackets = (countPackets * 8D) / 1000D / 60D;
            }
            if ("Mbps".equalsIgnoreCase(unit)) {
                countPackets = (countPackets * 8D) / 1000D / 1000D / 60D;
            }
            if ("Gbps".equalsIgnoreCase(unit)) {
                countPackets = (countPackets * 8D / 1000D / 1000D / 1000D / 60D);
            }
            currentCollect = Utils.formatDouble(countPackets, 2) + " " + unit;
            if ("greater".equalsIgnoreCase(symbol) && countPackets > Double.valueOf(threshold_value)) {
                flagLabel = true;
            }
            if ("less".equalsIgnoreCase(symbol) && countPackets < Double.valueOf(threshold_value)) {
                flagLabel = true;
            }
        }
        // On a crossing, Collect_Value and the symbol as ">" or "<" are stored in messageMap and
        // the threshold's units are kept, so that buildAlarmMessages prints them. The units change
        // stays on the threshold object for the rest of this run.
        if (flagLabel) {
            messageMap.put("Collect_Value", currentCollect);
            if ("greater".equalsIgnoreCase(symbol)) {
                symbol = ">";
            }
            if ("less".equalsIgnoreCase(symbol)) {
                symbol = "<";
            }
            messageMap.put("symbol", symbol);
            sflowThresholdModel.setUnits(unit);
        }
        // "-1" is the no-crossing marker that processAlertSources checks; otherwise the formatted
        // value is returned.
        if (flagLabel == false) {
            return "-1";
        }
        return currentCollect;
    }

}
