/*
 * Routes charging board tasks from a CoreServerObservable to the credit service. The constructor
 * registers the instance with the observable, and handle first runs Task.check, then picks the
 * south job method on CoreServerCreditService by task type.
 */
package com.drarano.dview8.coreserver.service.settings.credit;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 功 能：充电模块CoreServer观察者类.
 * 
 */
@Deprecated
public class CoreServerCreditObserver implements CoreServerObserver {

    @Autowired
    private CoreServerCreditService  creditService;
    
    private CoreServerObservable    observable;
    
    public CoreServerCreditObserver(CoreServerObservable o) {
        this.observable = o;
        this.observable.addObserver(this);
    }

    /**
     * 功 能：进行充电模块的南向任务处理.
     * 参 数：@param _task
     *
     */
    @Override
    public void handle(Task _task) {
        Task.check(_task);
        // Only add-credit and remove-credit are routed; any other task type matches no case and is
        // dropped without a log.
        switch (_task.getTaskType()) {
        case "add-credit": // 增加充电板
            this.creditService.addCreditSouthJob(_task);
            break;
            
        case "remove-credit": // 删除充电板
            this.creditService.removeCreditSouthJob(_task);
            break;
            
        }
    }
}
