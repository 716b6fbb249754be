package com.drarano.dview8.webapi.controller.template;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.drarano.dview8.common.model.template.MonitorCategorys;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.template.MonitorCategoryService;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Creating monitor categories holds the controller's lock only while the service runs.
 */
class MonitorCategoryControllerTest {

    /** A create that fails (e.g. on a database error) leaves the lock free for the next request. */
    @Test
    void aFailedCreateReleasesTheLock() throws Exception {
        MonitorCategorys inputs = new MonitorCategorys();
        inputs.setMonitorCategorys(Collections.singletonList(new MonitorCategoryDTO()));
        MonitorCategoryService service = mock(MonitorCategoryService.class);
        // The first call fails and the second succeeds, so the later call can only pass if the
        // first one freed the lock.
        when(service.addMonitorCategorys(any())).thenThrow(new IllegalStateException("database down"))
                .thenReturn(Utils.success(inputs));
        MonitorCategoryController controller = new MonitorCategoryController();
        ReflectionTestUtils.setField(controller, "monitorCategoryService", service);
        assertThrows(IllegalStateException.class, () -> controller.addMonitorCategorys(inputs));

        // the next request comes on another thread and gets the lock at once, not after a 3 s wait
        CompletableFuture<Boolean> next = CompletableFuture.supplyAsync(() -> {
            try {
                return controller.addMonitorCategorys(inputs).isSuccess();
            } catch (Exception e) {
                // The lambda may not throw checked exceptions; a failure here reaches get as an
                // ExecutionException.
                throw new IllegalStateException(e);
            }
        });

        // 2 s is less than the 3 s wait, so a timeout here means the lock was still held.
        assertTrue(next.get(2, TimeUnit.SECONDS));
    }
}
