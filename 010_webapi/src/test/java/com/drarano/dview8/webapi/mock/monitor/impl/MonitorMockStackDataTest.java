/*
 * Runs the stack-data mock for one device id, with the attribute store replaced by a Mockito mock.
 * It then captures every value passed to add0rUpadate and checks both how many there are and that
 * each one carries the requested device id.
 */
package com.drarano.dview8.webapi.mock.monitor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.drarano.dview8.common.model.monitor.DeviceAttributeValue;
import com.drarano.dview8.database.service.device.DeviceAttributeValueDBService;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The stack mock for a device saves its nine stack-unit attributes under that device.
 */
class MonitorMockStackDataTest {

    @Test
    void everyStackAttributeIsSavedUnderTheRequestedDevice() {
        DeviceAttributeValueDBService values = mock(DeviceAttributeValueDBService.class);
        MonitorMockServiceImpl service = new MonitorMockServiceImpl();
        ReflectionTestUtils.setField(service, "deviceAttributeValueDBService", values);

        service.mockDeviceStackData("dev-1");

        ArgumentCaptor<DeviceAttributeValue> saved = ArgumentCaptor.forClass(DeviceAttributeValue.class);
        // times(9) fails on any other number of saves. The captor keeps every argument in call
        // order.
        verify(values, times(9)).add0rUpadate(saved.capture());
        // An empty capture list would pass this loop unchecked, which is why the call count is
        // verified first.
        saved.getAllValues().forEach(value -> assertEquals("dev-1", value.getDeviceId()));
    }
}
