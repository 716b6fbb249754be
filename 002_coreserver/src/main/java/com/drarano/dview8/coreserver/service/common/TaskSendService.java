package com.drarano.dview8.coreserver.service.common;

import com.drarano.dview8.common.model.device.Device;

import java.util.List;

/**
 * TaskSendService
 */
public interface TaskSendService {

    /**
     * push WMI Credits to Probe.
     */
    void pushWmiCredits2Probe(List<Device> devices, String loginName, String loginType);

    /**
     * push Forward Trap to Probe.
     */
    void pushForwardTrap2Probe(String probeIp);

    /**
     * push managed devices to Probe.
     */
    void pushManagedDevs2Probe(List<Device> devices, String loginName, String loginType);

    /**
     * push templates to Probe.
     */
    void pushTemplates2Probe(List<Device> devices, String loginName, String loginType, boolean... isCluster);

    /**
     * push removed managed devices to Probe.
     */
    void pushRemovedManagedDevs2Probe(List<Device> devices, String loginName, String loginType);

    /**
     * pushRealDeviceMonitors
     */
    void pushRealDeviceMonitors(List<Device> devices, String loginName, String loginType);
}
