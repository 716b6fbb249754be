/*
 * Checks that the controller frees its lock when a write fails. A mocked service throws on modify,
 * and the mock is put by hand into a controller built without Spring. After the expected
 * exception, the test reads the controller's lock field and asserts that no thread holds it.
 */
package com.drarano.dview8.webapi.controller.alarm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.webapi.service.alarm.TrapBatchAlarmSettingService;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The create/modify lock of the batch trap settings is released when the service call fails, so
 * the next write waits for no one.
 */
class TrapBatchAlarmSettingControllerTest {

    @Test
    void aFailedModifyReleasesTheLock() throws Exception {
        TrapBatchAlarmSettingService service = mock(TrapBatchAlarmSettingService.class);
        // any() also matches null, so the throw happens whatever setting object the controller
        // passes on.
        when(service.modify(any())).thenThrow(new IllegalStateException("database error"));
        TrapBatchAlarmSettingController controller = new TrapBatchAlarmSettingController();
        ReflectionTestUtils.setField(controller, "trapBatchAlarmSettingService", service);

        assertThrows(IllegalStateException.class, () -> controller.modifyTrapBatchAlarmSetting(new TrapBatchAlarmSetting()));
        // isLocked reports whether any thread holds the lock. The cast fails the test with a
        // ClassCastException if the field is not a ReentrantLock.
        assertFalse(((ReentrantLock) ReflectionTestUtils.getField(controller, "lock")).isLocked());
    }
}
