/*
 * Reads details of the servlet request bound to the current thread through Spring's
 * RequestContextHolder. Every accessor returns null when no request is bound, so callers outside
 * request handling must handle null. The origin and client-address helpers both get the request
 * through getHttpServletRequest.
 */
package com.drarano.dview8.webapi.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的上下文信息
 */
public class HttpContextUtils {

	/**
	 * 当前线程的请求; 不在请求线程中时为null
	 */
	public static HttpServletRequest getHttpServletRequest() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : attributes.getRequest();
	}

	/**
	 * 请求头Origin, 用于跨域响应头Access-Control-Allow-Origin
	 */
	public static String getOrigin() {
		HttpServletRequest request = getHttpServletRequest();
		return request == null ? null : request.getHeader("Origin");
	}

	/**
	 * 请求方的IP: 经代理转发时取X-Forwarded-For的第一个地址, 否则取连接的远端地址
	 */
	public static String getIp() {
		HttpServletRequest request = getHttpServletRequest();
		if (request == null) {
			return null;
		}
		String ip = request.getHeader("X-Forwarded-For");
		if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
