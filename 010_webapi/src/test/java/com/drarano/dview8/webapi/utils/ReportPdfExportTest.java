/*
 * Exports Report objects through ExportUtils.downloadReportPdf into a MockHttpServletResponse and
 * reads the written bytes back with PDFBox to check the text. The first two tests look for the
 * title, each device's IP and system name, or the "No Data" text. The third runs an inventory
 * export on a second thread in the middle of a health export on the same ExportUtils, then checks
 * that no text of the health PDF lies past the right edge of its page. row and device build the
 * report data and device list with matching ids, IPs and names.
 */
package com.drarano.dview8.webapi.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.Report;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A Device Health report as the webapi's download hands it to ExportUtils, written as PDF with the
 * font and pictures shipped under reportPic/: a device with a Latin and one with a Chinese system
 * name, both with response times.
 */
class ReportPdfExportTest {

    @Test
    void deviceHealthPdfPrintsEachDeviceInLatinAndChinese() throws Exception {
        JSONArray rows = new JSONArray();
        rows.add(row("d1", "192.0.2.1", "core-switch"));
        rows.add(row("d2", "192.0.2.2", "核心交換機"));
        Report report = new Report();
        report.setType("deviceHealth");
        report.setCreator("admin");
        report.setTimeInterval("REAL");
        // Start and end lie 3,600,000 ms apart, one hour; the single sample row() adds sits
        // 600,000 ms after the start.
        report.setStartTime(1_700_000_000_000L);
        report.setEndTime(1_700_003_600_000L);
        report.setReportDatas(rows);
        report.setDeviceInfos(Arrays.asList(device("d1", "192.0.2.1", "core-switch"), device("d2", "192.0.2.2", "核心交換機")));
        // Keyed by the same device ids as the rows and devices, in insertion order.
        Map<String, String> titles = new LinkedHashMap<>();
        titles.put("d1", "192.0.2.1/core-switch");
        titles.put("d2", "192.0.2.2/核心交換機");
        MockHttpServletResponse response = new MockHttpServletResponse();

        // The "responseTime" entry is the same key as the contentKey each row carries.
        new ExportUtils().downloadReportPdf(null, titles, report, "table", "GMT+08:00",
                Collections.singletonList("responseTime"), response);

        try (PDDocument pdf = PDDocument.load(response.getContentAsByteArray())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Device Health Report"), text);
            assertTrue(text.contains("192.0.2.1") && text.contains("core-switch"), text);
            // The Chinese name only comes back if the written font maps its glyphs to Unicode; the
            // second argument puts the whole extracted text in the failure message.
            assertTrue(text.contains("192.0.2.2") && text.contains("核心交換機"), text);
        }
    }

    @Test
    void reportWithoutDataPrintsNoData() throws Exception {
        Report report = new Report();
        report.setType("deviceHealth");
        report.setCreator("admin");
        report.setTimeInterval("REAL");
        report.setStartTime(1_700_000_000_000L);
        report.setEndTime(1_700_003_600_000L);
        report.setReportDatas(new JSONArray());
        report.setDeviceInfos(Collections.singletonList(device("d1", "192.0.2.1", "core-switch")));
        MockHttpServletResponse response = new MockHttpServletResponse();

        new ExportUtils().downloadReportPdf(null, new LinkedHashMap<>(), report, "table", "GMT+08:00",
                Collections.singletonList("responseTime"), response);

        try (PDDocument pdf = PDDocument.load(response.getContentAsByteArray())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("No Data"), text);
        }
    }

    @Test
    void aReportStaysOnItsPagesWhileAnInventoryReportIsExportedAtTheSameTime() throws Exception {
        ExportUtils exportUtils = new ExportUtils();
        Report health = new Report();
        health.setType("deviceHealth");
        health.setCreator("admin");
        health.setTimeInterval("REAL");
        health.setStartTime(1_700_000_000_000L);
        health.setEndTime(1_700_003_600_000L);
        health.setReportDatas(new JSONArray(Collections.singletonList(row("d1", "192.0.2.1", "core-switch"))));
        health.setDeviceInfos(Collections.singletonList(device("d1", "192.0.2.1", "core-switch")));
        Report inventory = new Report();
        inventory.setType("deviceInventory");
        inventory.setCreator("admin");
        inventory.setReportDatas(new JSONArray());
        // healthHalfDrawn opens on the first reset of the health response; inventoryDone opens
        // once the inventory export has returned.
        CountDownLatch healthHalfDrawn = new CountDownLatch(1);
        CountDownLatch inventoryDone = new CountDownLatch(1);
        // the health report's response is asked for between its general info page and its data
        // pages; the inventory export runs there, if it can
        MockHttpServletResponse response = new MockHttpServletResponse() {
            @Override
            public void reset() {
                super.reset();
                healthHalfDrawn.countDown();
                try {
                    // The wait is bounded at 3 seconds, so the health export resumes even if the
                    // inventory export never finishes; the result of await is ignored.
                    inventoryDone.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        Thread other = new Thread(() -> {
            try {
                // This wait has no timeout, so join below returns only if reset is called at least
                // once.
                healthHalfDrawn.await();
                exportUtils.downloadReportPdf(null, new LinkedHashMap<>(), inventory, "all", "GMT+08:00", null,
                        new MockHttpServletResponse());
                inventoryDone.countDown();
            } catch (Exception e) {
                // An exception ends only this thread; inventoryDone then stays closed and the wait
                // in reset runs out after 3 seconds.
                throw new IllegalStateException(e);
            }
        });
        other.start();

        exportUtils.downloadReportPdf(null, new LinkedHashMap<>(), health, "table", "GMT+08:00",
                Collections.singletonList("responseTime"), response);
        // Joining before reading the PDF ensures the inventory export is over.
        other.join();

        List<String> offPage = new ArrayList<>();
        try (PDDocument pdf = PDDocument.load(response.getContentAsByteArray())) {
            new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) throws IOException {
                    float width = getCurrentPage().getMediaBox().getWidth();
                    if (positions.stream().anyMatch(p -> p.getX() > width)) {
                        offPage.add(text);
                    }
                }
            }.getText(pdf);
        }
        assertTrue(offPage.isEmpty(), offPage.toString());
    }

    /**
     * One device row with a single responseTime sample of 1.0 at 600,000 ms after the reports'
     * start time, under the key the exports are given.
     */
    private static JSONObject row(String id, String ip, String sysName) {
        JSONObject value = new JSONObject();
        value.put("time", 1_700_000_600_000L);
        value.put("value", 1.0);
        JSONObject content = new JSONObject();
        content.put("contentKey", "responseTime");
        content.put("data", new JSONArray(Collections.singletonList(value)));
        JSONObject row = new JSONObject();
        row.put("deviceId", id);
        row.put("deviceIP", ip);
        row.put("systemName", sysName);
        row.put("site", "Lab");
        row.put("network", "net");
        row.put("content", new JSONArray(Collections.singletonList(content)));
        return row;
    }

    private static GeneratorDevice device(String id, String ip, String sysName) {
        GeneratorDevice device = new GeneratorDevice();
        device.setDeviceId(id);
        device.setDeviceIP(ip);
        device.setSystemName(sysName);
        device.setSite("Lab");
        device.setNetwork("net");
        return device;
    }
}
