/*
 * Builds the default alarm configuration for a port: one InterfaceAlarmSetting per monitored
 * metric, each with normal, info, warning and critical conditions that start from a new default
 * PortAlarmCondition. getDefaultPortAlarmSetting wraps a fresh list of these for one interface
 * index.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmCondition;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;

import java.util.ArrayList;
import java.util.List;

public class PortUtils {

    public static List<InterfaceAlarmSetting> getDefaultInterfaceAlarmSettings(){
        List<InterfaceAlarmSetting> rs = new ArrayList<>();
        // There are seven metric types, and each call creates new setting objects for all of them.
        String[] types = new String[] {
                "rxTraffic", "txTraffic", "rxPackage",
                "txPackage", "errors", "discards",
                "utilization"
        };

        for(String type : types){
            InterfaceAlarmSetting setting = new InterfaceAlarmSetting();
            setting.setType(type);
            PortAlarmCondition cond = new PortAlarmCondition();
            setting.setNormalCond(cond);
            // The info, warning and critical conditions are parsed from the JSON text of the
            // default condition rather than reusing cond, so the four levels are not one shared
            // instance.
            String condString = Utils.obj2JsonStr(cond);
            setting.setInfoCond(Utils.jsonStr2Obj(condString, PortAlarmCondition.class));
            setting.setWarningCond(Utils.jsonStr2Obj(condString, PortAlarmCondition.class));
            setting.setCriticalCond(Utils.jsonStr2Obj(condString, PortAlarmCondition.class));
            rs.add(setting);
        }

        return rs;
    }

    public static PortAlarmSetting getDefaultPortAlarmSetting(int ifIndex){
        PortAlarmSetting rs = new PortAlarmSetting();
        rs.setIfIndex(ifIndex);
        rs.setInterfaceAlarmSettings(getDefaultInterfaceAlarmSettings());
        return rs;
    }
}
