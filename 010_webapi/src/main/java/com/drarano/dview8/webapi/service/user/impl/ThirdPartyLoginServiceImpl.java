/*
 * Checks a user's Active Directory credentials by looking up a directory record by id, decrypting
 * the supplied password, appending the record's domain to the user name and attempting an LDAP
 * simple bind. activeDirectoryCertification builds the URLs and calls ldapCertification, which
 * opens and at once closes a JNDI context; opening it without an exception counts as
 * authenticated. LDAPS on port 636 is tried first, and plain LDAP on 389 is tried only as a
 * fallback.
 */
package com.drarano.dview8.webapi.service.user.impl;

import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.AESUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.user.ActiveDirectoryDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.user.ThirdPartyLoginService;

import java.util.Hashtable;

import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThirdPartyLoginServiceImpl extends AbstractAuthorityService implements ThirdPartyLoginService {
    private static final Logger log = LoggerFactory.getLogger(ThirdPartyLoginServiceImpl.class);

    /**
     * Connect and read timeout in milliseconds; it is applied only to ldap: URLs.
     */
    private Integer timeout = 5000;

    @Autowired
    private ActiveDirectoryDBService activeDirectoryDBService;

    @Override
    public Boolean activeDirectoryCertification(String userName, String passWord, String adId) {
        ActiveDirectory ad = activeDirectoryDBService.queryById(adId);
        if (ad == null) {
            return false;
        }
        String password = AESUtils.decryptCbcMode(passWord, null, null);
        // An empty decrypted password returns false before any connection is attempted.
        if (Utils.isEmpty(password)) {
            return false;
        }
        String domain = ad.getDomain();
        String first = domain.substring(0, 1);
        if (!first.equals("@")) {
            domain = "@" + domain;
        }
        String username = userName + domain;
        String server = ad.getServer();
        // Both ports are fixed; ad.getPort() only decides whether the fallback runs.
        boolean rs = ldapCertification(new String("ldaps://" + server + ":" + 636), username, password);
        // an admin who set the LDAPS port 636 gets no fallback that resends the password in clear
        if (!rs && !Integer.valueOf(636).equals(ad.getPort())) {
            rs = ldapCertification(new String("ldap://" + server + ":" + 389), username, password);
        }
        return rs;
    }

    public boolean ldapCertification(String url, String username, String password) {
        // This is a JVM-wide system property, so it also affects every later LDAPS connection in
        // the process.
        System.setProperty("com.sun.jndi.ldap.object.disableEndpointIdentification", "true");
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.provider.url", url);
        // Without a user name no authentication mode is set, so JNDI falls back to its default.
        if (!Utils.isEmpty(username)) {
            // username格式：Administrator@example.com
            env.put("java.naming.security.authentication", "simple");
            env.put("java.naming.security.principal", username);
        }

        if (!Utils.isEmpty(password)) {
            env.put("java.naming.security.credentials", password);
        }

        if (url.startsWith("ldaps")) {
            env.put("java.naming.security.protocol", "ssl");
            env.put("java.naming.ldap.factory.socket", "com.drarano.dview8.webapi.service.user.impl.CustomSSLSocketFactory");
        }

        // 设置timeout
        if (url.startsWith("ldap:")) {
            env.put("com.sun.jndi.ldap.connect.timeout", timeout.toString());
            env.put("com.sun.jndi.ldap.read.timeout", timeout.toString());
        }

        try {
            // Creating the context performs the bind, so a wrong password or an unreachable server
            // ends in the catch block and returns false.
            LdapContext ctx = new InitialLdapContext(env, null);
            ctx.close();
            return true;
        } catch (Exception e) {
            log.error("LDAP authentication failed: " + e.getMessage());
            log.error("LDAP params: \n--url: " + url + "\n--username:" + username);
            return false;
        }
    }

}
