/*
 * Shiro authentication filter for the web API that requires a token login for every request except
 * CORS preflight. Shiro first calls isAccessAllowed, and because only OPTIONS passes, every other
 * request reaches onAccessDenied. That method looks for a token in a cookie, then a request
 * parameter, then the Authorization header. A blank token gets an immediate INVALID_TOKEN JSON
 * reply; otherwise executeLogin builds a WebApiToken through createToken and submits it. If that
 * login throws, onLoginFailure maps the exception to an error tag and a localized message and
 * writes them as JSON with CORS headers.
 */
package com.drarano.dview8.webapi.base.shiro;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.utils.HttpContextUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.CredentialsException;
import org.apache.shiro.authc.pam.UnsupportedTokenException;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.postgresql.util.PSQLException;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.dao.DataAccessException;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class WebApiFilter extends AuthenticatingFilter {

    @Override
    protected AuthenticationToken createToken(ServletRequest servletRequest, ServletResponse servletResponse) {
        //获取请求token
        String token = extractToken((HttpServletRequest) servletRequest);
        // Blank covers null, empty and whitespace-only values. onAccessDenied rejects these before
        // calling executeLogin, so on that path a token is always produced.
        if (StringUtils.isBlank(token)) {
            return null;
        }
        return new WebApiToken(token);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest servletRequest, ServletResponse servletResponse) throws Exception {
        String token = extractToken((HttpServletRequest) servletRequest);
        Locale locale = LocaleContextHolder.getLocale();
        // The MessageSource is fetched from the Spring context attached to the servlet context;
        // getRequiredWebApplicationContext throws IllegalStateException if no context is
        // registered.
        MessageSource messageSource = WebApplicationContextUtils.getRequiredWebApplicationContext(
                servletRequest.getServletContext()).getBean(MessageSource.class);
        if (StringUtils.isBlank(token)) {
            HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;
            httpResponse.setHeader("Access-Control-Allow-Credentials", "true");
            // Because credentials are allowed, browsers accept the reply only if a concrete origin
            // is echoed here rather than a wildcard.
            httpResponse.setHeader("Access-Control-Allow-Origin", HttpContextUtils.getOrigin());
            String json = JSONObject.toJSONString(Utils.failed(DViewError.ErrorTag.INVALID_TOKEN, messageSource
                    .getMessage("user.token.invalid", null, locale), "user.token.invalid"));
            httpResponse.getWriter().print(json);
            return false;
        }
        return executeLogin(servletRequest, servletResponse);
    }

    private String extractToken(HttpServletRequest httpServletRequest) {
        String token = null;
        //从cookie中获取token
        Cookie[] cookies = httpServletRequest.getCookies();
        if (cookies != null && cookies.length > 0) {
            // Every cookie is checked, so if several are named token, the last one wins.
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("token")) {
                    token = cookie.getValue();
                }
            }
        }

        //如果cookie中不存在token，则从参数中获取token
        if (StringUtils.isBlank(token)) {
            token = httpServletRequest.getParameter("token");
        }
        if(StringUtils.isBlank(token)) {
            // The header value is returned unchanged: with no cookie or parameter, a header of
            // "Bearer abc" yields the token "Bearer abc".
            token = httpServletRequest.getHeader("Authorization");
        }
        return token;

    }

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        //当请求方法是OPTIONS时，直接放行
        boolean isAccessAllowed = false;
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String method = httpRequest.getMethod();
        // Only preflight OPTIONS requests pass without a token. GET, POST and all other methods
        // return false and go through onAccessDenied on every request.
        if (method.equals(RequestMethod.OPTIONS.name())) {
            isAccessAllowed = true;
        }
        return isAccessAllowed;
    }

    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request, ServletResponse response) {
        Locale locale = LocaleContextHolder.getLocale();
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        httpResponse.setContentType("application/json;charset=utf-8");
        httpResponse.setHeader("Access-Control-Allow-Credentials", "true");
        httpResponse.setHeader("Access-Control-Allow-Origin", HttpContextUtils.getOrigin());
        //处理登录失败的异常
        MessageSource messageSource = WebApplicationContextUtils.getRequiredWebApplicationContext(
                request.getServletContext()).getBean(MessageSource.class);
        try {
            // When the AuthenticationException wraps another exception, the wrapped one decides
            // the tag and the message key.
            Throwable throwable = e.getCause() == null ? e : e.getCause();
            DViewError.ErrorTag errorTag = DViewError.ErrorTag.LOGIN_FAILED;
            if (throwable instanceof UnsupportedTokenException) {
                errorTag = DViewError.ErrorTag.INVALID_TOKEN;
            }else if (throwable instanceof CredentialsException) {
                errorTag = DViewError.ErrorTag.SYSTEM_NOT_ACTIVE;
            }
            String json;
            // Database failures override the tag chosen above and always use the fixed key
            // common.db.error, whatever their message.
            if (throwable instanceof SQLException || throwable instanceof DataAccessException || throwable instanceof PSQLException) {
                json = JSONObject.toJSONString(Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, messageSource
                        .getMessage("common.db.error", null, locale), "common.db.error"));
            } else {
                // Otherwise the exception's message is used as the message-source key and is also
                // passed as the raw key. For example, a CredentialsException with message K gives
                // SYSTEM_NOT_ACTIVE and the localized text for K.
                json = JSONObject.toJSONString(Utils.failed(errorTag, messageSource
                        .getMessage(throwable.getMessage(), null, locale), throwable.getMessage()));
            }
            httpResponse.getWriter().print(json);
        } catch (IOException e1) {
        }
        // Returning false stops the filter chain, so the JSON written above is the whole response.
        return false;
    }
}
