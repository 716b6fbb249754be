/*
 * Tests two refusals of the trap OID service against a mocked store. The first is a reverse add
 * where a binding with an empty value list is followed by one whose value has only a description.
 * The second is an update that gives one row the OID the store reports for another row. Both
 * expect a ServiceException and verify that no write reaches the store. The second test then shows
 * that the same update goes through once the ids match.
 */
package com.drarano.dview8.webapi.service.alarm;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.mib.TrapOIDDto;
import com.drarano.dview8.common.dto.template.TrapOIDItemDTO;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.template.BindingValue;
import com.drarano.dview8.common.model.template.BindingVariable;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
import com.drarano.dview8.webapi.service.alarm.impl.TrapOIDServiceImpl;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Reverse add of binding variables: a value with a description but no value is refused even when
 * an earlier binding variable came without values, and nothing is stored. An update that gives a
 * row the OID another stored row holds is refused as well.
 */
class TrapOIDReverseAddTest {

    @AfterEach
    void unbind() {
        ThreadContext.unbindSubject();
    }

    /**
     * Builds a binding named by its OID, with a non-empty description derived from it, so only the
     * values differ between bindings.
     */
    private static BindingVariable binding(String oid, List<BindingValue> values) {
        BindingVariable binding = new BindingVariable();
        binding.setBindingVariable(oid);
        binding.setDescription("variable " + oid);
        binding.setBindingValues(values);
        return binding;
    }

    /** A service of a logged-in user on the given stored trap OIDs. */
    private static TrapOIDServiceImpl service(TrapOIDDBService trapOids) {
        LoginUser user = new LoginUser();
        user.setUserId("user-1");
        Subject subject = mock(Subject.class);
        when(subject.getPrincipal()).thenReturn(user);
        ThreadContext.bind(subject);
        TrapOIDServiceImpl service = new TrapOIDServiceImpl();
        ReflectionTestUtils.setField(service, "trapOIDDBService", trapOids);
        // TemplateUtils is a real instance, not a mock, so its logic runs inside the service.
        ReflectionTestUtils.setField(service, "templateUtils", new TemplateUtils());
        // The mocked MessageSource returns null for every message, so the tests check only the
        // exception type, never its text.
        ReflectionTestUtils.setField(service, "messageSource", mock(MessageSource.class));
        ReflectionTestUtils.setField(service, "systemInfoConfig", mock(SystemInfoConfig.class));
        return service;
    }

    @Test
    void aValueWithoutValAfterABindingWithoutValuesIsRefused() {
        TrapOIDDBService trapOids = mock(TrapOIDDBService.class);
        TrapOIDServiceImpl service = service(trapOids);
        BindingValue noVal = new BindingValue();
        noVal.setDescription("up");
        List<BindingValue> values = new ArrayList<>();
        values.add(noVal);
        List<BindingVariable> bindings = new ArrayList<>();
        // The first binding has an empty value list. The case under test is that this does not
        // stop the check on the next binding.
        bindings.add(binding("1.3.6.1.2.1.2.2.1.1", new ArrayList<>()));
        bindings.add(binding("1.3.6.1.2.1.2.2.1.8", values));
        TrapOIDItemDTO input = new TrapOIDItemDTO();
        input.setTrapBindingVariables(bindings);

        assertThrows(ServiceException.class, () -> service.addTrapOIDsReversely(input));
        // With never(), the test fails if the refused input reaches createTrapOID even once.
        verify(trapOids, never()).createTrapOID(any());
    }

    @Test
    void anUpdateToTheOidOfAnotherStoredRowIsRefused() {
        TrapOIDDBService trapOids = mock(TrapOIDDBService.class);
        TrapOID other = new TrapOID();
        other.setId("row-2");
        other.setOid("1.3.6.1.6.3.1.1.5.3");
        // queryByOid reports row-2 as holding the OID. The ArrayList copy makes the returned list
        // mutable, since List.of alone throws on any change.
        when(trapOids.queryByOid("1.3.6.1.6.3.1.1.5.3")).thenReturn(new ArrayList<>(List.of(other)));
        TrapOIDServiceImpl service = service(trapOids);
        TrapOIDDto input = new TrapOIDDto();
        input.setId("row-1");
        input.setOid("1.3.6.1.6.3.1.1.5.3");

        assertThrows(ServiceException.class, () -> service.modifyTrapOID(input));
        // The batch update path must refuse the same input and reach neither store write.
        assertThrows(ServiceException.class, () -> service.modifyTrapOIDs(new ArrayList<>(List.of(input))));
        verify(trapOids, never()).modifyTrapOID(any());
        verify(trapOids, never()).modifyBatchTrapOID(any());
        // With the id set to row-2, the row found for the OID is the row being updated, so the
        // update is allowed.
        input.setId("row-2");
        service.modifyTrapOID(input);
        // verify without a count expects exactly one modifyTrapOID call, the one from the allowed
        // update.
        verify(trapOids).modifyTrapOID(any());
    }
}
