/*
 * Runs CoreServerSflowAlarmServiceImpl.checkSflowAlarms against mocked alert, packet, device and
 * application services and reads the alarms handed to the cache under "addAlarms". Each test
 * builds enabled alerts with one Critical "greater than" threshold over one minute. It feeds
 * packet rows stamped inside the minute the run reads. Then it checks which interface indexes
 * raise an alarm and how each message shows the measured value. Every test must stub the device
 * lookup, because the device's IP address appears in the message text.
 */
package com.drarano.dview8.coreserver.service.sflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowThreshold;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.sflow.impl.CoreServerSflowAlarmServiceImpl;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * sFlow Volume and Speed thresholds are compared with the window's byte sum converted
 * once to the threshold's unit (7,500 bytes is 7.5 KB, not 0.0075). Database services are mocks.
 */
class SflowAlarmThresholdTest {

    @Test
    void volumeAndSpeedThresholdsCompareTheWindowBytesInTheirOwnUnit() {
        // Volume "> 2 KB" on ports 3 (7,500 bytes) and 4 (1,500 bytes); Speed "> 1 Kbps" on port 5.
        SflowAlert volume = alert("vol", "Volume", "KB", "d1_3", "d1_4");
        SflowAlert speed = alert("spd", "Speed", "Kbps", "d1_5");
        // Lowers the Speed threshold to 1 Kbps. Port 5 carries 12,000 bytes in the one-minute
        // window: 12,000 × 8 = 96,000 bits, and 96,000 bits / 60 s = 1.6 Kbps, which is above it.
        speed.getSflowThresholds().get(0).setInputValue("1");
        Device device = new Device();
        device.setId("d1");
        device.setIpAddr("10.0.0.1");

        SflowAlertDBService alerts = mock(SflowAlertDBService.class);
        SflowPacketOneHourDBService packets = mock(SflowPacketOneHourDBService.class);
        DeviceDBService devices = mock(DeviceDBService.class);
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        // Only alerts with status "1" are read, and both alerts are enabled.
        when(alerts.queryAllByStatus("1")).thenReturn(Arrays.asList(volume, speed));
        // The packet query returns the rows of all three ports at once whatever it is asked for,
        // so the service has to sum the bytes per ifIndex.
        when(packets.queryPacketByDeviceIdAndIndexsAndTime(anyList(), anyList(), any(), any()))
                .thenReturn(Arrays.asList(packet("3", 7500), packet("4", 1500), packet("5", 12000)));
        when(devices.queryIn(anyList(), eq("ipAddr"))).thenReturn(Collections.singletonList(device));

        CoreServerSflowAlarmServiceImpl service = new CoreServerSflowAlarmServiceImpl();
        ReflectionTestUtils.setField(service, "sflowAlertDBService", alerts);
        ReflectionTestUtils.setField(service, "sflowPacketOneHourDBService", packets);
        // Mocks left unstubbed answer null or empty, so these services add nothing to the run.
        ReflectionTestUtils.setField(service, "alarmDBService", mock(AlarmDBService.class));
        ReflectionTestUtils.setField(service, "diffServiceCodepointDBService", mock(DiffServiceCodepointDBService.class));
        ReflectionTestUtils.setField(service, "protocolAddressDBService", mock(ProtocolAddressDBService.class));
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "coreServerCacheService", cache);
        service.checkSflowAlarms();

