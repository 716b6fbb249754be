/*
 * Defines the string constants that name task types, grouped by what they act on: probe details,
 * discovery, managed and ignored devices, device monitoring feeds, real device monitors, device,
 * monitor and panel templates, forwarded traps and syslogs, and credits. All 31 values are
 * distinct, so a type string matches at most one constant.
 */
package com.drarano.dview8.common.model.task;

public class TaskDictionary {

  public static final String PROBE_DETAILS_TASK = "probeDetails";

  /**
   * Discovery is the only group here besides the templates and forwards that has add, update and
   * remove types.
   */
  public static final String ADD_DISCOVERY_TASK = "addDiscovery";
  public static final String UPDATE_DISCOVERY_TASK = "updateDiscovery";
  public static final String REMOVE_DISCOVERY_TASK = "removeDiscovery";

  public static final String ADD_MANAGED_DEVICES_TASK = "addManagedDevices";
  public static final String REMOVE_MANAGED_DEVICES_TASK = "removeManagedDevices";

  /**
   * These four names have no add or remove prefix and no _TASK suffix, unlike most constants in
   * this class.
   */
  public static final String DEVICE_MONITOR          = "deviceMonitor";
  public static final String DEVICE_SYSLOG           = "deviceSyslog";
  public static final String DEVICE_TRAP             = "deviceTrap";
  public static final String DEVICE_PING_STATUS      = "devicePingStatus";

  public static final String ADD_IGNORE_DEVICES_TASK = "addIgnoreDevices";
  public static final String REMOVE_IGNORE_DEVICES_TASK = "removeIgnoreDevices";

  public static final String ADD_REAL_DEVICE_MONITORS   = "addRealDeviceMonitors";
  public static final String REMOVE_REAL_DEVICE_MONITORS   = "removeRealDeviceMonitors";

  public static final String ADD_DEVICE_TEMPLATES_TASK = "addDeviceTemplates";
  /**
   * For all three template kinds the update value is spelled "updat..." exactly as written, so any
   * code that compares these strings must use that exact spelling.
   */
  public static final String UPDATE_DEVICE_TEMPLATES_TASK = "updatDeviceTemplates";
  public static final String REMOVE_DEVICE_TEMPLATES_TASK = "removeDeviceTemplates";

  public static final String ADD_MONITOR_TEMPLATES_TASK = "addMonitorTemplates";
  public static final String UPDATE_MONITOR_TEMPLATES_TASK = "updatMonitorTemplates";
  public static final String REMOVE_MONITOR_TEMPLATES_TASK = "removeMonitorTemplates";

  public static final String ADD_PANEL_TEMPLATES_TASK = "addPanelTemplates";
  public static final String UPDATE_PANEL_TEMPLATES_TASK = "updatPanelTemplates";
  public static final String REMOVE_PANEL_TEMPLATES_TASK = "removePanelTemplates";

  public static final String ADD_FORWARD_TRAPS_TASK = "addForwardTraps";
  public static final String REMOVE_FORWARD_TRAPS_TASK = "removeForwardTraps";
  public static final String UPDATE_FORWARD_TRAPS_TASK = "updateForwardTraps";

  public static final String ADD_FORWARD_SYSLOGS_TASK = "addForwardSyslogs";
  public static final String REMOVE_FORWARD_SYSLOGS_TASK = "removeForwardSyslogs";
  public static final String UPDATE_FORWARD_SYSLOGS_TASK = "updateForwardSyslogs";

  /**
   * Credit has only add and remove types, with no update type.
   */
  public static final String ADD_CREDIT = "addCredit";
  public static final String REMOVE_CREDIT = "removeCredit";

}
