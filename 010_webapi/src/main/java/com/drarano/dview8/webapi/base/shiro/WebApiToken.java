package com.drarano.dview8.webapi.base.shiro;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * The JWT that WebApiFilter reads from the "token" cookie, the token parameter or the
 * Authorization header. The token is both the principal and the credentials handed to WebApiRealm.
 */
public class WebApiToken implements AuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String token;

    /**
     * This is the raw JWT. WebApiRealm returns the same string as the account credentials, so an
     * equality matcher accepts it.
     */
    public WebApiToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
