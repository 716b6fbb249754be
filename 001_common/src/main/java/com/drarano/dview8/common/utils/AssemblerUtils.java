/*
 * Gives the rest of the program two independent ways to obtain DTO assembler objects. A fixed set
 * of assemblers is built eagerly into public static fields when the class initializes, and each
 * has a static getter that hands back whatever object its field currently holds. Separately,
 * getDtoAssembler builds an assembler of any requested class through its no-argument constructor
 * and remembers it in a concurrent map keyed by class name, so later requests for that class
 * return the same object. The map is filled only by getDtoAssembler, so an assembler it returns is
 * a different object from the one built for the matching static field. No method here depends on
 * another being called first.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.assembler.alarm.AlarmDtoAssembler;
import com.drarano.dview8.common.assembler.alarm.AlarmHistoryDtoAssembler;
import com.drarano.dview8.common.assembler.alarm.MonitorAlarmSettingDTOAssembler;
import com.drarano.dview8.common.assembler.alarm.MonitorBatchAlarmSettingDTOAssembler;
import com.drarano.dview8.common.assembler.alarm.PortAlarmSettingDTOAssembler;
import com.drarano.dview8.common.assembler.alarm.SyslogAlarmSettingDTOAssembler;
import com.drarano.dview8.common.assembler.alarm.TrapAlarmSettingDTOAssembler;
import com.drarano.dview8.common.assembler.basic.ForwardSyslogDtoAssembler;
import com.drarano.dview8.common.assembler.basic.ForwardTrapDtoAssembler;
import com.drarano.dview8.common.assembler.basic.MailAddressDtoAssembler;
import com.drarano.dview8.common.assembler.basic.MailServerDtoAssembler;
import com.drarano.dview8.common.assembler.basic.MailServerVDtoAssembler;
import com.drarano.dview8.common.assembler.basic.RestApiKeyDtoAssembler;
import com.drarano.dview8.common.assembler.basic.SmsServerDtoAssembler;
import com.drarano.dview8.common.assembler.credit.CreditDtoAssembler;
import com.drarano.dview8.common.assembler.device.DeviceDtoAssembler;
import com.drarano.dview8.common.assembler.device.InterfaceDtoAssembler;
import com.drarano.dview8.common.assembler.history.DiscoverHistoryDtoAssembler;
import com.drarano.dview8.common.assembler.maintenance.MaintenanceFileDtoAssembler;
import com.drarano.dview8.common.assembler.maintenance.ProfileDtoAssembler;
import com.drarano.dview8.common.assembler.mib.TrapOIDDtoAssembler;
import com.drarano.dview8.common.assembler.monitor.CanManagedAPInfoDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ClusterInfoDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.GeneralMonitorSettingV2DTOAssembler;
import com.drarano.dview8.common.assembler.monitor.LACPLinkAggreInfoDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPRadioStatisticsDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPRadioStatusDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPStatisticsDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPStatusDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPVAPStatisticsDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.ManagedAPVAPStatusDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.RougeAPDTOAssembler;
import com.drarano.dview8.common.assembler.monitor.RunProcessDtoAssembler;
import com.drarano.dview8.common.assembler.monitor.SoftwareDtoAssembler;
import com.drarano.dview8.common.assembler.monitor.UserDashboardDTOAssembler;
import com.drarano.dview8.common.assembler.network.NetworkDtoAssembler;
import com.drarano.dview8.common.assembler.probe.ProbeDtoAssembler;
import com.drarano.dview8.common.assembler.report.ReportDtoAssembler;
import com.drarano.dview8.common.assembler.report.ReportGeneratorDtoAssembler;
import com.drarano.dview8.common.assembler.schedule.ScheduleDtoAssembler;
import com.drarano.dview8.common.assembler.schedule.ScheduleRangeDtoAssembler;
import com.drarano.dview8.common.assembler.sflow.DiffServiceCodepointDtoAssembler;
import com.drarano.dview8.common.assembler.sflow.DnsMappingDtoAssembler;
import com.drarano.dview8.common.assembler.sflow.ProtocolAddressDtoAssembler;
import com.drarano.dview8.common.assembler.sflow.UserMappingDtoAssembler;
import com.drarano.dview8.common.assembler.task.TaskDtoAssembler;
import com.drarano.dview8.common.assembler.template.ConfigurationCategoryDtoAssembler;
import com.drarano.dview8.common.assembler.template.ConfigurationTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.DeviceCategoryDtoAssembler;
import com.drarano.dview8.common.assembler.template.DeviceModelDtoAssembler;
import com.drarano.dview8.common.assembler.template.DeviceTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.DeviceTypeDtoAssembler;
import com.drarano.dview8.common.assembler.template.MonitorCategoryDtoAssembler;
import com.drarano.dview8.common.assembler.template.MonitorTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.PanelBandwidthDTOAssembler;
import com.drarano.dview8.common.assembler.template.PanelTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.SyslogTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.TrapTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.template.VendorTemplateDtoAssembler;
import com.drarano.dview8.common.assembler.topology.LacpPortDtoAssembler;
import com.drarano.dview8.common.assembler.user.ActiveDirectoryDTOAssembler;
import com.drarano.dview8.common.assembler.user.OpenIDAssembler;
import com.drarano.dview8.common.assembler.user.RadiusDTOAssembler;
import com.drarano.dview8.common.assembler.user.UserDtoAssembler;
import com.drarano.dview8.common.assembler.user.UserInfoDTOAssembler;
import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.core.base.DViewDtoAssembler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state and behavior are static. No constructor is declared, so Java supplies a public
 * no-argument one, but nothing in the class needs an instance.
 */
