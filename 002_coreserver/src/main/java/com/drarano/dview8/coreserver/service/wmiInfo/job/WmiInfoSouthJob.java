/*
 * Routes a batch of WMI results to handlers chosen by each result's monitor category. Results with
 * no returned data are dropped. The rest are sorted into operating-system, computer,
 * installed-product and running-process groups, and everything else goes to a catch-all group.
 * Each non-empty group is handed in a fixed order to its own job, built on the spot and given the
 * services it needs. The catch-all group goes to CustomMonitorJob, which also receives the current
 * task.
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.monitor.job.CustomMonitorJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.ArrayList;
import java.util.List;

public class WmiInfoSouthJob extends CoreServerJob<List<WmiWin32Info>, Boolean> {

    private TaskDBService taskDBService;

    private FailureTaskDBService failureTaskDBService;

    private CoreServerCacheService coreServerCacheService;

    private DeviceDBService deviceDBService;

    private CustomMonitorDataHourDBService customMonitorDataHourDBService;

    private CoreServerAlarmService coreServerAlarmService;

    private CoreServerCommonService coreServerCommonService;

    private RunProcessDBService runProcessDBService;

    private SoftwareDBService softwareDBService;

    @Override
    public boolean check() {
        // Null or empty content fails the check.
        if (Utils.isEmpty(getJobContent()))
            return false;
        return true;
    }

    @Override
    public Boolean handle() {

        List<WmiWin32Info> wmis = getJobContent();

        // Each list collects the results of one monitor category. A result with an unlisted
        // category goes to others.
        List<WmiWin32Info> os_info                  = new ArrayList<>();
        List<WmiWin32Info> computer_info            = new ArrayList<>();
        List<WmiWin32Info> installed_product        = new ArrayList<>();
        List<WmiWin32Info> running_process_info     = new ArrayList<>();
        List<WmiWin32Info> others                   = new ArrayList<>();

        for (WmiWin32Info wmi : wmis) {
            // A result with no rows is dropped outright rather than sent to the catch-all group.
            if (Utils.isEmpty(wmi.getRs())) {
                continue;
                // 跳过没有返回数据的项
            }
            String monitorCategoryId = wmi.getMonitorCategoryId();

            // Matching is exact and case-sensitive. A null category matches no literal here and
            // lands in others. Example: categories "Windows_OSInformation" and "Foo" give one
            // entry each in os_info and others.
            if ("Windows_OSInformation".equals(monitorCategoryId)) {

                os_info.add(wmi);

            } else if ("Windows_ComputerInformation".equals(monitorCategoryId)) {

                computer_info.add(wmi);

            } else if ("Windows_Installed_Product".equals(monitorCategoryId)) {
                // 监控项
                installed_product.add(wmi);

            } else if ("Windows_Running_Process".equals(monitorCategoryId)) {
                // 监控项
                running_process_info.add(wmi);
            } else {
                others.add(wmi);
            }
        }

        // Groups are handled one after another in this order: computer, OS, installed products,
        // processes, then the others. Each job runs synchronously on this thread.
        if (!Utils.isEmpty(computer_info)) {
            // Each job is created here and gets only deviceDBService plus the one service its
            // category needs.
            WindowsComputerInformationJob j = new WindowsComputerInformationJob();
            j.setDeviceDBService(deviceDBService);
            j.handle(computer_info);
        }

        if (!Utils.isEmpty(os_info)) {
            WindowsOSInformationJob job = new WindowsOSInformationJob();
            job.setDeviceDBService(deviceDBService);
            job.handle(os_info);
        }

        if (!Utils.isEmpty(installed_product)) {
            // Installed-product data also needs softwareDBService.
            WindowsInstalledProductJob installedProductJob = new WindowsInstalledProductJob();
            installedProductJob.setDeviceDBService(deviceDBService);

            installedProductJob.setSoftwareDBService(softwareDBService);
            installedProductJob.handle(installed_product);
        }

        if (!Utils.isEmpty(running_process_info)) {
            // Process data also needs runProcessDBService.
            WindowsProcessJob windowsProcessJob = new WindowsProcessJob();
            windowsProcessJob.setDeviceDBService(deviceDBService);
            windowsProcessJob.setRunProcessDBService(runProcessDBService);
            windowsProcessJob.handle(running_process_info);
        }

        if (!Utils.isEmpty(others)) {
            // 客户化类型
            CustomMonitorJob job = new CustomMonitorJob();
            // The job content is set to an empty list, and the WMI results reach the job only
            // through setWmiMonitors.
            job.setJobContent(new ArrayList<>());
            // Passes this job's task so the custom-monitor job works under the same task.
            job.setJob(getJob());
            job.setWmiMonitors(others);

            job.setCoreServerCommonService(coreServerCommonService);
            job.setDeviceDBService(deviceDBService);
            job.setCustomMonitorDataHourDBService(customMonitorDataHourDBService);
            job.setCoreServerAlarmService(coreServerAlarmService);
            job.setCoreServerCacheService(coreServerCacheService);

            // Only handle is called on the custom-monitor job. Its check and postHandle are not
            // invoked here.
            job.handle();
        }

        // Returns true whatever the handlers did.
        return true;
    }

    /**
     * Nothing runs after handling. No task status is recorded for this job.
     */
    @Override
    public void postHandle(Boolean result) {
    }


    public void setTaskDBService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }


    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }


    public CoreServerCacheService getCoreServerCacheService() {
        return coreServerCacheService;
    }


    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }


    public DeviceDBService getDeviceDBService() {
        return deviceDBService;
    }


    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }


    public CustomMonitorDataHourDBService getCustomMonitorDataHourDBService() {
        return customMonitorDataHourDBService;
    }


    public void setCustomMonitorDataHourDBService(CustomMonitorDataHourDBService customMonitorDataHourDBService) {
        this.customMonitorDataHourDBService = customMonitorDataHourDBService;
    }


    public CoreServerAlarmService getCoreServerAlarmService() {
        return coreServerAlarmService;
    }


    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }


    public CoreServerCommonService getCoreServerCommonService() {
        return coreServerCommonService;
    }


    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }


    public RunProcessDBService getRunProcessDBService() {
        return runProcessDBService;
    }


    public void setRunProcessDBService(RunProcessDBService runProcessDBService) {
        this.runProcessDBService = runProcessDBService;
    }


    public SoftwareDBService getSoftwareDBService() {
        return softwareDBService;
    }


    public void setSoftwareDBService(SoftwareDBService softwareDBService) {
        this.softwareDBService = softwareDBService;
    }


}
