/*
 * Runs TemplateMgr's template upload with the built-in flag on and checks the device type it hands
 * to DeviceTypeService.adds. Every database and service dependency is a mock set by reflection,
 * and only the device type service is captured. One entry links vendor v1, category c1, device
 * type t1 and template d1 by id.
 */
package com.drarano.dview8.webapi.service.template;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryAllDTO;
import com.drarano.dview8.common.dto.template.DeviceTemplateCategoryDTO;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.service.template.impl.TemplateMgr;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.MessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Upload of device templates as built-in: the device type is stored as built-in like its vendor,
 * category and template, so a later upload that is not built-in leaves it alone.
 */
class DeviceTemplateUploadTest {

    @Test
    @SuppressWarnings("unchecked")
    void aBuiltInUploadStoresTheDeviceTypeAsBuiltIn() throws Exception {
        // The only mock inspected afterwards; all others just return Mockito defaults.
        DeviceTypeService types = mock(DeviceTypeService.class);
        TemplateMgr mgr = new TemplateMgr();
        // Each other dependency gets a bare mock, so lookups return null or empty results.
        ReflectionTestUtils.setField(mgr, "messageSource", mock(MessageSource.class));
        ReflectionTestUtils.setField(mgr, "deviceCategoryDBService", mock(DeviceCategoryDBService.class));
        ReflectionTestUtils.setField(mgr, "deviceCategoryService", mock(DeviceCategoryService.class));
        ReflectionTestUtils.setField(mgr, "deviceTemplateDBService", mock(DeviceTemplateDBService.class));
        ReflectionTestUtils.setField(mgr, "deviceTemplateService", mock(DeviceTemplateService.class));
        ReflectionTestUtils.setField(mgr, "vendorTemplateDBService", mock(VendorTemplateDBService.class));
        ReflectionTestUtils.setField(mgr, "vendorTemplateService", mock(VendorTemplateService.class));
        ReflectionTestUtils.setField(mgr, "deviceTypeDBService", mock(DeviceTypeDBService.class));
        ReflectionTestUtils.setField(mgr, "deviceTypeService", types);
        VendorTemplate vendor = new VendorTemplate();
        vendor.setVendorTemId("v1");
        DeviceCategory category = new DeviceCategory();
        category.setDeviceCategoryId("c1");
        // The type starts without any built-in value, so the flag checked below must be set by the
        // upload.
        DeviceType type = new DeviceType();
        type.setId("t1");
        // The template names the same vendor, category and type ids as the entry's objects.
        DeviceTemplateCategoryDTO template = new DeviceTemplateCategoryDTO();
        template.setDeviceTemId("d1");
        template.setVendorId("v1");
        template.setDeviceCategoryId("c1");
        template.setDeviceTypeId("t1");
        DeviceTemplateCategoryAllDTO entry = new DeviceTemplateCategoryAllDTO();
        entry.setVendor(vendor);
        entry.setCategory(category);
        entry.setDeviceType(type);
        entry.setTemplate(template);

        // The id lists repeat the entry's ids, and the final true marks the upload as built-in.
        mgr.uploadDeviceTemplate(List.of(entry), List.of("d1"), List.of("c1"), List.of("v1"), List.of("t1"), true);

        ArgumentCaptor<List<DeviceType>> added = ArgumentCaptor.forClass(List.class);
        // Verify fails if adds is never called or is called more than once.
        verify(types).adds(added.capture());
        // The first and only type handed to adds must carry the built-in flag.
        assertTrue(added.getValue().get(0).getIsBuiltIn());
    }
}
