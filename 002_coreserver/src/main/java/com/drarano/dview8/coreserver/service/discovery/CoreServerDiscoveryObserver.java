/*
 * Marked deprecated, this class is an observer whose constructor passes itself to the given
 * observable's addObserver, while its handle method does nothing with any task it receives.
 */
package com.drarano.dview8.coreserver.service.discovery;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.coreserver.base.utils.CoreServerObservable;
import com.drarano.dview8.coreserver.base.utils.CoreServerObserver;

import org.springframework.beans.factory.annotation.Autowired;

@Deprecated
public class CoreServerDiscoveryObserver implements CoreServerObserver {

    @Autowired
    private CoreServerObservable coreServerObservable;

    /**
     * Registration happens during construction, so every instance built is handed to the
     * observable passed in.
     */
    public CoreServerDiscoveryObserver(CoreServerObservable coreServerObservable) {
        this.coreServerObservable = coreServerObservable;
        this.coreServerObservable.addObserver(this);
    }

    @Override
    public void handle(Task task) {

    }
}