public class AssemblerUtils {
    /**
     * Keyed by Class.getName(), the binary name, which contains a $ for nested classes, and
     * written only by getDtoAssembler. Values are stored as raw DViewDtoAssembler, so the generic
     * types handed back rest on each key mapping to an instance of the class it names. That holds
     * because every value is created from the same Class object whose name became its key.
     */
    private static final Map<String, DViewDtoAssembler> ASSEMBLER_MAP = new ConcurrentHashMap<>();

    /**
     * Every field from here to mailServerV2 is created in declaration order when the class is
     * first initialized, so touching any member builds all of these assemblers at once. If one of
     * those constructors throws, initialization fails with ExceptionInInitializerError and later
     * uses of the class throw NoClassDefFoundError. The fields are public and not final, so any
     * code may swap in another instance, and the matching getter then returns the replacement.
     */
    public static CreditDtoAssembler creditDtoAssembler = new CreditDtoAssembler();
    public static MailAddressDtoAssembler mailAddressDtoAssembler = new MailAddressDtoAssembler();
    public static DeviceDtoAssembler deviceDtoAssembler = new DeviceDtoAssembler();
    public static InterfaceDtoAssembler interfaceDTOAssembler = new InterfaceDtoAssembler();
    public static NetworkDtoAssembler networkDtoAssembler = new NetworkDtoAssembler();
    public static ProbeDtoAssembler probeDtoAssembler = new ProbeDtoAssembler();
    public static ForwardSyslogDtoAssembler forwardSyslogDtoAssembler = new ForwardSyslogDtoAssembler();
    public static ForwardTrapDtoAssembler forwardTrapDtoAssembler = new ForwardTrapDtoAssembler();
    /**
     * Typed MailServerVDtoAssembler despite the plain field name. The MailServerDtoAssembler type
     * is held by mailServerV2 at the end of the list, so choose between the two by type rather
     * than by field name.
     */
    public static MailServerVDtoAssembler mailServer = new MailServerVDtoAssembler();
    public static RestApiKeyDtoAssembler restApiKeyDtoAssembler = new RestApiKeyDtoAssembler();
    public static SmsServerDtoAssembler smsServerDtoAssembler = new SmsServerDtoAssembler();
    public static TaskDtoAssembler taskDtoAssembler = new TaskDtoAssembler();
    public static DeviceTemplateDtoAssembler deviceTemplateDtoAssembler = new DeviceTemplateDtoAssembler();
    public static VendorTemplateDtoAssembler vendorTemplateDtoAssembler = new VendorTemplateDtoAssembler();
    public static MonitorCategoryDtoAssembler monitorCategoryDTOAssembler = new MonitorCategoryDtoAssembler();
    public static MonitorTemplateDtoAssembler monitorTemplateDTOAssembler = new MonitorTemplateDtoAssembler();
    public static ConfigurationTemplateDtoAssembler configurationTemplateDTOAssembler = new ConfigurationTemplateDtoAssembler();
    public static PanelTemplateDtoAssembler panelTemplateDTOAssembler = new PanelTemplateDtoAssembler();
    public static ConfigurationCategoryDtoAssembler configurationCategoryDTOAssembler = new ConfigurationCategoryDtoAssembler();
    public static SyslogTemplateDtoAssembler syslogTemplateDtoAssembler = new SyslogTemplateDtoAssembler();
    public static TrapTemplateDtoAssembler trapTemplateDtoAssembler = new TrapTemplateDtoAssembler();
    public static UserDtoAssembler userDtoAssembler = new UserDtoAssembler();
    public static DeviceCategoryDtoAssembler deviceCategoryDtoAssembler = new DeviceCategoryDtoAssembler();
    public static LacpPortDtoAssembler lacpPortDTOAssembler = new LacpPortDtoAssembler();
    public static ProtocolAddressDtoAssembler protocolAddressDTOAssembler = new ProtocolAddressDtoAssembler();
    public static DiffServiceCodepointDtoAssembler diffServiceCodepointDTOAssembler = new DiffServiceCodepointDtoAssembler();
    public static DiscoverHistoryDtoAssembler discoverHistoryDtoAssembler = new DiscoverHistoryDtoAssembler();
    public static TrapOIDDtoAssembler trapOIDDtoAssembler = new TrapOIDDtoAssembler();
    public static AlarmHistoryDtoAssembler alarmHistoryDtoAssembler = new AlarmHistoryDtoAssembler();
    public static AlarmDtoAssembler alarmDtoAssembler = new AlarmDtoAssembler();
    public static ReportGeneratorDtoAssembler reportGeneratorDtoAssembler = new ReportGeneratorDtoAssembler();
    public static ReportDtoAssembler reportDtoAssembler = new ReportDtoAssembler();
    public static UserMappingDtoAssembler userMappingDtoAssembler = new UserMappingDtoAssembler();
    public static DnsMappingDtoAssembler dnsMappingDtoAssembler = new DnsMappingDtoAssembler();
    /**
     * Holds an OpenIDAssembler. The field and its getter carry a DtoAssembler-style name that the
     * type itself does not use.
     */
    public static OpenIDAssembler openIDDtoAssembler = new OpenIDAssembler();
    public static ProfileDtoAssembler profileDtoAssembler = new ProfileDtoAssembler();
    public static RunProcessDtoAssembler runProcessDtoAssembler = new RunProcessDtoAssembler();
    public static SoftwareDtoAssembler softwareDtoAssembler = new SoftwareDtoAssembler();
    public static MaintenanceFileDtoAssembler maintenanceFileDtoAssembler = new MaintenanceFileDtoAssembler();
    public static ScheduleDtoAssembler scheduleDtoAssembler = new ScheduleDtoAssembler();
    public static ManagedAPStatusDTOAssembler managedAPStatusDTOAssembler = new ManagedAPStatusDTOAssembler();
    public static ManagedAPRadioStatusDTOAssembler managedAPRadioStatusDTOAssembler = new ManagedAPRadioStatusDTOAssembler();
    public static ManagedAPVAPStatusDTOAssembler managedAPVAPStatusDTOAssembler = new ManagedAPVAPStatusDTOAssembler();
    public static ManagedAPStatisticsDTOAssembler managedAPStatisticsDTOAssembler = new ManagedAPStatisticsDTOAssembler();
    public static ManagedAPRadioStatisticsDTOAssembler managedAPRadioStatisticsDTOAssembler = new ManagedAPRadioStatisticsDTOAssembler();
    public static ManagedAPVAPStatisticsDTOAssembler managedAPVAPStatisticsDTOAssembler = new ManagedAPVAPStatisticsDTOAssembler();
    public static ClusterInfoDTOAssembler clusterInfoDTOAssembler = new ClusterInfoDTOAssembler();
    public static DeviceTypeDtoAssembler deviceTypeDtoAssembler = new DeviceTypeDtoAssembler();
    public static DeviceModelDtoAssembler deviceModelDtoAssembler = new DeviceModelDtoAssembler();
    public static PanelBandwidthDTOAssembler panelBandwidthDTOAssembler = new PanelBandwidthDTOAssembler();
    public static RougeAPDTOAssembler rougeAPDTOAssembler = new RougeAPDTOAssembler();
    public static CanManagedAPInfoDTOAssembler canManagedAPInfoDTOAssembler = new CanManagedAPInfoDTOAssembler();
    public static UserInfoDTOAssembler userInfoDTOAssembler = new UserInfoDTOAssembler();
    public static GeneralMonitorSettingV2DTOAssembler generalMonitorSettingV2DTOAssembler = new GeneralMonitorSettingV2DTOAssembler();
    public static ScheduleRangeDtoAssembler scheduleRangeDtoAssembler = new ScheduleRangeDtoAssembler();
    public static LACPLinkAggreInfoDTOAssembler lacpLinkAggreInfoDTOAssembler = new LACPLinkAggreInfoDTOAssembler();
    public static ActiveDirectoryDTOAssembler activeDirectoryDTOAssembler = new ActiveDirectoryDTOAssembler();
    public static RadiusDTOAssembler radiusDTOAssembler = new RadiusDTOAssembler();
    public static MonitorAlarmSettingDTOAssembler monitorAlarmSettingDTOAssembler = new MonitorAlarmSettingDTOAssembler();
    public static TrapAlarmSettingDTOAssembler trapAlarmSettingDTOAssembler = new TrapAlarmSettingDTOAssembler();
    public static SyslogAlarmSettingDTOAssembler syslogAlarmSettingDTOAssembler = new SyslogAlarmSettingDTOAssembler();
    public static PortAlarmSettingDTOAssembler portAlarmSettingDTOAssembler = new PortAlarmSettingDTOAssembler();
    public static UserDashboardDTOAssembler userDashboardDTOAssembler = new UserDashboardDTOAssembler();
    public static MonitorBatchAlarmSettingDTOAssembler monitorBatchAlarmSettingDTOAssembler = new MonitorBatchAlarmSettingDTOAssembler();
    /**
     * Counterpart of mailServer: this field holds MailServerDtoAssembler, while mailServer holds
     * MailServerVDtoAssembler.
     */
    public static MailServerDtoAssembler mailServerV2 = new MailServerDtoAssembler();

