/*
 * Runs the dashboard device list against a real local PostgreSQL database. A minimal Spring
 * context supplies the data source and the device store. The test writes two devices under a
 * unique name prefix and builds a user whose authority tree reaches only one of their networks. It
 * expects the service to list just that device. After each test, the subject is unbound and every
 * row with the prefix is deleted.
 */
package com.drarano.dview8.webapi.service.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.repository.device.postgresdb.DevicePostgresDB;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.impl.DeviceDBServiceImpl;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.dashboard.UserDashboardDeviceInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.dashboard.UserDashboardDeviceOutDto;
import com.drarano.dview8.webapi.service.dashboard.impl.UserDashboardServiceImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The dashboard device list through the real UserDashboardServiceImpl, with the devices stored in and
 * read back from the local PostgreSQL (127.0.0.1:5432).
 */
@SpringJUnitConfig({HikariCPDataSource.class, DeviceDBServiceImpl.class, DevicePostgresDB.class})
@TestPropertySource(properties = {"db.postgresql.server.hostPort=5432", "db.postgresql.server.username=postgres",
        "db.postgresql.server.password=postgres"})
class UserDashboardDeviceTest {

    // A UUID-based prefix per test instance keeps these rows apart from other data and lets
    // cleanup delete exactly them.
    private final String name = "junit-" + UUID.randomUUID();

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private DevicePostgresDB devices;

    @AfterEach
    void removeRows() throws Exception {
        ThreadContext.unbindSubject();
        // Cleanup opens its own JDBC connection with fixed credentials, separate from the Spring
        // data source.
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dview8", "postgres", "postgres");
             Statement st = conn.createStatement()) {
            // sysName equals the network id, name plus a suffix, so this LIKE pattern removes both
            // devices written by the test.
            st.executeUpdate("DELETE FROM DView8_Device WHERE document ->> 'sysName' LIKE '" + name + "%'");
        }
    }

    private Device device(String networkId) {
        Device d = new Device();
        d.setId(UUID.randomUUID().toString());
        d.setNetworkId(networkId);
        // The sysName is set to the network id, so the name filter and the cleanup pattern both
        // reach the device.
        d.setSysName(networkId);
        d.setDeviceRunType("1");
        return d;
    }

    /** With no network ids in the request, only the devices of the networks the user may read are listed. */
    @Test
    void withoutNetworkIdsOnlyReadableNetworksAreListed() {
        // The two devices differ only in network id: one is in the user's authority tree and one
        // is not.
        devices.createDevices(Arrays.asList(device(name + "-read"), device(name + "-other")));
        // The tree runs organisation, then site, then network. Only the "-read" network id appears
        // in it.
        DataAuthorityTree network = new DataAuthorityTree();
        network.setId(name + "-read");
        DataAuthorityTree site = new DataAuthorityTree();
        site.setId("site");
        site.setChildren(Collections.singletonList(network));
        DataAuthorityTree org = new DataAuthorityTree();
        org.setChildren(Collections.singletonList(site));
        LoginUser user = new LoginUser();
        user.setAuthority(org);
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        UserDashboardServiceImpl service = new UserDashboardServiceImpl();
        ReflectionTestUtils.setField(service, "deviceDBService", deviceDBService);
        ReflectionTestUtils.setField(service, "deviceTemplateDBService", mock(DeviceTemplateDBService.class));
        UserDashboardDeviceInDto entity = new UserDashboardDeviceInDto();
        // Both stored devices have a sysName starting with this name, so leaving out the other
        // device has to come from the authority check.
        entity.setSysName(name);
        PagesInDto<UserDashboardDeviceInDto> page = new PagesInDto<>();
        // Page number and size are not set, so PagesInDto's defaults apply.
        page.setEntity(entity);

        PageOutDto<UserDashboardDeviceOutDto> out = service.listDeviceByPage(page);

        assertEquals(1, out.getList().size());
        assertEquals(name + "-read", out.getList().get(0).getNetworkId());
        // A total of 1 shows that the count follows the authority as well as the list does.
        assertEquals(1L, out.getTotal());
    }
}
