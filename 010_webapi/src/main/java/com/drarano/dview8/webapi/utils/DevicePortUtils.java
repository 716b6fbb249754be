/*
 * Works out the front-panel port range of a device and selects the interface records that belong
 * to that panel. getPortInfoByDeviceId follows device, device template and panel template, and for
 * a non-chassis device with stack records it adds up the port counts of each unit's own panel
 * template. getInterfaceByDeviceId filters the device's stored interfaces: with stack records it
 * uses findStackInterface's per-unit matching, otherwise the panel template's ifIndex range. The
 * only shared state is the injected database services and a fixed list of all-zero MAC spellings.
 */
package com.drarano.dview8.webapi.utils;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DevicePortUtils {

    private static final Logger log = LoggerFactory.getLogger(DevicePortUtils.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private InterfaceDBService interfaceDBService;

    @Autowired
    private StackInfoDBService stackInfoDBService;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    /**
     * The same all-zero MAC written with space, colon and dash separators; stack units reporting
     * any of these are ignored when ports are counted.
     */
    private final List<String> nullMACs = Arrays.asList("00 00 00 00 00 00", "00:00:00:00:00:00", "00-00-00-00-00-00");

    /**
     * Returns 0 rather than null for a missing device or template, because getPortInfoByDeviceId
     * puts every key before its first early return.
     */
    public Integer getPortCountByDeviceId(String deviceId) {
        JSONObject rs = getPortInfoByDeviceId(deviceId);
        return rs.getInteger("portCount");
    }

    /**
     * get min/maxIndex and portCount of PanelTemplate(stack/chassis is supported)
     */
    public JSONObject getPortInfoByDeviceId(String deviceId) {
        // Every early return below hands back this object with minIndex, maxIndex and portCount
        // all 0; the real values are written only at the end.
        JSONObject rs = new JSONObject();
        // 初始化返回的端口信息
        Integer minIndex = 0, maxIndex = 0, portCount = 0;
        rs.put("minIndex", minIndex);
        rs.put("maxIndex", maxIndex);
        rs.put("portCount", portCount);

        Device device = deviceDBService.queryBy(deviceId, new String[]{});
        if (device == null) {
            log.info("[DevicePortUtils] device is NULL.,deviceId:{}", deviceId);
            return rs;
        }

        String deviceTemId = device.getDeviceTemId();
        if (Utils.isEmpty(deviceTemId)) {
            log.info("[DevicePortUtils] deviceTemplateId is NULL,device:{}", Utils.obj2JsonStr(device));
            return rs;
        }

        PanelTemplate panelTemplate = null;
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(
                deviceTemId,
                new String[]{"panelTemplateId"}
        );
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
            log.info("[DevicePortUtils] devId panelTemplate is NULL.,device:{}", Utils.obj2JsonStr(device));
            return rs;
        }

        String panelTemplateId = deviceTemplate.getPanelTemplateId();
        panelTemplate = panelTemplateDBService.queryPanelTemplateById(
                panelTemplateId,
                new String[]{
                        "isChassisPanel",
                        "interfaceCount",
                        "panel.ifIndexStart"
                }
        );
        // A panel template without a panel or with a null or zero interface count is treated like
        // a missing one, so the result stays all zeros.
        if (panelTemplate == null || panelTemplate.getPanel() == null || panelTemplate.getInterfaceCount() == null || panelTemplate.getInterfaceCount() == 0) {
            log.info("[DevicePortUtils] devId panelTemplate is invalid.,device:{}", Utils.obj2JsonStr(panelTemplate));
            return rs;
        }

        // For a chassis panel the block below is skipped and portCount stays 0, so maxIndex
        // becomes ifIndexStart - 1.
        minIndex = panelTemplate.getPanel().getIfIndexStart();
        boolean isChassisPanel = panelTemplate.getIsChassisPanel() == null ? false : panelTemplate.getIsChassisPanel();
        // Non-chassis devices with stack records get their range from the units; without stack
        // records the panel template's own interface count is used.
        if (!isChassisPanel) {
            List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);
            if (stackInfos != null && !stackInfos.isEmpty()) {
                // 如果是堆叠设备，累加各单元面板模板的端口数
                int minStackIndex = -1;
                // A unit counts only if its MAC is non-empty and not all zeros, its start port is
                // above 0, it has more than one port, and module name and hardware version are
                // set. Units failing the port or name checks are logged and skipped. A counted
                // unit whose panel template is invalid aborts the whole calculation with the
                // all-zero result.
                for (int i = 0; i < stackInfos.size(); i++) {
                    StackInfo stackInfo = stackInfos.get(i);
                    if (stackInfo == null) {
                        continue;
                    }
                    String unitMac = stackInfo.getUnitMac();
                    if (!Utils.isEmpty(unitMac) && !nullMACs.contains(unitMac)) {
                        int unitStartPort = stackInfo.getUnitStartPort();
                        int unitNumberOfPorts = stackInfo.getUnitNumberOfPorts();
                        String unitHWVersion = stackInfo.getUnitHwVersion();
                        String unitModuleName = stackInfo.getUnitModuleName();
                        if (unitStartPort > 0 && unitNumberOfPorts > 1 && !Utils.isEmpty(unitModuleName) && !Utils.isEmpty(unitHWVersion)) {
                            // Keeps the smallest start port of the counted units. Example: units
                            // starting at 1 and 53 whose templates each have 52 interfaces give
                            // minIndex 1, portCount 104, maxIndex 104.
                            if (minStackIndex == -1) {
                                minStackIndex = unitStartPort;
                            } else {
                                minStackIndex = Math.min(minStackIndex, unitStartPort);
                            }
                            PanelTemplate stackPanelTemplate = getPanelTemplateByModuleAndHw(unitModuleName, unitHWVersion);
                            if (stackPanelTemplate == null || stackPanelTemplate.getPanel() == null || stackPanelTemplate.getInterfaceCount() == null || stackPanelTemplate.getInterfaceCount() == 0) {
                                log.info("[DevicePortUtils] stack dev panelTemplate is invalid." +
                                        "moduleName:{},hw:{}", unitModuleName, unitHWVersion);
                                return rs;
                            } else {
                                portCount += stackPanelTemplate.getInterfaceCount();
                            }
                        } else {
                            log.info("[DevicePortUtils] devId stackInfo is invalid.\n" +
                                    "device:{}\nstackInfo:{}", Utils.obj2JsonStr(device), Utils.obj2JsonStr(stackInfo));
                        }
                    }
                }
                // If no unit qualified, minStackIndex is still -1 and portCount 0, so the result
                // becomes minIndex -1 and maxIndex -2.
                minIndex = minStackIndex;
            } else {
                portCount = panelTemplate.getInterfaceCount();
            }
        }
        maxIndex = minIndex + portCount - 1;

        rs.put("minIndex", minIndex);
        rs.put("maxIndex", maxIndex);
        rs.put("portCount", portCount);

        if (LogPrint.logPanelView) {
            log.info("[DevicePortUtils] deviceId:{},info:{}", deviceId, Utils.obj2JsonStr(rs));
        }
        return rs;
    }

    /**
     * Looks first for a device template matching both module name and hardware version. Failing
     * that, it takes the first non-null template returned by a model-name query, and returns null
     * if there is none. The panel template is then loaded by the chosen template's panel template
     * ID.
     */
    private PanelTemplate getPanelTemplateByModuleAndHw(String moduleName, String hwVersion) {
        DeviceTemplate stackDeviceTemplate = deviceTemplateDBService.queryByModuleTypeAndHwVersion(moduleName, hwVersion);

        if (stackDeviceTemplate == null) {
            DeviceTemplate qryParam = new DeviceTemplate();
            qryParam.setModelName(moduleName);
            List<DeviceTemplate> deviceTmplts = deviceTemplateDBService.queryAllByDeviceTemplateName(qryParam);
            if (!Utils.isEmpty(deviceTmplts)) {
                for (int m = 0; m < deviceTmplts.size() && stackDeviceTemplate == null; m++) {
                    stackDeviceTemplate = deviceTmplts.get(m);
                }
            }
            if (stackDeviceTemplate == null) {
                return null;
            }
        }

        String panelTemplateId = stackDeviceTemplate.getPanelTemplateId();
        // Unlike the other panel template lookups, no field list is passed here.
        PanelTemplate matchedPanelTemplate = panelTemplateDBService.queryPanelTemplateById(panelTemplateId);
        return matchedPanelTemplate;
    }

    /**
     * Returns an empty list when the device does not exist or has no stored interfaces.
     */
    public List<Interface> getInterfaceByDeviceId(String deviceId) {
        List<Interface> list = new ArrayList<>();
        // check device is exist
        Device device = deviceDBService.queryDeviceById(deviceId, new String[]{});
        if (device == null) {
            return new ArrayList<>();
        }

        List<Interface> interfaces = interfaceDBService.queryByDevId(deviceId);

        if (Utils.isEmpty(interfaces)) {
            return new ArrayList<>();
        }

        List<StackInfo> stackInfos = stackInfoDBService.queryByDeviceId(deviceId);
        // Stacking is decided only by whether stack records exist. Unlike getPortInfoByDeviceId,
        // this ignores the chassis flag and unit MAC validity.
        boolean isStacking = !Utils.isEmpty(stackInfos) && stackInfos.size() > 0;
        if (isStacking) {
            list = findStackInterface(stackInfos, interfaces);
        } else {
            // Keeps interfaces whose ifIndex lies in [start, start + count - 1]; for example start
            // 1 and count 28 keep indexes 1 to 28. If the template lookup fails, the result stays
            // empty.
            PanelTemplate panel = getPanelTemplateByDevTmpId(device.getDeviceTemId());
            if (panel != null) {
                int portCount = panel.getInterfaceCount();
                int startIndex = panel.getPanel().getIfIndexStart();
                for (Interface itm : interfaces) {
                    if (itm == null) {
                        continue;
                    }
                    int index = itm.getIndex();
                    if (index <= startIndex + portCount - 1 && index >= startIndex) {
                        list.add(itm);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Runs the same device template to panel template chain and validity checks as
     * getPortInfoByDeviceId, but returns null where that method returns zeros.
     */
    private PanelTemplate getPanelTemplateByDevTmpId(String deviceTemId) {
        PanelTemplate panelTemplate = null;
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(
                deviceTemId,
                new String[]{"panelTemplateId"}
        );
        if (deviceTemplate == null || Utils.isEmpty(deviceTemplate.getPanelTemplateId())) {
            log.info("[DevicePortSize] devId panelTemplate is NULL.,device:{}", deviceTemId);
            return null;
        }

        String panelTemplateId = deviceTemplate.getPanelTemplateId();
        panelTemplate = panelTemplateDBService.queryPanelTemplateById(
                panelTemplateId,
                new String[]{
                        "isChassisPanel",
                        "interfaceCount",
                        "panel.ifIndexStart"
                }
        );
        if (panelTemplate == null || panelTemplate.getPanel() == null || panelTemplate.getInterfaceCount() == null || panelTemplate.getInterfaceCount() == 0) {
            log.info("[DevicePortSize] devId panelTemplate is invalid.,device:{}", Utils.obj2JsonStr(panelTemplate));
            return null;
        }
        return panelTemplate;
    }

    /**
     * Collects each stack unit's interfaces into one list. If any non-DGS-3120 unit cannot be
     * matched, the method gives up and returns the whole unfiltered interface list.
     */
    private List<Interface> findStackInterface(List<StackInfo> stackInfos, List<Interface> interfaces) {
        List<Interface> list = Lists.newArrayList();
        if (Utils.isEmpty(stackInfos) || Utils.isEmpty(interfaces)) {
            return list;
        }
        // The map is built once so every unit can look up interfaces by ifIndex.
        Map<Integer, Interface> ifIndex2Interface = queryInterfacesByDeviceIdV2(interfaces);
        for (StackInfo stackInfo : stackInfos) {
            boolean flag = false;
            int startIndex = stackInfo.getUnitStartPort();
            int numberOfPorts = stackInfo.getUnitNumberOfPorts();
            String modelName = stackInfo.getUnitModuleName();

            if (LogPrint.logPanelView) {
                log.info("[PanelView @ FindInterface] \nstartIndex:{},numberOfPorts:{},modelName:{}\nifIndex2Interface:{}", startIndex, numberOfPorts, modelName, Utils.obj2JsonStr(ifIndex2Interface));
            }
            // DGS-3120 型号按 ifIndex 连续取端口
            if (!Utils.isEmpty(modelName) && modelName.startsWith("DGS-3120")) {
                // Takes numberOfPorts consecutive ifIndexes from the unit's start port. Example:
                // start 65 and 26 ports read indexes 65 to 90, silently skipping absent ones.
                for (int j = 0; j < numberOfPorts; j++) {
                    Interface anInterface = ifIndex2Interface.get(startIndex + j);
                    if (anInterface != null) {
                        list.add(anInterface);
                    }
                }
                continue;
            }
            // 其他型号按起始端口名称前缀匹配该单元的端口
            Interface port = ifIndex2Interface.get(startIndex);
            if (port != null) {
                String ifName = port.getName();
                if (!Utils.isEmpty(ifName)) {
                    String[] arr = ifName.split("/");
                    String ifNameFlag = null;
                    // A slash-separated name such as "2/1" gives prefix "2/", which matches "2/24"
                    // but not "12/1".
                    if (arr.length >= 2) {
                        flag = true;
                        ifNameFlag = arr[0] + "/";
                    }
                    if (!flag) {
                        // This is tried only when there is no slash. A name with exactly one
                        // colon, such as "2:1", gives the prefix "2" without the colon.
                        arr = ifName.split(":");
                        if (arr.length == 2) {
                            flag = true;
                            ifNameFlag = arr[0];
                        }
                    }
                    if (flag) {
                        String startString = ifNameFlag;
                        List<Interface> portInterfaces = interfaces
                                .stream()
                                .filter(t -> t.getName().startsWith(startString))
                                .collect(Collectors.toList());
                        // Finding no name with the prefix counts as a failure for this unit, the
                        // same as a missing start port, an empty name or no separator.
                        if (!Utils.isEmpty(portInterfaces)) {
                            list.addAll(portInterfaces);
                        } else {
                            flag = false;
                        }
                    }
                }
            }

            // One unmatched unit discards whatever was collected for earlier units.
            if (!flag) {
                log.warn("[FindStackPort] Return all interfaces!!!");
                return interfaces;
            }
        }
        return list;
    }

    /**
     * Maps each ifIndex to its interface, skipping null entries. When two interfaces share an
     * ifIndex, the first in list order is kept.
     */
    private Map<Integer, Interface> queryInterfacesByDeviceIdV2(List<Interface> intefaces) {
        Map<Integer, Interface> ifIndex2Interface = new HashMap<>();
        if (Utils.isEmpty(intefaces)) {
            return ifIndex2Interface;
        }
        for (Interface inteface : intefaces) {
            if (inteface == null) {
                continue;
            }
            int ifIndex = inteface.getIndex();
            if (ifIndex2Interface.containsKey(ifIndex)) {
                continue;
            }
            ifIndex2Interface.put(inteface.getIndex(), inteface);
        }

        return ifIndex2Interface;
    }
}