    // Assemblers are cached by class name and created reflectively on first request
    public static final <K extends DViewDto, T> DViewDtoAssembler<K, T> getDtoAssembler(Class<? extends DViewDtoAssembler<K, T>> dtoAssembler) {
        // Computed before the try block, so a null argument throws NullPointerException straight
        // to the caller instead of being caught and printed. Two distinct Class objects with the
        // same name would share one cache slot, because only the name string is used as the key.
        final String clazzName = dtoAssembler.getName();

        // Starts as null so that the fallback return below has a defined value when construction
        // fails.
        DViewDtoAssembler<K, T> assembler = null;
        try {
            // A hit skips reflection entirely. For example, the first call with a given class
            // misses here, builds an instance and stores it. A second call with the same class
            // finds the name stored by the first call and returns that identical object.
            if (ASSEMBLER_MAP.containsKey(clazzName)) {
                assembler = ASSEMBLER_MAP.get(clazzName);
            } else {
                // Class.newInstance runs the no-argument constructor. It fails for an abstract
                // class or an interface, for a missing or inaccessible constructor, and when the
                // constructor itself throws. Every such exception lands in the catch below before
                // anything is assigned or stored, so the map gains no entry and the next request
                // for that class tries again.
                assembler = dtoAssembler.newInstance();
                // Stored only after construction has succeeded, so every value in the map is a
                // fully built instance of the class its key names.
                ASSEMBLER_MAP.put(clazzName, assembler);
            }

            // Normal exit for both the cached and the newly built case.
            return assembler;
        } catch (Exception e) {
            // The failure is only printed to standard error. It is not rethrown or wrapped, so the
            // caller learns of it only through the null returned below.
            e.printStackTrace();
        }

        // Reached only after a caught exception. The only call that can throw is newInstance, and
        // it throws before the assignment, so assembler is still null here and callers of
        // getDtoAssembler must be ready for a null result.
        return assembler;
    }

