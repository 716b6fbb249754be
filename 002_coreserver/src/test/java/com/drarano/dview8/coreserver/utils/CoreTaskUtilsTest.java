/*
 * Checks, through a real Spring context, that CoreTaskUtils.addTask hands a Task to whatever
 * TaskDBService bean the context supplies. A Mockito mock replaces the real service, so the call
 * can be verified without a database.
 */
package com.drarano.dview8.coreserver.utils;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.database.service.task.TaskDBService;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * CoreTaskUtils stores tasks through the application's TaskDBService; here a mock.
 */
class CoreTaskUtilsTest {

    @Test
    void addTaskStoresTheTaskThroughTheInjectedService() {
        TaskDBService taskDBService = mock(TaskDBService.class);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The mock has to be registered before refresh so that it is the TaskDBService
            // candidate when CoreTaskUtils is wired.
            context.registerBean(TaskDBService.class, () -> taskDBService);
            context.register(CoreTaskUtils.class);
            // refresh creates the beans and performs the injection, so getBean must come after it.
            context.refresh();
            context.getBean(CoreTaskUtils.class).addTask("type", "probe-1", 1, "body", "business-1", null);
        }
        // This runs after the context has closed, which is fine because the mock keeps its
        // recorded calls.
        verify(taskDBService).addTask(any(Task.class));
    }
}
