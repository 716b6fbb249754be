package com.drarano.dview8.coreserver.service.netflow;

import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;

/**
* @Desc netflow服务
**/
public interface CoreServerNetflowService {


    /**
     * 添加南向任务
     * @param UDPPackets
     * @param task
     */
    void addNetflowSouthJob(UdpPackets UDPPackets, Task task);

    /**
     * netflow状态管理方法
     */
    void netflowStatusManage();


    /**
     * 清理过载的netflow消息
     */
    void cleanOverdoseNetflowPackage();
}