    /**
     * Each getter from here to the end of the class returns the object its field holds, not a new
     * one, so all callers share one instance per type. There is one getter per field, in the same
     * order as the field declarations.
     */
    public static CreditDtoAssembler getCreditDtoAssembler() {
        return creditDtoAssembler;
    }

    public static MailAddressDtoAssembler getMailAddressDtoAssembler() {
        return mailAddressDtoAssembler;
    }

    public static DeviceDtoAssembler getDeviceDtoAssembler() {
        return deviceDtoAssembler;
    }

    /**
     * The method spells DTO in capitals while the returned type is InterfaceDtoAssembler. The
     * object is the one built into interfaceDTOAssembler at class initialization.
     */
    public static InterfaceDtoAssembler getInterfaceDTOAssembler() {
        return interfaceDTOAssembler;
    }

    public static NetworkDtoAssembler getNetworkDtoAssembler() {
        return networkDtoAssembler;
    }

    public static ProbeDtoAssembler getProbeDtoAssembler() {
        return probeDtoAssembler;
    }

    public static ForwardSyslogDtoAssembler getForwardSyslogDtoAssembler() {
        return forwardSyslogDtoAssembler;
    }

    public static ForwardTrapDtoAssembler getForwardTrapDtoAssembler() {
        return forwardTrapDtoAssembler;
    }

