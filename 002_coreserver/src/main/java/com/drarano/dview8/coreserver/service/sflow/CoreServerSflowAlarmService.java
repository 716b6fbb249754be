/*
 * Contract for a check that evaluates sFlow interface traffic state and raises sFlow alarms.
 */
package com.drarano.dview8.coreserver.service.sflow;

public interface CoreServerSflowAlarmService {

    /**
     * 核心服务对sflow接口的流量状态进行判断，触发sflow相关的告警
     */
    void checkSflowAlarms();
}
