/*
 * Sends a paged device-template query through a standalone MockMvc, built on a hand-made
 * controller with a mocked service. It then captures the PageUtils that the controller passed to
 * the service. The test checks that the sorts, the page number and the entity filter from the JSON
 * body arrived unchanged.
 */
package com.drarano.dview8.webapi.controller.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /query_device_templates hands the page, the filter and the sort order on to the service, as the
 * other template controllers do (the repository sorts by them and needs the map).
 */
class DeviceTemplateControllerTest {

    @Test
    void pagedQueryPassesTheSortsOn() throws Exception {
        DeviceTemplateService service = mock(DeviceTemplateService.class);
        // The stub returns a success wrapping an empty map, so the controller has a result to
        // write and the request ends with status 200.
        when(service.listDeviceTempByPage(any())).thenReturn(Utils.success(Collections.emptyMap()));
        DeviceTemplateController controller = new DeviceTemplateController();
        ReflectionTestUtils.setField(controller, "deviceTemplateService", service);
        // standaloneSetup registers only this controller and builds no application context, so the
        // service field must already be set.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();

        mvc.perform(post("/dview8/api/query_device_templates").contentType(MediaType.APPLICATION_JSON)
                .content("{\"pageNo\":2,\"pageSize\":10,\"sorts\":{\"modelName\":\"ASC\"},\"entity\":{\"modelName\":\"Sim\"}}"))
                .andExpect(status().isOk());

        // forClass takes the raw PageUtils class, so assigning it to the generic captor is an
        // unchecked conversion.
        ArgumentCaptor<PageUtils<DeviceTemplate>> page = ArgumentCaptor.forClass(PageUtils.class);
        verify(service).listDeviceTempByPage(page.capture());
        // Map equality compares entries only, not the map class or its order, so this map equals
        // any Map holding the single entry modelName to ASC.
        Map<String, String> sorts = new LinkedHashMap<>();
        sorts.put("modelName", "ASC");
        assertEquals(sorts, page.getValue().getSorts());
        // The body sent pageNo 2, and the boxed value is compared by equals. pageSize is sent but
        // not checked.
        assertEquals(Integer.valueOf(2), page.getValue().getPageNo());
        assertEquals("Sim", page.getValue().getEntity().getModelName());
    }
}