    /**
     * Returns the MailServerVDtoAssembler. Callers that need MailServerDtoAssembler use
     * getMailServerV2 instead.
     */
    public static MailServerVDtoAssembler getMailServer() {
        return mailServer;
    }

    public static RestApiKeyDtoAssembler getRestApiKeyDtoAssembler() {
        return restApiKeyDtoAssembler;
    }

    public static SmsServerDtoAssembler getSmsServerDtoAssembler() {
        return smsServerDtoAssembler;
    }

    public static TaskDtoAssembler getTaskDtoAssembler() {
        return taskDtoAssembler;
    }

    public static DeviceTemplateDtoAssembler getDeviceTemplateDtoAssembler() {
        return deviceTemplateDtoAssembler;
    }

    public static VendorTemplateDtoAssembler getVendorTemplateDtoAssembler() {
        return vendorTemplateDtoAssembler;
    }

    /**
     * Returns monitorCategoryDTOAssembler, whose type is MonitorCategoryDtoAssembler. The capital
     * DTO in the name does not mark a different class.
     */
    public static MonitorCategoryDtoAssembler getMonitorCategoryDTOAssembler() {
        return monitorCategoryDTOAssembler;
    }

    public static MonitorTemplateDtoAssembler getMonitorTemplateDTOAssembler() {
        return monitorTemplateDTOAssembler;
    }

    public static ConfigurationTemplateDtoAssembler getConfigurationTemplateDTOAssembler() {
        return configurationTemplateDTOAssembler;
    }

