/*
 * Checks that VendorTemplateServiceImpl.removeVendor throws a ServiceException for a vendor that
 * is still in use under an earlier name, and deletes no vendor either time. The service is built
 * by hand: Mockito mocks go into its private fields by name, and getUserId is overridden. Vendor
 * v1 is used by monitor template cpu and v2 by configuration template vlan; the mocked stores
 * match only on the stored old name or on the id.
 */
package com.drarano.dview8.webapi.service.template;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.service.template.impl.VendorTemplateServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Removing a vendor that templates still use. Monitor and config templates are stored with the
 * vendor's id and the name it had when they were saved; the stand-in stores answer the name and the
 * id lookups from those stored values.
 */
class VendorRemoveTest {

    @Test
    void aRenamedVendorStillUsedByAMonitorOrConfigTemplateIsNotRemoved() {
        VendorTemplateDBService vendors = mock(VendorTemplateDBService.class);
        // Both vendors now carry "new name v1" or "new name v2", unlike the "old name" the
        // templates kept, so a lookup keyed on the current name misses them.
        for (String id : List.of("v1", "v2")) {
            VendorTemplate renamed = new VendorTemplate();
            renamed.setVendorTemId(id);
            renamed.setVendorName("new name " + id);
            when(vendors.queryVendorTemplateById(id)).thenReturn(renamed);
        }
        MonitorTemplate cpu = new MonitorTemplate();
        cpu.setMonitorName("cpu");
        cpu.setVendorId("v1");
        cpu.setVendorName("old name v1");
        MonitorTemplateDBService monitors = mock(MonitorTemplateDBService.class);
        // Gives cpu only when the probe's vendor name equals "old name v1"; a probe built with
        // "new name v1" gets an empty list.
        when(monitors.queryAllByVendorName(any())).thenAnswer(inv -> List.of(cpu).stream()
                .filter(m -> m.getVendorName().equals(((MonitorTemplate) inv.getArgument(0)).getVendorName())).collect(Collectors.toList()));
        // Matches the second argument, the vendor id, and ignores the category, so "v1" finds cpu
        // and "v2" finds nothing.
        when(monitors.queryByCategoryNameAndVendorId(any(), any())).thenAnswer(inv -> List.of(cpu).stream()
                .filter(m -> m.getVendorId().equals(inv.getArgument(1))).collect(Collectors.toList()));
        ConfigurationTemplate vlan = new ConfigurationTemplate();
        vlan.setConfigName("vlan");
        vlan.setVendorId("v2");
        vlan.setVendorName("old name v2");
        ConfigurationTemplateDBService configs = mock(ConfigurationTemplateDBService.class);
        // queryAll gives vlan, with vendor id v2, no matter which vendor is being removed.
        when(configs.queryAll()).thenReturn(List.of(vlan));
        when(configs.queryAllByVendorName(any())).thenAnswer(inv -> List.of(vlan).stream()
                .filter(c -> c.getVendorName().equals(((ConfigurationTemplate) inv.getArgument(0)).getVendorName())).collect(Collectors.toList()));
        SystemInfoConfig systemInfo = mock(SystemInfoConfig.class);
        when(systemInfo.getAccessMode()).thenReturn("normal");
        // setField below also finds private fields declared in VendorTemplateServiceImpl, because
        // Spring searches superclasses of this anonymous subclass.
        VendorTemplateServiceImpl service = new VendorTemplateServiceImpl() {
            @Override
            public String getUserId() {
                return "user-1";
            }
        };
        // A field name with no matching field makes setField throw IllegalArgumentException, so
        // renaming a field in the service breaks the test here.
        ReflectionTestUtils.setField(service, "messageSource", mock(MessageSource.class));
        ReflectionTestUtils.setField(service, "systemInfoConfig", systemInfo);
        ReflectionTestUtils.setField(service, "vendorTemplateDBService", vendors);
        ReflectionTestUtils.setField(service, "deviceTemplateDBService", mock(DeviceTemplateDBService.class));
        ReflectionTestUtils.setField(service, "monitorTemplateDBService", monitors);
        ReflectionTestUtils.setField(service, "configTemplateDBService", configs);
        ReflectionTestUtils.setField(service, "attributeTemplateDBService", mock(AttributeTemplateDBService.class));

        // A modifiable list, so changes the service makes to its argument cannot throw
        // UnsupportedOperationException the way List.of would.
        assertThrows(ServiceException.class, () -> service.removeVendor(new ArrayList<>(List.of("v1"))));
        assertThrows(ServiceException.class, () -> service.removeVendor(new ArrayList<>(List.of("v2"))));
        // Checked once, after both removals.
        verify(vendors, never()).deleteVendorTemplates(any());
    }
}
