/*
 * Tests ProbeRequestController.downloadMaintanceFile. The method looks up an FsFiles record by id
 * through MaintenanceDBService and writes the stored Base64 text back out as raw bytes. The first
 * test goes through standalone MockMvc and checks the body bytes and the absence of a
 * Content-Encoding header. The second calls the controller from a servlet in embedded Tomcat with
 * a body larger than the response buffer. It checks that the content type and attachment
 * disposition still reach a real HTTP client. controllerStoring gives both tests a controller
 * whose mocked service returns one stored file.
 */
package com.drarano.dview8.coreserver.api.restful.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * The file a probe fetches for a config restore or a firmware upgrade (the probe's HttpFileRequest
 * reads it with an HttpClient that undoes any Content-Encoding it is told of). Only the database
 * service is a mock.
 */
class ProbeFileDownloadTest {

    @Test
    void storedFileComesAsItsOwnBytesWithNoEncodingClaimed() throws Exception {
        byte[] config = "hostname sw1\ninterface eth0\n!\nend\n".getBytes(StandardCharsets.UTF_8);
        ProbeRequestController controller = controllerStoring("file-1", "2026-01-01_sw1.cfg", config);

        // The GET path carries the file id that the mock answers for.
        MockHttpServletResponse response = MockMvcBuilders.standaloneSetup(controller).build()
                .perform(get("/core/download/file-1")).andReturn().getResponse();

        assertArrayEquals(config, response.getContentAsByteArray());
        // The probe's client would undo any Content-Encoding it is told of. With none claimed, the
        // stored bytes reach it unchanged.
        assertNull(response.getHeader("Content-Encoding"));
    }

    /** A servlet container sends the response, headers included, once its buffer is full. */
    @Test
    void fileLargerThanTheResponseBufferComesAsAnAttachment() throws Exception {
        // 64 KiB is larger than Tomcat's default response buffer. The response is therefore
        // committed while the body is still being written, and only headers set before that point
        // arrive.
        byte[] firmware = new byte[64 * 1024];
        Arrays.fill(firmware, (byte) 7);
        ProbeRequestController controller = controllerStoring("file-2", "sw1.bin", firmware);

        Tomcat tomcat = new Tomcat();
        // A fresh temporary base directory keeps Tomcat's work files out of the working directory.
        tomcat.setBaseDir(Files.createTempDirectory("download-test").toString());
        // Port 0 lets the OS pick a free port, which is read back from the connector once Tomcat
        // has started.
        tomcat.setPort(0);
        Context context = tomcat.addContext("", null);
        // The servlet calls the controller method directly, without Spring MVC, so it writes to
        // the container's real HttpServletResponse.
        Tomcat.addServlet(context, "download", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                controller.downloadMaintanceFile("file-2", response);
            }
        });
        context.addServletMappingDecoded("/core/download/file-2", "download");
        // In embedded Tomcat, getConnector() creates the default HTTP connector. Without this call
        // before start() nothing would listen.
        tomcat.getConnector();
        tomcat.start();
        try {
            URL url = new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/core/download/file-2");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(firmware, in.readAllBytes());
            }
            assertEquals("application/octet-stream", connection.getContentType());
            assertEquals("attachment; filename=\"sw1.bin\"", connection.getHeaderField("Content-Disposition"));
        } finally {
            // stop() and destroy() run even when an assertion fails, releasing the port and the
            // container's threads.
            tomcat.stop();
            tomcat.destroy();
        }
    }

    private static ProbeRequestController controllerStoring(String fileId, String fileName, byte[] data) {
        FsFiles stored = new FsFiles();
        stored.setId(fileId);
        stored.setFileName(fileName);
        // The file is stored as Base64 text, so the controller must decode it before writing the
        // response body.
        stored.setData(Base64.getEncoder().encodeToString(data));
        MaintenanceDBService maintenanceDBService = mock(MaintenanceDBService.class);
        when(maintenanceDBService.queryFileById(fileId)).thenReturn(stored);
        ProbeRequestController controller = new ProbeRequestController();
        // The controller is not created by Spring, so its service field is injected by reflection.
        ReflectionTestUtils.setField(controller, "maintenanceDBService", maintenanceDBService);
        return controller;
    }
}