    public static PanelTemplateDtoAssembler getPanelTemplateDTOAssembler() {
        return panelTemplateDTOAssembler;
    }

    public static ConfigurationCategoryDtoAssembler getConfigurationCategoryDTOAssembler() {
        return configurationCategoryDTOAssembler;
    }

    public static SyslogTemplateDtoAssembler getSyslogTemplateDtoAssembler() {
        return syslogTemplateDtoAssembler;
    }

    public static TrapTemplateDtoAssembler getTrapTemplateDtoAssembler() {
        return trapTemplateDtoAssembler;
    }

    /**
     * Returns the eagerly built instance. Obtaining the same type through getDtoAssembler would
     * instead yield a separate, map-cached object, so state held inside one would not be seen
     * through the other.
     */
    public static UserDtoAssembler getUserDtoAssembler() {
        return userDtoAssembler;
    }

    public static DeviceCategoryDtoAssembler getDeviceCategoryDtoAssembler() {
        return deviceCategoryDtoAssembler;
    }

    public static LacpPortDtoAssembler getLacpPortDTOAssembler() {
        return lacpPortDTOAssembler;
    }

    public static ProtocolAddressDtoAssembler getProtocolAddressDTOAssembler() {
        return protocolAddressDTOAssembler;
    }

    public static DiffServiceCodepointDtoAssembler getDiffServiceCodepointDTOAssembler() {
        return diffServiceCodepointDTOAssembler;
    }

    public static DiscoverHistoryDtoAssembler getDiscoverHistoryDtoAssembler() {
        return discoverHistoryDtoAssembler;
    }

    public static TrapOIDDtoAssembler getTrapOIDDtoAssembler() {
        return trapOIDDtoAssembler;
    }

    public static AlarmHistoryDtoAssembler getAlarmHistoryDtoAssembler() {
        return alarmHistoryDtoAssembler;
    }

    public static AlarmDtoAssembler getAlarmDtoAssembler() {
        return alarmDtoAssembler;
    }

    public static ReportGeneratorDtoAssembler getReportGeneratorDtoAssembler() {
        return reportGeneratorDtoAssembler;
    }

    public static ReportDtoAssembler getReportDtoAssembler() {
        return reportDtoAssembler;
    }

    public static UserMappingDtoAssembler getUserMappingDtoAssembler() {
        return userMappingDtoAssembler;
    }

    public static DnsMappingDtoAssembler getDnsMappingDtoAssembler() {
        return dnsMappingDtoAssembler;
    }

    /**
     * Returns the OpenIDAssembler held in openIDDtoAssembler, whatever the method name suggests
     * about its type.
     */
    public static OpenIDAssembler getOpenIDDtoAssembler() {
        return openIDDtoAssembler;
    }

    public static ProfileDtoAssembler getProfileDtoAssembler() {
        return profileDtoAssembler;
    }

    public static RunProcessDtoAssembler getRunProcessDtoAssembler() {
        return runProcessDtoAssembler;
    }

    public static SoftwareDtoAssembler getSoftwareDtoAssembler() {
        return softwareDtoAssembler;
    }

    public static MaintenanceFileDtoAssembler getMaintenanceFileDtoAssembler() {
        return maintenanceFileDtoAssembler;
    }

    public static ScheduleDtoAssembler getScheduleDtoAssembler() {
        return scheduleDtoAssembler;
    }

    public static ManagedAPStatusDTOAssembler getManagedAPStatusDTOAssembler() {
        return managedAPStatusDTOAssembler;
    }

    public static ManagedAPRadioStatusDTOAssembler getManagedAPRadioStatusDTOAssembler() {
        return managedAPRadioStatusDTOAssembler;
    }

    public static ManagedAPVAPStatusDTOAssembler getManagedAPVAPStatusDTOAssembler() {
        return managedAPVAPStatusDTOAssembler;
    }

