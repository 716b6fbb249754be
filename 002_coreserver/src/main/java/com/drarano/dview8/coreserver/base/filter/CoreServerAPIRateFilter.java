/*
 * Throttles matching requests with one shared Guava RateLimiter. Each request waits up to waitTime
 * milliseconds for a permit before it is passed down the chain or rejected.
 */
package com.drarano.dview8.coreserver.base.filter;

import com.google.common.util.concurrent.RateLimiter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

public class CoreServerAPIRateFilter implements Filter {

    /**
     * Milliseconds, set by the configuration class. At zero, tryAcquire does not wait.
     */
    private long waitTime;

    /**
     * Field injection works only because the filter is created as a Spring bean.
     */
    @Autowired
    private RateLimiter rateLimiter;

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Requests that cannot get a permit within the wait time are not passed on and get 429 Too Many Requests
        if (rateLimiter.tryAcquire(waitTime, TimeUnit.MILLISECONDS)) {
            // Continues the chain only after a permit is obtained.
            chain.doFilter(request, response);
        } else if (response instanceof HttpServletResponse) {
            ((HttpServletResponse) response).sendError(429);
        }
    }

    @Override
    public void init(FilterConfig config) {
    }
}
