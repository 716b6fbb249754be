/*
 * Runs activeDirectoryCertification against a spy whose ldapCertification always reports failure,
 * then checks which URLs it was asked to try. loginAgainst sets AESUtils' static key and IV,
 * serves one ActiveDirectory record with the given port from a mocked store, makes the call and
 * returns the spy. clearKey resets those static fields after each test so no other test sees them.
 * The two tests differ only in the port and in whether the plain URL on port 389 may be tried.
 */
package com.drarano.dview8.webapi.service.user;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.database.service.user.ActiveDirectoryDBService;
import com.drarano.dview8.webapi.service.user.impl.ThirdPartyLoginServiceImpl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * An AD login whose LDAPS attempt fails falls back to plain LDAP only when the admin did not set
 * the LDAPS port 636 for that server.
 */
class ThirdPartyLoginFallbackTest {

    @AfterEach
    void clearKey() {
        ReflectionTestUtils.setField(AESUtils.class, "defaultKey", null);
        ReflectionTestUtils.setField(AESUtils.class, "defaultIv", null);
    }

    private static ThirdPartyLoginServiceImpl loginAgainst(Integer port) {
        ReflectionTestUtils.setField(AESUtils.class, "defaultKey", "0123456789abcdef");
        ReflectionTestUtils.setField(AESUtils.class, "defaultIv", "fedcba9876543210");
        ActiveDirectory ad = new ActiveDirectory();
        ad.setId("ad-1");
        ad.setServer("10.0.0.1");
        ad.setPort(port);
        ad.setDomain("example.com");
        ActiveDirectoryDBService ads = mock(ActiveDirectoryDBService.class);
        when(ads.queryById("ad-1")).thenReturn(ad);
        ThirdPartyLoginServiceImpl service = new ThirdPartyLoginServiceImpl();
        ReflectionTestUtils.setField(service, "activeDirectoryDBService", ads);
        ThirdPartyLoginServiceImpl login = spy(service);
        // doReturn stubs the spy without running the real ldapCertification, which
        // when(login.ldapCertification(...)) would invoke while stubbing.
        doReturn(false).when(login).ldapCertification(anyString(), anyString(), anyString());
        login.activeDirectoryCertification("alice", AESUtils.encryptCbcMode("Passw0rd", null, null), "ad-1");
        return login;
    }

    @Test
    void aFailedLdapsLoginIsNotResentInClearWhenTheLdapsPortIsSet() {
        verify(loginAgainst(636), never()).ldapCertification(eq("ldap://10.0.0.1:389"), anyString(), anyString());
    }

    @Test
    void aFailedLdapsLoginStillFallsBackWhenThePlainPortIsSet() {
        // verify with no count means exactly one call, so a second try of the same URL also fails
        // the test.
        verify(loginAgainst(389)).ldapCertification(eq("ldap://10.0.0.1:389"), anyString(), anyString());
    }
}
