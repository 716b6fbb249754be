package com.drarano.dview8.coreserver.service.template;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplate;

import java.util.List;

/**
 * Queues device template work: north jobs update devices and create probe tasks, while south jobs
 * only close a task.
 */
public interface CoreServerTemplateService {

    /**
     * add device templates north job
     *
     * @param deviceTemps deviceTemps
     * @param task        task
     */
    void addDeviceTemplateNorthJob(List<DeviceTemplate> deviceTemps, Task task);

    /**
     * add device templates south job
     *
     * @param task task
     */
    void addDeviceTemplateSouthJob(Task task);
}
