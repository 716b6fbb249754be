/*
 * Receives tasks from the observable it registers with and, for add-flowdatagrams tasks, parses
 * the task result JSON into UdpPackets and passes them with the task to the sflow service.
 */
package com.drarano.dview8.coreserver.service.sflow;

import com.drarano.dview8.common.model.sflow.UdpPackets;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * coreserver sflow observer
 */
@Deprecated
public class CoreServerSflowObserver implements CoreServerObserver {

    @Autowired
    private CoreServerSflowService coreServerSflowService;

    private CoreServerObservable coreServerObservable;

    /**
     * Registers this observer with the given observable during construction, so the observable can
     * pass it tasks through handle.
     */
    public CoreServerSflowObserver(CoreServerObservable coreServerObservable) {
        this.coreServerObservable = coreServerObservable;
        this.coreServerObservable.addObserver(this);
    }

    @Override
    public void handle(Task task) throws Exception {
        Task.check(task);
        String taskType = task.getTaskType();
        String result = task.getResult();
        // Any other task type is ignored, and the result is parsed only for this type.
        if ("add-flowdatagrams".equals(taskType)) {
            UdpPackets inputs = Utils.jsonStr2Obj(result, UdpPackets.class);
            coreServerSflowService.addSflowSouthJob(inputs, task);
        }
    }

}
