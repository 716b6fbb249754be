/*
 * Contract for the sFlow core service: queue a batch of received UDP packets as a southbound job,
 * and mark interfaces that stop sending packets as Unknown.
 */
package com.drarano.dview8.coreserver.service.sflow;

import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;

public interface CoreServerSflowService {

    /**
     * 提交sflow南向任务
     */
    void addSflowSouthJob(UdpPackets pks, Task job);

    /**
     * sflow设备接口状态管理,10分钟没有收到数据包就将接口状态（含sflow）改为Unknown
     */
    void sflowStatusManage();

}
