/*
 * Checks that the software, temperature and storage monitor jobs turn a probe's values into the
 * right rows and alarm parameters. item() builds a MonitorItem from name/value pairs, using each
 * name also as the SNMP OID, and template() stubs the cached template as SSH with an empty monitor
 * item. Each test wires a job to the mocked cache, alarm and common services, calls handle(), and
 * captures what the job passes to the cache or the alarm service.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * Monitor jobs turn a probe's values into rows and alarm values. Values come through the non-SNMP
 * path, one value per name; the cache, alarm and common services are mocks.
 */
class MonitorJobRowsTest {

    /**
     * Stubbed per test through template(); also receives the rows, which the tests capture.
     */
    private final CoreServerCacheService cache = mock(CoreServerCacheService.class);
    private final CoreServerAlarmService alarms = mock(CoreServerAlarmService.class);
    private final CoreServerCommonService common = mock(CoreServerCommonService.class);

    /**
     * nameValues alternates name and value; an odd count reads past the end of the array on the
     * last value.
     */
    private static MonitorItem item(String deviceId, String templateId, String... nameValues) {
        List<MonitorValue> values = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            MonitorValue value = new MonitorValue();
            value.setSnmpOid(nameValues[i]);
            value.setName(nameValues[i]);
            value.setValue(nameValues[i + 1]);
            values.add(value);
        }
        MonitorItem item = new MonitorItem();
        item.setDeviceId(deviceId);
        item.setDeviceIp("1.0.105.1");
        item.setMonitorId(templateId);
        item.setMonitorValues(values);
        item.setTimestamp(System.currentTimeMillis());
        return item;
    }

    private void template(String templateId) {
        MonitorTemplate template = new MonitorTemplate();
        // SSH rather than SNMP, so values go through the non-SNMP path.
        template.setProtocol("SSH");
        template.setMonitorItem(new MonitorTemplateItem());
        when(cache.getMonitorTemplate(templateId)).thenReturn(template);
    }

    @Test
    void softwareAlarmCarriesOnlyItsOwnDevicesSoftware() {
        template("sw");
        // Alarm generation is turned on for template 'sw' on any device.
        when(common.isGeneratedMonitorAlarm(anyString(), eq("sw"))).thenReturn(true);
        SoftwareJob job = new SoftwareJob();
        job.setJob(new Task());
        // Two devices, each with one installed software name.
        job.setJobContent(Arrays.asList(item("dev-1", "sw", "hrSWInstalledName", "app-1"),
            item("dev-2", "sw", "hrSWInstalledName", "app-2")));
        job.setCoreServerCacheService(cache);
        job.setCoreServerAlarmService(alarms);
        job.setCoreServerCommonService(common);
        job.handle();

        ArgumentCaptor<List<GeneralAlarmParam>> params = ArgumentCaptor.forClass(List.class);
        verify(alarms).generateGeneralMonitorAlarms(params.capture());
        // Index 1 is dev-2's parameter, given the input order; it must list only app-2, not
        // dev-1's app-1 as well.
        GeneralAlarmParam second = params.getValue().get(1);
        assertEquals("dev-2", second.getDeviceId());
        assertEquals(1, second.getValues().size());
        // Each alarm value is a map with the software name under 'name'.
        assertEquals("app-2", ((java.util.Map) second.getValues().get(0)).get("name"));
    }

    @Test
    void temperatureKeepsTheDescriptionColumn() {
        template("temp");
        TemperatureJob job = new TemperatureJob();
        job.setJob(new Task());
        // A current temperature of 40 plus a description column.
        job.setJobContent(Arrays.asList(item("dev-1", "temp", "TempCurrent", "40", "description", "Board")));
        job.setCoreServerCacheService(cache);
        job.setCoreServerAlarmService(alarms);
        job.setCoreServerCommonService(common);
        job.handle();

        ArgumentCaptor<List> rows = ArgumentCaptor.forClass(List.class);
        // Rows reach the cache under the temperature category value.
        verify(cache).putMonitorResultData(eq(MonitorCategoryEnum.TEMPERATURE.getValue()), rows.capture());
        TemperatureHour row = (TemperatureHour) rows.getValue().get(0);
        // '40' is parsed to the Long 40 and the description is copied unchanged.
        assertEquals(Long.valueOf(40), row.getCurrentValue());
        assertEquals("Board", row.getDescription());
    }

    @Test
    void temperatureReadsColumnsNamedInAnotherCase() {
        template("temp");
        TemperatureJob job = new TemperatureJob();
        job.setJob(new Task());
        // 'tempCurrent' and 'TEMPINDEX' differ in case from 'TempCurrent' above; both must still
        // be read, the index giving temperatureId 3.
        job.setJobContent(Arrays.asList(item("dev-1", "temp", "tempCurrent", "40", "TEMPINDEX", "3")));
        job.setCoreServerCacheService(cache);
        job.setCoreServerAlarmService(alarms);
        job.setCoreServerCommonService(common);
        job.handle();

        ArgumentCaptor<List> rows = ArgumentCaptor.forClass(List.class);
        verify(cache).putMonitorResultData(eq(MonitorCategoryEnum.TEMPERATURE.getValue()), rows.capture());
        TemperatureHour row = (TemperatureHour) rows.getValue().get(0);
        assertEquals(Long.valueOf(40), row.getCurrentValue());
        assertEquals(3L, row.getTemperatureId());
    }

    @Test
    void storageTakesADecimalUsedValue() {
        template("disk");
        StorageJob job = new StorageJob();
        job.setJob(new Task());
        // A storage type, a size of 1000 and a decimal used value of 250.5.
        job.setJobContent(Arrays.asList(item("dev-1", "disk", "hrStorageType", ".1.3.6.1.2.1.25.2.1.4",
            "hrStorageSize", "1000", "hrStorageUsed", "250.5")));
        job.setCoreServerCacheService(cache);
        job.setCoreServerAlarmService(alarms);
        job.handle();

        ArgumentCaptor<List> rows = ArgumentCaptor.forClass(List.class);
        verify(cache).putMonitorResultData(eq(MonitorCategoryEnum.STORAGE.getValue()), rows.capture());
        // Storage rows are nested: each cached entry is a map whose 'values' list holds the
        // Storage objects.
        Storage row = (Storage) ((List) ((java.util.Map) rows.getValue().get(0)).get("values")).get(0);
        // 250.5 becomes 250, and utilization is 250 of 1000, i.e. 25 percent.
        assertEquals(Long.valueOf(250), row.getUsedSize());
        assertEquals(25, row.getUtilization());
    }
}