    public static ManagedAPStatisticsDTOAssembler getManagedAPStatisticsDTOAssembler() {
        return managedAPStatisticsDTOAssembler;
    }

    public static ManagedAPRadioStatisticsDTOAssembler getManagedAPRadioStatisticsDTOAssembler() {
        return managedAPRadioStatisticsDTOAssembler;
    }

    public static ManagedAPVAPStatisticsDTOAssembler getManagedAPVAPStatisticsDTOAssembler() {
        return managedAPVAPStatisticsDTOAssembler;
    }

    public static ClusterInfoDTOAssembler getClusterInfoDTOAssembler() {
        return clusterInfoDTOAssembler;
    }

    /**
     * Device type and device model assemblers are separate fields with separate instances.
     * Replacing one field leaves the other getter unaffected.
     */
    public static DeviceTypeDtoAssembler getDeviceTypeDtoAssembler() {
        return deviceTypeDtoAssembler;
    }

    public static DeviceModelDtoAssembler getDeviceModelDtoAssembler() {
        return deviceModelDtoAssembler;
    }

    public static PanelBandwidthDTOAssembler getPanelBandwidthDTOAssembler() {
        return panelBandwidthDTOAssembler;
    }

    public static RougeAPDTOAssembler getRougeAPDTOAssembler() {
        return rougeAPDTOAssembler;
    }

    public static CanManagedAPInfoDTOAssembler getCanManagedAPInfoDTOAssembler() {
        return canManagedAPInfoDTOAssembler;
    }

    public static UserInfoDTOAssembler getUserInfoDTOAssembler() {
        return userInfoDTOAssembler;
    }

    public static GeneralMonitorSettingV2DTOAssembler getGeneralMonitorSettingV2DTOAssembler() {
        return generalMonitorSettingV2DTOAssembler;
    }

    public static ScheduleRangeDtoAssembler getScheduleRangeDtoAssembler() {
        return scheduleRangeDtoAssembler;
    }

    /**
     * The method name uses Lacp while the field type uses LACP. It returns
     * lacpLinkAggreInfoDTOAssembler, the instance created at class initialization or whatever
     * later replaced it.
     */
    public static LACPLinkAggreInfoDTOAssembler getLacpLinkAggreInfoDTOAssembler() {
        return lacpLinkAggreInfoDTOAssembler;
    }

    public static ActiveDirectoryDTOAssembler getActiveDirectoryDTOAssembler() {
        return activeDirectoryDTOAssembler;
    }

    public static RadiusDTOAssembler getRadiusDTOAssembler() {
        return radiusDTOAssembler;
    }

    /**
     * Monitor, trap, syslog, port and batch alarm settings each have their own field and getter.
     * None delegates to another, so each type has exactly one shared instance.
     */
    public static MonitorAlarmSettingDTOAssembler getMonitorAlarmSettingDTOAssembler() {
        return monitorAlarmSettingDTOAssembler;
    }

    public static TrapAlarmSettingDTOAssembler getTrapAlarmSettingDTOAssembler() {
        return trapAlarmSettingDTOAssembler;
    }

    public static SyslogAlarmSettingDTOAssembler getSyslogAlarmSettingDTOAssembler() {
        return syslogAlarmSettingDTOAssembler;
    }

    public static PortAlarmSettingDTOAssembler getPortAlarmSettingDTOAssembler() {
        return portAlarmSettingDTOAssembler;
    }

    public static UserDashboardDTOAssembler getUserDashboardDTOAssembler() {
        return userDashboardDTOAssembler;
    }

    public static MonitorBatchAlarmSettingDTOAssembler getMonitorBatchAlarmSettingDTOAssembler() {
        return monitorBatchAlarmSettingDTOAssembler;
    }

    /**
     * Returns the MailServerDtoAssembler held under the V2 name. It is the counterpart of
     * getMailServer and is the last of the eagerly built assemblers.
     */
    public static MailServerDtoAssembler getMailServerV2() {
        return mailServerV2;
    }
}
