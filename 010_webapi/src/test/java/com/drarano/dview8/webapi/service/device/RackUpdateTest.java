/*
 * Checks that RackServiceImpl.updateRack refuses a rename that would duplicate a name within the
 * rack's group. It uses a mocked rack DB service, a mocked message source and a mocked system info
 * config. A mocked Shiro subject whose principal is a LoginUser is bound to the thread. The test
 * expects a ServiceException and no call to modify.
 */
package com.drarano.dview8.webapi.service.device;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.device.RackDto;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.webapi.service.device.impl.RackServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * PUT /rack renaming a rack to the name another rack of its group already has is refused, and the
 * rack is not written.
 */
class RackUpdateTest {

    @AfterEach
    void unbind() {
        // Shiro keeps the bound subject per thread, so without unbinding, the mock user would leak
        // into later tests run on the same thread.
        ThreadContext.unbindSubject();
    }

    private static Rack rack(String id, String name) {
        Rack rack = new Rack();
        rack.setId(id);
        rack.setGroupId("group-1");
        rack.setName(name);
        rack.setHeight(42);
        return rack;
    }

    @Test
    void renamingToANameUsedInTheGroupIsRefused() {
        RackDBService racks = mock(RackDBService.class);
        when(racks.queryById("rack-b")).thenReturn(rack("rack-b", "R2"));
        // Stubbed only for exactly ("rack-b", "group-1", "R1"). If the service passes other
        // arguments, the mock returns an empty list, no clash is found, and the test fails for
        // lack of an exception.
        when(racks.isNameExist("rack-b", "group-1", "R1")).thenReturn(List.of(rack("rack-a", "R1")));
        LoginUser user = new LoginUser();
        user.setUserId("user-1");
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        // Shiro's SecurityUtils.getSubject reads the subject bound to the current thread, so code
        // asking for the current user gets this mock and its LoginUser.
        ThreadContext.bind(subject);
        RackServiceImpl service = new RackServiceImpl();
        ReflectionTestUtils.setField(service, "rackDBService", racks);
        ReflectionTestUtils.setField(service, "messageSource", mock(MessageSource.class));
        ReflectionTestUtils.setField(service, "systemInfoConfig", mock(SystemInfoConfig.class));
        RackDto update = new RackDto();
        update.setId("rack-b");
        update.setGroupId("group-1");
        update.setName("R1");
        update.setHeight(42);

        assertThrows(ServiceException.class, () -> service.updateRack(update));
        // Proves the name check runs before the write: the exception alone would not show that
        // modify was skipped.
        verify(racks, never()).modify(any());
    }
}
