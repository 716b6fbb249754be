package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.assembler.device.DeviceDtoAssembler;
import com.drarano.dview8.common.dto.device.DeviceDto;
import com.drarano.dview8.common.enums.OIDUnitTypeEnum;
import com.drarano.dview8.common.model.device.Device;

class UtilsTest {

    /**
     * Month is 1-based here (Calendar's is 0-based). clear() zeroes the milliseconds, so equality
     * with a parsed date holds. The date is built in the JVM's default zone.
     */
    private static Date local(int y, int mo, int d, int h, int mi, int s) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(y, mo - 1, d, h, mi, s);
        return cal.getTime();
    }

    /** Stored execute times are read back as dates; the schedule-range job cuts a date to its day. */
    @Test
    void dateTextRoundTripsAndShifts() {
        Date d = local(2026, 3, 9, 7, 5, 4);
        assertEquals("2026-03-09 07:05:04", Utils.convertDate2String(d));
        assertEquals(d, Utils.convertString2Date("2026-03-09 07:05:04"));
        // Text in any other pattern yields null rather than an exception.
        assertNull(Utils.convertString2Date("09/03/2026"));
        // string2Date keeps only the day: 07:05:04 becomes 00:00:00.
        assertEquals(local(2026, 3, 9, 0, 0, 0), Utils.string2Date(Utils.convertDate2String(d)));
        assertEquals("2026-03-09", Utils.dateToString(d));
        // time zone offsets: whole hours (report/export) and minutes (schedules)
        assertEquals(d.getTime() - 8 * 3600000L, Utils.convertTimeByTimeZone(d, -8).getTime());
        assertEquals(d.getTime() + 330 * 60000L, Utils.convertTimeByMinuteInterval(d, 330).getTime());
        // The sub-second part is dropped: d has 0 ms, so d + 999 ms floors back to d.
        assertEquals(d.getTime(), Utils.floorMillis(new Date(d.getTime() + 999)).getTime());
    }

    /**
     * The end of the last complete merge interval (1, 5 or 120 minutes) that the monitor queries
     * use: DataMergeJob's windows are counted from the epoch, so in a zone an odd number of hours
     * from UTC the 2-hour boundaries are odd local hours.
     */
    @Test
    void closeDateIsEndOfMergeWindow() {
        // Tokyo is UTC+9, an odd number of hours. The default zone is restored in finally so later
        // tests keep theirs.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Date now = Date.from(Instant.parse("2026-03-09T11:59:31.500Z"));
            assertEquals(Date.from(Instant.parse("2026-03-09T11:59:00Z")), Utils.getCloseDate(now, 1L));
            assertEquals(Date.from(Instant.parse("2026-03-09T11:55:00Z")), Utils.getCloseDate(now, 5L));
            // The 10:00-12:00Z window is still open at 11:59:31.5Z. The last complete one ends at
            // 10:00Z, which is 19:00 in Tokyo.
            assertEquals(Date.from(Instant.parse("2026-03-09T10:00:00Z")), Utils.getCloseDate(now, 120L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** sysUpTime is in hundredths of a second; migration reads the shown text back. */
    @Test
    void sysUpTimeTextAndBack() {
        // 2 days 3:04:05 is 183,845 s, or 18,384,500 hundredths, plus 99. The text drops the 99,
        // so reading it back gives ticks - 99.
        long ticks = (2 * 86400L + 3 * 3600 + 4 * 60 + 5) * 100 + 99;
        String text = Utils.formatSysUpTime(ticks);
        assertEquals("2 days, 03:04:05", text);
        assertEquals(ticks - 99, Utils.formatSysUpTime(text));
        // Digits-only text is taken as ticks unchanged.
        assertEquals(12345L, Utils.formatSysUpTime("12345"));
    }

    /** The device list loads devices without sysUpTime; their DTO shows none. */
    @Test
    void deviceWithoutSysUpTimeHasNoUpTimeText() {
        Device device = new Device();
        device.setIpAddr("1.0.18.1");
        // Conversion must not fail on a missing sysUpTime.
        DeviceDto dto = new DeviceDtoAssembler().toDto(device);
        assertNull(dto.getSysUpTime());
        assertEquals("1.0.18.1", dto.getIpAddr());
    }

    @Test
    void numberAndUnitConversions() {
        // 2.345 rounded to two places gives 2.35.
        assertEquals(2.35, Utils.formatDouble(2.345, 2));
        // Whole values lose the ".0".
        assertEquals("3", Utils.checkDouble(3.0));
        assertEquals("2.5", Utils.checkDouble(2.5));
        // DeviceStatusJob stores TotalFlash in KB
        assertEquals(2048.0, Utils.convertUnit(2.0, OIDUnitTypeEnum.MB, OIDUnitTypeEnum.KB));
        // Byte, KB and MB steps are 1024. A bit is 1/8 byte, so 8192 bits = 1024 bytes = 1 KB.
        assertEquals(2.0, Utils.convertUnit(2048.0, OIDUnitTypeEnum.Byte, OIDUnitTypeEnum.KB));
        assertEquals(1.0, Utils.convertUnit(8192.0, OIDUnitTypeEnum.Bit, OIDUnitTypeEnum.KB));
        // callers pass KB * 8 * 1024 (bits)
        Map<String, Object> flash = Utils.upgradeBit2Higher(1536 * 8 * 1024, 2);
        assertEquals(1.5, flash.get("value"));
        assertEquals("MB", flash.get("unit"));
        Map<String, Object> small = Utils.upgradeBit2Higher(800 * 8, 2);
        assertEquals(800.0, small.get("value"));
        assertEquals("B", small.get("unit"));
        // Rates step by 1000: 2,500,000 bps = 2.5 Mbps.
        assertEquals("Mbps", Utils.upgradeBps2Higher(2_500_000, 2).get("unit"));
        assertEquals(2.5, Utils.upgradeBps2Higher(2_500_000, 2).get("value"));
        // 3 * 1024^3 with base 1024 steps up three times to 3.0 with unit "G".
        Map<String, String> mem = Utils.upgradeUnit(3 * 1024 * 1024 * 1024.0, 2, "", 1024.0);
        assertEquals("3.0G", mem.get("value") + mem.get("unit"));
    }

    /** Port lists: "1-3,5" for display, and the SNMP PortList hex (port 1 = highest bit) for sets. */
    @Test
    void portListsBothWays() {
        // Input is sorted numerically, and consecutive numbers collapse into a range.
        assertEquals("1-3,5,7-8", Utils.getRangeDesc(Arrays.asList("8", "1", "3", "2", "5", "7")));
        // Ports 1, 3, 5, 6, 7, 8 set bits 10101111 = af. A size of 16 ports gives two bytes.
        assertEquals("af:00", Utils.convertPortList("1,3,5-8", "1.3.6.1.2.1.17.7.1.4.3.1", 16));
        // With no size, port 9 is the top bit of the second byte, giving 00:80.
        assertEquals("00:80", Utils.convertPortList("9", "1.3.6.1.2.1.17.7.1.4.3.1", null));
        // A size of 64 ports gives 8 colon-separated bytes.
        assertEquals(8, Utils.convertPortList("1", "x", 64).split(":").length);
    }

    /** A report generator's ids: "device_ifIndex" entries grouped by device, and plain device ids kept with no index. */
    @Test
    void interfacesMapKeepsPlainDeviceIds() {
        // Keys keep first-seen order. Only the first underscore splits, so "d1_4_1" gives the
        // index "4_1".
        Map<String, List<String>> map = Utils.generateInterfacesMap(Arrays.asList("d1_3", "d2", "d1_4_1", "d3"));
        assertEquals(Arrays.asList("d1", "d2", "d3"), new ArrayList<>(map.keySet()));
        assertEquals(Arrays.asList("3", "4_1"), map.get("d1"));
        assertEquals(Arrays.asList(), map.get("d2"));
    }
}
