package com.drarano.dview8.coreserver.api.restful.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
        FsFiles stored = new FsFiles();
        stored.setId("file-1");
        stored.setFileName("2026-01-01_sw1.cfg");
        // The stored file is Base64 text. The response must carry the decoded bytes, not the text.
        stored.setData(Base64.getEncoder().encodeToString(config));
        MaintenanceDBService maintenanceDBService = mock(MaintenanceDBService.class);
        when(maintenanceDBService.queryFileById("file-1")).thenReturn(stored);
        ProbeRequestController controller = new ProbeRequestController();
        // Injected by field because there is no Spring context. Only the database service is set.
        ReflectionTestUtils.setField(controller, "maintenanceDBService", maintenanceDBService);

        // A standalone MockMvc runs the controller's request mapping without a server.
        MockHttpServletResponse response = MockMvcBuilders.standaloneSetup(controller).build()
                .perform(get("/core/download/file-1")).andReturn().getResponse();

        assertArrayEquals(config, response.getContentAsByteArray());
        // If any encoding were claimed, the probe's client would try to undo one the bytes never
        // had.
        assertNull(response.getHeader("Content-Encoding"));
    }
}
