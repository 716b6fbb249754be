package com.drarano.dview8.webapi.service.migration.impl;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.Profile;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.service.migration.MaintenanceMigrationService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaintenanceMigrationServiceImpl implements MaintenanceMigrationService {

    @Autowired
    private ConfigurationTemplateDBService configurationTemplateDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    /**
     * Builds a Profile for the devices in the task whose sysObjectId matches, taking values from
     * the XML-like content text. It returns null when no known tag is found, no device matches,
     * the device has no template, no template id fits the function, or the template is missing.
     * The task itself is changed: its name, device list and results are rewritten.
     */
    private Profile createTaskProfile(ConfigTask task, String content, String sysObjectId, Set<String> profileNames) {
        List<String> profileFunctions = Lists.newArrayList();
        profileFunctions.add("ModifyRadioSettings");
        profileFunctions.add("ManagedAccessPoint");
        profileFunctions.add("DhcpDynamicPoolConfiguration");
        profileFunctions.add("MultiSSIDConfiguration");
        profileFunctions.add("SecurityConfiguration");
        profileFunctions.add("SystemConfiguration");
        profileFunctions.add("WirelessConfiguration");
        profileFunctions.add("WirelessMacAclSettings");
        profileFunctions.add("WirelessScheduleSettings");
        profileFunctions.add("APProfile");
        profileFunctions.add("DistributedTunnelingConfiguration");
        profileFunctions.add("GlobalConfiguration");
        profileFunctions.add("Networks");
        profileFunctions.add("RFManagement");
        profileFunctions.add("SNMPTrapConfiguration");
        profileFunctions.add("WirelessGlobalConfiguration");
        profileFunctions.add("WirelessSNMPTrapConfiguration");

        String function = "";
        // The first entry in list order whose opening tag occurs in the content wins. Reordering
        // the list changes which function is chosen when several tags appear.
        for (String key : profileFunctions) {
            if (content.contains("<" + key)) {
                function = key;
                break;
            }
        }

        if (Utils.isEmpty(function)) {
            return null;
        }

        // Tag names are mapped to the prefixes used by template ids ("<function>_"). "Networks"
        // content is built on the APProfile template and flagged for fillDefaultAPProfileValues.
        boolean networkChanged = false;
        if ("DistributedTunnelingConfiguration".equals(function)) {
            function = "DistributedTunneling";
        } else if ("GlobalConfiguration".equals(function)) {
            function = "Global";
        } else if ("SNMPTrapConfiguration".equals(function)) {
            function = "SNMPTrap";
        } else if ("WirelessSNMPTrapConfiguration".equals(function)) {
            function = "WirelessSNMPTrap";
        } else if ("WirelessGlobalConfiguration".equals(function)) {
            function = "WirelessGlobal";
        } else if ("Networks".equals(function)) {
            function = "APProfile";
            networkChanged = true;
        }
        List<ConfigDevice> devices = task.getDevices();
        Map<String, ConfigDevice> finalDevices = Maps.newHashMap();
        ConfigDevice configDevice = null;
        int k = -1;
        // k is the 1-based position of the first matching device. For example, matches at indexes
        // 2 and 4 give k = 3 and a task name like "Task_3". configDevice ends as the last match.
        // Devices with a duplicate id keep only the last one.
        for (int i = 0; i < devices.size(); i++) {
            ConfigDevice device = devices.get(i);
            if (sysObjectId.equals(devices.get(i).getSysObjectId())) {
                finalDevices.put(device.getId(), device);
                configDevice = device;
                if (k == -1) {
                    k = i + 1;
                }
            }
        }

        if (configDevice == null) {
            return null;
        }

        // A single-device task keeps its name and results unchanged. With several devices, the
        // suffix is added even when only one of them matches.
        if (devices.size() > 1) {
            task.setTaskName(task.getTaskName() + "_" + k);
            List<SingleExecutionConfigResult> allConfigResults = task.getAllConfigResults();
            if (!Utils.isEmpty(allConfigResults)) {
                List<SingleExecutionConfigResult> finalAllConfigResults = Lists.newArrayList();
                for (SingleExecutionConfigResult singleConfigResult : allConfigResults) {
                    List<DeviceConfigResult> configResults = singleConfigResult.getConfigResults();
                    List<DeviceConfigResult> finalConfigResults = Lists.newArrayList();
                    int successCount = 0;
                    int failedCount = 0;
                    int doneCount = 0;
                    for (DeviceConfigResult configResult : configResults) {
                        // Ids without the "000000-" marker go through StringUtils.resetId before
                        // the lookup. The rewritten id is stored back on the result.
                        if (!configResult.getDeviceId().contains("000000-")) {
                            configResult.setDeviceId(StringUtils.resetId(configResult.getDeviceId()));
                        }
                        if (finalDevices.containsKey(configResult.getDeviceId())) {
                            finalConfigResults.add(configResult);
                            if (configResult.getConfigSuccess()) {
                                successCount++;
                            } else {
                                failedCount++;
                            }
                            doneCount++;

                            // The status is set only once every kept device has a result. For
                            // example, 3 kept devices with 2 successes and 1 failure give
                            // "Partially Done". With fewer results than devices, the existing
                            // status stays.
                            if (doneCount == finalDevices.size()) {
                                if (successCount == finalDevices.size()) {
                                    singleConfigResult.setDeliverStatus("Done");
                                } else if (failedCount == finalDevices.size()) {
                                    singleConfigResult.setDeliverStatus("Failed");
                                } else {
                                    singleConfigResult.setDeliverStatus("Partially Done");
                                }
                            }

                        }
                    }
                    // Executions with no result for any kept device are dropped.
                    if (!Utils.isEmpty(finalConfigResults)) {
                        singleConfigResult.setConfigResults(finalConfigResults);
                        finalAllConfigResults.add(singleConfigResult);
                    }
                }
                task.setAllConfigResults(finalAllConfigResults);
                // The latest status comes from the last execution of the list as it was before
                // filtering.
                task.setLatestResult(allConfigResults.get(allConfigResults.size() - 1).getDeliverStatus());
            }
        }
        // The device list is replaced by the map values, so the original order is not kept.
        task.setDevices(Lists.newArrayList(finalDevices.values()));
        Device device = deviceDBService.queryDeviceById(configDevice.getId());
        if (device == null || Utils.isEmpty(device.getDeviceTemId())) {
            return null;
        }
        List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(Lists
                .newArrayList(new String[]{device.getDeviceTemId()}), "configTemplateIds");
        if (Utils.isEmpty(deviceTemplates)) {
            return null;
        }
        String functionTemplateId = "";
        // The break only leaves the inner loop, so the last device template that has a matching id
        // wins.
        for (DeviceTemplate deviceTemplate : deviceTemplates) {
            for (String templateId : deviceTemplate.getConfigTemplateIds()) {
                if (templateId.startsWith(function + "_")) {
                    functionTemplateId = templateId;
                    break;
                }
            }
        }
        if (Utils.isEmpty(functionTemplateId)) {
            return null;
        }
        ConfigurationTemplate template = configurationTemplateDBService.queryConfigurationTemplateById(functionTemplateId);
        if (template == null) {
            return null;
        }
        // The helper takes a list, so the template is read back from slot 0 afterwards.
        if ("APProfile".equals(template.getConfigCategoryId())) {
            List<ConfigurationTemplate> list = Lists.newArrayList(new ConfigurationTemplate[]{template});
            ConfigTaskUtils.initApProfilesCustomConfig(list);
            template = list.get(0);
        }

        List<String> configItemNames = Lists.newArrayList();
        // The TreeMap sorts item names by where they first appear in the content, so the parse
        // below can consume the text front to back. Names not found all get key -1 and overwrite
        // each other, so only the last of them is kept, and it sorts first. Names starting at the
        // same index also collide.
        Map<Integer, String> configItemMap = Maps.newTreeMap();
        for (ConfigItem configItem : template.getConfigItems()) {
            configItemMap.put(content.indexOf(configItem.getName()), configItem.getName());
        }
        configItemNames.addAll(configItemMap.values());

        // Pull the item values out of the content text, consuming it as each item is read
        Map<String, List<String>> valueMaps = Maps.newHashMap();
        // Two forms are read. "<N><Item a="1" b="x"/></N>" gives keys "N.a" = ["1"] and "N.b" =
        // ["x"]. "<N>v</N>" gives key "N" = ["v"]. Values are appended under the same key each
        // time a key repeats. After each item the consumed text is cut away, so later names are
        // searched only in what remains.
        for (String configItem : configItemNames) {
            if (content.contains(configItem)) {
                if (content.contains("<" + configItem + "><Item")) {
                    content = content.replace("<" + configItem + "><Item", "");
                    String sub = "/></" + configItem + ">";
                    String[] temps = null;
                    // Without the closing "/></N>", the whole remaining content is split and
                    // nothing is cut away.
                    if (!content.contains(sub)) {
                        temps = content.split(" ");
                    } else {
                        String value = content.substring(0, content.lastIndexOf(sub));
                        temps = value.split(" ");
                    }
                    for (int i = 0; i < temps.length; i++) {
                        String value = temps[i];
                        String[] temps2 = value.split("=");
                        // Only parts that split into exactly two pieces count, so a value
                        // containing "=" is skipped. Splitting on spaces means a value with a
                        // space is broken apart.
                        if (temps2.length == 2) {
                            String value2 = temps2[1].replace("\"", "");
                            String key = configItem + "." + temps2[0];
                            List<String> values = valueMaps.get(key);
                            if (Utils.isEmpty(values)) {
                                values = Lists.newArrayList();
                            }
                            values.add(value2);
                            valueMaps.put(key, values);
                        }
                    }
                    if (!content.contains(sub)) {
                        continue;
                    }
                    // Keeps the text from the last closing tag onward, then strips that tag, so
                    // the next item is read from what follows.
                    content = content.substring(content.lastIndexOf(sub), content.length());
                    content = content.replace(sub, "");
                } else {
                    if (content.contains("<" + configItem + ">")) {
                        int index = content.indexOf("<" + configItem + ">");
                        content = content.substring(index, content.length());
                        content = content.replace("<" + configItem + ">", "");
                        String vaule = content.substring(0, content.indexOf("</" + configItem + ">"));

                        List<String> values = valueMaps.get(configItem);
                        if (Utils.isEmpty(values)) {
                            values = Lists.newArrayList();
                        }
                        values.add(vaule);
                        valueMaps.put(configItem, values);
                        String sub = vaule + "</" + configItem + ">";
                        if (!content.contains(sub)) {
                            continue;
                        }
                        content = content.substring(content.lastIndexOf(sub), content.length());
                        content = content.replace(sub, "");
                    }
                }
            }
        }

        // Plain items take only the first collected value. Relational items take the whole list
        // for each column.
        for (ConfigItem configItem : template.getConfigItems()) {
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if (relationalOids == null) {
                List<String> values = valueMaps.get(configItem.getName());
                if (!Utils.isEmpty(values)) {
                    configItem.setValue(values.get(0));
                }
                continue;
            }
            for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                String key = configItem.getName() + "." + relConfigItem.getName();
                List<String> values = valueMaps.get(key);
                if (!Utils.isEmpty(values)) {
                    relConfigItem.setValues(values);
                }
            }
        }
        if ("APProfile".equals(template.getConfigCategoryId())) {
            fillDefaultAPProfileValues(template, networkChanged);
        } else if ("WirelessMacAclSettings".equals(template.getConfigCategoryId())) {
            filterWirlessMacAclTemplate(template);
        } else if ("MultiSSIDConfiguration".equals(template.getConfigCategoryId())) {
            filterMultiSSIDTemplate(template);
        } else if ("SecurityConfiguration".equals(template.getConfigCategoryId())) {
            filterSecurityTemplate(template);
        }

        Date date = task.getCreateTime();
        Profile profile = new Profile();
        profile.setName(task.getTaskName());
        profile.setCustomViewConfig(true);
        profile.setConfigTemplates(Lists.newArrayList(new ConfigurationTemplate[]{template}));
        profile.setSite(device.getSiteName());
        profile.setNetworkId(device.getNetworkId());
        profile.setProtocolMethod("SNMP");
        profile.setNetworkName(device.getNetworkName());
        // For example, a model "M" with hardware version "A1" gives the group name "M(A1)".
        String modelName = device.getModuleType();
        DeviceTemplate deviceTemplate = deviceTemplateDBService.queryDeviceTemplateById(device.getDeviceTemId(), "hardwareVersion");
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getHardwareVersion())) {
            modelName = modelName + "(" + deviceTemplate.getHardwareVersion() + ")";
        }
        profile.setGroupName(modelName);
        profile.setGroupId(device.getDeviceTemId());
        profile.setCreateTime(date);
        profile.setUpdateTime(date);
        reProfileName(profileNames, device.getNetworkId(), deviceTemplate.getDeviceTemId(), task, profile);
        return profile;
    }

    /**
     * Rebuilds the paired dot11Authentication and dot11Encryption columns row by row.
     * Authentication "1" keeps encryption "0" or "1". Authentication 4 through 10 with encryption
     * "0" gets encryption "1". All other pairs are dropped. For example, auth ["1","4","3"] with
     * enc ["0","0","0"] becomes auth ["1","4"] with enc ["0","1"].
     */
    private void filterSecurityTemplate(ConfigurationTemplate template) {
        List<String> authentications = Lists.newArrayList();
        List<String> encryptions = Lists.newArrayList();
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11SecuritiesEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11Authentication".equals(relConfigItem.getName())) {
                        authentications = relConfigItem.getValues();
                    } else if ("dot11Encryption".equals(relConfigItem.getName())) {
                        encryptions = relConfigItem.getValues();
                    }
                }
            }
        }

        // The template stays unchanged when both columns are empty.
        if (Utils.isEmpty(authentications) && Utils.isEmpty(encryptions)) {
            return;
        }
        List<String> newAuthentications = Lists.newArrayList();
        List<String> newEncryptions = Lists.newArrayList();
        for (int i = 0; i < authentications.size(); i++) {
            String value = authentications.get(i);
            if ("1".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("1");
                newEncryptions.add("0");
            } else if ("1".equals(value) && "1".equals(encryptions.get(i))) {
                newAuthentications.add("1");
                newEncryptions.add("1");
            } else if ("4".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("4");
                newEncryptions.add("1");
            } else if ("6".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("6");
                newEncryptions.add("1");
            } else if ("8".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("8");
                newEncryptions.add("1");
            } else if ("5".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("5");
                newEncryptions.add("1");
            } else if ("7".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("7");
                newEncryptions.add("1");
            } else if ("9".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("9");
                newEncryptions.add("1");
            } else if ("10".equals(value) && "0".equals(encryptions.get(i))) {
                newAuthentications.add("10");
                newEncryptions.add("1");
            }
        }

        // The filtered lists are written back to every dot11SecuritiesEntry item.
        for (ConfigItem configItem : template.getConfigItems()) {
            if ("dot11SecuritiesEntry".equals(configItem.getName())) {
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if (relationalOids == null) {
                    continue;
                }
                for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                    if ("dot11Authentication".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newAuthentications);
                    } else if ("dot11Encryption".equals(relConfigItem.getName())) {
                        relConfigItem.setValues(newEncryptions);
                    }
                }
            }
        }
    }

}
