package com.drarano.dview8.probe.service.discovery;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.probe.model.discovery.DiscoveryOutput;

/**
 * Discovery entry points: run a task into a given output, derive an output from input, and push a
 * number of devices.
 */
public interface DiscoveryService {
    /**
     * 发起发现设备的任务
     *
     * @param task            任务信息
     * @param discoveryOutput 发现任务输出
     */
    Result<DiscoveryOutput> discoveryDevices(Task task, DiscoveryOutput discoveryOutput);

    /**
     * 基于发现任务构建发现任务输出
     *
     * @param task 发现任务
     */
    DiscoveryOutput buildDiscoveryTask(DiscoveryInput task);

    /**
     * 推送设备
     *
     * @param count 设备数量
     */
    void sendDevices(int count);
}