        ArgumentCaptor<JSONObject> sent = ArgumentCaptor.forClass(JSONObject.class);
        // verify also requires that the new alarms are pushed to the cache in exactly one call.
        verify(cache).putAlarmRsData(sent.capture());
        @SuppressWarnings("unchecked")
        List<Alarm> added = (List<Alarm>) sent.getValue().get("addAlarms");
        // toMap throws on a repeated key, so this line also fails if a port gets more than one
        // alarm.
        Map<Integer, Alarm> byPort = added.stream().collect(Collectors.toMap(Alarm::getIfIndex, Function.identity()));
        // 7,500 bytes is 7.5 KB, above 2, so port 3 alarms. 1,500 bytes is 1.5 KB, below 2, so
        // port 4 does not. Port 5 alarms at 1.6 Kbps.
        assertEquals(Arrays.asList(3, 5), byPort.keySet().stream().sorted().collect(Collectors.toList()),
                "ports with an alarm");
        // "1 time(s) in 1 min(s)" comes from the threshold's times "1" and minutes "1".
        assertTrue(byPort.get(3).getMessage().startsWith("Traffic Volume(7.5 KB) > 2 KB for 1 time(s) in 1 min(s)."
                + " Sampling data from 10.0.0.1, port 3."), byPort.get(3).getMessage());
        assertTrue(byPort.get(5).getMessage().startsWith("Traffic Speed(1.6 Kbps) > 1 Kbps"), byPort.get(5).getMessage());
    }

    @Test
    void everyInterfaceOfOneAlertThatCrossesGetsItsOwnAlarm() {
        // One Volume "> 2 KB" alert on ports 3 and 4, both carrying 7,500 bytes.
        SflowAlert volume = alert("vol", "Volume", "KB", "d1_3", "d1_4");
        Device device = new Device();
        device.setId("d1");
        device.setIpAddr("10.0.0.1");
        SflowAlertDBService alerts = mock(SflowAlertDBService.class);
        SflowPacketOneHourDBService packets = mock(SflowPacketOneHourDBService.class);
        DeviceDBService devices = mock(DeviceDBService.class);
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        // One alert only, so any second alarm must come from its second interface.
        when(alerts.queryAllByStatus("1")).thenReturn(Collections.singletonList(volume));
        when(packets.queryPacketByDeviceIdAndIndexsAndTime(anyList(), anyList(), any(), any()))
                .thenReturn(Arrays.asList(packet("3", 7500), packet("4", 7500)));
        when(devices.queryIn(anyList(), eq("ipAddr"))).thenReturn(Collections.singletonList(device));
        CoreServerSflowAlarmServiceImpl service = new CoreServerSflowAlarmServiceImpl();
        ReflectionTestUtils.setField(service, "sflowAlertDBService", alerts);
        ReflectionTestUtils.setField(service, "sflowPacketOneHourDBService", packets);
        ReflectionTestUtils.setField(service, "alarmDBService", mock(AlarmDBService.class));
        ReflectionTestUtils.setField(service, "diffServiceCodepointDBService", mock(DiffServiceCodepointDBService.class));
        ReflectionTestUtils.setField(service, "protocolAddressDBService", mock(ProtocolAddressDBService.class));
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "coreServerCacheService", cache);
        service.checkSflowAlarms();

        ArgumentCaptor<JSONObject> sent = ArgumentCaptor.forClass(JSONObject.class);
        verify(cache).putAlarmRsData(sent.capture());
        @SuppressWarnings("unchecked")
        List<Alarm> added = (List<Alarm>) sent.getValue().get("addAlarms");
        // Both interfaces cross the threshold, and each gets its own alarm rather than one alarm
        // for the whole alert.
        assertEquals(Arrays.asList(3, 4), added.stream().map(Alarm::getIfIndex).sorted().collect(Collectors.toList()),
                "ports with an alarm");
        // Both alarms carry the same 7,500 bytes, so index 1 reads 7.5 KB whichever port it
        // belongs to.
        assertTrue(added.get(1).getMessage().startsWith("Traffic Volume(7.5 KB) > 2 KB"), added.get(1).getMessage());
    }

    @Test
    void anApplicationFilterCountsOnlyThatApplicationsPackets() {
        // Volume "> 2 KB" on port 3 for HTTP (TCP 80): 3,000 bytes of HTTP and 7,500 bytes of SSH (TCP 22).
        SflowAlert volume = alert("vol", "Volume", "KB", "d1_3");
        // Turns on the application filter. With it, only rows of the named application count
        // toward the threshold.
        volume.setIfApplication(true);
        volume.setApplicationName("HTTP");
        SflowPacketOneHour http = packet("3", 3000);
        http.setProtocol("TCP");
        http.setDestinationPort("80");
        SflowPacketOneHour ssh = packet("3", 7500);
        ssh.setProtocol("TCP");
        ssh.setDestinationPort("22");
        Device device = new Device();
        device.setId("d1");
        device.setIpAddr("10.0.0.1");
        SflowAlertDBService alerts = mock(SflowAlertDBService.class);
        SflowPacketOneHourDBService packets = mock(SflowPacketOneHourDBService.class);
        DeviceDBService devices = mock(DeviceDBService.class);
        ProtocolAddressDBService apps = mock(ProtocolAddressDBService.class);
        CoreServerCacheService cache = mock(CoreServerCacheService.class);
        when(alerts.queryAllByStatus("1")).thenReturn(Collections.singletonList(volume));
        when(packets.queryPacketByDeviceIdAndIndexsAndTime(anyList(), anyList(), any(), any()))
                .thenReturn(Arrays.asList(http, ssh));
        when(devices.queryIn(anyList(), eq("ipAddr"))).thenReturn(Collections.singletonList(device));
        // Maps application names to their TCP ports. With it, the HTTP filter keeps the port-80
        // row and drops the port-22 row.
        when(apps.queryProtocolAddresses(null)).thenReturn(Arrays.asList(app("HTTP", "80"), app("SSH", "22")));
        CoreServerSflowAlarmServiceImpl service = new CoreServerSflowAlarmServiceImpl();
        ReflectionTestUtils.setField(service, "sflowAlertDBService", alerts);
        ReflectionTestUtils.setField(service, "sflowPacketOneHourDBService", packets);
        ReflectionTestUtils.setField(service, "alarmDBService", mock(AlarmDBService.class));
        ReflectionTestUtils.setField(service, "diffServiceCodepointDBService", mock(DiffServiceCodepointDBService.class));
        ReflectionTestUtils.setField(service, "protocolAddressDBService", apps);
        ReflectionTestUtils.setField(service, "deviceDBService", devices);
        ReflectionTestUtils.setField(service, "coreServerCacheService", cache);
        service.checkSflowAlarms();

        ArgumentCaptor<JSONObject> sent = ArgumentCaptor.forClass(JSONObject.class);
        verify(cache).putAlarmRsData(sent.capture());
        @SuppressWarnings("unchecked")
        List<Alarm> added = (List<Alarm>) sent.getValue().get("addAlarms");
        // A single alarm, and it comes from the HTTP bytes alone.
        assertEquals(1, added.size());
        // 3,000 bytes read 3.0 KB. If the SSH row were counted as well, the sum would be 10,500
        // bytes, or 10.5 KB.
        assertTrue(added.get(0).getMessage().startsWith("Traffic Volume(3.0 KB) > 2 KB"), added.get(0).getMessage());
    }

    private static ProtocolAddress app(String name, String port) {
        ProtocolAddress app = new ProtocolAddress();
        app.setApplication(name);
        app.setProtocol("TCP");
        app.setPort(port);
        return app;
    }

    /**
     * Every alert gets one Critical threshold: "greater than 2" in the given unit, crossed once
     * within one minute. Interfaces are "device_ifIndex" strings such as "d1_3", and each one
     * matches a packet's device id and ifIndex.
     */
    private static SflowAlert alert(String id, String category, String units, String... interfaces) {
        SflowThreshold threshold = new SflowThreshold();
        threshold.setLevel("Critical");
        threshold.setSymbol("greater");
        threshold.setInputValue("2");
        threshold.setUnits(units);
        threshold.setTimes("1");
        threshold.setMinutes("1");
        SflowAlert alert = new SflowAlert();
        alert.setSflowAlertId(id);
        alert.setAlertName(id);
        alert.setCategory(category);
        alert.setSourceInterfaces(Arrays.asList(interfaces));
        alert.setSflowThresholds(Collections.singletonList(threshold));
        return alert;
    }

    /**
     * One sample in the middle of the minute the run reads: the whole minute that ends a minute
     * before the run's minute (stored rows carry the time the coreserver took them in).
     */
    private static SflowPacketOneHour packet(String ifIndex, double bytes) {
        SflowPacketOneHour packet = new SflowPacketOneHour();
        packet.setDeviceId("d1");
        packet.setIfIndex(ifIndex);
        // originalLength holds the bytes that are summed per port and compared with the threshold.
        packet.setOriginalLength(bytes);
        packet.setPackets(5L);
        // Floors the current time to the minute, then goes back 90 s. A run at 12:05:20 floors to
        // 12:05:00, and 90 s earlier is 12:03:30, the middle of the 12:03–12:04 minute.
        packet.setCreateTime(new Date(System.currentTimeMillis() / 60_000L * 60_000L - 90_000L));
        return packet;
    }
}
